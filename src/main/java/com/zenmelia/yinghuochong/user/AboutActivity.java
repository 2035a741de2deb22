/*
 * Shows the app name and the installed version name under an About title, with the title bar's
 * right-side text hidden.
 */
package com.zenmelia.yinghuochong.user;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.renlavex.widget.MyTitleLayout;

/**
 * 关于我们
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		MyTitleLayout topTitle = (MyTitleLayout) findViewById(R.id.topTitle);
		topTitle.setTitle("关于我们");
		topTitle.setRightTextVisible(false);
		// Starts empty, so if the package lookup fails the text still shows the app name and the
		// version label, just without a number.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.txtvAbout)).setText(getString(R.string.app_name) + "\n版本：" + version);
	}
}
