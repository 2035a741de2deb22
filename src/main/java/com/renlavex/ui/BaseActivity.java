package com.renlavex.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.zenmelia.yinghuochong.common.MyApp;

public class BaseActivity extends Activity {

	public static final String CloseAction = "com.renlavex.ui.CLOSE";

	protected MyApp myApp;

	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getApplication();
		IntentFilter filter = new IntentFilter(CloseAction);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(closeReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}
}
