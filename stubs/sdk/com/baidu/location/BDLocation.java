// Stands in for the Baidu location SDK's BDLocation: one location result.
package com.baidu.location;

public class BDLocation {
	// loc types as the SDK reports them: 61 GPS, 161 network, 62 no fix
	int locType = 62;
	double latitude;
	double longitude;
	String addrStr;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
