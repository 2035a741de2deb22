// Replaces the Baidu location SDK's LocationClientOption (com.baidu.location), which no registry serves.
package com.baidu.location;

/**
 * Only openGps and scanSpan affect LocationClient here; the other settings do nothing.
 */
public class LocationClientOption {

	boolean openGps;
	int scanSpan;
	String addrType;
	String coorType;
	boolean disableCache;
	int priority;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
