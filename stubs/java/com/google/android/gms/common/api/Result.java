/*
 * Stand-in for Play services common.api (com.google.android.gms.common.api): a Result is what a
 * PendingResult delivers; it carries a Status.
 */
package com.google.android.gms.common.api;

public interface Result {

	Status getStatus();
}
