/*
 * Stand-in for Play services common.api (com.google.android.gms.common.api): ResultCallback
 * receives the Result of a PendingResult.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

	void onResult(R result);
}
