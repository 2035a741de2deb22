// Stand-in for the Umeng third-party sign-in (UMShareAPI.doOauthVerify): no platform is contacted; the account is the one a test sets or the user types.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class UMShareAPI {

	/** Account the next sign-in returns at once; when null the user is asked to type one. */
	public static String account;

	public interface UMAuthListener {
		void onComplete(String platform, String openId, String token);
	}

	public static void doOauthVerify(Activity activity, final String platform, final UMAuthListener listener) {
		if (account != null) {
			complete(platform, account, listener);
			return;
		}
		final EditText input = new EditText(activity);
		new AlertDialog.Builder(activity)
				.setTitle(platform + " 账号")
				.setView(input)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = input.getText().toString().trim();
						if (name.length() > 0) {
							complete(platform, name, listener);
						}
					}
				})
				.show();
	}

	private static void complete(String platform, String name, UMAuthListener listener) {
		// Platform "QQ" and name "bob" give the openId qq_bob, and the token is its hash in hex,
		// so a name always maps to one account.
		String openId = platform.toLowerCase() + "_" + name;
		listener.onComplete(platform, openId, Integer.toHexString(openId.hashCode()));
	}
}
