// Replaces the Baidu location SDK's LocationClient (com.baidu.location), which no registry serves; built on android.location.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

public class LocationClient {

	private static final String TAG = "LocationClient";

	private final LocationManager locationManager;
	private final Geocoder geocoder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context, Locale.SIMPLIFIED_CHINESE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		try {
			Location last = null;
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
			if (last != null) {
				deliver(last);
			}
			List<String> providers = new ArrayList<String>();
			providers.add(LocationManager.NETWORK_PROVIDER);
			if (option.openGps) {
				providers.add(LocationManager.GPS_PROVIDER);
			}
			for (String provider : providers) {
				if (locationManager.getAllProviders().contains(provider)) {
					// scanSpan is passed straight in as the minimum update interval, so 0 asks for
					// continuous updates, whereas Baidu's SDK takes a span under 1000 ms as a
					// single fix.
					locationManager.requestLocationUpdates(provider, option.scanSpan, 0, updates,
							Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
		}
	}

	public void stop() {
		started = false;
		locationManager.removeUpdates(updates);
	}

	private void deliver(final Location location) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Coordinates are Android's WGS-84 values as given and coorType is ignored,
				// whereas Baidu's SDK converts them to the requested system, such as bd09ll.
				final BDLocation result = new BDLocation(location.getLatitude(), location.getLongitude(),
						cityOf(location));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!started) {
							return;
						}
						for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
							listener.onReceiveLocation(result);
						}
					}
				});
			}
		});
	}

	private String cityOf(Location location) {
		try {
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				if (address.getLocality() != null) {
					return address.getLocality();
				}
				if (address.getSubAdminArea() != null) {
					return address.getSubAdminArea();
				}
				if (address.getAdminArea() != null) {
					return address.getAdminArea();
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "geocoder", e);
		}
		return "";
	}
}
