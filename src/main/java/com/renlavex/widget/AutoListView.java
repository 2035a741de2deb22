package com.renlavex.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ListView that shows all its rows at full height inside a scroll view: the same as NoScrollListView.
 */
public class AutoListView extends NoScrollListView {

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
