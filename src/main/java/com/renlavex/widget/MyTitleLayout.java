package com.renlavex.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;

/**
 * Title bar: a back button that closes the screen, the title and an optional right-hand text.
 */
public class MyTitleLayout extends RelativeLayout {

	private TextView txtTitle;
	private TextView txtRight;

	public MyTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ui_mytitle, this, true);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtRight = (TextView) findViewById(R.id.tvMenu);
		findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
	}

	public void setTitle(String title) {
		txtTitle.setText(title);
	}

	public void setRightText(String text) {
		txtRight.setText(text);
	}

	public void setRightTextVisible(boolean visible) {
		txtRight.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightTextListener(View.OnClickListener l) {
		txtRight.setOnClickListener(l);
	}
}
