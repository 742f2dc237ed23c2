/*
 * Stand-in for Play services analytics (com.google.android.gms.analytics): a Tracker keeps its
 * tracking id and screen name and, on send, writes the hit (those plus the hit's fields) to the
 * log. Nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

	private static final String TAG = "GAv4";

	private final Map<String, String> fields = new TreeMap<String, String>();

	Tracker(String trackingId) {
		if (trackingId != null) {
			fields.put("&tid", trackingId);
		}
	}

	/** There is no advertising id here to collect. */
	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
		if (screenName == null) {
			fields.remove("&cd");
		} else {
			fields.put("&cd", screenName);
		}
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new TreeMap<String, String>(fields);
		if (params != null) {
			hit.putAll(params);
		}
		Log.i(TAG, "hit " + hit);
	}
}
