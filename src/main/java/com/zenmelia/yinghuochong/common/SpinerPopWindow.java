/*
 * Fixes the generic drop-down to String rows, matching SpinerPopWindowAdapter's item type.
 */
package com.zenmelia.yinghuochong.common;

import android.content.Context;

/**
 * The camp filters' drop-down, fed by a SpinerPopWindowAdapter.
 */
public class SpinerPopWindow extends com.renlavex.widget.SpinerPopWindow<String> {

	public SpinerPopWindow(Context context) {
		super(context);
	}
}
