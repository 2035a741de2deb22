/*
 * Shows a title-less dialog as soon as it is constructed. Its refresh button closes it and posts 0
 * on the default EventBus with the tag "refresh_data". Cancel just closes it.
 */
package com.zenmelia.yinghuochong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.zenmelia.yinghuochong.R;

import org.simple.eventbus.EventBus;

/**
 * 营地详情的菜单：刷新营地信息
 */
public class CampDialog {

	public CampDialog(Context context, String campid) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.campdialog);
		dialog.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only subscribers for the "refresh_data" tag receive this, and the dialog is
				// already dismissed when they run.
				EventBus.getDefault().post(0, "refresh_data");
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
