/*
 * A focusable, full-width popup that shows a ListView from its own layout. The caller supplies the
 * rows through setAdatper and the selection listener through setItemListener. A tap on a row first
 * dismisses the popup and then forwards the row position to that listener.
 */
package com.renlavex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.adapter.AbstractSpinerAdapter;

/**
 * Drop-down list; a tap on a row closes it and reports the row.
 */
public class SpinerPopWindow<T> extends PopupWindow implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, and given a background drawable on the next lines, so it can take key events
		// and be dismissed by touches outside it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		mListView = (ListView) view.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
	}

	public void setAdatper(AbstractSpinerAdapter<T> adapter) {
		mListView.setAdapter(adapter);
	}

	/**
	 * onItemClick calls this listener directly, so it must be set before any row can be tapped.
	 */
	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The popup is dismissed before the listener runs.
		dismiss();
		mItemSelectListener.onItemClick(pos);
	}
}
