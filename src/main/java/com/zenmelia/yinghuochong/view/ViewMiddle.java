/*
 * A LinearLayout that lists area names fetched from the server. loadData posts a request and
 * parses each entry of the reply's "data" array into a SortModel. The models go into list and
 * their names into names, and names backs the ArrayAdapter. Both lists are filled in the same
 * order, so a row position indexes both. Tapping a row hands the SortModel at that position to the
 * select listener, and after each successful load the complete listener receives the whole list.
 */
package com.zenmelia.yinghuochong.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.selectcity.SortModel;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区选择
 */
public class ViewMiddle extends LinearLayout {

	/**
	 * Must stay the same length and order as names, because the click handler looks models up by
	 * the adapter's row position.
	 */
	private List<SortModel> list = new ArrayList<SortModel>();
	private List<String> names = new ArrayList<String>();
	/**
	 * Wraps names itself, so changes to names show only after notifyDataSetChanged.
	 */
	private ArrayAdapter<String> adapter;
	private OnSelectListener mOnSelectListener;
	private OnCompleteListener mOnCompleteListener;

	public ViewMiddle(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_region, this, true);
		ListView listView = findViewById(R.id.country_lvcountry);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// setOnSelectListener must be called before any row can be tapped, because the
				// listener is used here without a check.
				mOnSelectListener.getValue(list.get(position));
			}
		});
	}

	/**
	 * 从服务器取地区列表
	 */
	public void loadData() {
		String url = "https://campapp.example:8090/yinghuochong/sysArea/getAreaList.json";
		RemoteDataHandler.asyncPost(url, null, getContext(), false, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				// An empty body or the literal text "null" leaves the current list unchanged.
				if (TextUtils.isEmpty(json) || "null".equals(json)) {
					return;
				}
				try {
					JSONObject jso = new JSONObject(json);
					// Any status other than 1 keeps the previous entries.
					if (jso.getInt("status") == 1) {
						JSONArray array = jso.getJSONArray("data");
						// Both lists are cleared together so they stay parallel on a reload.
						list.clear();
						names.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							SortModel model = new SortModel();
							model.setName(obj.getString("name"));
							model.setAreaid(obj.getString("areaid"));
							list.add(model);
							names.add(model.getName());
						}
						adapter.notifyDataSetChanged();
						// The complete listener is optional.
						if (mOnCompleteListener != null) {
							mOnCompleteListener.onComplete(list);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		mOnCompleteListener = onCompleteListener;
	}

	public interface OnSelectListener {
		void getValue(SortModel model);
	}

	public interface OnCompleteListener {
		void onComplete(List<SortModel> list);
	}
}
