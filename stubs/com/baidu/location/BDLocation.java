/*
 * Stand-in for Baidu's location SDK (see LocationClient): one fix, as far as this app reads it.
 */
package com.baidu.location;

public class BDLocation {
	private final String city;

	BDLocation(String city) {
		this.city = city;
	}

	/** The fix's locality, as the Geocoder gives it; null when it gives none. */
	public String getCity() {
		return city;
	}
}
