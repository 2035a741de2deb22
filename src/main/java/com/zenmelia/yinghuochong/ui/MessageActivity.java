/*
 * Shows the user's system messages in a paged list with pull-to-refresh and load-more, and both
 * gestures feed the single request method getMessageData. currentPage picks the page: refresh, the
 * hint tap and a new intent reset it to 1, while load-more increments it before asking.
 * isRefreshing and isLoadMore keep the two gestures from overlapping. Each flag is cleared when
 * its reply arrives, either on success or through loadFailed, which also rolls back the page of a
 * failed load-more. Page 1 replaces the list and later pages append to it; a reply shorter than
 * pageSize tells the list view there is nothing more. When a successful reply leaves the list
 * empty, the swipe layout is hidden and a hint view is shown instead.
 */
package com.zenmelia.yinghuochong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.modle.MessageStatus;
import com.google.gson.Gson;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.MyListView;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 消息界面
 */
public class MessageActivity extends BaseActivity {
    @ViewInject(R.id.topTitle)
    MyTitleLayout topTitle;//标题
    @ViewInject(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.listview)
    MyListView listview;
    @ViewInject(R.id.rlRefresh)
    RelativeLayout rlRefresh;
    @ViewInject(R.id.tvHint)
    TextView tvHint;

    private MessageAdapter adapter;
    private ArrayList<MessageStatus.MessageModel> list;

    /**
     * Page numbers start at 1; this value is sent with each request.
     */
    private int currentPage = 1;
    /**
     * Sent with each request, and also used to detect the last page when a reply returns fewer
     * items than this.
     */
    private int pageSize = 10;

    private boolean isLoadMore;//是否是上滑加载更多状态
    private boolean isRefreshing;//是否是下拉刷新状态

    private MyProcessDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ViewUtils.inject(this);
        init();
        getMessageData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Resets to the first page and shows the dialog again; because currentPage is 1, the reply
        // clears the old list before adding new items.
        currentPage = 1;
        isFirstIn = true;
        getMessageData();
    }

    private void init() {
        topTitle.setTitle("消息");
        topTitle.setRightTextVisible(false);

        dialog = new MyProcessDialog(this);

        list = new ArrayList<>();
        adapter = new MessageAdapter();
        listview.setAdapter(adapter);
        listview.setLoadDataListener(new MyListView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                // Ignored while either request type is in flight, so currentPage is never advanced
                // twice for one outstanding reply.
                if (!isRefreshing && !isLoadMore) {
                    isLoadMore = true;
                    // The page is advanced before the request; loadFailed steps it back if the
                    // reply brings nothing.
                    currentPage++;
                    getMessageData();
                }
            }
        });

        swipeRefresh.setColorSchemeResources(R.color.dark_green);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The same guard as load-more, so a pull during a pending load-more does nothing.
                if (!isRefreshing && !isLoadMore) {
                    isRefreshing = true;
                    currentPage = 1;
                    getMessageData();
                }
            }
        });

    }

    @OnClick({R.id.tvHint})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.tvHint:
                // Tapping the hint behaves like entering the screen again: first page, with the
                // dialog.
                isFirstIn = true;
                currentPage = 1;
                getMessageData();
                break;
        }
    }


    /**
     * True on entry and after a reset. getMessageData shows the progress dialog only while this is
     * true and then clears it, so plain refreshes and load-more run without the dialog.
     */
    public boolean isFirstIn = true;

    /**
     * 获取消息列表数据
     */
    private void getMessageData() {
        if (isFirstIn) {
            isFirstIn = false;
            dialog.show();
        }
        String url = "https://server.example:8090/huodong/sysMsg/getList.json";
        HashMap<String, String> params = new HashMap<>();
        // All values travel as strings; currentPage + "" turns the page number into its decimal
        // text.
        params.put("userid", myApp.getUserid());
        params.put("currentPage", currentPage + "");
        params.put("pageSize", pageSize + "");
        RemoteDataHandler.asyncTokenPost(url, this, true, params, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                String json = data.getJson();
                // An empty or "null" response leaves the list as it was, ends the refresh or
                // load-more and dismisses the dialog.
                if (TextUtils.isEmpty(json) || "null".equals(json)) {
                    loadFailed();
                    dialog.dismiss();
                    return;
                }

                Gson gson = new Gson();
                MessageStatus messageStatus = gson.fromJson(json, MessageStatus.class);
                int status = messageStatus.getStatus();
                // For any status other than 1, the list and views are left untouched; the refresh
                // or load-more ends and the dialog is dismissed.
                if (status == 1) {
                    // Page 1 means a fresh load, so old items are dropped and the more-flag is
                    // reset before the new items are appended.
                    if (currentPage == 1) {
                        list.clear();
                        listview.setHasMore(true);
                    }

                    ArrayList<MessageStatus.MessageModel> messages = messageStatus.getData();
                    list.addAll(messages);
                    adapter.notifyDataSetChanged();

                    // Example: with pageSize 10, a reply of 7 items marks the end. Exactly 10
                    // leaves the flag on, so one more load-more may return 0 items and mark the
                    // end then.
                    if (messages.size() < pageSize) {
                        listview.setHasMore(false);
                    }
                    // Each in-progress flag is cleared only after its own widget is told that
                    // loading finished.
                    if (isLoadMore) {
                        listview.onLoadComplete(true);
                        isLoadMore = false;
                    }
                    if (isRefreshing) {
                        swipeRefresh.setRefreshing(false);
                        isRefreshing = false;
                    }

                    // Checked after merging, so an empty first page switches to the hint screen,
                    // where tapping tvHint reloads.
                    if (list.size() == 0) {
                        swipeRefresh.setVisibility(View.GONE);
                        rlRefresh.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefresh.setVisibility(View.VISIBLE);
                        rlRefresh.setVisibility(View.GONE);
                    }
                } else {
                    loadFailed();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Ends a refresh or load-more that brought no page, and takes back the page number that
     * load-more advanced, so the next pull or scroll asks again.
     */
    private void loadFailed() {
        if (isLoadMore) {
            currentPage--;
            listview.onLoadComplete(false);
            isLoadMore = false;
        }
        if (isRefreshing) {
            swipeRefresh.setRefreshing(false);
            isRefreshing = false;
        }
    }


    class MessageAdapter extends BaseAdapter {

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
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.item_message, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MessageStatus.MessageModel message = list.get(position);
            String msgtime = message.getMsgtime();
            // A missing time or the text "null" becomes 0, which shows the epoch's date in the
            // device time zone; otherwise msgtime is read as milliseconds.
            if (TextUtils.isEmpty(msgtime) || "null".equals(msgtime)) {
                msgtime = 0 + "";
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String timeText = sdf.format(new Date(Long.parseLong(msgtime)));

            holder.message_time.setText(timeText);

            String msgcontent = message.getMsgcontent();
            // The text "null" shows as empty; any other content, including an empty string, is
            // shown as is.
            holder.message_content.setText("null".equals(msgcontent) ? "" : msgcontent);

            return convertView;
        }
    }

    /**
     * Holds a row's views, found once by injection and stored as the row's tag, so recycled rows
     * skip the lookup.
     */
    static class ViewHolder {
        @ViewInject(R.id.message_time)
        TextView message_time;
        @ViewInject(R.id.message_type)
        TextView message_type;
        @ViewInject(R.id.message_content)
        TextView message_content;

        View v;

        public ViewHolder(View v) {
            this.v = v;
            ViewUtils.inject(this, v);
        }
    }

}
