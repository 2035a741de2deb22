package com.renlavex.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;

/**
 * Toast with an icon above its text.
 */
public class MyToast {

	public static Toast makeImgAndTextToast(Context context, Drawable img,
			CharSequence text, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_mytoast, null);
		((ImageView) view.findViewById(R.id.tips_icon)).setImageDrawable(img);
		((TextView) view.findViewById(R.id.tips_msg)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}
}
