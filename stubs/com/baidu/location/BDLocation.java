// Replaces the Baidu location SDK's BDLocation (com.baidu.location), which no registry serves.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Always empty here, whereas Baidu's SDK returns the city's code.
	 */
	public String getCityCode() {
		return "";
	}
}
