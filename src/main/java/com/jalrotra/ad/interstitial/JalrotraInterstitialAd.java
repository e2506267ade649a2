/*
 * Wraps a fullscreen ad behind the interstitial interface and listens to it as its listener.
 * Loading starts in init, and readiness and showing are passed through to the wrapped ad.
 */
package com.jalrotra.ad.interstitial;

import android.app.Activity;

import com.jalrotra.ad.fullscreen.JalrotraFullscreenAd;
import com.jalrotra.ad.fullscreen.JalrotraFullscreenAdListener;

/**
 * JALROTRA interstitial Ad
 * 
 *
 */
public class JalrotraInterstitialAd implements JalrotraFullscreenAdListener,IInterstitial{
	private JalrotraFullscreenAd _ad = null;
	public JalrotraInterstitialAd(){
		
	}

	@Override
	public String name() {
		return "jalrotra";
	}

	@Override
	public void init(Activity activity, String id) {
		_ad = new JalrotraFullscreenAd();
		_ad.init(activity, id);
		_ad.setAdListener(this);
		loadAd();
	}

	@Override
	public boolean isready() {
		// False before init, or while the ad has not finished loading.
		return _ad!=null && _ad.isLoaded();
	}

	@Override
	public void show() {
		if(_ad!=null){
			_ad.show();
		}
		
	}
	@Override
	public void loadAd() {
		if(_ad!=null){
			_ad.loadAd();
		}
	}
	
	// auto load when ad is closed
	@Override
	public void onAdClosed() {
		loadAd();
	}
}
