/*
 * Shows category names in a grid from which the user selects one. The names come either from a
 * JSONArray of {typeid, typedesc} objects or from a ready ParamsModle list. Tapping a cell stores
 * its position in selected and redraws the grid. During the redraw the selected cell shows white
 * text on gray and writes its id into IssueDetailsActivity.categorySelected, so the context must
 * be that activity. Other cells return to dark text on white.
 */
package com.zenmelia.yinghuochong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.modle.ParamsModle;
import com.zenmelia.yinghuochong.ui.IssueDetailsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuodongNameAdapter extends BaseAdapter {
	Context context;
    /**
     * A value of -1 means no cell is selected. The field is public, so a caller can preset a
     * selection before the grid draws.
     */
    public int selected = -1;
	ArrayList<ParamsModle> items;
	JSONArray arr;

	/**
	 * 
	 * @param arr
	 *            数据源
	 * @param context
	 *            上下文
	 */
	public HuodongNameAdapter(JSONArray arr, Context context) {
		this.arr = arr;
		this.context = context;
		// The array holds the type list's {typeid, typedesc} objects; the grid reads them from items.
		this.items = new ArrayList<ParamsModle>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject jsonObject = arr.optJSONObject(i);
			// optInt gives 0 and optString gives "" for a missing key, so such entries still
			// appear with those values.
			items.add(new ParamsModle(jsonObject.optInt("typeid"), jsonObject.optString("typedesc")));
		}
	}

	/**
	 * This constructor leaves arr null; only items is read afterwards.
	 */
	public HuodongNameAdapter(ArrayList<ParamsModle> arr, Context context) {
		this.items = arr;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ParamsModle.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder h;
		if (null == convertView) {
			// 创建ViewHold对象，用于优化gridview
			h = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_huodongming_gridview, parent, false);

			// 找到布局文件控件
			h.tv_Name = (TextView) convertView.findViewById(R.id.tv_itemName);

			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
	
		ParamsModle item = items.get(position);
		
		final int id = item.getId();

		h.tv_Name.setTypeface(MyApp.getInstance().typeface);
		h.tv_Name.setText(item.getDesc());
		
		// The selection is applied on each bind, so recycled cells pick up the right colors. The
		// chosen id reaches the activity only when the selected cell is drawn.
		if (selected == position) {
			h.tv_Name.setTextColor(0xFFFFFFFF);
			h.tv_Name.setBackgroundColor(0xFF9D9D9D);			
		    // A context that is not an IssueDetailsActivity throws ClassCastException here, once
		    // some cell is selected.
		    IssueDetailsActivity activity = (IssueDetailsActivity)context;
            activity.categorySelected = id;
		} else {
			h.tv_Name.setTextColor(0xFF424242);
			h.tv_Name.setBackgroundColor(0xFFFFFFFF);
		}
		
		h.tv_Name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping cell 2 sets selected to 2. The redraw then highlights cell 2 and resets
				// the cell that was selected before.
				selected = position;
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public class Holder {
		TextView tv_Name;
	}

}
