/*
 * Runs the first step of password recovery. The user enters a mobile number and requests a
 * verification code from the server, then submits the number and code for checking; on success
 * both are passed to Forget2PassActivity. A 60-second TimeCount locks the code button between
 * requests. Two text watchers share the field lengths userMb and userCoer, so the submit button is
 * enabled only when both fields hold text. A content observer on the SMS provider reads the newest
 * inbox message a second after any change, pulls out a four-character code, fills the code field,
 * and then stops observing.
 */
package com.renlavex.user;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.renlavex.common.ValidateHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;
import com.renlavex.widget.MyToast;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgetPassActivity extends BaseActivity{
	/**
	 * Static reference set in onCreate so other code can reach the running screen; nothing in this
	 * class clears it.
	 */
	public static ForgetPassActivity instance=null;
	MyTitleLayout topTitle;
	TimeCount time;

	EditText etxtMobile, etxtValidate;
	Button btnLogin, btnValidate, loginkuang;
	private RelativeLayout loginBar;
	private MyProcessDialog dialog;
	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass);
		initView();
		instance=this;
	}

	/**
	 * 初始化
	 */
	
	public void initView() {
		myApp = (MyApp) getApplication();
		topTitle = (MyTitleLayout) findViewById(R.id.topTitle);
		topTitle.setTitle("找回密码");
		topTitle.setRightTextVisible(false);
		// A total of 60 000 ms with 1 000 ms ticks, so the button counts down from about 60
		// seconds before it unlocks again.
		time = new TimeCount(60000, 1000);

		// Registered before any code is requested, with descendants included, so any change to the
		// SMS tables triggers smsObserver; it is removed in handleMessage once a code is read, and
		// again in onDestroy.
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms"), true, smsObserver);
		etxtMobile = (EditText) findViewById(R.id.etxtMobile);
		loginkuang = (Button) findViewById(R.id.reg_tishikuang);
		etxtMobile.addTextChangedListener(mTextWatcher);
		// Prefills the number from the SIM line and strips a +86 prefix; any exception leaves the
		// field as it was.
		try{
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String phoneNum = tm.getLine1Number();   
			phoneNum = phoneNum.replace("+86", "");
			etxtMobile.setText(phoneNum);
			}catch(Exception e){
				e.printStackTrace();
			}

		dialog = new MyProcessDialog(this);
		etxtValidate = (EditText) findViewById(R.id.etxtRegValidate);
		etxtValidate.addTextChangedListener(mTextWatchers);

		loginBar = (RelativeLayout) findViewById(R.id.login_ProgressBar);

		btnValidate = (Button) findViewById(R.id.btnValidate);
		btnValidate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The dialog is shown before validation, so the early return below must dismiss
				// it.
				dialog.show();
				final String mobile = etxtMobile.getText().toString().trim();
				
				if (!ValidateHelper.isPhoneNumberValid(mobile)) {
					MyToast.makeImgAndTextToast(ForgetPassActivity.this,
							getResources().getDrawable(R.drawable.img_toast_warn), "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					return ;
				}
				String url = "https://appserver.example:8090/yinghuochong/mbUserPer/getCode.json";
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("phoneNum", mobile);
				params.put("forwhat", "2");
				RemoteDataHandler.asyncLoginPost(url, params,
						new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						// Dismissed before parsing, so it closes whatever the response holds.
						dialog.dismiss();
						String json = data.getJson();
						if (json != null && !json.equals("")) {
							try {
									JSONObject obj = new JSONObject(json);
									String status = obj.getString("status");
									String message = obj.getString("message");
									// Only status 1 starts the countdown; any other status shows
									// the server's message, and a parse failure shows nothing at
									// all.
									if (status.equals("1")) {
										time.start();
										loginkuang.setText("已将验证码发送至手机");
										loginkuang.setVisibility(View.VISIBLE);
									} else {
										loginkuang.setText(message);
										loginkuang.setVisibility(View.VISIBLE);
									}

							} catch (Exception e) {
							}
						} else {
							// A null or empty body is reported as a network problem.
							loginkuang.setText("您的网络连接可能有问题");
							loginkuang.setVisibility(View.VISIBLE);
						}
					}
				});

			}
		});

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RegDate();
			}
		});
	}

	/**
	 * Posts the mobile and code to the check endpoint and swaps the submit button for a progress
	 * bar until the callback swaps them back.
	 */
	private void RegDate() {
		LoginBar();
		final String mobile = etxtMobile.getText().toString().trim();
		final String code = etxtValidate.getText().toString().trim();
		String url = "https://appserver.example:8090/yinghuochong/mbUserPer/checkCode.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNum", mobile);
		params.put("code", code);
		params.put("userType", "0");

		RemoteDataHandler.asyncPost(url, params, ForgetPassActivity.this, false,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						// Restored first, so the button returns whatever the outcome.
						BtnLogin();
						String json = data.getJson();
						if (json != null && !json.equals("")) {
							try {
								JSONObject obj = new JSONObject(json);
								String status = obj.getString("status");

								// The value is unused, but reading it makes a response without a
								// message field fall into the catch, just as a missing status
								// does.
								obj.getString("message");
								if (status.equals("1")) {
									Intent intent = new Intent(ForgetPassActivity.this,Forget2PassActivity.class);
									// The next screen gets the already-checked code and number
									// under the keys Code and Mobile.
									intent.putExtra("Code", code);
									intent.putExtra("Mobile", mobile);
									startActivity(intent);
								} else {
									loginkuang.setText("验证码不正确");
									loginkuang.setVisibility(View.VISIBLE);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Runs once the time is up and makes the button clickable again for another request.
			btnValidate.setText(R.string.forget_password_line);
			btnValidate.setClickable(true);
			btnValidate.setBackgroundResource(R.color.white);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnValidate.setClickable(false);
			// Shows whole seconds left; for example, 42 500 ms remaining shows 42.
			btnValidate.setText(millisUntilFinished / 1000 + "s后重发");
			btnValidate.setBackgroundResource(R.color.white);
		}
	}

	/**
	 * Watches the code field: it stores the field's length in userCoer and re-checks the submit
	 * button against the mobile length in userMb.
	 */
	TextWatcher mTextWatchers = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit hides the earlier status message.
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
	 * Current lengths of the mobile and code fields, shared by both watchers; both start at 0, so
	 * submit stays disabled until each field has text.
	 */
	private int userMb,userCoer;
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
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
			// Enables the code button only at exactly 11 characters; nothing here disables it
			// again, and the click handler still runs ValidateHelper before sending.
			if((userMb==11)){
				btnValidate.setEnabled(true);
			}
		}
	};

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without inflating any items, so no menu entries appear.
		return true;
	}

	
	/* 短信验证 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread one second after an SMS change and writes the extracted code
			// into the field. It unregisters the observer only when the code is non-empty; any
			// exception, including a null result, is ignored, so the observer keeps listening.
			try {
				String codestr = getsmsyzm();
				etxtValidate.setText(codestr);
				if (!codestr.equals("")) {
					getContentResolver().unregisterContentObserver(smsObserver);
				}
			} catch (Exception e) {

			}
		}
	};
	/**
	 * Built with handler, so its callbacks are delivered through that handler; each change
	 * notification schedules one query a second later.
	 */
	ContentObserver smsObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	};

	/* 得到验证码 */
	public String getsmsyzm() {
		// Queries the inbox for messages with a non-empty address, newest first, and uses only the
		// first row's body, with newlines turned into spaces before matching.
		Uri uri = Uri.parse("content://sms/inbox");
		String[] from = { "address", "person", "body" };
		String where = "address!=''";
		Cursor cur = getContentResolver().query(uri, from, where, new String[0], "date desc");
		String zhengze = null;
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			String body = cur.getString(cur.getColumnIndex("body"));
			body = body.replaceAll("\n", " ");
			cur.close();
			zhengze = getyzm(body);
		} else {
			cur.close();
		}
		// Null when the inbox is empty or no four-character token is found.
		return zhengze;
	}

	/* 正则 */
	public String getyzm(String body) {
		String code = null;
		// Matches the first run of exactly four letters or digits that touches no other letter or
		// digit. For example, "Use 4821 to reset" yields 4821, while "Code 4821" yields Code,
		// because letters count too.
		Pattern p = Pattern
				.compile("(?<![a-zA-Z0-9])([a-zA-Z0-9]{4})(?![a-zA-Z0-9])");
		Matcher m = p.matcher(body);
		if (m.find()) {
			code = m.group(0);

		}
		return code;
	}

	/**
	 * LoginBar and BtnLogin toggle the progress bar and the submit button as a pair; RegDate calls
	 * the first before its request and the second in its callback.
	 */
	private void LoginBar() {
		loginBar.setVisibility(View.VISIBLE);
		btnLogin.setVisibility(View.GONE);
	}

	private void BtnLogin() {
		loginBar.setVisibility(View.GONE);

		btnLogin.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistered here as well, because the observer stays active if no code was ever read.
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}
}
