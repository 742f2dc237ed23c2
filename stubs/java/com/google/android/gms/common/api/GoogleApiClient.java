/*
 * Stand-in for Play services common.api (com.google.android.gms.common.api): GoogleApiClient and
 * its Builder and callbacks. Play services are missing here, so connect() never connects: it
 * reports a ConnectionResult SERVICE_MISSING (no resolution) to the OnConnectionFailedListeners,
 * posted on the main thread, unless disconnect() comes first.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<OnConnectionFailedListener> failedListeners;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting;

	private final Runnable failure = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING, null);
			for (OnConnectionFailedListener listener : failedListeners) {
				listener.onConnectionFailed(result);
			}
		}
	};

	private GoogleApiClient(List<OnConnectionFailedListener> failedListeners) {
		this.failedListeners = failedListeners;
	}

	public void connect() {
		if (!connecting) {
			connecting = true;
			handler.post(failure);
		}
	}

	public void disconnect() {
		connecting = false;
		handler.removeCallbacks(failure);
	}

	public boolean isConnected() {
		return false;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public static final class Builder {

		private final List<OnConnectionFailedListener> failedListeners =
				new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		/** The client never connects, so these callbacks are never called. */
		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(new ArrayList<OnConnectionFailedListener>(failedListeners));
		}
	}
}
