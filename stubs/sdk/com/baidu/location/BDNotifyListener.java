// Stands in for the Baidu location SDK's BDNotifyListener (position reminder callback).
package com.baidu.location;

public abstract class BDNotifyListener {
	public void onNotify(BDLocation location, float distance) {
	}
}
