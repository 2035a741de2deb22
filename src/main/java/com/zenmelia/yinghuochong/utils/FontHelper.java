/*
 * Walks a view tree depth-first and gives every TextView under it, including subclasses such as
 * buttons and edit fields, the typeface held on MyApp's instance.
 */
package com.zenmelia.yinghuochong.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmelia.yinghuochong.common.MyApp;

public class FontHelper {

	public static void applyFont(View root) {
		if (root instanceof TextView) {
			((TextView) root).setTypeface(MyApp.getInstance().typeface);
		} else if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFont(group.getChildAt(i));
			}
		}
	}
}
