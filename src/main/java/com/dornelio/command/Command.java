package com.dornelio.command;

import android.os.Handler;

import com.dornelio.DorneLio;
import com.dornelio.model.PayAdvertiser;
import com.jalrotra.internal.net.SimpleHttpThread;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the catalog server, through the ad library's HTTP code.
 */
public class Command {
	public static String SERVER_URL = "";
	
	public enum AdType { MORE }
	
	/**
	 * Runs on the caller's thread: fills payAdvertisers, then sends 1 (ads), 2 (server not
	 * reached) or 3 (no ads) to handler.
	 */
	public static void getMoreAd(int size, List<PayAdvertiser> payAdvertisers, Handler handler){
		int what;
		try {
			JSONArray ads = new JSONArray(new String(SimpleHttpThread.request(SERVER_URL + "more?size=" + size + "&package=" + DorneLio.getContext().getPackageName(), null), "UTF-8"));
			for(int i = 0; i < ads.length(); i++){
				payAdvertisers.add(new PayAdvertiser(ads.getJSONObject(i)));
			}
			what = payAdvertisers.isEmpty() ? 3 : 1;
		} catch (Exception e) {
			e.printStackTrace();
			what = 2;
		}
		handler.sendEmptyMessage(what);
	}
	
	public static void shownAd(List<String> thisPackages, List<String> shownPackages, AdType adType) throws UnsupportedEncodingException, JSONException {
		report("shown", thisPackages, shownPackages, adType);
	}
	
	/**
	 * Builds the request at once, so the caller may clear both lists on return, and sends it on a
	 * new thread.
	 */
	public static void report(String event, List<String> fromPackages, List<String> toPackages, AdType adType) throws UnsupportedEncodingException, JSONException {
		final String url = SERVER_URL + event;
		final String data = "data=" + URLEncoder.encode(new JSONObject().put("type", adType.name())
				.put("from", new JSONArray(fromPackages)).put("to", new JSONArray(toPackages)).toString(), "UTF-8");
		new Thread(new Runnable(){
			public void run() {
				try {
					SimpleHttpThread.request(url, data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
