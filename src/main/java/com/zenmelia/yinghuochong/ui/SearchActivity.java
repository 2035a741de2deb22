/*
 * Searches activities by keyword and lists the matching titles; tapping a row opens
 * DetailsActivity with that activity's id. A search starts from the keyboard's search action or
 * the search button and posts the keyword for the first page of 20 results. On a reply it replaces
 * the list and refreshes the adapter. Only the id and title of each result are read from the JSON.
 */
package com.zenmelia.yinghuochong.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.modle.ActivitiesListInfo;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索活动
 */
public class SearchActivity extends Activity {

	@ViewInject(R.id.search_et)
	EditText search_et;
	@ViewInject(R.id.search_listview)
	ListView search_listview;
	/**
	 * Backs both the adapter and the click handler. It is replaced wholesale on each parsed reply,
	 * so row positions always index the last results shown.
	 */
	private List<ActivitiesListInfo> list = new ArrayList<ActivitiesListInfo>();
	private SearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);
		adapter = new SearchAdapter();
		search_listview.setAdapter(adapter);
		search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchActivity.this, DetailsActivity.class);
				intent.putExtra("activityid", list.get(position).getActivityid());
				startActivity(intent);
			}
		});
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search IME action is consumed; any other action returns false and gets
				// the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Wired by ViewUtils.inject in onCreate, together with the two annotated view fields.
	 */
	@OnClick({R.id.search, R.id.esc_tv})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.search:
			search();
			break;
		case R.id.esc_tv:
			finish();
			break;
		default:
			break;
		}
	}

	private void search() {
		String keyword = search_et.getText().toString().trim();
		// Blank or space-only input does nothing: no request is sent and the list is left
		// unchanged.
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard so the results are not covered.
		imm.hideSoftInputFromWindow(search_et.getWindowToken(), 0);
		String url = "https://api.example:8090/huodong/actActivityinfo/actActivityList.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("searchText", keyword);
		// Only the first page is ever requested; there is no code that loads further pages.
		params.put("currentPage", "1");
		params.put("pageSize", "20");
		params.put("systype", "1");
		RemoteDataHandler.asyncPost(url, params, this, true, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				// An empty or literal "null" reply leaves the previous results on screen.
				if (TextUtils.isEmpty(json) || "null".equals(json)) {
					return;
				}
				try {
					JSONArray array = new JSONObject(json).getJSONArray("data");
					// Cleared only after getJSONArray succeeds, so a reply without a data array
					// keeps the old results.
					list.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						ActivitiesListInfo info = new ActivitiesListInfo();
						info.setActivityid(obj.getInt("activityid"));
						info.setActivitytitle(obj.getString("activitytitle"));
						list.add(info);
					}
					adapter.notifyDataSetChanged();
					// The toast appears only when the reply parsed into an empty array.
					if (list.size() == 0) {
						Toast.makeText(SearchActivity.this, "没有找到相关活动", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.activity_search_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_content)).setText(list.get(position).getActivitytitle());
			return convertView;
		}
	}
}
