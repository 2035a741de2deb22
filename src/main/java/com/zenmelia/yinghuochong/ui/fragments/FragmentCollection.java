/*
 * Shows the current user's collected activities as a paged list in a MyListView inside a
 * SwipeRefreshLayout, and opens DetailsActivity for the tapped row. Every load goes through
 * getUserCollection, which posts the user id and page. Its callback clears the rows on page 1,
 * appends new rows, and updates the list's has-more state, the empty hint and the spinners. Swipe,
 * scroll-to-end and the page becoming visible are dropped while isRefresh or isLoadMore is set. A
 * tap on the hint and the refreshData event reset the page and load directly. The fragment stays
 * registered on the EventBus from onCreate to onDestroy so refreshData can reach it.
 */
package com.zenmelia.yinghuochong.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.adapter.UserActivitiesAdapter;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.modle.ActivitiesListInfo;
import com.zenmelia.yinghuochong.ui.DetailsActivity;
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
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FragmentCollection extends Fragment {

    private Context context;
    private MyProcessDialog dialog;
    /**
     * False by default, so the progress dialog is shown only for a load started by tapping the
     * hint; getUserCollection sets it back to false.
     */
    private boolean isFirstIn;
    @ViewInject(R.id.listView)
    MyListView listView;
    @ViewInject(R.id.rlRefresh)
    RelativeLayout rlRefresh;
    @ViewInject(R.id.tvHint)
    TextView tvHint;
    /**
     * 1-based page sent to the server: load more raises it before the request, and the callback
     * lowers it again if that load fails.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    @ViewInject(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;
    /**
     * Busy flags: while either is true, the swipe and load-more triggers return without sending a
     * request; the reply callback clears them.
     */
    private boolean isRefresh;
    private boolean isLoadMore;
    /**
     * Kept in a field so setUserVisibleHint can run the same refresh logic as a swipe.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private List<ActivitiesListInfo> activitiesInfos;
    private UserActivitiesAdapter adapter;

    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the refreshData event; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_homework, container, false);
        ViewUtils.inject(this, view);
        FontHelper.applyFont(view);
        initView();
        // First load; currentPage is still 1 and no busy flag is set, so the callback replaces the
        // rows and leaves the spinners alone.
        getUserCollection();
        return view;
    }

    private void initView() {
        dialog = new MyProcessDialog(context);
        activitiesInfos = new ArrayList<>();
        adapter = new UserActivitiesAdapter(context, activitiesInfos);
        listView.setAdapter(adapter);
        listView.setLoadDataListener(new MyListView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                // Skipped while a refresh or another load more is pending, so no page is requested
                // twice or out of order.
                if (isRefresh || isLoadMore) return;
                isLoadMore = true;
                currentPage++;
                getUserCollection();
            }
        });

        swipeRefresh.setColorSchemeResources(R.color.dark_green);
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isRefresh || isLoadMore) return;
                isRefresh = true;
                // A refresh always starts again from page 1.
                currentPage = 1;
                getUserCollection();
            }
        };
        swipeRefresh.setOnRefreshListener(onRefreshListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivitiesListInfo info = activitiesInfos.get(position);
                int activityid = info.getActivityid();
                Intent intent = new Intent(context, DetailsActivity.class);
                intent.putExtra("activityid", activityid);
                startActivity(intent);
            }
        });
    }


    /**
     * Each time the page becomes visible once its view exists, the spinner is shown and, after
     * 1000 ms, the same listener as a swipe runs. That listener drops the call if a load is
     * already pending.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView injects the views, swipeRefresh is null and a visibility change does
        // nothing.
        if (isVisibleToUser && swipeRefresh != null) {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    swipeRefresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onRefreshListener.onRefresh();
                        }
                    }, 1000);
                }
            });
        }
    }

    @OnClick({R.id.tvHint})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.tvHint:
                // Reloads page 1 with the dialog shown. This path neither checks nor sets the busy
                // flags, so it can overlap a pending load.
                currentPage = 1;
                isFirstIn = true;
                getUserCollection();
                break;
        }
    }
    @Subscriber(tag = "refreshData")
    public void refreshData(int i){
        // Handles the EventBus event tagged refreshData and ignores the int payload; it reloads
        // page 1 without the dialog and without the busy flags.
        currentPage = 1;
        getUserCollection();
    }

    private void getUserCollection() {
        if (isFirstIn) {
            isFirstIn = false;
            dialog.show();
        }
        String url = "https://api.example:8090/huodong/actActivitycollection/collectionActivitylist.json";

        // A new map for each call, so nothing carries over from earlier requests.
        HashMap<String, String> params = new HashMap<String, String>();
        // Requires context to be an Activity whose Application is MyApp; otherwise the casts throw
        // ClassCastException.
        String userId = ((MyApp) ((Activity) context).getApplication()).getUserid();
        params.put("userid", userId);
        params.put("currentPage", currentPage + ""); //当前页码数
        params.put("pageSize", pageSize + ""); // 在一页的数量
        params.put("systype", "1");

        RemoteDataHandler.asyncPost(url, params, context, true, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                String json = data.getJson();
                if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
                    try {
                        JSONObject jso = new JSONObject(json);

                        JSONArray jsonArray = jso.getJSONArray("data");

                        int len = jsonArray.length();
                        // Page 1 replaces the rows and turns has-more back on, which an earlier
                        // short page may have turned off.
                        if (currentPage == 1) {
                            listView.setHasMore(true);
                            activitiesInfos.clear();
                        }
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            int activityid = jsonObject.getInt("activityid");

                            String activitytitle = jsonObject.getString("activitytitle");
                            String activityheadpic = jsonObject.getString("activityheadpic");


                            String activitystart_s = jsonObject.getString("activitystart");
                            // An empty or null time becomes 0 before Long.parseLong runs.
                            if (TextUtils.isEmpty(activitystart_s) || "null".equals(activitystart_s))
                                activitystart_s = "0";
                            long activitystart = Long.parseLong(activitystart_s);
                            String activityend_e = jsonObject.getString("activityend");
                            if (TextUtils.isEmpty(activityend_e) || "null".equals(activityend_e))
                                activityend_e = "0";
                            long activityend = Long.parseLong(activityend_e);
                            String typeDesc = jsonObject.getString("typeDesc");
                            String activityaddress = jsonObject.getString("activityaddress");

                            ActivitiesListInfo info = new ActivitiesListInfo();
                            info.setActivityid(activityid);
                            info.setActivitytitle(activitytitle);
                            info.setActivityheadpic(activityheadpic);
                            info.setTypeDesc(typeDesc);
                            info.setActivitystart(activitystart);
                            info.setActivityend(activityend);
                            info.setActivityaddress(activityaddress);

                            activitiesInfos.add(info);
                        }
                        adapter.notifyDataSetChanged();
                        // A short page ends paging. With pageSize 10, a reply of 7 rows turns
                        // has-more off, while a full page of 10 leaves it on until a later short
                        // or empty page.
                        if (len < pageSize)
                            listView.setHasMore(false);

                        // An empty result hides the swipe layout with its list and shows rlRefresh
                        // instead.
                        if (activitiesInfos.size() <= 0) {
                            swipeRefresh.setVisibility(View.GONE);
                            rlRefresh.setVisibility(View.VISIBLE);
                        } else {
                            swipeRefresh.setVisibility(View.VISIBLE);
                            rlRefresh.setVisibility(View.GONE);
                        }
                        // On success, load more completes with true and refresh stops its spinner;
                        // clearing the flags here keeps the trailing block below from also
                        // running.
                        if (isLoadMore) {
                            listView.onLoadComplete(true);
                            isLoadMore = false;
                        }
                        if (isRefresh) {
                            isRefresh = false;
                            swipeRefresh.setRefreshing(false);
                        }
                    } catch (JSONException e) {
                        // Rows appended before the failing one stay in activitiesInfos, but
                        // notifyDataSetChanged is skipped for them.
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
                // An empty or unreadable reply leaves the flags set: give the page back and stop
                // the spinners, so the next scroll or swipe is accepted again.
                if (isLoadMore) {
                    // A failed page 3 goes back to 2, so the next scroll asks for page 3 again.
                    currentPage--;
                    listView.onLoadComplete(false);
                    isLoadMore = false;
                }
                if (isRefresh) {
                    isRefresh = false;
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering refreshData to this destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
