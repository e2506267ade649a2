package com.dornelio.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Icon {
	/**
	 * Returns null when the icon can't be loaded; the row then shows none.
	 */
	public static Bitmap loadIcon(String url){
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static void recycleIcon(Bitmap icon){
		if(icon != null && !icon.isRecycled()){
			icon.recycle();
		}
	}
}
