/*
 * Builds a styled copy of a string where the first occurrence of one substring gets a colour from
 * a resource and, if enlarge is set, 1.3 times the text size. Call fillColor before getResult,
 * because getResult returns null until fillColor has run.
 */
package com.zenmelia.yinghuochong.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

public class StringFormatUtil {

	private final Context context;
	private final String whole;
	private final String highlight;
	private final int colorResId;
	private final boolean enlarge;
	private SpannableStringBuilder result;

	public StringFormatUtil(Context context, String whole, String highlight, int colorResId, boolean enlarge) {
		this.context = context;
		this.whole = whole;
		this.highlight = highlight;
		this.colorResId = colorResId;
		this.enlarge = enlarge;
	}

	public StringFormatUtil fillColor() {
		// The builder is rebuilt on every call, so calling fillColor twice does not stack spans.
		result = new SpannableStringBuilder(whole);
		// Only the first match is styled. For example, whole "3 of 30" with highlight "3" colours
		// only the range 0 to 1. If the highlight is not found, the result is the plain text.
		int start = whole.indexOf(highlight);
		if (start >= 0) {
			int end = start + highlight.length();
			result.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorResId)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (enlarge) {
				result.setSpan(new RelativeSizeSpan(1.3f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return this;
	}

	public SpannableStringBuilder getResult() {
		return result;
	}
}
