/*
 * Stand-in for Play services common.api (com.google.android.gms.common.api): a Status is a Result
 * holding one of the CommonStatusCodes.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
