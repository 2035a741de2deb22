/*
 * A concrete AbstractSpinerAdapter that adds only a constructor taking a context.
 */
package com.zenmelia.yinghuochong.adapter;

import android.content.Context;

public class CustemSpinerAdapter<T> extends AbstractSpinerAdapter<T> {
	
	public CustemSpinerAdapter(Context context) {
		super(context);
	}
}
