package com.dalmedor.main;

import android.content.Context;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {
	
	String TAG = "GCMBroadcastReceiver";
	
	/**
	 * Points the GCM library at GCMIntentService in this package instead of its default service
	 * name.
	 */
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		String intentName = GCMIntentService.class.getName();
		return intentName;
	}

}
