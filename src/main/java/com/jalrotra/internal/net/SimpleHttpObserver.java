/*
 * Receives a request's reply decoded as text, or a bare failure.
 */
package com.jalrotra.internal.net;

public interface SimpleHttpObserver {
	void onSuccess(String reply);
	void onFailure();
}
