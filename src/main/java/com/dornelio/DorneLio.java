package com.dornelio;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the application context that the package's own code needs.
 */
public class DorneLio {
	private static Context context;
	
	public static void register(Activity activity){
		context = activity.getApplicationContext();
	}
	
	public static Context getContext(){
		return context;
	}
}
