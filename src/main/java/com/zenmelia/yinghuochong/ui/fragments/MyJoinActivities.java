/*
 * Lists the activities the signed-in user has joined, paged and with pull-to-refresh, and opens a
 * detail screen when a row is tapped. onCreateView injects the views, wires the listeners in
 * initView, marks isInitial and fetches page 1. Scrolling to the end, pulling down, becoming
 * visible in a pager and the "getUserdata" or "initRegistData" events all lead into
 * getMyJoinActivities. The isRefresh and isLoadMore flags are shared between the triggers and the
 * reply callback, and currentPage decides whether a reply replaces the rows or is appended to
 * them.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.adapter.UserActivitiesAdapter;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.modle.ActivitiesListInfo;
import com.zenmelia.yinghuochong.ui.DetailsActivity;
import com.zenmelia.yinghuochong.ui.MainActivity;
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

public class MyJoinActivities extends Fragment {
    /**
     * Assigned in onAttach; the dialog, the adapter and the intents all need it, so initView
     * depends on attach having happened first.
     */
    private Context context;
    @ViewInject(R.id.listView)
    MyListView listView;
    @ViewInject(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.ll_noData)
    LinearLayout ll_noData;
    @ViewInject(R.id.tv_show)
    TextView tv_show;
    @ViewInject(R.id.tv_click)
    TextView tv_click;

    /**
     * Page size sent to the server and compared with each reply's row count to detect the last
     * page.
     */
    private int pageSize = 10;

    /**
     * 当前页数
     */
    private int currentPage = 1;
    /**
     * Shared between the adapter and the parser; it is cleared and appended in place, never
     * reassigned after initView.
     */
    private List<ActivitiesListInfo> activitiesInfos;
    /**
     * Guards that keep the scroll and pull listeners from starting a second request while one is
     * still pending.
     */
    private boolean isLoadMore, isRefresh;
    private UserActivitiesAdapter adapter;

    private MyProcessDialog dialog;
    /**
     * When true, the next request shows the progress dialog once and then clears it.
     */
    private boolean isFirstIn;

    /**
     * Stored so setUserVisibleHint can trigger the same refresh path as a manual pull.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context=activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus delivers the two tagged events to refreshData and refreshRegistData from here
        // until onDestroy unregisters this instance.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_user,container,false);
        // Injection must happen before initView, which reads every injected view.
        ViewUtils.inject(this,view);
        FontHelper.applyFont(view);
        initView();
        // Set only after initView has created onRefreshListener and the views, so
        // setUserVisibleHint cannot reach them too early.
        isInitial=true;
        getMyJoinActivities();

        return view;
    }




    private void initView() {
        dialog = new MyProcessDialog(context);
        // A fresh list per created view, wrapped by the new adapter on the next line.
        activitiesInfos = new ArrayList<>();
        tv_show.setText("您还未参加过活动");
        tv_click.setText("去首页逛逛吧");
        adapter=new UserActivitiesAdapter(context,activitiesInfos);
        listView.setAdapter(adapter);
        listView.setLoadDataListener(new MyListView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                // A no-op while a refresh or load is pending; otherwise the page is advanced
                // first, for example 2 to 3, and the callback steps it back to 2 if that request
                // fails.
                if(!isRefresh&&!isLoadMore){
                    isLoadMore=true;
                    currentPage++;
                    getMyJoinActivities();
                }
            }
        });
        swipeRefresh.setColorSchemeResources(R.color.dark_green);
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!isRefresh&&!isLoadMore) {
                    isRefresh=true;
                    // Page 1 tells the callback to drop the existing rows before adding the
                    // reply's rows.
                    currentPage = 1;
                    getMyJoinActivities();
                }
            }
        };
        swipeRefresh.setOnRefreshListener(onRefreshListener);
        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The tapped position indexes activitiesInfos directly, so the list order
                        // must match the adapter's rows.
                        ActivitiesListInfo info = activitiesInfos.get(position);
                        int activityid = info.getActivityid();
                        Intent intent = new Intent(context,
                                DetailsActivity.class);
                        intent.putExtra("activityid", activityid);
                        startActivity(intent);
                    }
                });
    }

    /**
     * False until the first onCreateView and never reset afterwards.
     */
    private boolean isInitial=false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints arriving before the view is built are ignored; later ones show the
        // spinner and run the pull listener.
        if (isVisibleToUser&&isInitial) {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    // The listener runs 1000 ms after the spinner is shown.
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



    @OnClick({R.id.tv_click})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.tv_click:
                // The empty-state action opens MainActivity with the extra "return" set to 3.
                startActivity(new Intent(context,MainActivity.class).putExtra("return",3));
                break;
        }
    }

    /**
     * 登录或报名后从第一页重新加载
     */
    @Subscriber(tag = "getUserdata")
    public void refreshData(int i){
        currentPage = 1;
        getMyJoinActivities();
    }

    @Subscriber(tag = "initRegistData")
    public void refreshRegistData(int i){
        // Delegates, so both event tags trigger the same page-1 reload.
        refreshData(i);
    }

    /**
     * Same flow as the created-activities fetch but against the attended-list endpoint: it sends
     * userid, page and size, then turns each "data" entry into an ActivitiesListInfo row.
     */
    private void getMyJoinActivities() {
        if(isFirstIn) {
            isFirstIn=false;
            dialog.show();
        }
        String url = "https://api.example:8090/huodong/actActivityinfo/actAttenList.json";
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", MyApp.getInstance().getUserid());
        params.put("currentPage", currentPage+"");
        params.put("pageSize", pageSize+"");
        params.put("systype",1+"");
        RemoteDataHandler.asyncTokenPost(url, context, true, params, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                String json=data.getJson();
                // A missing body or the literal text "null" skips parsing; only the dialog
                // dismissal and the failure cleanup below run.
                if(!TextUtils.isEmpty(json) && !"null".equals(json)){
                    try {
                        JSONObject jso=new JSONObject(json);
                        JSONArray jsonArray=jso.getJSONArray("data");
                        int len=jsonArray.length();
                        // The old rows stay visible until the first page actually returns, and
                        // paging is re-enabled in case an earlier short page turned it off.
                        if(currentPage==1){
                            listView.setHasMore(true);
                            activitiesInfos.clear();
                        }
                        for(int i=0;i<len;i++){
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            int activityid=jsonObject.getInt("activityid");
                            String activitytitle=jsonObject.getString("activitytitle");
                            String activityheadpic=jsonObject.getString("activityheadpic");
                            String activitystartText=jsonObject.getString("activitystart");
                            // Empty or "null" times fall back to 0 before Long.parseLong, and the
                            // end time gets the same treatment.
                            if(TextUtils.isEmpty(activitystartText)||"null".equals(activitystartText)){
                                activitystartText="0";
                            }
                            long activitystart=Long.parseLong(activitystartText);
                            String activityendText=jsonObject.getString("activityend");
                            if(TextUtils.isEmpty(activityendText)||"null".equals(activityendText)){
                                activityendText="0";
                            }
                            long activityend=Long.parseLong(activityendText);
                            String typeDesc=jsonObject.getString("typeDesc");
                            String activityaddress=jsonObject.getString("activityaddress");

                            ActivitiesListInfo info=new ActivitiesListInfo();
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
                        // Fewer rows than pageSize, for example 7 of 10, means no further page, so
                        // the list stops offering to load more.
                        if(len < pageSize){
                            listView.setHasMore(false);
                        }
                        // Shows the empty-state panel in place of the list when no rows remain.
                        if(activitiesInfos.size()<=0){
                            swipeRefresh.setVisibility(View.GONE);
                            ll_noData.setVisibility(View.VISIBLE);
                        }else {
                            swipeRefresh.setVisibility(View.VISIBLE);
                            ll_noData.setVisibility(View.GONE);
                        }
                        // On success the flags are cleared here, so the trailing block only acts
                        // when the body was empty or JSON parsing threw.
                        if(isLoadMore){
                            listView.onLoadComplete(true);
                            isLoadMore=false;
                        }
                        if(isRefresh){
                            isRefresh=false;
                            swipeRefresh.setRefreshing(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }else{
                    dialog.dismiss();
                }

                // 返回为空或解析失败时：退回页码，停止加载和刷新
                if(isLoadMore){
                    currentPage--;
                    listView.onLoadComplete(false);
                    isLoadMore=false;
                }
                if(isRefresh){
                    isRefresh=false;
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
