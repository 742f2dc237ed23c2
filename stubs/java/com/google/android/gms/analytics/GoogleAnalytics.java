/*
 * Stand-in for Play services analytics (com.google.android.gms.analytics): GoogleAnalytics makes
 * Trackers from an XML configuration resource that the caller names. Of that configuration only
 * <string name="ga_trackingId"> is read; a missing resource or entry leaves the tracker without an
 * id. Nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class GoogleAnalytics {

	private static final String TAG = "GAv4";

	private static GoogleAnalytics instance;

	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics(context.getApplicationContext());
		}
		return instance;
	}

	public Tracker newTracker(int configResId) {
		return new Tracker(readTrackingId(configResId));
	}

	private String readTrackingId(int configResId) {
		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getXml(configResId);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
					event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
						&& "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
					return parser.nextText().trim();
				}
			}
		} catch (Resources.NotFoundException e) {
			Log.w(TAG, "no tracker configuration: " + e.getMessage());
		} catch (XmlPullParserException e) {
			Log.w(TAG, "unreadable tracker configuration: " + e.getMessage());
		} catch (IOException e) {
			Log.w(TAG, "unreadable tracker configuration: " + e.getMessage());
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
		return null;
	}
}
