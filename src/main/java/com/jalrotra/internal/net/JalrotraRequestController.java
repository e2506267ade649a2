/*
 * Singleton that hands HTTP posts and file downloads to two worker threads created by init.
 * postRequest picks the normal or the debug server address from a static flag. init must run
 * before either request method.
 */
package com.jalrotra.internal.net;

import com.jalrotra.internal.utils.LogUtil;

/**
 * jalrotra request Controller
 * 
 *
 */
public class JalrotraRequestController {
	/**
	 * Public and not final, so other code can set the address used outside debug mode.
	 */
	public static String SERVER_URL = "";
	private static final String SERVER_URL_DEBUG = "";
	private static SimpleHttpThread sHttpThread = null;
	private static SimpleFileDownloadThread sDownloadThread = null;
	/**
	 * Static, so setDebug on the singleton changes every later postRequest.
	 */
	private static boolean _isDebug = false;
	
	/**
	 * thread-safe single instance
	 */
	private static class JalrotraRequestControllerHolder{
		public static final JalrotraRequestController INSTANCE = new JalrotraRequestController();
	}
	public static JalrotraRequestController getInstance(){
		return JalrotraRequestControllerHolder.INSTANCE;
	}
	
	public void init(){
		// Calling init again replaces both worker threads with new ones.
		sHttpThread = new SimpleHttpThread();
		sHttpThread.init();
		sDownloadThread = new SimpleFileDownloadThread();
		sDownloadThread.init();
	}
	
	public void setDebug(boolean isDebug){ _isDebug = isDebug; }
	
	public void postRequest(String data, SimpleHttpObserver listener){
		try {
			String server_url = SERVER_URL;
			if(_isDebug){
				server_url = SERVER_URL_DEBUG;
			}
			LogUtil.i("SERVER_URL",server_url);
			// sHttpThread is null until init() runs; the catch then tells the listener it failed.
			sHttpThread.postAsyncRequest(server_url, data, listener, false);
		} catch (Throwable e) {
			e.printStackTrace();
			if(listener != null){
				listener.onFailure();
			}
		}
	}
	
	public void download(String url, String md5,SimpleFileDownloadObserver observer){
		// Nothing is caught here, so a call before init throws to the caller instead of notifying
		// the observer.
		sDownloadThread.downloadFileToMemoryAsync(url, md5, observer, false);
	}
	
	
}
