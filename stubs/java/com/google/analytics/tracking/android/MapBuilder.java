/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): MapBuilder builds the
 * field map of one hit (an app view or an event) that Tracker.send hands on.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> fields = new HashMap<String, String>();

	private MapBuilder(String hitType) {
		fields.put("&t", hitType);
	}

	public static MapBuilder createAppView() {
		return new MapBuilder("appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder("event");
		builder.put("&ec", category);
		builder.put("&ea", action);
		builder.put("&el", label);
		builder.put("&ev", value == null ? null : value.toString());
		return builder;
	}

	private void put(String key, String value) {
		if (value != null) {
			fields.put(key, value);
		}
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}
}
