/*
 * Static Android helpers used around the catalog screen, from checking connectivity and listing
 * installed packages to handling a tapped ad.
 */
package com.dornelio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dornelio.command.Command;

import java.util.ArrayList;
import java.util.List;

public class Util {
	public static boolean isNetworkReady(Context context){
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that case counts as not
		// ready.
		return networkInfo != null && networkInfo.isConnected();
	}
	
	public static List<String> getInstalledPackageNames(Context context){
		List<String> packageNames = new ArrayList<String>();
		for(PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0)){
			packageNames.add(packageInfo.packageName);
		}
		return packageNames;
	}
	
	/**
	 * Reports the click (this app's package to packageName) and opens url.
	 */
	public static void clickAdvEvent(Activity activity, String url, String packageName, List<String> fromPackages, List<String> toPackages, Command.AdType adType){
		// Both lists get one entry and are cleared after report returns. report builds its request
		// body before returning, so clearing cannot change what is sent, and the lists start empty
		// for the next click. A failed report is only logged, and the url still opens.
		fromPackages.add(activity.getPackageName());
		toPackages.add(packageName);
		try {
			Command.report("click", fromPackages, toPackages, adType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		fromPackages.clear();
		toPackages.clear();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
