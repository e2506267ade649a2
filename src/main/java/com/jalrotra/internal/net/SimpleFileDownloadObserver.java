/*
 * Receives a download's md5-checked bytes, or a failure without detail.
 */
package com.jalrotra.internal.net;

public interface SimpleFileDownloadObserver {
	void onSuccess(byte[] data);
	void onFailure();
}
