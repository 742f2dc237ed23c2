/*
 * Stand-in for the GCM client helper (com.google.android.gcm): GCMBaseIntentService is the
 * IntentService that GCMBroadcastReceiver starts. It dispatches
 * - com.google.android.c2dm.intent.RECEIVE to onMessage, or to onDeletedMessages when the extra
 *   message_type is deleted_messages (the count in the extra total_deleted);
 * - com.google.android.c2dm.intent.REGISTRATION by its extras: registration_id is stored in
 *   GCMRegistrar and passed to onRegistered; unregistered clears the stored id and passes it to
 *   onUnregistered; error goes to onRecoverableError when it is SERVICE_NOT_AVAILABLE (there is no
 *   retry: no server to retry with), else to onError.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

	private static final String TAG = "GCMBaseIntentService";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = this;
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				onDeletedMessages(context, totalDeleted(intent));
			} else {
				onMessage(context, intent);
			}
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (intent.getStringExtra("unregistered") != null) {
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				onRecoverableError(context, error);
			} else if (error != null) {
				onError(context, error);
			}
		} else {
			Log.w(TAG, "unexpected intent " + intent);
		}
	}

	private static int totalDeleted(Intent intent) {
		Object total = intent.getExtras().get("total_deleted");
		try {
			return total == null ? 0 : Integer.parseInt(total.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
