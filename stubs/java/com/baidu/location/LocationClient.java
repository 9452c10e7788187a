package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (the SDK is not served anywhere here).
 * requestLocation() reads Android's last known location (network first, then GPS), turns it into a
 * street address with android.location.Geocoder and hands the listeners a BDLocation, always on
 * the main thread after the caller has returned, as the real client answers asynchronously.
 */
public class LocationClient {
	private Context context;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location gps = option.isOpenGps() ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		Location fix = network != null ? network : gps;
		if (fix == null) {
			return 2;
		}
		final BDLocation location;
		if (fix == network) {
			location = new BDLocation(BDLocation.TypeNetWorkLocation, fix, address(fix));
		} else {
			location = new BDLocation(BDLocation.TypeGpsLocation, fix, null);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private String address(Location fix) {
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address a = addresses.get(0);
				StringBuilder b = new StringBuilder();
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					b.append(a.getAddressLine(i));
				}
				return b.toString();
			}
		} catch (IOException e) {
			// 无法解析地址时只返回坐标
		}
		return null;
	}
}
