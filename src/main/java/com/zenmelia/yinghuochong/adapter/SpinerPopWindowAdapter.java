/*
 * Turns a list of ParamsModle into their desc strings. It marks as selected the one equal to the
 * given label, then hands both to the base adapter.
 */
package com.zenmelia.yinghuochong.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.zenmelia.yinghuochong.modle.ParamsModle;

/**
 * Drop-down rows for a list of choices; the row is marked whose text is the current label.
 * SpinerPopWindowAdapter.IOnItemSelectListener is the inherited listener type.
 */
public class SpinerPopWindowAdapter extends AbstractSpinerAdapter<String> {

	public SpinerPopWindowAdapter(Context context) {
		super(context);
	}

	public void refreshData(List<ParamsModle> list, String selectedText) {
		List<String> descs = new ArrayList<String>();
		// Stays -1 if no desc matches, so no row is highlighted. With duplicate descs, the last
		// match wins.
		int selIndex = -1;
		for (int i = 0; i < list.size(); i++) {
			String desc = list.get(i).getDesc();
			descs.add(desc);
			if (desc.equals(selectedText)) {
				selIndex = i;
			}
		}
		refreshData(descs, selIndex);
	}
}
