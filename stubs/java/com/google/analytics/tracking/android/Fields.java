/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): the hit field names
 * the app's code uses. Written from the app's callers; no analytics service is reached.
 */
package com.google.analytics.tracking.android;

public class Fields {

	/** Screen name of the hits sent after it is set. */
	public static final String SCREEN_NAME = "&cd";

	private Fields() {
	}
}
