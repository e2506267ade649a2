package com.jalrotra.internal.net;

import org.json.JSONObject;

/**
 * statistics Controller
 * 
 *
 */
public class StatsRequestController {
	public final static String SERVER_URL_OFFICIAL = "";
	public final static String SERVER_URL_DEBUG = "";
	/**
	 * Public and mutable; holds whichever constant setDebugMode chose last.
	 */
	public static String SERVER_URL = "";
	private static StatsRequestThread sRequestThread = null;
	
	/**
	 * thread-safe single instance
	 */
	private static class StatsRequestControllerHolder{
		public static final StatsRequestController INSTANCE = new StatsRequestController();
	}
	public static StatsRequestController getInstance(){
		return StatsRequestControllerHolder.INSTANCE;
	}
	
	/**
	 * Each call replaces the static request thread.
	 */
	public void init(){
		sRequestThread = new StatsRequestThread();
		sRequestThread.init();
	}
	
	/**
	 * add the task to queue
	 * @param data
	 * @param listener
	 */
	public void addRequest(JSONObject data, SimpleHttpObserver listener){
		try {
			// Before init() sRequestThread is null; the catch then tells the listener it failed.
			sRequestThread.postAsyncRequest(data, listener, 3, false);
		} catch (Throwable e) {
			e.printStackTrace();
			if(listener != null){
				listener.onFailure();
			}
		}
	}
	
	public void setDebugMode(boolean isDebugMode){
		if(isDebugMode){
			SERVER_URL = SERVER_URL_DEBUG;
		}else{
			SERVER_URL = SERVER_URL_OFFICIAL;
		}
	}
}
