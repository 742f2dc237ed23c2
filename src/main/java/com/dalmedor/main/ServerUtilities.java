/*
 * Talks to the GCM app server over form POSTs. register sends regId, name and email to SERVER_URL,
 * and unregister sends regId to the sibling unregister path. Both record the outcome with
 * GCMRegistrar.setRegisteredOnServer and report progress through CommonUtilities.displayMessage.
 * Both go through post, which blocks until the server answers. Its IOException is caught and
 * logged, so neither method throws it.
 */
package com.dalmedor.main;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers and unregisters the device's GCM registration id with the app server.
 * The calls block, so they are made from background threads.
 */
public final class ServerUtilities {

	/** Sibling of CommonUtilities.SERVER_URL (.../gcmNotification/unregister). */
	static final String UNREGISTER_URL = CommonUtilities.SERVER_URL.substring(0,
			CommonUtilities.SERVER_URL.lastIndexOf('/')) + "/unregister";

	/**
	 * A private constructor, because the class only holds static helpers.
	 */
	private ServerUtilities() {
	}

	/**
	 * Register this account/device pair within the server.
	 */
	public static void register(final Context context, String name, String email, final String regId) {
		Log.i(CommonUtilities.TAG, "registering device (regId = " + regId + ")");
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		params.put("name", name);
		params.put("email", email);
		CommonUtilities.displayMessage(context, "Registering the device on the server");
		try {
			post(CommonUtilities.SERVER_URL, params);
			// Reached only when post returned, that is, the server answered 200; on failure the
			// registered-on-server flag is left unchanged.
			GCMRegistrar.setRegisteredOnServer(context, true);
			CommonUtilities.displayMessage(context, "Device registered on the server");
		} catch (IOException e) {
			Log.e(CommonUtilities.TAG, "Failed to register on the server: " + e);
			CommonUtilities.displayMessage(context, "Could not register the device on the server");
		}
	}

	/**
	 * Unregister this account/device pair within the server.
	 */
	public static void unregister(final Context context, final String regId) {
		Log.i(CommonUtilities.TAG, "unregistering device (regId = " + regId + ")");
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		try {
			post(UNREGISTER_URL, params);
			// Cleared only after the server confirmed the removal.
			GCMRegistrar.setRegisteredOnServer(context, false);
			CommonUtilities.displayMessage(context, "Device unregistered from the server");
		} catch (IOException e) {
			// The server still holds the id; it answers messages to it with "NotRegistered".
			Log.e(CommonUtilities.TAG, "Failed to unregister from the server: " + e);
			CommonUtilities.displayMessage(context, "Could not unregister the device from the server");
		}
	}

	/**
	 * POSTs the params as a form to the endpoint; throws when the server does not answer 200.
	 */
	private static void post(String endpoint, Map<String, String> params) throws IOException {
		URL url = new URL(endpoint);
		StringBuilder bodyBuilder = new StringBuilder();
		// Example: {regId=ab, name=A B} gives "regId=ab&name=A+B". The pair order follows HashMap
		// iteration and is not fixed. Only the values are URL-encoded.
		Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> param = iterator.next();
			bodyBuilder.append(param.getKey()).append('=').append(encode(param.getValue()));
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		// The body is encoded before the connection opens, so its exact byte length is known for
		// the fixed-length mode.
		byte[] bytes = bodyBuilder.toString().getBytes("UTF-8");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The body is streamed with a Content-Length of exactly bytes.length; writing more or
			// fewer bytes makes the request fail.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// getResponseCode waits for the reply. Any status other than exactly 200, other 2xx
			// codes included, is turned into an IOException.
			int status = conn.getResponseCode();
			if (status != 200) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			// The finally block disconnects after success and after a failure alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		// A null value is sent as an empty string, so a null email produces "email=".
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
