/*
 * Mutable name/id pair for an area; both fields start null and are set through the setters.
 */
package com.zenmelia.yinghuochong.selectcity;

/**
 * An area: its shown name (e.g. "北京") and its id.
 */
public class SortModel {
	private String name;
	private String areaid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}
}
