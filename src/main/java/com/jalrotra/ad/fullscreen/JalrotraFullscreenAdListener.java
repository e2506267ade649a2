/*
 * Callback for when a shown full-screen ad's dialog closes.
 */
package com.jalrotra.ad.fullscreen;

public interface JalrotraFullscreenAdListener {
	void onAdClosed();
}
