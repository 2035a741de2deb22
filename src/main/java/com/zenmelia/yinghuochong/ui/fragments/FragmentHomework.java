/*
 * Loads a paged list of homework posts from the server and shows it in a list inside the home
 * screen. The first load runs as the view is built, and later loads are called from outside with a
 * refresh or load-more option. Each call sets the page and the isRefreshing or isLoadMore flag,
 * then posts the request. The reply callback parses the items, updates the list and the adapter,
 * writes the total count to ActivityFragment's counter and reports the outcome to the listener set
 * through setmOnLoadListener. Comment taps open a comment dialog whose success is reported to the
 * adapter.
 */
package com.zenmelia.yinghuochong.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.adapter.HomeworkListAdapter;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.dialog.DialogComment;
import com.zenmelia.yinghuochong.interfaces.OnLoadDataListener;
import com.zenmelia.yinghuochong.modle.ActivitiesListInfo;
import com.zenmelia.yinghuochong.modle.HomeworkListInfo;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.widget.AutoListView;
import com.renlavex.widget.MyProcessDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 动态界面的 作业界面
 *
 */


public class FragmentHomework extends Fragment implements HomeworkListAdapter.OnCommentClickListener {
	private static final String TAG = "FragmentHomework";
	@ViewInject(R.id.listView)
	AutoListView listView;
	@ViewInject(R.id.rlRefresh)
	RelativeLayout rlRefresh;
	@ViewInject(R.id.tvHint)
	TextView tvHint;
	private Context context;
	private MyProcessDialog dialog;
	private boolean isRefreshing;
	private boolean isLoadMore;
	private OnLoadDataListener mOnLoadListener;
	private HomeworkListAdapter adapter;
	private List<HomeworkListInfo> list;
	private int currentPage = 1;
	private int pageSize = 10;
	public boolean isFirstIn = true;//第一次加载
	private int num = 0;//作业的总数量
	private String areaid;

	@Override
	@Deprecated
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_of_main, container, false);
		ViewUtils.inject(this, view);
		initView();
		// This must run after initView, because areaid is read there. The first load asks for page
		// one with typeid 0, type 1 and empty start and end times.
		getHomeworkList(0, 1, ActivityFragment.OPTION_REFRESH, "", "", areaid);
		return view;
	}

	private void initView() {
		areaid = MyApp.getInstance().getAreaid();
		dialog = new MyProcessDialog(context);
		list = new ArrayList<HomeworkListInfo>();
		listView.setFocusable(false);
		adapter = new HomeworkListAdapter(context, list);
		adapter.setType(0);
		listView.setAdapter(adapter);
		adapter.setListView(listView);

		adapter.setmOnCommentClickListener(this);
	}

	@OnClick({R.id.tvHint, R.id.send_text})
	public void click(View view){
		switch (view.getId()){
			case R.id.tvHint:
				isFirstIn = true;
				EventBus.getDefault().post(0,"refreshHomework");
				break;

		}
	}
	/**
	 * 获取作业的数据
	 *
	 * @param option     0:刷新，从第一页开始加载  1:加载下一页
	 */
	public void getHomeworkList(final int typeid, int type, int option, String startime, String endtime, String areaid) {
		// This returns at once when the fragment is detached, because the code below needs the
		// Activity context and the dialog.
		if (!isAdded()) return;


		// The progress dialog only shows on the first load, or after a tap on tvHint sets the flag
		// back to true. Later refreshes and page loads run without it.
		if (isFirstIn) {
			isFirstIn = false;
			dialog.show();
		}
		// A refresh resets the total and goes back to page one. Load-more moves to the next page
		// before the request, and the failure path at the end of the callback steps it back.
		if (option == ActivityFragment.OPTION_REFRESH) {
			num = 0;
			currentPage = 1;
			isRefreshing = true;
		} else if (option == ActivityFragment.OPTION_LOADMORE) {
			currentPage++;
			isLoadMore = true;
		}

		String url = "https://server.example:8090/huodong/operation/homelist.json";
		HashMap<String, String> params = new HashMap<String, String>();
		// The cast needs the context to be an Activity whose Application is MyApp.
		String userid = ((MyApp) ((Activity) context).getApplication()).getUserid();
		Log.d(TAG, "userid=" + userid);
		params.put("areaId", areaid);
		params.put("userid", userid);
		params.put("typeid", typeid + "");
		params.put("startime", startime);
		params.put("endtime", endtime);
		params.put("type", type + "");
		params.put("currentPage", currentPage + "");
		params.put("pageSize", pageSize + "");
		params.put("systype","1");

		RemoteDataHandler.asyncPost(url, params, context, true, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				// An empty reply, or the literal text "null", counts as no data. No parsing
				// happens, and only the trailing flag handling below runs.
				if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
					try {
						JSONObject jso = new JSONObject(json);
						JSONArray jsonArray = jso.getJSONArray("data");
						// Page one replaces the list and later pages append to it, so a refresh
						// never mixes old and new rows.
						if (currentPage == 1)
							list.clear();

						for (int i = 0, len = jsonArray.length(); i < len; i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							int operationid = jsonObject.getInt("operationid");
							int activityid = jsonObject.getInt("activityid");
							String operationtitle = jsonObject.getString("operationtitle");
							String commentnum = jsonObject.getString("commentnum");
							String browsenum = jsonObject.getString("browsenum");
							String zambianum = jsonObject.getString("zambianum");
							String operationtext = jsonObject.getString("operationtext");
							JSONArray picArray = jsonObject.getJSONArray("pic");
							int picCount = picArray.length();
							ArrayList<String> pics = new ArrayList<String>();
							for (int j = 0; j < picCount; j++) {
								JSONObject picObject = picArray.getJSONObject(j);
								String operationpic = picObject.getString("operationpic");
								pics.add(operationpic);
							}
							String userpic = jsonObject.getString("userpic");
							String username = jsonObject.getString("username");
							String timeGap = jsonObject.getString("timeGap");
							//添加要显示的活动信息
							String active = jsonObject.getString("active");
							ActivitiesListInfo activeInfo = null;
							// The activity is nested as its own JSON string. When it is empty or
							// "null", activeInfo stays null for that post.
							if (!TextUtils.isEmpty(active) && !"null".equals(active)) {
								JSONObject jo = new JSONObject(active);
								int active_id = jo.getInt("activityid");
								String active_Tile = jo.getString("activitytitle");
								String active_Pic = jo.getString("activityheadpic");
								String worknum = jo.getString("worknum");
								String registnum = jo.getString("registnum");
								String active_name = jo.getString("username");
								//								实例化参加活动的信息
								activeInfo = new ActivitiesListInfo();
								activeInfo.setActivityid(active_id);
								activeInfo.setActivitytitle(active_Tile);
								activeInfo.setActivityheadpic(active_Pic);
								activeInfo.setWorknum(worknum);
								activeInfo.setRegistnum(registnum);
								activeInfo.setUsername(active_name);

							}
							int isgood = jsonObject.getInt("isgood");
							int isattention = jsonObject.getInt("isattention");
							HomeworkListInfo info = new HomeworkListInfo(operationid, activityid, operationtitle, commentnum, browsenum, zambianum, operationtext, pics, userpic, username, timeGap, activeInfo, isgood, isattention);

							list.add(info);
							// The total is read from every item, so the last item's value wins. On
							// a refresh whose page is empty, num stays 0 from the reset.
							num = jsonObject.getInt("operationnum");

						}
						ActivityFragment.instance.homework_num.setText(num+"");
						adapter.notifyDataSetChanged();


						if (isRefreshing) {
							isRefreshing = false;
							// The flag is cleared here, so the trailing block after the parse does
							// not report the refresh a second time.
							boolean isEmpty = list.size() == 0;
							if (mOnLoadListener != null)
								mOnLoadListener.onRefresh(isEmpty);
						}

						// For example, with a total of 25, a list of 20 rows after page two means
						// there is more to load, and 25 rows means there is not.
						boolean hasMore = list.size() < num;
						if (isLoadMore) {
							isLoadMore = false;
							if (mOnLoadListener != null)
								mOnLoadListener.onLoadMore(hasMore);
						}

						// The refresh panel only shows when nothing was loaded.
						if (list.size() <= 0) {
							rlRefresh.setVisibility(View.VISIBLE);
						} else {
							rlRefresh.setVisibility(View.GONE);
						}

					} catch (JSONException e) {
						e.printStackTrace();

						Log.d(TAG, e.toString());
					}
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
				// A reply that is empty or does not parse ends the load too: the page goes back
				// and the listener is told, so the next load-more asks for the same page.
				if (isLoadMore) {
					isLoadMore = false;
					currentPage--;
					if (mOnLoadListener != null)
						mOnLoadListener.onLoadMore(true);
				}
				if (isRefreshing) {
					isRefreshing = false;
					if (mOnLoadListener != null)
						mOnLoadListener.onRefresh(list.size() == 0);
				}
			}
		});
	}

	public OnLoadDataListener getmOnLoadListener() {
		return mOnLoadListener;
	}

	public void setmOnLoadListener(OnLoadDataListener mOnLoadListener) {
		this.mOnLoadListener = mOnLoadListener;
	}

	@Override
	public void onCommentClick(int position, int id, ViewGroup container) {
		// This local dialog hides the progress dialog field. It is anchored to the activity's root
		// content view.
		DialogComment dialog = new DialogComment(context,
				((Activity)context).findViewById(android.R.id.content));
		// The adapter is registered so that it hears about a posted comment.
		dialog.setmOnCommentSuccessListener(adapter);
		dialog.show(position,id,container);
	}
}
