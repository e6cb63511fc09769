/*
 * Stand-in for Baidu's location SDK (see LocationClient). This stand-in finds no POIs, so
 * onReceivePoi is never called.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
