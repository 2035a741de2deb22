package com.renlavex.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tells when the soft keyboard shows (-3) or hides (-2): the same as KeyboardLayout1, whose
 * onKybdsChangeListener it shares.
 */
public class KeyboardLayout extends KeyboardLayout1 {

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
