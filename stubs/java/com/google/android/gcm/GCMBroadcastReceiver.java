/*
 * Stand-in for the GCM client helper (com.google.android.gcm): GCMBroadcastReceiver, declared in
 * the manifest for the c2dm actions (RECEIVE, REGISTRATION), hands each intent it gets to the
 * service named by getGCMIntentServiceClassName (by default <package>.GCMIntentService) by
 * starting that service with it.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(service);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
