/*
 * Lets a logged-in user set a new password. Two text fields take the new password and its repeat,
 * and their watchers enable the submit button only while both hold text. On click, the entries are
 * trimmed and checked for 6 to 16 characters and for equality. They are then posted together with
 * the old password from the intent extra "userpsw" and the ticket from MyApp. The reply's status
 * decides whether the screen closes or shows the server's message, while LoginBar and BtnLogin
 * swap the button and progress bar around the request.
 */
package com.renlavex.user;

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
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterActivity extends BaseActivity {

	MyTitleLayout topTitle;

	EditText etxtMobile;
	EditText etxtPass;

	Button btnLogin;

	EditText etxtValidate;
	private String userpsw;

	private int userCoer, userMb;
	private RelativeLayout loginBar;

	private String mobile;

	private String code;
	private MyProcessDialog dialog;

	Button reg_tishikuang;

	Button btnValidate;// 验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_pass);
		initView();
	}

	public void initView() {
		 // The old password supplied by the caller is sent unchanged as userPass on every submit.
		 userpsw = getIntent().getStringExtra("userpsw");
		myApp = (MyApp) getApplication();
		topTitle = (MyTitleLayout) findViewById(R.id.topTitle);
		topTitle.setTitle("修改密码");
		topTitle.setRightTextVisible(false);
		etxtMobile = (EditText) findViewById(R.id.etxtMobile);
		// Whatever the field names say, etxtMobile holds the new password and etxtValidate holds
		// its repeat.
		etxtMobile.addTextChangedListener(mTextWatcher);
		dialog = new MyProcessDialog(this);
		reg_tishikuang = (Button) findViewById(R.id.reg_tishikuang);
		etxtValidate = (EditText) findViewById(R.id.etxtRegValidate);
		etxtValidate.addTextChangedListener(mTextWatchers);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		// Starts disabled; only the two watchers enable it, once both fields are non-empty.
		btnLogin.setEnabled(false);

		loginBar = (RelativeLayout) findViewById(R.id.login_ProgressBar);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				String newPass = etxtMobile.getText().toString().trim();
				String newPassAgain = etxtValidate.getText().toString().trim();
				// 密码判断
				if (newPass.length() < 6 || newPass.length() > 16) {
					reg_tishikuang.setVisibility(View.VISIBLE);
					reg_tishikuang.setText("密码必须为6~16位数字或字符");
					return;
				}

				if (!newPass.equals(newPassAgain)) {
					reg_tishikuang.setVisibility(View.VISIBLE);
					reg_tishikuang.setText("两次密码不一样");
				} else {
					// Hides the button before posting, so a second tap cannot send another request
					// until BtnLogin restores it in the callback.
					LoginBar();
					String url = "https://server.example:8090/huodong/mbuser/auth/changePass.json";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("newPass", newPass);
					params.put("userPass", userpsw);
					params.put("token", myApp.getUserTicket());
					RemoteDataHandler.asyncPost(url, params, AlterActivity.this,
							false, new RemoteDataHandler.Callback() {

								@Override
								public void dataLoaded(ResponseData data) {
									// Restores the button first on every reply, so an empty or
									// failed reply still leaves the form usable.
									BtnLogin();
									String json = data.getJson();
									if (json == null || json.equals("")) {
										Toast.makeText(AlterActivity.this,
												"修改失败，请稍后重试!",
												Toast.LENGTH_SHORT).show();
									} else {
										try {
											JSONObject obj = new JSONObject(json);
											String status = obj
													.getString("status");
											String message = obj
													.getString("message");
											// Only status "1" counts as success; any other value
											// toasts the server's message and keeps the screen
											// open. A reply lacking status or message throws
											// JSONException, which is only printed, so the user
											// then sees no toast.
											if (status.equals("1")) {
												AlterActivity.this.finish();
												Toast.makeText(AlterActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
												
											} else {
												Toast.makeText(AlterActivity.this,
														message,
														Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}}
							});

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
	 * Watches the repeat field and stores its length in userCoer, then recomputes the button state
	 * from both lengths. For example, lengths 0 and 7 give the grey, disabled button. Any edit
	 * also hides the error text.
	 */
	TextWatcher mTextWatchers = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			reg_tishikuang.setVisibility(View.GONE);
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
	 * Mirror of mTextWatchers for the first field, storing its length in userMb. Both watchers
	 * apply the same rule, so the button state does not depend on which field changed last.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			reg_tishikuang.setVisibility(View.GONE);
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
