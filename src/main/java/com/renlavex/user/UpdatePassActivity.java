/*
 * Lets a logged-in user change their password. The button handler validates the old and new
 * passwords locally, then posts them with the user ticket to changePass.json. On status "1" it
 * logs out through MyApp, broadcasts a type 2 intent and BaseActivity.CloseAction, and finishes.
 * Every outcome is reported by a toast.
 */
package com.renlavex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.EditTextContent;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdatePassActivity extends Activity 
{
	MyTitleLayout topTitle;
	EditTextContent etxtOldPass, etxtNewPass;
	Button btnOk;
	private MyProcessDialog dialog;
	public MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pass);

		myApp = (MyApp) getApplication();
		topTitle = (MyTitleLayout) findViewById(R.id.topTitle);
		topTitle.setTitle("修改密码");
		topTitle.setRightTextVisible(false);

		dialog = new MyProcessDialog(this);
		etxtOldPass = (EditTextContent) findViewById(R.id.etxtOldPass);
		etxtNewPass = (EditTextContent) findViewById(R.id.etxtNewPass);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String newPass = etxtNewPass.getText().toString().trim();
				String oldPass = etxtOldPass.getText().toString().trim();
				// Checks run in order and the last failing one wins. With both fields empty, the
				// new-password prompt overwrites the old-password one, so only that is shown.
				String alert = "";
				if (oldPass.equals("")) 
				{
					alert = "请输入旧密码！";
				}
				if (newPass.equals("")) 
				{
					alert = "请输入新密码！";
				} else 
				{
					// Length is counted after trimming, so " abc12 " (5 characters) is rejected
					// while any 6 to 32 characters pass.
					if (newPass.length() < 6 || newPass.length() > 32) 
					{
						alert = "密码必须为6~32位数字或字符";
					}
				}

				if (alert.equals("")) 
				{
					dialog.show();
					String serverURL = "https://api.example:8090/huodong/mbuser/auth/changePass.json";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", myApp.getUserTicket());
					params.put("userPass", oldPass);

					params.put("newPass", newPass);
					RemoteDataHandler.asyncPost(serverURL, params, UpdatePassActivity.this, false, new RemoteDataHandler.Callback() 
					{
						
						
						@Override
						public void dataLoaded(ResponseData data) 
						{
							String jsonStr = data.getJson();
							if (jsonStr != null && !jsonStr.equals("")) {
								try {
									JSONObject jsonObj = new JSONObject(jsonStr);
									String status = jsonObj.getString("status");
									// The server message is the default toast text; success
									// replaces it with a fixed text.
									String alert = jsonObj.getString("message");
									if ("1".equals(status)) {
										alert = "修改成功！";

										// 清除用户登录信息
										myApp.logout();
										// On success, the stored login is cleared, both broadcasts
										// are sent and the screen closes. The toast below still
										// appears after finish().
										Intent mIntent = new Intent(
												"com.renlavex.android");
										mIntent.putExtra("type", "2");
										sendBroadcast(mIntent);
										finish();

										Intent mIntent2 = new Intent(
												BaseActivity.CloseAction);
										sendBroadcast(mIntent2);

									}
									Toast.makeText(UpdatePassActivity.this, alert,
											Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
								}
								// Reached even when parsing failed, so the dialog is always
								// dismissed once a non-empty reply arrives.
								dialog.dismiss();
							} else {
								dialog.dismiss();
								Toast.makeText(UpdatePassActivity.this, "您的网络连接可能有问题",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					Toast.makeText(UpdatePassActivity.this, alert,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
