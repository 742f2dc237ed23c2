/*
 * Stand-in for Play services ads (com.google.android.gms.ads): an AdRequest and its Builder. No ad
 * is ever served, so a request carries nothing; ERROR_CODE_NO_FILL is what every request gets.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final int ERROR_CODE_NO_FILL = 3;

	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	private AdRequest() {
	}

	public static final class Builder {

		public Builder() {
		}

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
