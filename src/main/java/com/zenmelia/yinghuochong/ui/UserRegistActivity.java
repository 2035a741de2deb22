/*
 * Runs the last registration step, where the user enters an account name, email, password and
 * confirmation. Submit stays unclickable until all four fields hold text. On submit, checkData
 * compares the passwords and gotoRegistThree posts the telphone and telcode extras together with
 * the form fields. When rspCode is "1000" and openId extras are present, registerOpen binds that
 * account before logging in; otherwise the login happens at once. Both paths store the login
 * through myApp.setUserLogin, register a push alias, close LoginOrRegister_Activity, clear the
 * first-login flag and finish.
 */
package com.zenmelia.yinghuochong.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.utils.FontHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.message.PushAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistActivity extends BaseActivity {
	@ViewInject(R.id.root)LinearLayout root;
	@ViewInject(R.id.accountNameTxt)EditText accountNameTxt;
	@ViewInject(R.id.emailTxt)EditText emailTxt;
	@ViewInject(R.id.passWordTxt)EditText passWordTxt;
	@ViewInject(R.id.confirmPassWordTxt)EditText confirmPassWordTxt;
	@ViewInject(R.id.submitBtn)Button submitBtn;
	@ViewInject(R.id.passwordLayout)LinearLayout passwordLayout;
	Context context;
	private boolean checkedData=false;
	private PushAgent mPushAgent;
	/**
	 * Holds all launch extras only when the intent carries openId, and is null otherwise. This
	 * later decides whether registration also calls registerOpen.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_regist);
		ViewUtils.inject(this);
		FontHelper.applyFont(root);
		initData();
		initView();
	}
	
	private void initData() {
		context = this;
		Intent intent = getIntent();
		bundle = intent.hasExtra("openId") ? intent.getExtras() : null; // 第三方登录未绑定时才有openId
		mPushAgent = PushAgent.getInstance(context);
	}

	private void initView(){
		// The button starts unclickable; the watchers below enable it once all four fields hold
		// text.
		submitBtn.setClickable(false);
		passWordTxt.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			public void afterTextChanged(Editable s) {
				checkPassWordIsEmpty();
			}
		});
		confirmPassWordTxt.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			public void afterTextChanged(Editable s) {
				checkPassWordIsEmpty();
			}
		});
		accountNameTxt.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			public void afterTextChanged(Editable s) {
				checkPassWordIsEmpty();
			}
		});
		emailTxt.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			public void afterTextChanged(Editable s) {
				checkPassWordIsEmpty();
			}
		});
	}
	
	
	/**
	 * Runs after every edit to any of the four fields and checks only for emptiness, so a single
	 * space counts as filled. For example, name "a" with an empty email leaves the button grey and
	 * unclickable.
	 */
	public void checkPassWordIsEmpty() {
		String name=accountNameTxt.getText().toString();
		String email=emailTxt.getText().toString();
		String passWord = passWordTxt.getText().toString();
		String confirmPassWord=confirmPassWordTxt.getText().toString();
		if ("".equals(passWord) || "".equals(confirmPassWord) || "".equals(name) || "".equals(email)) {
			submitBtn.setClickable(false);
			submitBtn.setBackgroundColor(0xffb4b4b4);
		} else {
			submitBtn.setClickable(true);
			submitBtn.setBackgroundColor(0xff3ec482);
		}
	}

	
	/**
	 * Returns true only when both password fields match. Lengths are compared first to give a
	 * separate message: "abc" against "abcd" reports the length mismatch, while "abc" against
	 * "abd" reports unequal passwords.
	 */
	public boolean checkData() {
		boolean result=false;
		String passWord = passWordTxt.getText().toString();
		String confirmPassword=confirmPassWordTxt.getText().toString();
		/** 检查密码及确认密码长度是否一致 */
		if (passWord.length() != confirmPassword.length()) {
			Toast.makeText(UserRegistActivity.this, "两次输入密码长度不一致", 3).show();
		}else{
			/** 检查密码及确认密码是否相等 */
			if (!passWord.equals(confirmPassword)) {
				Toast.makeText(UserRegistActivity.this, "两次输入密码不一致", 3).show();
			}else{
				result=true;
			}
		}
		return result;
	}
	

	@OnClick({R.id.backImg,R.id.submitBtn})
	public void click(View view){
		switch (view.getId()) {
			case R.id.submitBtn:
				//提交个人资料
				if (checkData()) gotoRegistThree();
				break;
			case R.id.backImg:
				finish();
				break;
		}		
	}
	

	/**
	 * Sends the telphone and telcode extras from the launching intent, along with the form fields,
	 * as step 3 of the phone registration.
	 */
	private void gotoRegistThree() {
		String url="https://service.example:8090/huodong/mbuser/registerthree.json";
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("type", "phone");
		params.put("step", "3");
		params.put("telphone", getIntent().getStringExtra("telphone"));
		params.put("telcode", getIntent().getStringExtra("telcode"));
		params.put("username", accountNameTxt.getText().toString());
		// The confirmation value is sent as the password; checkData has already made it equal to
		// the first field.
		params.put("password", confirmPassWordTxt.getText().toString());
		params.put("email", emailTxt.getText().toString());
		
		RemoteDataHandler.asyncPost(url, params, this, true, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if(!TextUtils.isEmpty(json)&&!"null".equals(json)){
					try {
						JSONObject jso=new JSONObject(json);
						JSONObject rspInfo=jso.getJSONObject("rspInfo");
						if (rspInfo != null) {
							String rspCode=rspInfo.getString("rspCode");
							String rspDesc = rspInfo.getString("rspDesc");
							if (rspCode.equals("1000")) {
								// Here rspData is read from inside rspInfo, and its uid is the new
								// account id used for the login and the push alias.
								JSONObject rspData=rspInfo.getJSONObject("rspData");
								String userid=rspData.getString("uid");
								// With openId extras, the login waits for registerOpen's callback;
								// without them, the account is logged in at once.
								if (bundle != null) {
									registerOpen(bundle,userid);
								}else{
									// The alias is the user id with hd appended, and AddaliasTask
									// registers it off the main thread.
									AddaliasTask addaliasTask=new AddaliasTask(userid+"hd", "hd_type");
									addaliasTask.execute();
									myApp.setUserLogin(getIntent().getStringExtra("telphone"), confirmPassWordTxt.getText().toString(), getIntent().getStringExtra("telcode"),userid);
									// Finishes LoginOrRegister_Activity through its static
									// instance and clears the reference so it is not finished a
									// second time.
									if (LoginOrRegister_Activity.mInstance!=null) {
										LoginOrRegister_Activity.mInstance.finish();
										LoginOrRegister_Activity.mInstance=null;
									}
									isFromMain();
									finish();
									
								}
							}else{
								// Any other code shows the server's rspDesc text as a toast.
								Toast.makeText(UserRegistActivity.this, rspDesc, Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}

	

	/**
	 * Binds the open account (userOpenType, openId and userOpenToken from the extras) to the new
	 * user id. On status 1 the login uses the id returned in data, which shadows the userid
	 * argument. Any other status leaves the screen open without a message.
	 */
	private void registerOpen(Bundle bundle, final String userid) {
		String url="https://service.example:8090/yinghuochong/mbuser/registByOpen.json";
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("userOpenType", bundle.getString("userOpenType"));
		params.put("userOpenId", bundle.getString("openId"));
		params.put("userOpenToken", bundle.getString("userOpenToken"));
		params.put("userid", userid);
		
		RemoteDataHandler.asyncPost(url, params, this, false, new RemoteDataHandler.Callback() {
			
			@Override
			public void dataLoaded(ResponseData data) {
				String json=data.getJson();
				if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
					try {
						JSONObject jso = new JSONObject(json);
						if (jso.getInt("status") == 1) {
							String userid = jso.getString("data");
							myApp.setUserLogin(getIntent().getStringExtra("telphone"), confirmPassWordTxt.getText().toString(), getIntent().getStringExtra("telcode"),userid);
							AddaliasTask addaliasTask=new AddaliasTask(userid+"hd", "hd_type");
							addaliasTask.execute();
							if (LoginOrRegister_Activity.mInstance!=null) {
								LoginOrRegister_Activity.mInstance.finish();
								LoginOrRegister_Activity.mInstance=null;
							}
							isFromMain();
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Calls PushAgent.addAlias on a background thread. Any exception is printed and yields false,
	 * and onPostExecute does nothing with the result.
	 */
	class AddaliasTask extends AsyncTask<Void, Void, Boolean>{
		String alias ,alias_type;
		public AddaliasTask(String alias,String alias_type) {
			this.alias = alias;
			this.alias_type = alias_type ;
		}
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try{
                 result = mPushAgent.addAlias(alias, alias_type);
            }catch(JSONException e){
                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }        
            return result;
        }
        @Override
        protected void onPostExecute(Boolean result){
            super.onPostExecute(result);
        }       
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		submitBtn.setClickable(false);
		checkedData=false;
	}

	/**
	 * Rewrites first_login_flag to false only when it is stored as true; an absent flag reads as
	 * false and nothing is written. commit writes synchronously.
	 */
	private void isFromMain() {
		SharedPreferences sp = context.getSharedPreferences("first_login", MODE_PRIVATE);
		boolean first_login = sp.getBoolean("first_login_flag", false);
		if (first_login) {
			sp.edit().putBoolean("first_login_flag", false).commit();
		}
	}
}
