/*
 * Stand-in for Play services common (com.google.android.gms.common): ConnectionResult tells why a
 * GoogleApiClient did not connect. Here that is always SERVICE_MISSING, with no resolution.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public PendingIntent getResolution() {
		return resolution;
	}
}
