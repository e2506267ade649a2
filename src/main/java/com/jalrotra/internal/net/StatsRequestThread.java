package com.jalrotra.internal.net;

import org.json.JSONObject;

/**
 * Posts statistics to StatsRequestController.SERVER_URL on its worker thread.
 */
public class StatsRequestThread extends SimpleHttpThread {
	public void postAsyncRequest(JSONObject data, SimpleHttpObserver observer, int tries, boolean atFront){
		postAsyncRequest(StatsRequestController.SERVER_URL, data.toString(), observer, tries, atFront);
	}
}
