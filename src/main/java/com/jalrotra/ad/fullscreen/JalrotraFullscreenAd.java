/*
 * Loads and shows one full-screen image ad in two network steps. loadAd posts the slot id and app
 * package through JalrotraRequestController. onSuccess(String) takes the image address, its md5
 * and the click URL from the reply and starts the download, and onSuccess(byte[]) decodes the
 * bytes into image. init must come first, since it sets activity and id and initializes both
 * controllers. A non-null image is the loaded state: show works only then, and dismissing the
 * dialog clears it, so a loaded ad is shown once.
 */
package com.jalrotra.ad.fullscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.jalrotra.internal.net.JalrotraRequestController;
import com.jalrotra.internal.net.SimpleFileDownloadObserver;
import com.jalrotra.internal.net.SimpleHttpObserver;
import com.jalrotra.internal.net.StatsRequestController;
import com.jalrotra.internal.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A full-screen image ad: requested for its id, shown in a dialog, opening its URL when tapped.
 */
public class JalrotraFullscreenAd implements SimpleHttpObserver, SimpleFileDownloadObserver, View.OnClickListener, DialogInterface.OnDismissListener {
	private Activity activity;
	private String id;
	private JalrotraFullscreenAdListener listener;
	private String url;
	private volatile Bitmap image;
	
	public void init(Activity activity, String id){
		this.activity = activity;
		this.id = id;
		JalrotraRequestController.getInstance().init();
		StatsRequestController.getInstance().init();
	}
	
	public void setAdListener(JalrotraFullscreenAdListener listener){
		this.listener = listener;
	}
	
	public boolean isLoaded(){
		return image != null;
	}
	
	public void loadAd(){
		try {
			JalrotraRequestController.getInstance().postRequest(new JSONObject().put("id", id).put("package", activity.getPackageName()).toString(), this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The ad server's reply: the image to download and the URL to open.
	 */
	public void onSuccess(String reply) {
		try {
			JSONObject ad = new JSONObject(reply);
			url = ad.getString("url");
			// url is stored before the download starts, so it is set by the time image is. A reply
			// missing url, image or md5 ends in onFailure.
			JalrotraRequestController.getInstance().download(ad.getString("image"), ad.getString("md5"), this);
		} catch (JSONException e) {
			onFailure();
		}
	}
	
	public void onSuccess(byte[] data) {
		// decodeByteArray returns null for bytes it cannot decode, which leaves the ad not loaded.
		image = BitmapFactory.decodeByteArray(data, 0, data.length);
	}
	
	/**
	 * Serves both observer interfaces, so a failed request and a failed download both arrive here.
	 * Either is only logged, and image keeps its value.
	 */
	public void onFailure() {
		LogUtil.i("jalrotra", "no ad loaded");
	}
	
	/**
	 * Shows the loaded image full screen; closing it unloads the ad and tells the listener.
	 */
	public void show(){
		if(!isLoaded()){
			return;
		}
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView imageView = new ImageView(activity);
		imageView.setImageBitmap(image);
		imageView.setOnClickListener(this);
		dialog.setContentView(imageView);
		dialog.setOnDismissListener(this);
		dialog.show();
		report("show");
	}
	
	public void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		report("click");
	}
	
	/**
	 * setAdListener must have been called before the dialog closes, because listener is used here
	 * without a null check.
	 */
	public void onDismiss(DialogInterface dialog) {
		image = null;
		listener.onAdClosed();
	}
	
	/**
	 * Passes a null observer, so the outcome of the statistics request is never reported back.
	 */
	private void report(String event){
		try {
			StatsRequestController.getInstance().addRequest(new JSONObject().put("event", event).put("id", id), null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
