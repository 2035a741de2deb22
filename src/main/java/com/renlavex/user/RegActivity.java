/*
 * Runs the first step of phone sign-up. The user enters an 11-digit mobile number and requests a
 * verification code. The code is then typed or auto-filled and submitted to the server for
 * checking, before handing off to UserRegistActivity. onCreate wires the views and listeners, and
 * the two TextWatchers enable btnLogin and btnValidate based on field lengths. TimeCount locks the
 * resend button for 60 seconds after a successful request. A ContentObserver on the SMS provider
 * schedules a read of the newest inbox message through handler, and getyzm pulls a code from it
 * into etxtValidate.
 */
package com.renlavex.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.ui.UserRegistActivity;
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

public class RegActivity extends BaseActivity 
{
	Button loginkuang;// 提示框
	Button btnValidate; // 验证码
	Button btnLogin;
	MyTitleLayout topTitle;
	EditText etxtMobile, etxtPass, etxtValidate;
	MyApp myApp;

	/**
	 * Static handle set in onCreate so other screens can reach the running instance; it is never
	 * cleared in this class.
	 */
	public static RegActivity instance = null;
	private MyProcessDialog dialog;
	private boolean FLG = true;

	private LinearLayout root;

	private TextView text;
	
	private RelativeLayout loginBar;
	// 手机注册
	private ImageView image_icon;

	/**
	 * Length of the code field, written by mTextWatchers and also read by mTextWatcher when it
	 * decides whether btnLogin is enabled.
	 */
	private int userCoer;

	/**
	 * Length of the mobile field; when it is exactly 11, mTextWatcher enables btnValidate.
	 */
	private int userMb;

	private String phone;
	/**
	 * Comes from the launching intent's "str" extra and is forwarded unchanged to checkCode; it is
	 * null if the extra was absent.
	 */
	private String invitationCode; //邀请码

	private String userOpenType = "";

	private String userOpenId = "";

	private String userOpenToken = "";
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		myApp = (MyApp) getApplication();
		instance = this;
		topTitle = (MyTitleLayout) findViewById(R.id.publish_topTitle);
		topTitle.setTitle("");
		topTitle.setRightTextVisible(true);
		topTitle.setRightText("已有账号");
		topTitle.setRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes the LoginActivity recorded in instanceL, if any, so the new one started
				// below replaces it.
				if (LoginActivity.instanceL != null) {
					LoginActivity.instanceL.finish();
				}
				startActivity(new Intent(RegActivity.this,
						LoginActivity.class));
			}
		});

		// 手机注册
		image_icon = (ImageView) findViewById(R.id.reg_image_icon);
		Intent intent = getIntent();
		invitationCode = intent.getStringExtra("str");
		phone = intent.getStringExtra("phone");
		// regist() and the lookups below must run before setText(phone), because that call fires
		// mTextWatcher, which touches loginkuang, btnLogin and btnValidate.
		regist(); // 手机注册

		loginkuang = (Button) findViewById(R.id.reg_tishikuang);
		btnValidate = (Button) findViewById(R.id.btnValidate);
		reg_scrollview =  (ScrollView) findViewById(R.id.reg_scrollview);
		// Total of 60 s with 1 s ticks; started only after the server accepts a code request.
		time = new TimeCount(60000, 1000);
		etxtMobile = (EditText) findViewById(R.id.etxtMobile);

		etxtMobile.addTextChangedListener(mTextWatcher);

		InputMethodManager imm;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 设置短信内容改变事件监听器
		getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
		// Prefilling fires mTextWatcher, so an 11-digit phone extra enables btnValidate
		// immediately.
		etxtMobile.setText(phone);
		dialog = new MyProcessDialog(this);
		etxtValidate = (EditText) findViewById(R.id.etxtRegValidate);
		etxtValidate.addTextChangedListener(mTextWatchers);
		root = (LinearLayout) findViewById(R.id.root);
		text = (TextView) findViewById(R.id.text);
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		//注册-输入手机号码  点击验证码
		btnValidate.setOnClickListener(new View.OnClickListener()//验证码
		{
			@Override
			public void onClick(View v) 
			{
				// The progress dialog is shown before validation, so every branch below, including
				// the network callback, must dismiss it.
				dialog.show();
				String mobile = etxtMobile.getText().toString().trim();
				// The length check comes first: a short or long number gets a toast, and only an
				// 11-character number reaches ValidateHelper's format check.
				if (mobile.length() != 11)
				{
					MyToast.makeImgAndTextToast(RegActivity.this,
							RegActivity.this.getResources()
							.getDrawable(R.drawable.img_toast_warn),
							"请输入正确的手机号码", Toast.LENGTH_SHORT).show();	
					dialog.dismiss();
				}
				else if (!ValidateHelper.isPhoneNumberValid(mobile))
				{
					// 手机号码有误提示框
					loginkuang.setVisibility(View.VISIBLE);
					loginkuang.setText("手机号码有误");
					dialog.dismiss();
				} else
				{
					String serverURL="https://api.example:8090/yinghuochong/mbUserPer/getCode.json";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("phoneNum", mobile);
					params.put("forwhat", "1");
					RemoteDataHandler.asyncLoginPost(serverURL, params,
							new RemoteDataHandler.Callback()
					{
						@Override
						public void dataLoaded(ResponseData data) 
						{
							dialog.dismiss();
							String jsonStr = data.getJson();
							// A null or empty body is treated as a network failure. Otherwise,
							// status "1" starts the resend countdown, and any other status is
							// shown as already registered. JSON errors are only printed.
							if (jsonStr != null && !jsonStr.equals("")) 
							{
								try {
									JSONObject jsonObj = new JSONObject(
											jsonStr);
									String status = jsonObj
											.getString("status");
									String message = jsonObj
											.getString("message");
									if (status.equals("1")) 
									{
										time.start();
										// 发送验证码，提示现实位置
										loginkuang.setVisibility(View.VISIBLE);
										loginkuang.setText("已将验证码发送至手机");
									} else {
										// 此手机号码已经注册
										loginkuang.setVisibility(View.VISIBLE);
										loginkuang.setText("此号码已注册");
									}
								} catch (Exception e) 
								{
									e.printStackTrace();
								}
							} else 
							{
								loginkuang.setVisibility(View.VISIBLE);
								loginkuang.setText("您的网络连接可能有问题");
							}
						}
					});
				}
			}
		});

		reg_scrollview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// 布局变化（如软键盘弹出）时滚动到底部
				reg_scrollview.smoothScrollTo(0, reg_scrollview.getHeight());
			}
		});
	}



	
	/**
	 * Hides the keyboard and swaps btnLogin for the progress bar via LoginBar until the callback
	 * restores it with BtnLogin, so no second submit is possible while the request is pending. It
	 * sends phone, code, userType 0 and the invitation code to checkCode.json. On status "1" it
	 * opens UserRegistActivity with telphone and telcode; otherwise it shows the server message in
	 * loginkuang.
	 */
	private void RegDate() {
		InputMethodManager imms = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imms.isActive()){
			imms.hideSoftInputFromWindow(etxtMobile.getWindowToken(), 0);
		}
			LoginBar();
			String mobile = etxtMobile.getText().toString().trim();
			String code = etxtValidate.getText().toString().trim();
			String serverURL = "https://api.example:8090/yinghuochong/mbUserPer/checkCode.json";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phoneNum", mobile);
			params.put("code", code);
			params.put("userType", "0");
			params.put("invitationCode", invitationCode);
			 RemoteDataHandler.asyncLoginPost(serverURL, params,new RemoteDataHandler.Callback() {
				@Override
				public void dataLoaded(ResponseData data) {
					// The button is restored before parsing, so it comes back on every outcome,
					// including a parse error.
					BtnLogin();
					String jsonStr = data.getJson();
					if (jsonStr != null && !jsonStr.equals("")) {
						try {
							JSONObject jsonObj = new JSONObject(jsonStr);
							String status = jsonObj.getString("status");
							String message = jsonObj.getString("message");
							if (!status.equals("1")) {
								// 显示服务器返回的错误提示
								loginkuang.setVisibility(View.VISIBLE);
								loginkuang.setText(message);
							} else {
								Intent intent = new Intent(RegActivity.this, UserRegistActivity.class);
								// mobile and code are locals captured at submit time, so edits
								// made while the request is pending do not change what is
								// forwarded.
								intent.putExtra("telphone", mobile);
								intent.putExtra("telcode", code);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						loginkuang.setVisibility(View.VISIBLE);
						loginkuang.setText("您的网络连接可能有问题");
					}
				}
			});
	}


	private TimeCount time;

	private ScrollView reg_scrollview;

	/**
	 * Each tick disables clicks and shows the remaining whole seconds, e.g. 42999 ms / 1000 →
	 * "42s". onFinish makes the button clickable again and restores its label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnValidate.setText( R.string.forget_password_line);
			btnValidate.setClickable(true);
			btnValidate.setBackgroundResource(R.color.white);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnValidate.setClickable(false);
			btnValidate.setText(millisUntilFinished / 1000+"s后重发");
			btnValidate.setBackgroundResource(R.color.white);
		}
	}
	/**
	 * Binds btnLogin and the progress bar and starts btnLogin disabled; it stays disabled until
	 * mTextWatchers sees a non-empty code.
	 */
	public void regist() 
	{
		btnLogin = (Button) findViewById(R.id.btnLogin);
		loginBar = (RelativeLayout) findViewById(R.id.login_ProgressBar);
		//注册-下一步 输入验证码  点击下一步
		btnLogin.setEnabled(false);
		btnLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				RegDate();
			}
		});
	}

	/**
	 * LoginBar and BtnLogin toggle visibility in opposite directions, so exactly one of the button
	 * and the progress bar is visible.
	 */
	private void LoginBar() {
		// 显示登录进度条
		loginBar.setVisibility(View.VISIBLE);
		// 隐藏登录图标
		btnLogin.setVisibility(View.GONE);

	}

	private void BtnLogin() {
		// 隐藏登录进度条
		loginBar.setVisibility(View.GONE);
		// 显示登录图标
		btnLogin.setVisibility(View.VISIBLE);
	}
	/**
	 * Any edit to the code field hides loginkuang. btnLogin gets the active shape and is enabled
	 * exactly when the code is non-empty, e.g. typing one character enables it and deleting it
	 * disables it again.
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
			loginkuang.setVisibility(View.GONE);

			userCoer = s.length();
			if (userCoer > 0) {
				btnLogin.setBackgroundResource(R.drawable.btn_shape_m);
				btnLogin.setEnabled(true);
			} else {
				btnLogin.setBackgroundResource(R.drawable.btn_shape);
				btnLogin.setEnabled(false);
			}
		}
	};
	/**
	 * Hides loginkuang, records the mobile length and reapplies the btnLogin state from the last
	 * known code length. It enables btnValidate at exactly 11 characters; this watcher never
	 * disables it again.
	 */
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
			if (userCoer > 0) {
				btnLogin.setBackgroundResource(R.drawable.btn_shape_m);
				btnLogin.setEnabled(true);
			} else {
				btnLogin.setBackgroundResource(R.drawable.btn_shape);
				btnLogin.setEnabled(false);
			}
			if (userMb == 11) {
				btnValidate.setEnabled(true);
			}

		}
	};



	// 短信变化的监听
	Handler handler = new Handler() {
		// Runs one second after an SMS change and writes the extracted code into etxtValidate.
		// Once a non-empty code is found, it stops observing so later messages cannot overwrite
		// it. Any exception during the read is swallowed.
		public void handleMessage(Message msg) {
			try {
			String codestr = getsmsyzm();
			etxtValidate.setText(codestr);
			if (!codestr.equals("")) {
				getContentResolver().unregisterContentObserver(smsObserver);
			}
			}catch(Exception e){
				
			}
		};
	};
	/**
	 * Bound to handler, so onChange is delivered on the handler's thread; every change posts
	 * another delayed read.
	 */
	ContentObserver smsObserver = new ContentObserver(handler)
	{

		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			//延迟1秒获取短信
			handler.sendEmptyMessageDelayed(0, 1000);
		}

	};

	/**
	 * Queries the inbox for rows with a non-empty address, newest first. It reads only the first
	 * row's body, with newlines turned into spaces, and passes it to getyzm. Returns null when the
	 * cursor is null or empty; the cursor is closed on both non-null paths.
	 */
	public String getsmsyzm() {
		String strRes = null;
		Uri uri = Uri.parse("content://sms/inbox");
		String[] projection = new String[] { "address", "person", "body" };
		String selection = "address!=''";
		String[] selectionArgs = new String[0];
		String sortOrder = "date desc";
		Cursor cur = getContentResolver().query(uri, projection, selection, selectionArgs,
				sortOrder);
		
		if (cur != null && cur.getCount() > 0) 
		{
			cur.moveToFirst();
			String Msgstr = cur.getString(cur.getColumnIndex("body"))
					.replaceAll("\n", " ");
			cur.close();
			// 截取验证码号码
			strRes = getyzm(Msgstr);
		}else if (cur != null) {
    		cur.close();
		}
		return strRes;
	}
	

	/**
	 * Returns the first run of exactly four letters or digits not touching another letter or
	 * digit, or null if none. In "Use 4821 now" it returns "4821". In "Your code 4821" it returns
	 * "Your", since letters count too. "123456" yields nothing.
	 */
	public String getyzm(String m) 
	{
		Pattern p = Pattern
				.compile("(?<![a-zA-Z0-9])([a-zA-Z0-9]{4})(?![a-zA-Z0-9])");
		Matcher m1 = p.matcher(m);
		if (m1.find()) {
			System.out.println(m1.group());
			return m1.group(0);
		}
		return null;
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	@Override
	protected void onDestroy() 
	{
		// Also unregistered here because the observer stays registered when no code was ever
		// filled in.
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

}
