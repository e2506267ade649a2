/*
 * Reads one catalog entry's five required string fields from JSON, so a missing field makes the
 * constructor throw JSONException. The icon URL is fetched synchronously while the object is
 * built, which blocks the calling thread on the network; a failed fetch leaves appIcon null.
 */
package com.dornelio.model;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One advertised app of the catalog; its icon is loaded as it is read.
 */
public class PayAdvertiser {
	private String packageName;
	private String appName;
	private String appCategray;
	private String appUrl;
	private Bitmap appIcon;
	
	public PayAdvertiser(JSONObject json) throws JSONException {
		packageName = json.getString("packageName");
		appName = json.getString("appName");
		appCategray = json.getString("appCategray");
		appUrl = json.getString("appUrl");
		appIcon = Icon.loadIcon(json.getString("appIcon"));
	}
	
	public String getPackageName(){ return packageName; }
	public String getAppName(){ return appName; }
	public String getAppCategray(){ return appCategray; }
	public String getAppUrl(){ return appUrl; }
	public Bitmap getAppIcon(){ return appIcon; }
}
