package com.renlavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextContent extends EditText {

	public EditTextContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
