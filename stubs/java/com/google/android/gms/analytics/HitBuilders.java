/*
 * Stand-in for Play services analytics (com.google.android.gms.analytics): HitBuilders holds the
 * builder of an app-view hit, the only kind the app's code sends through this API.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	private HitBuilders() {
	}

	public static class AppViewBuilder {

		public AppViewBuilder() {
		}

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "appview");
			return hit;
		}
	}
}
