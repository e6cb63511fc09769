/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves in the form that
 * this app calls. It hands on to Android's own LocationManager (GPS when the option opens it, else
 * the network provider) and Geocoder, whose locality for the fix is the city. Listeners are called
 * later on the main thread, never inside start() or requestLocation().
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final LocationManager mManager;
	private final Geocoder mGeocoder;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();

	private final LocationListener mUpdates = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(context);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	/** Updates every scan span until stop(), delivered through the main looper. */
	public void start() {
		mManager.requestLocationUpdates(provider(), mOption.scanSpan, 0, mUpdates, Looper.getMainLooper());
	}

	public void stop() {
		mManager.removeUpdates(mUpdates);
		mHandler.removeCallbacksAndMessages(null);
	}

	/** The provider's last known fix, posted to the main thread; nothing when there is none. */
	public void requestLocation() {
		mHandler.post(new Runnable() {
			public void run() {
				Location last = mManager.getLastKnownLocation(provider());
				if (last != null)
					deliver(last);
			}
		});
	}

	private String provider() {
		return mOption.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}

	private void deliver(Location location) {
		String city = null;
		try {
			List<Address> addresses = mGeocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty())
				city = addresses.get(0).getLocality();
		} catch (IOException e) {
			Log.d("LocationClient", "geocoder: " + e);
		}
		BDLocation bd = new BDLocation(city);
		for (BDLocationListener listener : mListeners)
			listener.onReceiveLocation(bd);
	}
}
