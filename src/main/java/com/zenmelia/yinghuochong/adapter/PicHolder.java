/*
 * Holds the image view of one picture cell; the constructor keeps the given view and fills the
 * annotated field from it through xUtils injection.
 */
package com.zenmelia.yinghuochong.adapter;

import android.view.View;
import android.widget.ImageView;

import com.zenmelia.yinghuochong.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

class PicHolder {
	@ViewInject(R.id.show_img)
	ImageView show_img;
	View v;

	public PicHolder(View v) {
		this.v = v;
		ViewUtils.inject(this, v);
	}
}
