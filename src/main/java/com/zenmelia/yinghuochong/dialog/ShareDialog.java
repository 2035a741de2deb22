/*
 * Bottom-anchored, full-width dialog with three share buttons; the title, text, image and link are
 * fixed at construction. A tap picks the platform name from the button, closes the dialog, and
 * builds and starts a ShareAction with those values. showDialog must be called to make it visible.
 */
package com.zenmelia.yinghuochong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenmelia.yinghuochong.R;
import com.umeng.socialize.ShareAction;

/**
 * 分享：微信、QQ、QQ空间
 */
public class ShareDialog implements View.OnClickListener {

	private Context context;
	private String title;
	private String content;
	private Bitmap image;
	private String url;
	private Dialog dialog;

	public ShareDialog(Context context, String title, String content, Bitmap image, String url) {
		this.context = context;
		this.title = title;
		this.content = content;
		this.image = image;
		this.url = url;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.course_details_sharedialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Applied after setContentView so the full width takes effect on the dialog window.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.findViewById(R.id.invite_wx).setOnClickListener(this);
		dialog.findViewById(R.id.invite_qq).setOnClickListener(this);
		dialog.findViewById(R.id.invite_qq_square).setOnClickListener(this);
	}

	public void showDialog() {
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		String platform;
		switch (v.getId()) {
		case R.id.invite_wx:
			platform = "WEIXIN";
			break;
		case R.id.invite_qq:
			platform = "QQ";
			break;
		// invite_qq_square and any other id land here, so they share with the "QZONE" name.
		default:
			platform = "QZONE";
			break;
		}
		dialog.dismiss();
		new ShareAction(context).setPlatform(platform).withTitle(title).withText(content).withMedia(image)
				.withTargetUrl(url).share();
	}
}
