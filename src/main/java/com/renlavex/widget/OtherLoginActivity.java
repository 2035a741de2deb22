/*
 * Shows a dialog with the given message; its button clears the stored login through MyApp, logs
 * out, closes the dialog and shows a toast asking the user to log in.
 */
package com.renlavex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.ui.MainActivity;

public class OtherLoginActivity {
	private static MyApp myApp;
	public static void OtherLogin(final Context con, String mess) {
		// MyApp is read through MainActivity.instance, so that static field must already be set
		// before this is called.
		myApp = (MyApp) MainActivity.instance
				.getApplication();
		final CallDialog dialogs = new CallDialog(con, "");
		
		dialogs.setTitle(mess);
		dialogs.setOkText("重新登录");
		dialogs.setNegativeButtonListener(new View.OnClickListener() {

			@Override
			@SuppressLint("ShowToast")
			public void onClick(View v) {
				myApp.setUserLogin("", "", "", "");
				myApp.logout();
				dialogs.dismissDialog();

				Toast.makeText(MainActivity.instance,
						"请"
								+ "登录", Toast.LENGTH_SHORT)
						.show();

			}
		});
		dialogs.showDialog();
	}
}
