package com.welvaza.welvaza13;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.welvaza.android.DSApi;

import ds.api.BoxGeoLocInfo_List;

import java.util.Date;

/**
 * Sends the device's last known location to the DS-System at the interval the server returns, and
 * asks it each time whether the device is to be wiped; RemoteWiper then does the wipe.
 */
public class LocationTracker {
	private Context mContext;

	private static final long CHECK_INTERVAL = 30000; //in milliseconds, while the server gives no interval

	public LocationTracker(Context appContext) {
		mContext = appContext;
	}

	public void startTrackingLocations() {
		Thread t = new Thread(locationSender);
		t.start();
	}

	/**
	 * The newest last known fix of the enabled providers, or null when none has one.
	 */
	private Location getLastLocation() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (last == null || l.getTime() > last.getTime()))
				last = l;
		}
		return last;
	}

	private Runnable locationSender = new Runnable() {
		@Override
		public void run() {
			// One connection is kept; after an error it is made again in the next round.
			DSApi dsApi = null;
			long interval = CHECK_INTERVAL;
			while (true) {
				try {
					if (dsApi == null) {
						dsApi = new DSApi((ContextWrapper) mContext, null);
						if (!dsApi.initialize(AppSettings.IP_ADDRESS, AppSettings.PORT, false))
							dsApi = null;
					}
					if (dsApi != null) {
						Location location = getLastLocation();
						if (location != null) {
							BoxGeoLocInfo_List list = new BoxGeoLocInfo_List();
							list.Latitude = location.getLatitude();
							list.Longitude = location.getLongitude();
							list.Accuracy = (long) location.getAccuracy();
							list.TimeStamp = new Date(location.getTime());
							list.ComputerName = AppSettings.getDeviceName();
							// the server's interval in seconds; 0 means tracing is disabled, -1 an error
							long delay = dsApi.sendLocationInfo(list);
							interval = (delay > 0) ? delay * 1000 : CHECK_INTERVAL;
							if (delay == -1)
								dsApi = null;
						}
					}
					if (dsApi != null && dsApi.needRemoteWipe()) {
						AppSettings.setRemoteWipe(true);
					}
				} catch (Exception e) {
					Log.e("LocationTracker", "Failed to send location", e);
				}
				try {Thread.sleep(interval);} catch (InterruptedException e) {e.printStackTrace();}
			}
		}
	};
}
