/*
 * Runs the phone-and-password login screen and a second login path for external open accounts,
 * both posting to a remote server through RemoteDataHandler and branching on the "status" string
 * in the JSON reply. Two text watchers enable the login button only when both fields are
 * non-empty, and the click handler hides the keyboard and calls login, which validates input
 * before sending anything. On success either path stores the session in MyApp and opens
 * MainActivity. A push alias is then registered through AddaliasTask, either directly or via
 * mHandler. Error text is shown in the loginkuang button, which any edit or keyboard hide clears.
 */
package com.renlavex.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.zenmelia.yinghuochong.ui.MainActivity;
import com.renlavex.common.ValidateHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.KeyboardLayout;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;
import com.renlavex.widget.MyToast;
import com.umeng.message.PushAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * */
@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity{
	/**
	 * 登录按钮
	 * */
	Button btnLogin;
	/**
	 * 注册信息显示
	 * */
	RelativeLayout linearLayoutReg;

	ImageView imgWx,imgQQ,imgWb;
	private ImageView loginIcon;
	EditText etxtMobile,etxtPass;
	private String first = "";
	/**
	 * Set to the running instance in onCreate so other screens can reach this activity through the
	 * static field.
	 */
	public static LoginActivity instanceL = null;
	public static boolean isLoginChat = false;
	public static String tokenFLAG = "";
	LinearLayout linearLayoutBack;
	public static ScrollView reg_scrollview;
	private String JSLogin = "";
	private String JSurl = "";
	private MyProcessDialog dialog ;
	private MyTitleLayout topTitle;
	// ProgressBar
	private RelativeLayout loginBar;
	private KeyboardLayout keyboardLayout;
	private static final int MSG_SET_ALIAS = 1001;
	private PushAgent mPushAgent;
	private MyApp myApp;
	/**
	 * Current lengths of the password field (userCoer) and mobile field (userMb); both must be
	 * above zero for the login button to be enabled.
	 */
	private int userCoer, userMb ;
	Button loginkuang;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instanceL = this;
		myApp = (MyApp)getApplication();
		// init runs before the views below are looked up; it only reads intent extras and sets up
		// the title bar, so it does not touch them.
		init();
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		dialog = new MyProcessDialog(this);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		// Starts disabled; only the text watchers below turn it back on, once both fields hold
		// text.
		btnLogin.setEnabled(false); 
		reg_scrollview = (ScrollView)findViewById(R.id.reg_scrollview);
		keyboardLayout = (KeyboardLayout)findViewById(R.id.keyboardLayout);
		 // ProgressBar
		loginBar = (RelativeLayout) findViewById(R.id.login_ProgressBar);
		etxtMobile = (EditText) findViewById(R.id.etxtMobile);
		etxtMobile.addTextChangedListener(mTextWatcher);
		etxtPass = (EditText) findViewById(R.id.etxtPass);
		etxtPass.addTextChangedListener(mTextWatchers);
		loginIcon = (ImageView)findViewById(R.id.login_icon);
		loginkuang = (Button)findViewById(R.id.reg_tishikuang);
		TextView text = (TextView)findViewById(R.id.text);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imms = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imms.isActive()){
					imms.hideSoftInputFromWindow(etxtMobile.getWindowToken(), 0);
				}
				login(etxtMobile.getText().toString() , etxtPass.getText().toString());
			}
		});

		txtvPass = (TextView) findViewById(R.id.txtvPass);
		txtvPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetPassActivity.class);
				startActivity(intent);
			}
		});
		// Only the hide state is handled: the error box is cleared and the icon restored, and any
		// other state leaves the layout unchanged.
		keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			
			@Override
			public void onKeyBoardStateChange(int state) {
		   	 	switch (state) {
		   	 		case KeyboardLayout.KEYBOARD_STATE_HIDE:
		   	 			loginkuang.setVisibility(View.GONE);
		   	 			loginIcon.setVisibility(View.VISIBLE);
		   	 			break;
				}
			}
		});
		reg_scrollview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Runs on every layout change, such as the keyboard resizing the window, so the
				// bottom of the form with the login button stays in view.
				reg_scrollview.smoothScrollTo(0, reg_scrollview.getHeight());
			}
		});
		
		// Prefills the last phone number stored by a previous login attempt and skips null, the
		// literal "null" and empty values; setting the text fires mTextWatcher, so userMb becomes
		// non-zero while the button stays disabled until a password is typed.
		if(myApp.getLastPhone() != null && !myApp.getLastPhone().equals("null") && !myApp.getLastPhone().equals("")){
			etxtMobile.setText(myApp.getLastPhone());  
		}
	}
	
		/**
		 * Attached to the password field; records its length in userCoer and recomputes the button
		 * state from both lengths, swapping the background drawable to match.
		 */
		TextWatcher mTextWatchers = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			loginkuang.setVisibility(View.GONE);
				userCoer = s.length();
			if((userCoer > 0) && (userMb > 0)){
				btnLogin.setBackgroundResource(R.drawable.btn_shape_m);
				btnLogin.setEnabled(true);
			}else{
				btnLogin.setBackgroundResource(R.drawable.btn_shape);
				btnLogin.setEnabled(false);
			} 
	}
	
	};

		/**
		 * Attached to the mobile field; mirrors the password watcher but records the length in
		 * userMb, so editing either field re-evaluates the same two-length rule.
		 */
		TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			loginkuang.setVisibility(View.GONE);
				userMb = s.length();
			if((userCoer > 0) && (userMb > 0)){
				btnLogin.setBackgroundResource(R.drawable.btn_shape_m);
				btnLogin.setEnabled(true);
			}else{
				btnLogin.setBackgroundResource(R.drawable.btn_shape);
				btnLogin.setEnabled(false);
			} 
	}
	
	};

		
	TextView txtvPass;
	/**
	 * Reads the JSLogin, url and first extras; first is compared to "first" after an open-account
	 * login to decide whether to broadcast.
	 */
	private void init() {

		Intent intent = getIntent();
		JSLogin=intent.getStringExtra("JSLogin");
		JSurl=intent.getStringExtra("url");
		first=intent.getStringExtra("first");

// 自定义标题栏
		topTitle = (MyTitleLayout) findViewById(R.id.publish_topTitle);
		topTitle.setTitle("");
		topTitle.setRightTextVisible(true);
		topTitle.setRightText("没有账号");
		topTitle.setRightTextListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The right-hand title text closes RegActivity only if it has published an
				// instance; with no instance the tap does nothing.
				if (RegActivity.instance!=null){
					RegActivity.instance.finish();
				}
			}
		});
	}

	/**
	 * 联合登录
	 * 
	 * @param typeId
	 *            联合登录种类
	 * @param openId
	 *            联合登录账号
	 * @param openToken
	 *            联合登录token
	 */
	public void loginByOpen(final String typeId, final String openId, final String openToken) {

		// Step one of the open-account flow: a status of "1" triggers a second request for user
		// info using the token from "data", and a status of "2" sends the user to RegActivity with
		// the open credentials.
		String url = "https://app-server.example:8090/yinghuochong/mbuser/loginByOpenNew.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userOpenType", typeId);
		params.put("userOpenId", openId);
		params.put("userOpenToken", openToken);
		RemoteDataHandler.asyncLoginPost(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						if (json != null && !json.equals("")) {
							try {
								JSONObject obj = new JSONObject(json);
								String status = obj.getString("status");
								@SuppressWarnings("unused")
								String message = obj.getString("message");
								if (status.equals("1")) {

									String urlGetInfo = "https://app-server.example:8090/yinghuochong/mbUser/getUserInfo.json";
									HashMap<String, String> params = new HashMap<String, String>();
									final String token = obj.getString("data");
									params.put("token", token);

									RemoteDataHandler.asyncPost(urlGetInfo,
											params, LoginActivity.this, false,
											new RemoteDataHandler.Callback() {
												@Override
												public void dataLoaded(
														ResponseData data) {

													try {
														JSONObject obj = new JSONObject(
																data.getJson());
														String status = obj
																.getString("status");
														String message = obj
																.getString("message");
														if (status.equals("1")) {

															// 获取userInfo
															JSONObject obju = obj
																	.getJSONObject("data");
															@SuppressWarnings("unused")
															String usernick = obju
																	.getString("usernick");

															String userid = obju
																	.getString("userid");

															// The session is stored with openId and typeId in
															// the slots that the phone login fills with phone
															// number and password.
															myApp.setUserLogin(openId, typeId, token, userid);
															Intent intent = new Intent(LoginActivity.this, MainActivity.class);
																
															startActivity(intent);
															Intent mIntent = new Intent("com.renlavex.android");
															String msg = "";
															// The "message" extra selects the broadcast type:
															// "message" is passed on, and anything else,
															// including no extra, becomes "1".
															if(getIntent().getStringExtra("message")!=null){
																msg=getIntent().getStringExtra("message");
															}
															
															if("message".equals(msg)){
																mIntent.putExtra("type", "message");
															}else{
																mIntent.putExtra("type", "1");
															}
															if (!"first".equals(first)){
																sendBroadcast(mIntent);
															}
															// The alias task is queued through mHandler only
															// while the "aliasss" flag in the "alias"
															// preferences is false; no shown code sets that
															// flag.
															boolean al = getSharedPreferences("alias", Context.MODE_PRIVATE)
																		.getBoolean("aliasss", false);
															if (!al){
																String alias = "smt" + openId ;
																mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
															}
															// Closes the login screen so Back from MainActivity
															// does not return here.
															finish();

														} else {
															Toast.makeText(
																	LoginActivity.this,
																	message,
																	Toast.LENGTH_SHORT)
																	.show();
														}

													} catch (JSONException e) {

														e.printStackTrace();
													}

												}
											});

								} else if (status.equals("2")) {

									Intent intent = new Intent(
											LoginActivity.this, RegActivity.class);
									intent.putExtra("userOpenType", typeId); // 联合登录种类
									intent.putExtra("userOpenId", openId); // 联合登录账号
									intent.putExtra("userOpenToken",
											openToken); // 联合登录token
									startActivity(intent);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// Runs after every first-step reply, including an empty reply or a parse
						// failure.
						dialog.dismiss();
					}
				});
	}

	/**
	 * 手机号密码登录
	 * 
	 * @param login_name
	 *            登录手机号
	 * @param login_pwd
	 *            登录密码
	 */
	public void login(final String login_name, final String login_pwd) {
		// Checks run in order: empty phone, empty password, then phone format; each stops before
		// any network call, so the progress bar never appears for rejected input.
		if (login_name == null || "".equals(login_name)
				|| "null".equals(login_name)) {
			loginkuang.setVisibility(View.VISIBLE);
			loginkuang.setText("手机号不能为空，请输入手机号");
			return;
		}

		if (login_pwd == null || "".equals(login_pwd)
				|| "null".equals(login_pwd)) {
			loginkuang.setVisibility(View.VISIBLE);
			loginkuang.setText("密码不能为空，请输入密码");
			return;
		}
		if (!ValidateHelper.isPhoneNumberValid(login_name)) {
			MyToast.makeImgAndTextToast(
					this,
					getResources()
							.getDrawable(R.drawable.img_toast_warn),
					"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Swaps the button for the progress bar so the form cannot be sent twice while the request
		// is pending.
		LoginBar();

		String url = "https://app-server.example:8090/huodong/mbuser/login.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNum", login_name);
		params.put("password", login_pwd);
		params.put("appType", "1");
		params.put("userType", "0");
		RemoteDataHandler.asyncLoginPost(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						// Restores the button before the reply is inspected, so every outcome,
						// including an empty reply or a JSON error, leaves the form usable again.
						BtnLogin();
						String json = data.getJson();
						if (json != null && !json.equals("")) {
							try {
								JSONObject obj = new JSONObject(json);
								String status = obj.getString("status");
								@SuppressWarnings("unused")
								String message = obj.getString("message");
								// The phone is saved for prefill whenever the reply parses and has
								// both status and message, even when the login itself failed.
								myApp.setLastPhone(login_name);
								// Status "1" is success, "0" means wrong password, and any other
								// value is reported as an unregistered number; for example, a
								// status of "3" shows the unregistered message.
								if (status.equals("1")) {
									JSONObject userData = obj.getJSONObject("data");
									String token = userData.getString("token");
									String userid = userData.getString("uid");
									myApp.setUserLogin(login_name, login_pwd, token, userid);
									Intent intent = new Intent(LoginActivity.this,MainActivity.class);
									startActivity(intent);
									// Registers the push alias (uid plus "sxl") in the background;
									// this path does not call finish, so the login screen remains
									// on the back stack.
									new AddaliasTask(userid + "sxl", "sxl_type").execute();

								} else if(status.equals("0")){
									loginkuang.setVisibility(View.VISIBLE);
									loginkuang.setText("密码不正确");
								}else{
									loginkuang.setVisibility(View.VISIBLE);
									loginkuang.setText("此号码未注册");
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}else{
							loginkuang.setVisibility(View.VISIBLE);
							loginkuang.setText("您的网络连接可能有问题");
						}
					}
				});
	}

	
	private void LoginBar(){
		loginBar.setVisibility(View.VISIBLE);
		btnLogin.setVisibility(View.GONE);
	}
	
	private void BtnLogin(){
		loginBar.setVisibility(View.GONE);
		btnLogin.setVisibility(View.VISIBLE);
	}
	
	private void updateData() {
		Intent mIntent = new Intent("com.renlavex.android");
		mIntent.putExtra("type", "loadData");
		sendBroadcast(mIntent);
	}

	/**
	 * 返回键监听，发送广播后关闭当前界面
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends a broadcast and finishes; when the "message" extra is "message" or "publish"
		// the broadcast carries type "2", otherwise it has no type extra.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			String msg = "";
			Intent mIntent = new Intent("com.renlavex.android");
			if(getIntent().getStringExtra("message")!=null){
				msg=getIntent().getStringExtra("message");
			}
			
			if("message".equals(msg)){
				mIntent.putExtra("type", "2");
			}else if("publish".equals(msg)){
				mIntent.putExtra("type", "2");
			}
			
			sendBroadcast(mIntent);
			finish();
			break;

		default:
			break;
		}
		// Returns false for every key, Back included, so the event is not reported as handled.
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Wraps mPushAgent.addAlias in an AsyncTask so the push SDK call runs off the main thread; the
	 * boolean result reaches onPostExecute but is not acted on.
	 */
	class AddaliasTask extends AsyncTask<Void, Void, Boolean>{
		String alias ;
		String alias_type ;
		
		public AddaliasTask(String alias, String alias_type) {
			this.alias = alias;
			this.alias_type = alias_type;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean addalias = false;
			try {
				// Any exception leaves addalias false and is only printed, so a failed
				// registration is silent to the user.
				addalias = mPushAgent.addAlias(alias, alias_type);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return addalias;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Delivers MSG_SET_ALIAS requests from the open-account callback; the message obj must be the
	 * alias string, which is registered with type "sxl_type".
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SET_ALIAS) {
				new AddaliasTask((String) msg.obj, "sxl_type").execute();
			}
		}
	};
}
