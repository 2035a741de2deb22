package com.renlavex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;

/**
 * Two-button confirm dialog: cancel closes it, the confirm button runs the listener given to
 * setNegativeButtonListener.
 */
public class CallDialog implements View.OnClickListener {

	Dialog dialog;
	private TextView title;
	private TextView content;
	private TextView cancel;
	private TextView ok;

	public CallDialog(Context context, String message) {
		dialog = new Dialog(context);
		ViewGroup decorView = (ViewGroup) dialog.getWindow().getDecorView();
		decorView.removeAllViews();
		decorView.setBackgroundColor(Color.TRANSPARENT);

		LayoutInflater.from(context).inflate(R.layout.call_dialog_layout,
				decorView, true);
		title = (TextView) decorView.findViewById(R.id.call_phone_number);
		content = (TextView) decorView.findViewById(R.id.call_phone_con);
		cancel = (TextView) decorView.findViewById(R.id.call_cancel);
		ok = (TextView) decorView.findViewById(R.id.call_phone);

		if (message.length() > 0) {
			content.setVisibility(View.VISIBLE);
			content.setText(message);
		}
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setOkText(String text) {
		ok.setText(text);
	}

	public void setNegativeButtonListener(View.OnClickListener l) {
		ok.setOnClickListener(l);
	}

	public void showDialog() {
		dialog.show();
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
