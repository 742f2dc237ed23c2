/*
 * Handles Google Cloud Messaging callbacks delivered through GCMBaseIntentService. Every callback
 * passes a status or message text to CommonUtilities.displayMessage. Registration and
 * unregistration also report the registration id to the app server through ServerUtilities.
 * Incoming messages and deleted-message counts go to generateNotification, which builds a system
 * notification in a different way for each SDK range, attaches an intent that reopens MainActivity
 * with link, type and message extras, and posts it under one fixed id, so a new notification
 * replaces the one already showing.
 */
package com.dalmedor.main;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.dalmedor.tdnew.R;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	/**
	 * The string given to the base class constructor is the GCM sender id that the library
	 * registers against.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		CommonUtilities.displayMessage(context, "Your device registred with GCM");
		// MainActivity.name and MainActivity.email are read at the moment registration completes,
		// so the server receives whatever those static fields hold at that time.
		ServerUtilities.register(context, MainActivity.name, MainActivity.email,
				registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_unregistered));
		ServerUtilities.unregister(context, registrationId);
	}

	/**
	 * Method called on receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Bundle.getString returns null for a missing key, so a message without one of these
		// extras passes null on to the notification.
		String message = intent.getExtras().getString("td_gcm_msg");
		String link = intent.getExtras().getString("td_link");
		String type = intent.getExtras().getString("td_type");

		CommonUtilities.displayMessage(context, message);
		generateNotification(context, message, link, type);
	}

	/**
	 * Method called on receiving a deleted message
	 * */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		// The deleted count is inserted into the format resource. The link and type are empty
		// strings, so tapping this notification opens MainActivity with empty extras.
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);

		// notifies user
		generateNotification(context, message, "", "");
	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		CommonUtilities
				.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_recoverable_error, errorId));
		// The base class result decides whether the library retries the failed operation.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Create a notification to inform the user that server has sent a message.
	 */

	@SuppressLint("NewApi")
	public static void generateNotification(Context context, String message,
			String link, String type) {

		int icon = R.drawable.dalmedor_white_logo;

		long when = System.currentTimeMillis();
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification not = null;

		// Below API 16 the legacy constructor is used and the content is filled later by
		// setLatestEventInfo. API 16 to 18 uses the platform Notification.Builder. API 19 and
		// later uses NotificationCompat with a big-text style and a scaled large icon.
		if (sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {

			not = new Notification(icon, message, when);

		} else if (sdkVersion < android.os.Build.VERSION_CODES.KITKAT) {
			Bitmap bm = ((BitmapDrawable) context.getResources().getDrawable(
					R.drawable.dalmedor_72x72)).getBitmap();

			not = new Notification.Builder(context)
					.setContentTitle("Dealbox")
					.setContentText(message)
					.setSmallIcon(R.drawable.dalmedor_72x72)
					.build();

		} else {

			NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

			Bitmap bm = ((BitmapDrawable) context.getResources().getDrawable(
					R.drawable.dalmedor_72x72)).getBitmap();
			
			final Resources res = context.getResources();
			// getDimension returns pixels as a float, and the cast truncates it so the bitmap
			// matches the platform large-icon size.
			final int height = (int) res
			        .getDimension(android.R.dimen.notification_large_icon_height);
			final int width = (int) res
			        .getDimension(android.R.dimen.notification_large_icon_width);
			// Passing false for the filter flag gives nearest-neighbour scaling.
			bm = Bitmap.createScaledBitmap(bm, width, height, false);
			
			not = mBuilder.setContentText(message)			
					.setNumber(1)
					.setSmallIcon(icon)
					.setLargeIcon(bm)
					.setWhen(when)
					.setStyle(bigStyle)
					.setTicker("Dealbox")
					.setContentTitle("Dealbox")
					.build();
		}

		// The title is used only in the pre-API-16 branch, because the builder branches set their
		// own title.
		String title = context.getString(R.string.app_name);

		Intent notificationIntent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of the stack
		// instead of stacking a new one. NEW_TASK allows the start to come from this service
		// context.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		notificationIntent.putExtra("link", link);
		notificationIntent.putExtra("type", type);
		notificationIntent.putExtra("message", message);
		
		// With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused and its
		// extras are replaced by the latest link, type and message.
		PendingIntent intentP = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// setLatestEventInfo sets title, text and intent together on old platforms. Builder-made
		// notifications already carry their text, so only contentIntent is assigned.
		if (sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			not.setLatestEventInfo(context, title, message, intentP);
		} else {
			not.contentIntent = intentP;
		}
		
		// Auto-cancel removes the notification once the user taps it.
		not.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// Play default notification sound
	        not.defaults |= Notification.DEFAULT_SOUND;

		// Vibrate
		not.defaults |= Notification.DEFAULT_VIBRATE;
		// The id is always 0, so each new notification replaces the previous one rather than
		// adding another.
		notificationManager.notify(0, not);

		}
	
}
