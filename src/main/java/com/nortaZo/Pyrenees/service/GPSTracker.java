/*
 * Registers itself for location updates as soon as it is built and passes each later position to
 * the activity, but only while startActivity is true. canGetLocation and showSettingsAlert let the
 * activity check whether any provider is on and send the user to the location settings.
 * stopUsingGPS ends the updates.
 */
package com.nortaZo.Pyrenees.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.nortaZo.Pyrenees.R;
import com.nortaZo.Pyrenees.activity.MainActivity;

/**
 * Follows the GPS and network providers for MainActivity and hands it each fix while startActivity
 * is set.
 */
public class GPSTracker implements LocationListener {

	/**
	 * Passed to requestLocationUpdates: updates come at most about every 10 s, and after 10 m of
	 * movement.
	 */
	private static final long MIN_TIME_BW_UPDATES = 10000; // milliseconds
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // meters

	/**
	 * Set by the caller when positions should go through to the activity; while it is false,
	 * positions are dropped, not kept.
	 */
	public boolean startActivity = false;
	private final MainActivity activity;
	private final LocationManager locationManager;

	public GPSTracker(MainActivity activity) {
		this.activity = activity;
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// One provider per listener: the network when it alone is on, else the GPS, which is asked
		// even while off so that fixes come once the user turns it on.
		String provider = !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		// With no Looper argument, updates come on the looper of the thread that builds the
		// tracker.
		locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
	}

	public boolean canGetLocation() {
		// False only when both are off, the case in which the constructor registered the GPS while
		// it was off.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public void showSettingsAlert() {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.gps_settings_title)
				.setMessage(R.string.gps_settings_message)
				.setPositiveButton(R.string.gps_settings_open, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (startActivity) {
			// Set before the hand-off, so the flag is already true while onGPSReadyStartARActivity
			// runs.
			MainActivity.gpsPositionFixed = true;
			activity.onGPSReadyStartARActivity(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
}
