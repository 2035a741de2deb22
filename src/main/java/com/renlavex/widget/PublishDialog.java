package com.renlavex.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;

/**
 * Wait dialog in the MyProgressDialog style, built from publish_dialog, with a message in txt_wait
 * that setMsg can change; touching outside the dialog does not close it.
 */
public class PublishDialog extends Dialog {
	private TextView txt_info;
	public PublishDialog(Context context) {
		super(context, R.style.MyProgressDialog);
		setContentView(R.layout.publish_dialog);
		txt_info = (TextView) findViewById(R.id.txt_wait);
		setCanceledOnTouchOutside(false);
	}

	public void setMsg(String msg) {
		if (txt_info != null) {
			txt_info.setText(msg);
		}
	}
}
