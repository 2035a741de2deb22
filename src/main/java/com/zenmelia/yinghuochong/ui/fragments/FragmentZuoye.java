/*
 * Shows the signed-in user's homework posts as a paged list with pull-to-refresh and load-more.
 * Every load goes through getUserHomeworkList, which posts the user id, currentPage and pageSize,
 * then rebuilds or extends list and notifies the adapter. The isRefreshing and isLoadMore flags
 * keep the two triggers from overlapping, and the response handler clears them. Page 1 replaces
 * the rows while later pages append. A short page stops load-more, and an empty result swaps the
 * list for a retry hint.
 */
package com.zenmelia.yinghuochong.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.adapter.ZuoyeListAdapter;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.modle.ActivitiesListInfo;
import com.zenmelia.yinghuochong.modle.HomeworkListInfo;
import com.zenmelia.yinghuochong.utils.FontHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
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

public class FragmentZuoye extends Fragment {

    private Context context;
    @ViewInject(R.id.listView)
    MyListView listView;
    @ViewInject(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.rlRefresh)
    RelativeLayout rlRefresh;
    @ViewInject(R.id.tvHint)
    TextView tvHint;

    /**
     * Progress dialog shown only on loads where isFirstIn was true; every response path dismisses
     * it.
     */
    private MyProcessDialog dialog;
    private ZuoyeListAdapter adapter;
    private List<HomeworkListInfo> list;
    /**
     * Page to request next: 1 means replace the list, higher values append to it.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * While true, the next load shows the progress dialog. It is true for the first load and again
     * after a tap on the retry hint.
     */
    private boolean isFirstIn = true;
    /**
     * At most one of these two flags is set at a time: each listener returns early while either is
     * set, and the response handler clears them.
     */
    private boolean isRefreshing;
    private boolean isLoadMore;
    /**
     * Kept as a field so setUserVisibleHint can start a refresh the same way a pull does.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;


    /**
     * Stores the host activity; getUserHomeworkList casts it to reach MyApp for the user id.
     */
    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * Injects the views and builds the adapter before the first load, because getUserHomeworkList
     * needs dialog, list and adapter from initView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_homework, container, false);
        ViewUtils.inject(this, view);
        FontHelper.applyFont(view);
        initView();
        getUserHomeworkList();
        return view;
    }

    private void initView() {
        dialog = new MyProcessDialog(context);
        list = new ArrayList<>();
        listView.setFocusable(false);
        adapter = new ZuoyeListAdapter(context, list);
        listView.setAdapter(adapter);
        // Moves to the next page. If that response is empty or cannot be parsed, the handler moves
        // currentPage back.
        listView.setLoadDataListener(new MyListView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                if (isRefreshing || isLoadMore) {
                    return;
                }
                isLoadMore = true;
                currentPage++;
                getUserHomeworkList();
            }
        });
        swipeRefresh.setColorSchemeResources(R.color.dark_green);
        // Restarts from page 1, so the response clears list before adding rows.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isRefreshing || isLoadMore) {
                    return;
                }
                isRefreshing = true;
                currentPage = 1;
                getUserHomeworkList();
            }
        };
        swipeRefresh.setOnRefreshListener(onRefreshListener);
    }

    /**
     * Each time the page becomes visible after its views exist, this shows the spinner and runs
     * the refresh listener. Before onCreateView, swipeRefresh is null and nothing happens. The
     * post runs the work from the view's message queue rather than inside this call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && swipeRefresh != null) {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    onRefreshListener.onRefresh();
                }
            });
        }
    }

    /**
     * Retry from the empty-list hint: reloads page 1 and shows the progress dialog again.
     */
    @OnClick({R.id.tvHint})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tvHint:
                currentPage = 1;
                isFirstIn = true;
                getUserHomeworkList();
                break;
        }
    }

    private void getUserHomeworkList() {
        if (isFirstIn) {
            isFirstIn = false;
            dialog.show();
        }
        String url = "https://api.example:8090/huodong/operation/opUserList.json";
        HashMap<String, String> params = new HashMap<>();
        // The user id comes from MyApp through the host activity, so context must belong to an
        // activity whose application is MyApp.
        String userId = ((MyApp) ((Activity) context).getApplication()).getUserid();
        params.put("userid", userId);//用户ID
        params.put("currentPage", currentPage + "");//当前页码
        params.put("pageSize", pageSize + "");//每页大小
        params.put("systype", "1");
        RemoteDataHandler.asyncPost(url, params, context, true, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                String json = data.getJson();
                // An empty or "null" body only dismisses the dialog; the checks after this branch
                // deal with the flags.
                if (TextUtils.isEmpty(json) || "null".equals(json)) {
                    dialog.dismiss();
                } else {
                    try {
                        JSONObject jso = new JSONObject(json);
                        JSONArray jsonArray = jso.getJSONArray("data");
                        // Page 1 drops the old rows and turns load-more back on before the new
                        // rows go in.
                        if (currentPage == 1) {
                            list.clear();
                            listView.setHasMore(true);
                        }
                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            int operationid = jsonObject.getInt("operationid");
                            int activityid = jsonObject.getInt("activityid");
                            String operationtitle = jsonObject.getString("operationtitle");
                            String commentnum = jsonObject.getString("commentnum");
                            String browsenum = jsonObject.getString("browsenum");
                            String zambianum = jsonObject.getString("zambianum");
                            String operationtext = jsonObject.getString("operationtext");
                            // Each entry of "pic" adds its "operationpic" string to pics, in
                            // server order.
                            JSONArray picArray = jsonObject.getJSONArray("pic");
                            int picCount = picArray.length();
                            ArrayList<String> pics = new ArrayList<>();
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
                            // "active" holds nested JSON as a string. An empty or "null" value
                            // leaves activeInfo null for that row.
                            if (!TextUtils.isEmpty(active) && !"null".equals(active)) {
                                JSONObject jo = new JSONObject(active);
                                int active_id = jo.getInt("activityid");
                                String active_Tile = jo.getString("activitytitle");
                                String active_Pic = jo.getString("activityheadpic");
                                String worknum = jo.getString("worknum");
                                String registnum = jo.getString("registnum");
                                String active_name = jo.getString("username");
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
                            HomeworkListInfo info = new HomeworkListInfo(operationid, activityid,
                                    operationtitle, commentnum, browsenum, zambianum, operationtext,
                                    pics, userpic, username, timeGap, activeInfo, isgood, isattention);
                            list.add(info);
                        }
                        adapter.notifyDataSetChanged();
                        // A page shorter than pageSize is taken as the last one. With pageSize 10,
                        // a page of 7 rows turns load-more off; exactly 10 rows leaves it on, and
                        // the next request may return none.
                        if (len < pageSize) listView.setHasMore(false);
                        if (isRefreshing) {
                            isRefreshing = false;
                            swipeRefresh.setRefreshing(false);
                        }
                        if (isLoadMore) {
                            isLoadMore = false;
                            listView.onLoadComplete(true);
                        }
                        // After the update, an empty list hides swipeRefresh and shows rlRefresh,
                        // whose tvHint lets the user retry.
                        if (list.size() <= 0) {
                            swipeRefresh.setVisibility(View.GONE);
                            rlRefresh.setVisibility(View.VISIBLE);
                        } else {
                            swipeRefresh.setVisibility(View.VISIBLE);
                            rlRefresh.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
                // 返回为空或解析失败时：退回页码，停止刷新和加载
                if (isRefreshing) {
                    isRefreshing = false;
                    swipeRefresh.setRefreshing(false);
                }
                // For example, a failed load-more for page 3 sets currentPage back to 2, so the
                // next scroll asks for page 3 again. After a successful parse both flags are
                // already false, and these checks do nothing.
                if (isLoadMore) {
                    currentPage--;
                    isLoadMore = false;
                    listView.onLoadComplete(false);
                }
            }
        });
    }

}
