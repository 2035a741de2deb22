package com.renlavex.utils;

import android.content.Context;

/**
 * Holds the application context for the photo album code.
 */
public class Res {

	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}
}
