// Stands in for the Baidu location SDK's listener of location results.
package com.baidu.location;

public interface BDLocationListener {
	public void onReceiveLocation(BDLocation location);

	public void onReceivePoi(BDLocation location);
}
