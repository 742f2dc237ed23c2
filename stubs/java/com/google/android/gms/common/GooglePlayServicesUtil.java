/*
 * Stand-in for Play services common (com.google.android.gms.common): GooglePlayServicesUtil makes
 * the dialog that tells the user about a connection error; Play services are missing here.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		String message = errorCode == ConnectionResult.SERVICE_MISSING
				? "Google Play services are not available on this device."
				: "Google Play services error " + errorCode + ".";
		return new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
