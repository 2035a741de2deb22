/*
 * Grid over the shared static list Bimp.tempSelectBitmap: one cell per picked image plus a
 * trailing add cell. The count is therefore always size() + 1, and an empty list still shows the
 * add cell. The list is read on every call, so whoever changes it must call notifyDataSetChanged.
 */
package com.zenmelia.yinghuochong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renlavex.utils.Bimp;
import com.zenmelia.yinghuochong.R;

/**
 * One cell per picked photo in Bimp.tempSelectBitmap, then an add cell at position size().
 */
public class UploadImgGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public UploadImgGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Bimp.tempSelectBitmap.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell at position size() has no item, so it returns null.
		return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// With 3 picked photos, positions 0..2 show their bitmaps and position 3 shows add_pic.
		if (position == Bimp.tempSelectBitmap.size()) {
			image.setImageResource(R.drawable.add_pic);
		} else {
			image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
		}
		return convertView;
	}
}
