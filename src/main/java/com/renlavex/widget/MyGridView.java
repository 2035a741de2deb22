package com.renlavex.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * GridView that shows all its rows at full height inside a scroll view: the same as NoScrollGridView.
 */
public class MyGridView extends NoScrollGridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
