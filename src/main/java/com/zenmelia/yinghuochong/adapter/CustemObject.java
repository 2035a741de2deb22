/*
 * Wraps one string, which toString returns for display; it is empty by default.
 */
package com.zenmelia.yinghuochong.adapter;

public class CustemObject {
	public String data = "";

	@Override
	public String toString() {
		return data;
	}

}
