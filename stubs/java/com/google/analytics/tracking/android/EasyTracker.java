/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): EasyTracker is the one
 * app-wide Tracker. Its tracking id is the string resource ga_trackingId, looked up by name in the
 * package of the first non-null context passed (no id if there is none). Hits go to the log.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker extends Tracker {

	private static final String TAG = "GAv3";

	private static EasyTracker instance;

	private boolean configured;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context ctx) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		if (!instance.configured && ctx != null) {
			instance.configured = true;
			int id = ctx.getResources().getIdentifier("ga_trackingId", "string", ctx.getPackageName());
			if (id != 0) {
				instance.set("&tid", ctx.getString(id));
			}
		}
		return instance;
	}

	public void activityStart(Activity a) {
		Log.d(TAG, "activityStart " + a.getClass().getName());
	}

	public void activityStop(Activity a) {
		Log.d(TAG, "activityStop " + a.getClass().getName());
	}
}
