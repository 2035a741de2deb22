// Replaces the Umeng push SDK's PushAgent (com.umeng.message), which no registry serves; keeps its state on the device, sends nothing.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {

	static final String PREFS = "umeng_push";

	private static PushAgent sInstance;

	private final SharedPreferences prefs;

	private PushAgent(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent(context);
		}
		return sInstance;
	}

	public void enable() {
		prefs.edit().putBoolean("enabled", true).commit();
	}

	public void disable() {
		prefs.edit().putBoolean("enabled", false).commit();
	}

	public void onAppStart() {
		prefs.edit().putLong("app_start", System.currentTimeMillis()).commit();
	}

	/**
	 * Stores the alias and reports whether the preference write succeeded, whereas Umeng's SDK
	 * registers the alias with its server.
	 */
	public boolean addAlias(String alias, String type) throws Exception {
		if (alias == null || alias.length() == 0) {
			return false;
		}
		return prefs.edit().putString("alias", alias).putString("alias_type", type).commit();
	}
}
