/*
 * Loads a paged list of activities from the server into an AutoListView and opens DetailsActivity
 * for the tapped row. getActivitiesList is the single entry point: onCreateView makes the first
 * call, and other code can call it because it is public and takes ActivityFragment.OPTION_REFRESH
 * or OPTION_LOADMORE. The isRefreshing and isLoadMore flags allow one request at a time. The
 * asynchronous callback clears them and reports the outcome to the OnLoadDataListener set through
 * setmOnLoadListener. Request parameters live in one shared map that each call updates. The list
 * field is the object the adapter shows, so changes appear after notifyDataSetChanged.
 */
package com.zenmelia.yinghuochong.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.adapter.ActivitiesAdapter;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.interfaces.OnLoadDataListener;
import com.zenmelia.yinghuochong.modle.ActivitiesListInfo;
import com.zenmelia.yinghuochong.ui.DetailsActivity;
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
 * <p/>
 * 描述:首页---fragment活动直达
 */

public class FragmentActivities extends Fragment {
    private static final String TAG = "FragmentActivities";
    @ViewInject(R.id.listView)
    AutoListView listView;
    private Context context;
    private ActivitiesAdapter adapter;
    /**
     * Backing list handed to the adapter in initView; callbacks clear and refill it in place
     * rather than assigning a new list.
     */
    private List<ActivitiesListInfo> list;
    /**
     * 1-based page number sent to the server: a refresh resets it to 1, a load more raises it, and
     * a failed load more lowers it again.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    private String areaid;
    private OnLoadDataListener mOnLoadListener;
    /**
     * When true, the next getActivitiesList call shows the progress dialog and sets this back to
     * false; click sets it again.
     */
    public boolean isFirstIn = true;
    private MyProcessDialog dialog;
    /**
     * While either busy flag is set, further getActivitiesList calls return without sending a
     * request; only the reply callback clears them.
     */
    private boolean isLoadMore;
    private boolean isRefreshing;
    @ViewInject(R.id.rlRefresh)
    RelativeLayout rlRefresh;
    @ViewInject(R.id.tvHint)
    TextView tvHint;

    /**
     * Kept across calls, so any key written once stays in later requests unless it is overwritten
     * or removed.
     */
    private HashMap<String, String> params;
    /**
     * Total count read from the server reply; it is shown in ActivityFragment and compared with
     * list.size() after a load more.
     */
    int number = 0;

    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for the dialog, adapter and intents created later; initView uses it, so it must
        // be set before onCreateView runs.
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_of_main, container, false);
        ViewUtils.inject(this, view);
        initView();
        // Created before the first request because getActivitiesList writes into it; initView has
        // already read areaid just above.
        params = new HashMap<String, String>();
        // First page: typeid 0 keeps typeid out of the request, type is 1, and both time bounds
        // are empty strings.
        getActivitiesList(0, 1, ActivityFragment.OPTION_REFRESH, "", "", areaid);
        return view;
    }

    private void initView() {
        // The area id is read once here from MyApp; later calls pass their own area as an
        // argument, which shadows this field.
        areaid = MyApp.getInstance().getAreaid();
        Log.i("aaa", "f地区id为：" + areaid);
        dialog = new MyProcessDialog(context);
        listView.setFocusable(false);
        list = new ArrayList<>();
        adapter = new ActivitiesAdapter(list, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivitiesListInfo info = list.get(position);
                int activityid = info.getActivityid();
                Intent i = new Intent(context, DetailsActivity.class);
                i.putExtra("activityid", activityid);
                // Only the activity id goes to DetailsActivity, under the extra key activityid.
                startActivity(i);
            }
        });
    }


    @OnClick({R.id.tvHint})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.tvHint:
                // Setting isFirstIn makes the next reload show the progress dialog. The reload is
                // not started here: 0 is posted on the EventBus with the tag refreshActivities for
                // whichever subscriber handles it.
                isFirstIn = true;
                EventBus.getDefault().post(0, "refreshActivities");
                break;
        }
    }

    /**
     * 获取精彩活动类表的方法
     * typeid--活动分类的id
     * type--活动类型
     * option=0--刷新
     * option=1---加载更多
     * startime--开始搜索时间
     * endtime--结束搜索时间
     * areaid--地区id
     * --需要的其他参数为当前页数currentPage和页容量pageSize=10,数据类型systype=1
     */
    public void getActivitiesList(int typeid, int type, int option, String startime, String endtime, String areaid) {
        // Returns when the fragment is not attached, since the request and the callback use the
        // context and this fragment's views.
        if (!isAdded()) return;
        if (isFirstIn) {
            isFirstIn = false;
            dialog.show();
        }
        if (isLoadMore || isRefreshing) return;

        // Load more moves to the next page before sending; refresh resets the page and the total
        // count. Any other option resends the current page without setting a flag, so its reply
        // notifies no listener.
        if (option == ActivityFragment.OPTION_LOADMORE) {
            currentPage++;
            isLoadMore = true;
        } else if (option == ActivityFragment.OPTION_REFRESH) {
            number = 0;
            currentPage = 1;
            isRefreshing = true;
        }

        String url = "https://api.example:8090/huodong/actActivityinfo/actActivityList.json";
        params.put("areaid", areaid);
        // typeid is sent only when positive. Removing it otherwise matters because params outlives
        // each call, and a value from an earlier filtered request would still be sent.
        if (typeid > 0) {
            params.put("typeid", typeid + "");
        } else {
            params.remove("typeid");
        }

        params.put("type", type + "");
        params.put("startime", startime);
        params.put("endtime", endtime);
        params.put("currentPage", currentPage + ""); //当前页码数
        params.put("pageSize", pageSize + ""); // 在一页的数量

        params.put("systype", "1");

        Log.d(TAG, "FragmentActivities    getActivitiesList.....0");
        Log.i("aaa", "活动列表的url：" + url);
        // dataLoaded runs later, when the reply arrives, so the busy flags set above stay set
        // until then.
        RemoteDataHandler.asyncPost(url, params, context, true, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                Log.i("aaa", "活动列表的参数：" + String.valueOf(params));

                String json = data.getJson();
                Log.d(TAG, "FragmentActivities    getActivitiesList.....1");
                // A blank body or the literal text null counts as no data: only the dialog is
                // closed, and the trailing block ends the load.
                if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
                    try {
                        JSONObject jso = new JSONObject(json);

                        // A reply without a data array throws JSONException here, before the list
                        // is touched.
                        JSONArray jsonArray = jso.getJSONArray("data");

                        // currentPage is 1 after a refresh or the first call, so those replies
                        // replace the old rows and later pages append.
                        if(currentPage==1){
                            list.clear();
                        }

                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            int activityid = jsonObject.getInt("activityid");
                            int typeid = jsonObject.getInt("typeid");
                            String activitytitle = jsonObject.getString("activitytitle");
                            String activityheadpic = jsonObject.getString("activityheadpic");

                            String activitystart_s = jsonObject.getString("activitystart");
                            // An empty or null start time becomes 0 before parsing, so an
                            // activitystart of "" is stored as 0.
                            if ("".equals(activitystart_s) || "null".equals(activitystart_s)) {
                                activitystart_s = "0";
                            }
                            long activitystart = Long.parseLong(activitystart_s);
                            String activityend_s = jsonObject.getString("activityend");
                            if ("".equals(activityend_s) || "null".equals(activityend_s)) {
                                activityend_s = "0";
                            }
                            long activityend = Long.parseLong(activityend_s);

                            String username = jsonObject.getString("username");


                            String activityaddress = jsonObject.getString("activityaddress");
                            String typeDesc = jsonObject.getString("typeDesc");
                            ActivitiesListInfo info = new ActivitiesListInfo(activityid,
                                    typeid, activitytitle, activityheadpic,
                                    activitystart, activityend,
                                    username, activityaddress, typeDesc);
                            list.add(info);
                            // Overwritten on every row, so the last row's number is kept; after a
                            // refresh that returns no rows it stays 0.
                            number = jsonObject.getInt("number");
                        }

                        // Writes the count into a view held by the static
                        // ActivityFragment.instance.
                        ActivityFragment.instance.activities_num.setText(number + "");
                        adapter.notifyDataSetChanged();
                        if (isLoadMore) {
                            isLoadMore = false;
                            // True when fewer rows are held than the server's count. With number
                            // 25, 20 rows after page 2 give true and 25 rows give false.
                            boolean result = list.size() < number;
                            if (mOnLoadListener != null)
                                mOnLoadListener.onLoadMore(result);
                        }
                        if (isRefreshing) {
                            isRefreshing = false;
                            // A refresh reports true only when the new first page is empty.
                            boolean result = list.size() == 0;
                            if (mOnLoadListener != null)
                                mOnLoadListener.onRefresh(result);
                        }
                        // The refresh hint layout is shown only when nothing is listed.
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
                // and the listener is told, so later loads are not dropped.
                if (isLoadMore) {
                    // These flags are still set only when the success path did not finish. For
                    // example, a failed page 3 request sets currentPage back to 2 and passes true
                    // to onLoadMore.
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

    /**
     * The listener is optional; each call to it above is skipped when it is null.
     */
    public void setmOnLoadListener(OnLoadDataListener mOnLoadListener) {
        this.mOnLoadListener = mOnLoadListener;
    }

}
