/*
 * Backs the drop-down ListView with a list of items and one selected index. For each item it
 * inflates a single-TextView row showing the item's toString(). Only the row at the selected index
 * gets the choice background. refreshData swaps the list and the index in one step and asks the
 * list to redraw.
 */
package com.zenmelia.yinghuochong.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;

/**
 * Rows of a drop-down list, each showing its item's toString(); the selected row is marked.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public static interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private LayoutInflater mInflater;
	private List<T> mObjects = new ArrayList<T>();
	/**
	 * -1 marks no row, since getView is never called with position -1.
	 */
	private int mSelectItem = -1;

	public AbstractSpinerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void refreshData(List<T> objects, int selIndex) {
		// Keeps the caller's list itself, so later changes to that list appear after the next
		// notifyDataSetChanged.
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spiner_item_layout, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		textView.setText(getItem(pos).toString());
		// Resource 0 clears the background. Recycled rows need this so an old highlight does not
		// stay on a reused view.
		convertView.setBackgroundResource(pos == mSelectItem ? R.drawable.popu_list_item_choice : 0);
		return convertView;
	}
}
