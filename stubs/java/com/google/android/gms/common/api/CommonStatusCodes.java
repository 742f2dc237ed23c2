/*
 * Stand-in for Play services common.api (com.google.android.gms.common.api): the status codes the
 * app's code and these stand-ins use.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public class CommonStatusCodes {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = ConnectionResult.SERVICE_MISSING;

	protected CommonStatusCodes() {
	}
}
