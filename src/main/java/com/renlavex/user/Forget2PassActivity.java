/*
 * Final step of password recovery. The previous screen passes the phone number and a verification
 * code as the extras "Mobile" and "Code", and this screen collects the new password twice.
 * Watchers enable the submit button while both fields hold text. A click validates the entries and
 * posts the phone, the code, fixed appType and userType values, and the new password. On status
 * "1", the returned token and uid are stored through MyApp.setUserLogin, this screen and
 * ForgetPassActivity.instance are finished, and MainActivity is started; otherwise the server's
 * message is toasted.
 */
package com.renlavex.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.ui.MainActivity;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Forget2PassActivity extends BaseActivity {

	MyTitleLayout topTitle;

	EditText etxtMobile;
	EditText etxtPass;

	Button btnLogin;

	EditText etxtValidate;

	private int userCoer, userMb;
	private RelativeLayout loginBar;

	private String mobile;

	private MyApp myApp;

	private String code;
	private MyProcessDialog dialog;

	Button loginkuang;

	Button btnValidate;// 验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_to_pass);
		initView();
	}

	public void initView() {
		Intent intent = getIntent();
		// code and mobile are read once here and reused on every submit, sent as userCode and
		// phoneNum exactly as received.
		code = intent.getStringExtra("Code");
		mobile = intent.getStringExtra("Mobile");
		myApp = (MyApp) getApplication();
		topTitle = (MyTitleLayout) findViewById(R.id.topTitle);
		topTitle.setTitle("找回密码");
		topTitle.setRightTextVisible(false);
		// loginkuang is the error line. It is shown with text on a validation failure or an empty
		// reply, and either watcher hides it on the next edit.
		loginkuang = (Button) findViewById(R.id.reg_tishikuang);
		etxtMobile = (EditText) findViewById(R.id.etxtMobile);
		etxtMobile.addTextChangedListener(mTextWatcher);
		dialog = new MyProcessDialog(this);
		etxtValidate = (EditText) findViewById(R.id.etxtRegValidate);
		etxtValidate.addTextChangedListener(mTextWatchers);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setEnabled(false);

		loginBar = (RelativeLayout) findViewById(R.id.login_ProgressBar);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				String newPass = etxtMobile.getText().toString().trim();
				String newPassAgain = etxtValidate.getText().toString().trim();
				// An empty alertInfo means every check passed. Each failing check overwrites it,
				// so when both fail the mismatch text is shown; for example, "abc" and "abd" show
				// the mismatch message, not the length one.
				String alertInfo = "";
				// 密码判断
				if (!(newPass.length() >= 6 && newPass.length() <= 16)) {
					alertInfo = "请输入6位以上密码";
				}

				if (!newPass.equals(newPassAgain)) {
					alertInfo = "两次密码输入不一致，请重新输入";
				}

				if (alertInfo.equals("")) {
					// Hides the button so no second request can start before the callback restores
					// it.
					LoginBar();
					String url = "https://server.example:8090/yinghuochong/mbuser/forgotPassword.json";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("phoneNum", mobile);
					params.put("userCode", code);
					params.put("appType", "1");
					params.put("userType", "0");
					params.put("password", newPass);
					RemoteDataHandler.asyncPost(url, params,
							Forget2PassActivity.this, false,
							new RemoteDataHandler.Callback() {

								@Override
								public void dataLoaded(ResponseData data) {
									
									// Runs on every reply, so the button returns before any result
									// is handled.
									BtnLogin();
									String json = data.getJson();
									// An empty or null body is reported in the error line rather
									// than as a toast, and the screen stays open.
									if (json == null || json.equals("")) {
										loginkuang
												.setVisibility(View.VISIBLE);
										loginkuang
												.setText("修改失败，请稍后重试!");
									} else {
										try {
											JSONObject obj = new JSONObject(
													json);
											String status = obj
													.getString("status");
											String message = obj
													.getString("message");
											if (status.equals("1")) {
												JSONObject dataObj;
												// 获取数据
												dataObj = obj
														.getJSONObject("data");
												String token = dataObj
														.getString("token");
												String uid = dataObj
														.getString("uid");
												// Stores the phone number, the new password as
												// entered, and the returned token and uid, so the
												// user ends up logged in without signing in again. A
												// missing data, token or uid throws JSONException
												// before this line, and then nothing is stored.
												myApp.setUserLogin(
														mobile, newPass, token, uid);
												  Forget2PassActivity.this.finish();
												  // Finishes the earlier recovery screen through its
												  // static instance field before MainActivity is
												  // opened, so both recovery screens are closed.
												  ForgetPassActivity.instance.finish();
												 startActivity(new Intent(Forget2PassActivity.this, MainActivity.class));
								
											 Toast.makeText(Forget2PassActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
											

											} else {
												Toast.makeText(
														Forget2PassActivity.this,
														message,
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								}
							});
				} else {
					loginkuang.setVisibility(View.VISIBLE);
					loginkuang.setText(alertInfo);
				}

			}

		});

	}

	private void LoginBar() {
		loginBar.setVisibility(View.VISIBLE);
		btnLogin.setVisibility(View.GONE);

	}

	private void BtnLogin() {
		loginBar.setVisibility(View.GONE);
		btnLogin.setVisibility(View.VISIBLE);
	}

	/**
	 * Tracks the repeat field's length in userCoer and enables the button only while both stored
	 * lengths are above zero; any edit also hides the error line.
	 */
	TextWatcher mTextWatchers = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			loginkuang.setVisibility(View.GONE);
			userCoer = s.length();
			if (userCoer > 0 && userMb > 0) {
				btnLogin.setBackgroundResource(R.drawable.btn_shape_m);
				btnLogin.setEnabled(true);
			} else {
				btnLogin.setBackgroundResource(R.drawable.btn_shape);
				btnLogin.setEnabled(false);
			}
		}

	};

	/**
	 * Same rule for the first password field, storing its length in userMb, so the button reflects
	 * both fields whichever one changed last.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			loginkuang.setVisibility(View.GONE);
			userMb = s.length();
			if (userCoer > 0 && userMb > 0) {
				btnLogin.setBackgroundResource(R.drawable.btn_shape_m);
				btnLogin.setEnabled(true);
			} else {
				btnLogin.setBackgroundResource(R.drawable.btn_shape);
				btnLogin.setEnabled(false);
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
