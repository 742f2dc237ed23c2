/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): a Tracker keeps the
 * fields set on it and, on send, writes the hit (those fields plus the hit's own) to the log.
 * Nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

	private static final String TAG = "GAv3";

	private final Map<String, String> fields = new TreeMap<String, String>();

	Tracker() {
	}

	public void set(String key, String value) {
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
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
