/*
 * Reads the device location through LocationManager as soon as it is constructed with a context,
 * not through the service lifecycle. getLocation registers this object for updates from the
 * network provider. If that yields no last-known fix and GPS is on, it registers with GPS as well,
 * seeding the fix from the last known location. onLocationChanged then replaces the stored fix,
 * and the getters read from it. canGetLocation reports whether either provider was enabled, and
 * stopUsingGPS unregisters the listener.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

/**
 * Current location for "Deals near me": reads the network or GPS provider as soon as it is created
 * and keeps listening until stopUsingGPS().
 */
public class GPSTracker extends Service implements LocationListener {

	private final Context mContext;

	/**
	 * All three flags are recomputed on each getLocation call.
	 */
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;

	Location location;
	/**
	 * These keep the last coordinates read and stay 0.0 until some fix is seen.
	 */
	double latitude;
	double longitude;

	// The minimum distance to change updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60;

	protected LocationManager locationManager;

	public GPSTracker(Context context) {
		this.mContext = context;
		getLocation();
	}

	public Location getLocation() {
		try {
			// Any exception, such as a SecurityException when the location permission is missing,
			// is printed and swallowed, and the stored fix is returned as it stands.
			locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// canGetLocation turns true as soon as a provider is on, even when no fix exists yet,
			// so location may still be null.
			if (isGPSEnabled || isNetworkEnabled) {
				this.canGetLocation = true;
				// The network provider answers first; GPS is asked when there is no network fix.
				if (isNetworkEnabled) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
							MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					Log.d("Network", "Network");
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
					}
				}
				// Example: with the network provider on and a last network fix, GPS is never
				// registered. With the network provider on but no fix, and GPS on, both providers
				// report to this listener.
				if (isGPSEnabled && location == null) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
							MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					Log.d("GPS Enabled", "GPS Enabled");
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return location;
	}

	/**
	 * Stop using GPS listener.
	 */
	public void stopUsingGPS() {
		if (locationManager != null) {
			// A single removeUpdates call unregisters this listener from every provider it was
			// registered with.
			locationManager.removeUpdates(GPSTracker.this);
		}
	}

	public double getLatitude() {
		// This refreshes from the latest fix when there is one; otherwise it returns the stored
		// value, which is 0.0 if no fix ever came.
		if (location != null) {
			latitude = location.getLatitude();
		}
		return latitude;
	}

	public double getLongitude() {
		if (location != null) {
			longitude = location.getLongitude();
		}
		return longitude;
	}

	/**
	 * true when the GPS or the network provider is enabled.
	 */
	public boolean canGetLocation() {
		return this.canGetLocation;
	}

	/**
	 * Offers to open the location settings.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("GPS is not enabled. Do you want to go to the settings menu?");

		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mContext.startActivity(intent);
			}
		});

		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialog.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the fix is stored here; latitude and longitude are copied from it lazily by the
		// getters.
		this.location = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
