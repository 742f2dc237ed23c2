package com.dalmedor.main;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

// GCM(Google Cloud Messaging) 
// -- SENDER_ID of the project
// -- Tag of application
// -- SERVER URL for GCM registration
// -- Notify UI to display a message.
public final class CommonUtilities {
	
	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "App GCM";

	static final String SERVER_URL = "https://www.shop.example/gcmNotification/register";

	/**
	 * Intent action used to broadcast a message to display.
	 */
	public static final String DISPLAY_MESSAGE_ACTION =
	        "com.dalmedor.tdnew.DISPLAY_MESSAGE";

	/**
	 * Extra - To notify UI to display a message.
	 */
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	 public static void displayMessage(Context context, String message) {
		  Log.e("GCM Message", ""+message);
	    Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
	    intent.putExtra(EXTRA_MESSAGE, message);
	    context.sendBroadcast(intent);
	}
}
