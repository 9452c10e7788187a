package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener interface (the SDK is not served anywhere here).
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
