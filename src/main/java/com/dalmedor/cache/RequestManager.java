package com.dalmedor.cache;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app. AppController.onCreate calls init before any
 * screen asks for the queue.
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	private RequestManager() {
	}

	/**
	 * Creates the queue on the application context. Later calls keep the queue already made.
	 */
	public static synchronized void init(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public static synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("RequestManager.init was not called");
		}
		return mRequestQueue;
	}

}
