package com.jalrotra.internal.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * A worker thread that runs queued requests one at a time; the HTTP code of the download and
 * statistics threads too.
 */
public class SimpleHttpThread extends Thread {
	private LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<Runnable>();
	
	public void init(){
		setDaemon(true);
		start();
	}
	
	public void run() {
		try {
			while(true){
				tasks.takeFirst().run();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * atFront queues the task before those already waiting.
	 */
	protected void enqueue(Runnable task, boolean atFront){
		if(atFront){
			tasks.addFirst(task);
		}else{
			tasks.addLast(task);
		}
	}
	
	public void postAsyncRequest(String url, String data, SimpleHttpObserver observer, boolean atFront){
		postAsyncRequest(url, data, observer, 1, atFront);
	}
	
	/**
	 * Posts data up to tries times, until one succeeds; observer may be null.
	 */
	protected void postAsyncRequest(final String url, final String data, final SimpleHttpObserver observer, final int tries, boolean atFront){
		enqueue(new Runnable(){
			public void run() {
				for(int i = 0; i < tries; i++){
					try {
						String reply = new String(request(url, data), "UTF-8");
						if(observer != null){
							observer.onSuccess(reply);
						}
						return;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(observer != null){
					observer.onFailure();
				}
			}
		}, atFront);
	}
	
	/**
	 * POSTs data (as a form, by default), or GETs when it is null, and returns the reply.
	 */
	public static byte[] request(String url, String data) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if(data != null){
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(data.getBytes("UTF-8"));
			}
		}
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
