package com.renlavex.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenmelia.yinghuochong.common.MyApp;

public class BaseFragment extends FragmentActivity {

	protected MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getApplication();
	}
}
