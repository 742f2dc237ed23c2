package com.dalmedor.tdnew;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Hands a ride request to the deal's location over to Uber: the Uber app by its deep link when it is
 * installed, else Uber's mobile web page. The pickup is the rider's current location.
 * The caller sets the drop-off fields before starting this activity.
 */
public class UberActivity extends Activity {

	public static String dropoffLatitude = "";
	public static String dropoffLongitude = "";
	public static String dropoffNickname = "";
	public static String dropoffAddress = "";

	static final String UBER_PACKAGE = "com.ubercab";
	static final String UBER_APP_URI = "uber://";
	static final String UBER_MOBILE_WEB_URL = "https://m.uber.com/ul/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String query = "?action=setPickup&pickup=my_location"
				+ "&dropoff[latitude]=" + encode(dropoffLatitude)
				+ "&dropoff[longitude]=" + encode(dropoffLongitude)
				+ "&dropoff[nickname]=" + encode(dropoffNickname)
				+ "&dropoff[formatted_address]=" + encode(dropoffAddress);

		String base = isUberInstalled() ? UBER_APP_URI : UBER_MOBILE_WEB_URL;
		Log.e("Uber", base + query);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(base + query));
		startActivity(intent);
		finish();
	}

	private boolean isUberInstalled() {
		try {
			getPackageManager().getPackageInfo(UBER_PACKAGE, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
