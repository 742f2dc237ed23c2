/*
 * Stand-in for Play services ads (com.google.android.gms.ads): AdListener is told what became of
 * an AdView's request. Its methods do nothing until a subclass overrides them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
