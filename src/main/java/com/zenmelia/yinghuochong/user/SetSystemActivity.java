/*
 * The settings screen wires each row in initView to an action: logout, the about screen, a
 * password-recovery web page, clearing the cache, a version lookup and the push-notification
 * toggle. Logout and cache clearing wait for confirmation in a CallDialog before acting. The push
 * toggle keeps three things in step: the SWITCH_FLG field, the switch image, and the boolean
 * "pushagent" in the "PushAgent" preferences file. The stored value, which defaults to true, seeds
 * the other two when the screen opens, and every click flips all three along with the PushAgent
 * itself.
 */
package com.zenmelia.yinghuochong.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.Constants;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.ui.MainActivity;
import com.renlavex.ui.BrowseActivity;
import com.renlavex.widget.CallDialog;
import com.renlavex.widget.MyTitleLayout;
import com.umeng.message.PushAgent;

import java.io.File;

import org.simple.eventbus.EventBus;

public class SetSystemActivity extends Activity {
	MyApp myApp;
	MyTitleLayout topTitle;
	RelativeLayout rlClear, rlAbout, rlDesc, rlExit, rlPass,rlMessageSwitch;
	private PushAgent mPushAgent;
	/**
	 * Holds the current push state; the initial true is overwritten in initView from preferences,
	 * so it matches the stored value before any click is handled.
	 */
	private boolean SWITCH_FLG = true;
	/**
	 * True from onPause until the next onResume.
	 */
	boolean isPaused = false;
	ImageView imgSwitch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_system);
		initView();
	}

	/**
	 * Must run after setContentView in onCreate, since every row and image here is looked up in
	 * that layout.
	 */
	private void initView() {
		myApp = (MyApp) getApplication();
		topTitle = (MyTitleLayout) findViewById(R.id.topTitle);
		topTitle.setTitle("系统设置");
		topTitle.setRightTextVisible(false);
		// Kept in a field so the toggle listener can enable or disable pushes on the same agent.
		mPushAgent = PushAgent.getInstance(this);
		rlExit = (RelativeLayout) findViewById(R.id.rlExit);
		rlExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logout steps run only from the listener registered through
				// setNegativeButtonListener; simply showing the dialog changes nothing.
				final CallDialog dialog = new CallDialog(
						SetSystemActivity.this, "");
				dialog.setTitle(R.string.dialog_exit);
				dialog.setOkText("确定");
				dialog.setNegativeButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The session is cleared first, then a broadcast with type "0" and an
						// EventBus post of 0 tagged "setdata" let other listeners react to the
						// logout.
						myApp.logout();
						Intent mIntent = new Intent("com.renlavex.android");
						mIntent.putExtra("type", "0");
						sendBroadcast(mIntent);
						EventBus.getDefault().post(0, "setdata");
						// MainActivity is started with return=1 before finish(), so the user lands
						// there rather than on whatever screen was below this one.
						startActivity(new Intent(SetSystemActivity.this,
								MainActivity.class).putExtra("return", 1));
						dialog.dismissDialog();
						finish();
					}
				});
				dialog.showDialog();
			}
		});
		rlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
		rlAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetSystemActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});
		rlDesc = (RelativeLayout) findViewById(R.id.rlDesc);
		rlDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only logs the version code of the named package; if that package is not
				// installed, the NameNotFoundException is printed and nothing else happens.
				try {
					PackageManager manager = getPackageManager();
					PackageInfo info = manager.getPackageInfo(
							"com.renlavex.wutongwang", 0);
					int versionCode = info.versionCode;
					Log.d("aaa", "versionCode : " + versionCode);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		rlPass = (RelativeLayout) findViewById(R.id.rlPass);
		rlPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SetSystemActivity.this, BrowseActivity.class);
				intent.putExtra("url",
						"http://bbs.forum.example/member.php?action=lostpasswd");
				startActivity(intent);
			}
		});
		rlClear = (RelativeLayout) findViewById(R.id.rlClear);
		rlClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CallDialog dialog = new CallDialog(
						SetSystemActivity.this, "");
				dialog.setTitle("是否确定清除缓存?");
				dialog.setOkText("确定");
				dialog.setNegativeButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes only the direct children of the cache directory; File.delete
						// fails on a non-empty subdirectory, so nested contents stay.
						File file = new File(Constants.ENVIROMENT_DIR_CACHE);
						if (file.exists() && file.isDirectory()) {
							File[] files = file.listFiles();
							for (int i = 0; i < files.length; i++) {
								files[i].delete();
							}
						}
						// The toast is shown whatever the delete results were.
						Toast.makeText(SetSystemActivity.this, "缓存已清除",
								Toast.LENGTH_SHORT).show();
						dialog.dismissDialog();
					}
				});
				dialog.showDialog();

			}
		});
		
		rlMessageSwitch = (RelativeLayout) findViewById(R.id.rlMessageSwitch);
		imgSwitch = (ImageView) findViewById(R.id.imgSwitch);
		SharedPreferences sharedPreferences = getSharedPreferences("PushAgent", MODE_PRIVATE);
		// Defaults to true, so push counts as on until the user turns it off.
		boolean push = sharedPreferences.getBoolean("pushagent", true);
		// keep the toggle state in line with the stored setting
		SWITCH_FLG = push;
		
		if(push){
			imgSwitch.setImageResource(R.drawable.btn_open);
		}else{
			imgSwitch.setImageResource(R.drawable.btn_close);
			
		}
		rlMessageSwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each branch changes the agent, the icon, the flag and the stored preference
				// together; commit() writes synchronously, so the next initView reads the new
				// value.
				if (SWITCH_FLG) {
					mPushAgent.disable();
					imgSwitch.setImageResource(R.drawable.btn_close);
					SWITCH_FLG  = false;
					getSharedPreferences("PushAgent", MODE_PRIVATE).edit().putBoolean("pushagent", SWITCH_FLG).commit();
				} else {
					mPushAgent.enable();
					imgSwitch.setImageResource(R.drawable.btn_open);
					SWITCH_FLG  = true;
					getSharedPreferences("PushAgent", MODE_PRIVATE).edit().putBoolean("pushagent", SWITCH_FLG).commit();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
