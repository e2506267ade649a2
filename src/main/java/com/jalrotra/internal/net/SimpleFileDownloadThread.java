package com.jalrotra.internal.net;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Downloads files into memory on its worker thread.
 */
public class SimpleFileDownloadThread extends SimpleHttpThread {
	/**
	 * Hands the bytes to observer only when their md5 (hex) matches, a failure otherwise.
	 */
	public void downloadFileToMemoryAsync(final String url, final String md5, final SimpleFileDownloadObserver observer, boolean atFront){
		enqueue(new Runnable(){
			public void run() {
				try {
					byte[] data = request(url, null);
					if(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))).equalsIgnoreCase(md5)){
						observer.onSuccess(data);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				observer.onFailure();
			}
		}, atFront);
	}
}
