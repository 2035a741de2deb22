/*
 * Runs a two-step password form whose views and click handlers xUtils injects. Step 1 is
 * currentPageId 1. The submit button is clickable and green only while both text fields hold text;
 * otherwise it is grey. Submitting on step 1 moves to step 2: it clears both fields, hides the
 * send-code view and sets new-password hints. On step 2, checkData compares the two entries.
 */
package com.zenmelia.yinghuochong.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class FindPassWordActivity extends Activity{
	@ViewInject(R.id.passwordLayout)
	LinearLayout passwordLayout;
	@ViewInject(R.id.passWordTxt)
	EditText passWordTxt;
	@ViewInject(R.id.confirmPassWordTxt)
	EditText confirmPassWordTxt;
	@ViewInject(R.id.sendCode)
	TextView sendCode;	
	@ViewInject(R.id.submitBtn)
	Button submitBtn;
	Context context;

	
	/**
	 * 1 for the first step, 2 after the first submit; checkData compares the entries only on 2.
	 */
	private int currentPageId = 1;
	private boolean checkedData = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass_word);
		// Must run before initView, which uses the injected fields.
		ViewUtils.inject(this);
		initData();
		initView();
	}
	/*
	 * 初始化数据
	 * */
	private void initData() {
	
	}	
	/*
	 * 初始化视图
	 * */
	private void initView() {
		// Starts unclickable until both fields have text.
		submitBtn.setClickable(false);
		passWordTxt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				checkPassWordIsEmpty();
			}
		});
		confirmPassWordTxt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				checkPassWordIsEmpty();
			}
		});
	}

	/*
	 * 检测注册密码或确认密码是否为空
	 * */
	public void checkPassWordIsEmpty(){
		// Runs after each edit of either field and drives the submit button's state.
		String passWord = passWordTxt.getText().toString();
		String confirmPassWord= confirmPassWordTxt.getText().toString();
		// Grey 0xffb4b4b4 marks the inactive button and green 0xff3ec482 the active one.
		if("".equals(passWord) || "".equals(confirmPassWord)){
			submitBtn.setClickable(false);
			submitBtn.setBackgroundColor(0xffb4b4b4);
		}else{
			submitBtn.setClickable(true);
			submitBtn.setBackgroundColor(0xff3ec482);
		}		
	}
	/*
	 * 检测数据是否规范
	 * */
	public boolean checkData(){
		
		String passWord = passWordTxt.getText().toString();
		String confirmPassWord= confirmPassWordTxt.getText().toString();
		if(currentPageId == 2){
			// Checking length first gives its own message; entries of equal length that differ
			// fall through to the equals check.
			if(passWord.length()!=confirmPassWord.length()){
				Toast.makeText(FindPassWordActivity.this, "两次输入密码长度不一致", 3).show();
				return false;
			}
			if(!passWord.equals(confirmPassWord)){
				Toast.makeText(FindPassWordActivity.this, "两次输入密码不一致", 3).show();
				return false;
			}
		}
		return true;
	}	
	@OnClick({ R.id.backImg, R.id.submitBtn, R.id.sendCode })
	public void click(View view){
		switch (view.getId()) {
		case R.id.backImg:
			finish();			
			break;
		case R.id.submitBtn:
			// On step 1 checkData always returns true, because its comparisons only apply on step
			// 2.
			checkedData = checkData();
			if(currentPageId == 1){
				if(checkedData){
					currentPageId++;
					submitBtn.setClickable(false);
					submitBtn.setBackgroundColor(0xffb4b4b4);				
					sendCode.setVisibility(View.GONE);
					passWordTxt.setText("");
					passWordTxt.setHint("请输入新密码");
					confirmPassWordTxt.setText("");
					confirmPassWordTxt.setHint("请确认新密码");
				}				
			}

			break;
		default:
			break;
		}		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Resets the step and flags as the activity is torn down.
		currentPageId = 0;
		checkedData = false;
		submitBtn.setClickable(false);
	}
}
