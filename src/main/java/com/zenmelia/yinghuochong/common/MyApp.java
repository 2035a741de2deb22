/*
 * Application object that keeps a static reference to itself and the screen width. In onCreate it
 * loads a shared font, creates the image cache folder and starts the global ImageLoader. It also
 * wraps a private "user" SharedPreferences file holding the login ticket, user id, area, city and
 * last phone. Tkenlogin gates actions on a stored ticket.
 */
package com.zenmelia.yinghuochong.common;

import java.io.File;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renlavex.widget.CallDialog;
import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.ui.LoginOrRegister_Activity;

public class MyApp extends Application {

	/**
	 * Set in onCreate and null before then, so static callers such as Constants must not run
	 * earlier.
	 */
	private static MyApp instance;
	private static int screenWidth;

	public Typeface typeface;

	private SharedPreferences prefs;

	public static MyApp getInstance() {
		return instance;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because Constants reads getInstance() when it loads a few lines below.
		instance = this;
		prefs = getSharedPreferences("user", MODE_PRIVATE);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		typeface = Typeface.createFromAsset(getAssets(), "fonts/songjianti.TTF");
		new File(Constants.ENVIROMENT_DIR_CACHE).mkdirs();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void setUserLogin(String account, String password, String ticket, String userId) {
		// The ticket and user id written here are what getUserTicket, getUserid and Tkenlogin
		// read. commit writes to disk before returning.
		prefs.edit().putString("phone", account).putString("ticket", ticket).putString("userid", userId).commit();
	}

	public void logout() {
		// Leaves areaid, city and last_phone in place.
		prefs.edit().remove("phone").remove("ticket").remove("userid").commit();
	}

	public String getUserTicket() {
		return prefs.getString("ticket", "");
	}

	public String getUserid() {
		return prefs.getString("userid", "");
	}

	public String getAreaid() {
		// Unlike the other getters, returns null rather than an empty string when unset.
		return prefs.getString("areaid", null);
	}

	public void setAreaid(String areaid) {
		prefs.edit().putString("areaid", areaid).commit();
	}

	public String getCity() {
		return prefs.getString("city", "");
	}

	public void setCity(String city) {
		prefs.edit().putString("city", city).commit();
	}

	public String getLastPhone() {
		return prefs.getString("last_phone", "");
	}

	public void setLastPhone(String phone) {
		prefs.edit().putString("last_phone", phone).commit();
	}

	public boolean Tkenlogin(final Context context) {
		String token = getUserTicket();
		// Treats a missing ticket, an empty one and the literal text "null" alike as logged out.
		if (token == null || token.equals("null") || token.equals("")) {
			final CallDialog dialog = new CallDialog(context, "");
			dialog.setTitle(R.string.dialog_login);
			dialog.setOkText("确定");
			dialog.setNegativeButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, LoginOrRegister_Activity.class));
					dialog.dismissDialog();
				}
			});
			dialog.showDialog();
			// Returns at once while the dialog is still showing, so the caller must stop its
			// action on false.
			return false;
		}
		return true;
	}
}
