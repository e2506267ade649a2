package com.jalrotra.ad.interstitial;

import android.app.Activity;

/**
 * An interstitial ad as a game calls it: init, then show once isready.
 */
public interface IInterstitial {
	String name();
	void init(Activity activity, String id);
	boolean isready();
	void show();
	void loadAd();
}
