/*
 * Read-only place screen. It takes the "address", "weidu" and "jingdu" strings from the starting
 * Intent and shows them as text in the bmapView TextView, under a titled bar.
 */
package com.zenmelia.yinghuochong.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.renlavex.widget.MyTitleLayout;

/**
 * 活动地点：地址和经纬度
 */
public class BaiDuMap extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidumap);
		MyTitleLayout topTitle = findViewById(R.id.mapTopTitle);
		topTitle.setTitle("活动地点");
		topTitle.setRightTextVisible(false);
		Intent intent = getIntent();
		String address = intent.getStringExtra("address");
		String weidu = intent.getStringExtra("weidu");
		String jingdu = intent.getStringExtra("jingdu");
		// A missing address shows a placeholder. Coordinates are appended only when both are
		// present, so one alone is ignored.
		String place = address == null ? "暂无地址" : address;
		if (weidu != null && jingdu != null) {
			place += "\n纬度：" + weidu + "\n经度：" + jingdu;
		}
		((TextView) findViewById(R.id.bmapView)).setText(place);
	}
}
