/*
 * Stores and reads one latitude/longitude pair in a private preferences file, as decimal strings
 * under two fixed keys.
 */
package com.zenmelia.yinghuochong.selectcity;

import java.util.HashMap;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device's last known location: "x" is the latitude and "y" the longitude.
 */
public class SPUtils {
	private static final String FILE_NAME = "location";

	public static void saveLoc(Context context, double lat, double lng) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Both keys go in one edit, so they change together. commit writes synchronously and
		// overwrites any previous pair.
		sp.edit().putString("x", String.valueOf(lat)).putString("y", String.valueOf(lng)).commit();
	}

	/** Values are null until a location has been saved. */
	public static HashMap<String, String> getLoc(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("x", sp.getString("x", null));
		map.put("y", sp.getString("y", null));
		return map;
	}
}
