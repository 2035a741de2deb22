package com.renlavex.widget;

import android.content.Context;

/**
 * Same confirm dialog as CallDialog.
 */
public class CallDialogTO extends CallDialog {

	public CallDialogTO(Context context, String message) {
		super(context, message);
	}
}
