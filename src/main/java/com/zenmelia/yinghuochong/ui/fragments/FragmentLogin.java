/*
 * Logs a user in either with a phone number and password or through a third-party account. On
 * success it stores the session in MyApp, registers a push alias, posts getUserdata on the event
 * bus and closes the host activity. The third-party path is a chain: authorization yields an open
 * id and token, loginByOpen exchanges them for a server token, and getUserInfo fetches the user id
 * before loginSuccess runs. An account that is not yet bound instead hands its details to the
 * register page over the event bus.
 */
package com.zenmelia.yinghuochong.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.utils.FontHelper;
import com.renlavex.common.ValidateHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.user.ForgetPassActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 登录
 */
public class FragmentLogin extends Fragment {

	/**
	 * Set in onAttach and used for toasts, system services and preferences, including inside
	 * network callbacks.
	 */
	private Context context;
	@ViewInject(R.id.name_edt)
	EditText name;
	@ViewInject(R.id.pwd_edt)
	EditText pwd;
	@ViewInject(R.id.login_btn)
	Button login_btn;
	/**
	 * Fetched in onCreateView and used later on AddaliasTask's background thread.
	 */
	private PushAgent mPushAgent;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_fragment_layout, container, false);
		ViewUtils.inject(this, view);
		FontHelper.applyFont(view);
		mPushAgent = PushAgent.getInstance(context);
		// getArguments must return a bundle, because this line reads from it unconditionally. The
		// phoneNum entry is optional; when present, it pre-fills the name box.
		String phoneNum = getArguments().getString("phoneNum");
		if (phoneNum != null) {
			name.setText(phoneNum);
		}
		return view;
	}

	@OnClick({R.id.login_btn, R.id.forget_pwd, R.id.register, R.id.QQshare_img, R.id.weixin_img, R.id.weibo_img})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
			// The name is trimmed, but the password is sent exactly as typed, including any
			// spaces.
			login(name.getText().toString().trim(), pwd.getText().toString());
			break;
		case R.id.forget_pwd:
			startActivity(new Intent(context, ForgetPassActivity.class));
			break;
		case R.id.register:
			// Asks the host, through the changeRegister tag, to switch to the register page; the 0
			// is the posted value.
			EventBus.getDefault().post(0, "changeRegister");
			break;
		case R.id.QQshare_img:
			// This type string is also sent to the server as userOpenType in loginByOpen.
			openLogin("QQ");
			break;
		case R.id.weixin_img:
			openLogin("WEIXIN");
			break;
		case R.id.weibo_img:
			openLogin("SINA");
			break;
		default:
			break;
		}
	}

	/**
	 * 手机号密码登录
	 */
	private void login(final String login_name, final String login_pwd) {
		// The checks run in order, so an empty name is reported before an empty password, and the
		// number format is checked last.
		if ("".equals(login_name)) {
			Toast.makeText(context, "请输入手机号！", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(login_pwd)) {
			Toast.makeText(context, "请输入密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!ValidateHelper.isPhoneNumberValid(login_name)) {
			Toast.makeText(context, "手机号有误！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled to block repeat taps while the request runs, and re-enabled first thing in the
		// callback whatever the outcome.
		login_btn.setEnabled(false);
		String url = "https://app-server.example:8090/huodong/mbuser/login.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNum", login_name);
		params.put("password", login_pwd);
		params.put("appType", "1");
		params.put("userType", "0");
		RemoteDataHandler.asyncLoginPost(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				login_btn.setEnabled(true);
				String json = data.getJson();
				if (TextUtils.isEmpty(json) || "null".equals(json)) {
					Toast.makeText(context, "您的网络连接可能有问题", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject obj = new JSONObject(json);
					String status = obj.getString("status");
					// Saved for every reply that parses, whether or not the login succeeds.
					MyApp.getInstance().setLastPhone(login_name);
					// status is compared as text: "1" means success, "0" a wrong password, and any
					// other value is reported as an unregistered number.
					if (status.equals("1")) {
						JSONObject userData = obj.getJSONObject("data");
						loginSuccess(login_name, login_pwd, userData.getString("token"), userData.getString("uid"));
					} else if (status.equals("0")) {
						Toast.makeText(context, "密码不正确", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "此号码未注册", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 第三方登录：先取得第三方账号，再用它登录
	 */
	private void openLogin(final String typeId) {
		UMShareAPI.doOauthVerify(getActivity(), typeId, new UMShareAPI.UMAuthListener() {
			@Override
			public void onComplete(String platform, String openId, String token) {
				// Only the completion callback is handled here; it passes the open id and token on
				// to the server login.
				loginByOpen(typeId, openId, token);
			}
		});
	}

	private void loginByOpen(final String typeId, final String openId, final String openToken) {
		String url = "https://app-server.example:8090/yinghuochong/mbuser/loginByOpenNew.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userOpenType", typeId);
		params.put("userOpenId", openId);
		params.put("userOpenToken", openToken);
		RemoteDataHandler.asyncLoginPost(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if (TextUtils.isEmpty(json) || "null".equals(json)) {
					Toast.makeText(context, "您的网络连接可能有问题", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject obj = new JSONObject(json);
					String status = obj.getString("status");
					if (status.equals("1")) {
						// In this reply data is the server token as a string, not an object; it
						// becomes the session token.
						getUserInfo(typeId, openId, obj.getString("data"));
					} else if (status.equals("2")) {
						// 未绑定的第三方账号：先注册手机号，注册页完成后绑定
						Bundle bundle = new Bundle();
						bundle.putString("userOpenType", typeId);
						bundle.putString("openId", openId);
						bundle.putString("userOpenToken", openToken);
						// Posted before changeRegister, so subscribers receive the open-account
						// details before the request to switch pages.
						EventBus.getDefault().post(bundle, "registerOpen");
						EventBus.getDefault().post(0, "changeRegister");
						Toast.makeText(context, "请先注册手机号", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getUserInfo(final String typeId, final String openId, final String token) {
		String url = "https://app-server.example:8090/yinghuochong/mbUser/getUserInfo.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// An empty reply here returns silently with no toast, unlike the two login requests.
		RemoteDataHandler.asyncPost(url, params, context, false, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if (TextUtils.isEmpty(json) || "null".equals(json)) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(json);
					if (obj.getString("status").equals("1")) {
						// userid comes from the user-info reply, while the token is the one
						// returned by loginByOpen.
						loginSuccess(openId, typeId, token, obj.getJSONObject("data").getString("userid"));
					} else {
						Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loginSuccess(String account, String password, String token, String userid) {
		MyApp.getInstance().setUserLogin(account, password, token, userid);
		// The alias is the user id plus "hd", e.g. user 42 becomes 42hd under type hd_type. It is
		// registered off the main thread, and the result is not checked.
		new AddaliasTask(userid + "hd", "hd_type").execute();
		SharedPreferences sp = context.getSharedPreferences("first_login", Context.MODE_PRIVATE);
		// Clears the first-login flag only when it is true; if it is already false or absent,
		// nothing is written.
		if (sp.getBoolean("first_login_flag", false)) {
			sp.edit().putBoolean("first_login_flag", false).commit();
		}
		EventBus.getDefault().post(0, "getUserdata");
		getActivity().finish();
	}

	class AddaliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias, alias_type;

		public AddaliasTask(String alias, String alias_type) {
			this.alias = alias;
			this.alias_type = alias_type;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			try {
				// addAlias runs in doInBackground so the network call stays off the main thread;
				// any exception counts as failure and yields false.
				result = mPushAgent.addAlias(alias, alias_type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
}
