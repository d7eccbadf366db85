// Stands in for the Baidu location SDK's LocationClient. It reports the device's last known
// location (LocationManager: network, then GPS) with the address line from Geocoder, on the main thread.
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

public class LocationClient {
	Context context;
	String ak;
	LocationClientOption option;
	boolean started;
	List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	Handler handler = new Handler(Looper.getMainLooper());
	// 地址解析; 一个实例, 测试可以通过 ShadowGeocoder 给它设定地址
	public Geocoder geocoder;

	public LocationClient(Context context) {
		this.context = context;
		geocoder = new Geocoder(context);
	}

	public void setAK(String ak) {
		this.ak = ak;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		report();
	}

	public void stop() {
		started = false;
	}

	// 未启动时不报告
	public void requestLocation() {
		if (started) {
			report();
		}
	}

	// 在主线程上报告; 已停止则不再报告
	private void report() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	/**
	 * Unlike the Baidu SDK, which applies the option's priority and GPS setting and makes a fresh
	 * fix, this only reads last known locations, network first, and gives locType 62 when both are
	 * empty.
	 */
	private BDLocation locate() {
		BDLocation location = new BDLocation();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		int type = 161;
		try {
			fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				type = 61;
			}
		} catch (SecurityException e) {
			fix = null;
		}
		if (fix == null) {
			return location;
		}
		location.locType = type;
		location.latitude = fix.getLatitude();
		location.longitude = fix.getLongitude();
		try {
			List<Address> list = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				location.addrStr = list.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return location;
	}
}
