/*
 * Shows a paged, pull-to-refresh list of homework entries for one activity, whose id comes from
 * the launching intent. Both the swipe refresh and the list's load-more hook lead into
 * getAllHomework, which posts the current page number and puts the parsed entries into the shared
 * list that the adapter displays. The isRefreshing and isLoadMore flags let only one of these
 * gestures start a request at a time, and each response clears whichever flag was set. Page 1
 * replaces the list and later pages append to it, while a failed load-more steps currentPage back
 * so the same page is requested again.
 */
package com.zenmelia.yinghuochong.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.adapter.HomeworkListAdapter;
import com.zenmelia.yinghuochong.dialog.DialogComment;
import com.zenmelia.yinghuochong.modle.ActivitiesListInfo;
import com.zenmelia.yinghuochong.modle.HomeworkListInfo;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.MyListView;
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

public class AllHomeworkOfActivities extends BaseActivity implements HomeworkListAdapter.OnCommentClickListener{

	/**
	 * Set while a swipe refresh request is pending, which blocks load-more until the response
	 * clears it.
	 */
	private boolean isRefreshing;
	private boolean isLoadMore;
	private HomeworkListAdapter adapter;
	private List<HomeworkListInfo> list;
	private MyProcessDialog dialog;
	/**
	 * 1-based page sent to the server; it is advanced before a load-more request and reset to 1
	 * for refresh and retry.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	private int activityid;
	/**
	 * True until the first request shows the progress dialog; the tvHint retry sets it again so
	 * the dialog reappears.
	 */
	private boolean isFirstIn = true;
	
	@ViewInject(R.id.tvHint) TextView tvHint;
	@ViewInject(R.id.rlRefresh) RelativeLayout rlRefresh;
	@ViewInject(R.id.listView) MyListView listView;
	@ViewInject(R.id.swipeRefresh) SwipeRefreshLayout swipeRefresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allhomework);
		ViewUtils.inject(this);
		
		initView();
		
		getAllHomework();
	}

	private void initView() {
		// Defaults to 0 when the extra is absent, and that 0 is then sent as the activityid
		// parameter.
		activityid = getIntent().getIntExtra("activityid", 0);
		dialog = new MyProcessDialog(this);
		
		list = new ArrayList<HomeworkListInfo>();
		adapter = new HomeworkListAdapter(this,list);
		adapter.setType(HomeworkListAdapter.TYPE_FROM_ALL_HOMEWORK);
		adapter.setmOnCommentClickListener(this);
		listView.setAdapter(adapter);
		adapter.setListView(listView);
		listView.setLoadDataListener(new MyListView.LoadDataListener() {
			@Override
			public void onLoadMore() {
				// While either request is pending this does nothing, so a second scroll to the end
				// cannot advance currentPage again before the first page arrives.
				if (!isRefreshing && !isLoadMore) {
					isLoadMore = true;
					++currentPage;
					getAllHomework();
				}
			}
		});
		swipeRefresh.setColorSchemeResources(R.color.dark_green);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isLoadMore && !isRefreshing) {
					isRefreshing = true;
					// Refresh restarts from page 1, and the response handler clears the list
					// before adding to it.
					currentPage = 1;
					getAllHomework();
				}
			}
		});
		
	}

	@OnClick({R.id.back,R.id.tvHint})
	public void click(View v){
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.tvHint:
			// Retry from the empty-state hint reloads page 1 with the progress dialog, without
			// setting either flag.
			currentPage = 1;
			isFirstIn = true;
			getAllHomework();
			break;
		}
	}
	
	private void getAllHomework() {
		if (isFirstIn) {
			dialog.show();
			isFirstIn = false;
		}
		String url = "https://server.example:8090/huodong/operation/operationlist.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityid", activityid+"");
		params.put("userid",myApp.getUserid());
		params.put("currentPage", currentPage+"");
		params.put("pageSize", pageSize+"");
		RemoteDataHandler.asyncPost(url, params, this, true, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				// An empty body or the literal text null counts as a failed load.
				if (TextUtils.isEmpty(json)||"null".equals(json)) {
					loadFailed();
					dialog.dismiss();
					return;
				}
				
				try {
					JSONObject jso = new JSONObject(json);
					JSONArray jsonArray = jso.getJSONArray("data");
					// Page 1 replaces the old entries and re-enables load-more, which an earlier
					// empty page may have turned off.
					if (currentPage == 1) {
						list.clear();
						listView.setHasMore(true);
					}
					
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int operationid = jsonObject.getInt("operationid");
						// The entry's own activityid, which hides the field inside this loop.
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
						String active = jsonObject.getString("active");
						ActivitiesListInfo activeInfo = null;
						// The nested activity arrives as a JSON string; when it is empty or the
						// text null, activeInfo stays null.
						if (!TextUtils.isEmpty(active)&&!"null".equals(active)) {
							JSONObject jo = new JSONObject(active);
							int active_id = jo.getInt("activityid");
							String active_Title =  jo.getString("activitytitle");
							String active_Pic = jo.getString("activityheadpic");
							String worknum = jo.getString("worknum");
							String registnum = jo.getString("registnum");
							String active_name = jo.getString("username");
							activeInfo = new ActivitiesListInfo();
							activeInfo.setActivityid(active_id);
							activeInfo.setActivitytitle(active_Title);
							activeInfo.setActivityheadpic(active_Pic);
							activeInfo.setWorknum(worknum);
							activeInfo.setRegistnum(registnum);
							activeInfo.setUsername(active_name);
						}
						int isgood = jsonObject.getInt("isgood");
						int isattention = jsonObject.getInt("isattention");
						HomeworkListInfo info = new HomeworkListInfo(operationid,
								activityid, operationtitle, commentnum,
								browsenum, zambianum, operationtext, pics,
								userpic, username, timeGap,activeInfo,isgood,isattention);
						
						list.add(info);
					}
					
					adapter.notifyDataSetChanged();
					if (isRefreshing) {
						isRefreshing = false;
						swipeRefresh.setRefreshing(false);
					}
					if (isLoadMore) {
						isLoadMore = false;
						listView.onLoadComplete(false);
					}
					// len is this page's count, so an empty page turns off further load-more, e.g.
					// page 3 returning nothing after two pages of 10.
					if (len <= 0) {
						listView.setHasMore(false);
					}
					
					// An empty list after parsing swaps the swipe area for the rlRefresh panel,
					// whose tvHint starts a retry.
					if (list.size()<=0) {
						swipeRefresh.setVisibility(View.GONE);
						rlRefresh.setVisibility(View.VISIBLE);
					}else{
						swipeRefresh.setVisibility(View.VISIBLE);
						rlRefresh.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadFailed();
				}
				// Reached on the success and parse-error paths, so the dialog shown by the first
				// request always closes.
				dialog.dismiss();
			}
		});
	}

	/** A page that failed to load: the spinner stops, and load-more asks for that page again. */
	private void loadFailed() {
		adapter.notifyDataSetChanged();
		if (isRefreshing) {
			isRefreshing = false;
			swipeRefresh.setRefreshing(false);
		}
		if (isLoadMore) {
			isLoadMore = false;
			// Undoes the increment made in onLoadMore so the next scroll asks for the same page
			// again, e.g. a failed page 3 sets currentPage back to 2.
			--currentPage;
			listView.onLoadComplete(false);
		}
	}

	@Override
	public void onCommentClick(int position, int id,ViewGroup container) {
		// The comment dialog is attached to the activity's content root, and the adapter is
		// registered as its success listener.
		DialogComment commentDialog = new DialogComment(this, (ViewGroup) findViewById(android.R.id.content));
		commentDialog.setmOnCommentSuccessListener(adapter);
		
		commentDialog.show(position,id,container);
	}
}
