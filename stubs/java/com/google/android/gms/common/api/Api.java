/*
 * Stand-in for Play services common.api (com.google.android.gms.common.api): an Api names a
 * service that a GoogleApiClient is built for (here only Plus.API).
 */
package com.google.android.gms.common.api;

public final class Api {

	public Api() {
	}
}
