/*
 * Adds nothing to UploadImgGridAdapter, so it shows the same shared Bimp.tempSelectBitmap list and
 * add cell.
 */
package com.zenmelia.yinghuochong.adapter;

import android.content.Context;

/**
 * The create-activity form's photo grid: the same cells as UploadImgGridAdapter.
 */
public class UploadIssueActivitysGridAdapter extends UploadImgGridAdapter {

	public UploadIssueActivitysGridAdapter(Context context) {
		super(context);
	}
}
