package com.renlavex.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class ListViewUtils {

	public static void setListViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = Math.max(1, gridView.getNumColumns());
		int rows = (adapter.getCount() + columns - 1) / columns;
		int width = gridView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(gridView.getWidth() / columns, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int row = 0; row < rows; row++) {
			View item = adapter.getView(row * columns, null, gridView);
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		if (rows > 1) {
			height += gridView.getVerticalSpacing() * (rows - 1);
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = height + gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}
}
