/*
 * Shows a paged list of camps loaded from a remote JSON endpoint, filtered by area, search text,
 * sort order, price band and parking, with pull-to-refresh at the top and load-more at the bottom
 * of an ObservableScrollView. Each filter change, search, area pick, retry or refresh resets
 * currentPage to 1 and calls getCampList. Its callback replaces the shared list on page 1 or
 * appends to it on later pages, then updates the adapter and the empty-state view. The area comes
 * from two asynchronous sources, the Baidu location fix and the ViewMiddle area list, and the
 * handler matches the located city against that list only when the second of their messages
 * arrives. isRefreshing blocks repeated pulls, and isLoadMore marks that the pending reply is a
 * next page; the callback or loadFailed clears both.
 */
package com.zenmelia.yinghuochong.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.adapter.SpinerPopWindowAdapter;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.common.SpinerPopWindow;
import com.zenmelia.yinghuochong.interfaces.OnLoadDataListener;
import com.zenmelia.yinghuochong.modle.ParamsModle;
import com.zenmelia.yinghuochong.selectcity.SPUtils;
import com.zenmelia.yinghuochong.selectcity.SortModel;
import com.zenmelia.yinghuochong.ui.CampDetail_Activity;
import com.zenmelia.yinghuochong.ui.ViewPagerActivity;
import com.zenmelia.yinghuochong.view.ViewMiddle;
import com.renlavex.common.SystemHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.widget.NoScrollListView;
import com.renlavex.widget.ObservableScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Implements the scroll callbacks so onScrollChanged can keep the tab bar pinned and notice when
 * the content bottom is reached.
 */
public class CampFragment extends Fragment implements
        ObservableScrollView.Callbacks {

    /**
     * Set in onAttach and used by the adapter, the popups and the intents, so it is null until the
     * fragment is attached.
     */
    private Context context;
    /**
     * Banner shown by checkNetWork when there is no connection; tapping it opens the wireless
     * settings.
     */
    @ViewInject(R.id.rlNoNet)
    RelativeLayout rlNoNet;
    @ViewInject(R.id.bg_img)
    ImageView bg_img;
    @ViewInject(R.id.lin_tabs)
    LinearLayout lin_tabs;
    @ViewInject(R.id.camp_list)
    NoScrollListView camp_list;

    /**
     * Tab labels for sort, price and parking; initPopupWindowData writes the chosen option's name
     * here and passes the current text to the dropdown as the selected entry.
     */
    @ViewInject(R.id.tab_tv_0)
    TextView desc;
    @ViewInject(R.id.tab_tv_1)
    TextView price;
    @ViewInject(R.id.tab_tv_2)
    TextView set;

    /**
     * Footer under the list. Its first child is the loading indicator: loadMore proceeds only
     * while that child is shown, a short page hides it, and the next page-1 reply shows it again.
     */
    @ViewInject(R.id.pull_refresh_view)
    LinearLayout pull_refresh_view;


    @ViewInject(R.id.select_edt)
    EditText select_edt;
    @ViewInject(R.id.title_lin)
    LinearLayout title_lin;
    @ViewInject(R.id.select_lin)
    LinearLayout select_lin;
    @ViewInject(R.id.local_txt)
    TextView local_txt;
    @ViewInject(R.id.common_no_data_layout)
    LinearLayout no_data;

    // 下拉刷新
    @ViewInject(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set by onRefresh and cleared in the getCampList callback or in loadFailed.
     */
    private boolean isRefreshing; // 记录正在下拉刷新
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private OnLoadDataListener mOnLoadListener;
        
    /**
     * Marker view whose top offset is the lowest position the tab bar can be translated to.
     */
    @ViewInject(R.id.space)
    LinearLayout space;

    /**
     * 类型列表
     */
    private List<ParamsModle> Desclist;
    /**
     * 价格类型列表
     */
    private List<ParamsModle> Pricelist;
    /**
     * Parking options; the chosen id (1 or 0) becomes facilityid and is sent as isparking.
     */
    private List<ParamsModle> Setlist;
    // 联动列表
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * One adapter shared by all three tab dropdowns; it is refilled with the right list on each
     * tab click.
     */
    private SpinerPopWindowAdapter spinerPopWindowAdapter;


    @ViewInject(R.id.scrollView)
    ObservableScrollView scrollview;
    /**
     * Set by loadMore so the reply knows it is a next page; a short or failed page then rolls
     * currentPage back.
     */
    private boolean isLoadMore;// 正在加载更多中
    /**
     * One-based page sent with each request. loadMore increments it before the request, and a
     * short or failed next page decrements it again.
     */
    private int currentPage = 1;
    /**
     * Items requested per page; a reply with fewer items is taken as the last page.
     */
    private int pageSize = 7;

    /**
     * The adapter holds this same instance, so it must be changed in place with clear and add;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<JSONObject> list;

    /**
     * Area list delivered by ViewMiddle's completion callback; while it is null the handler skips
     * city matching.
     */
    private List<SortModel> sortModels;
    /**
     * Area popup, created anew on each showPopupWindow; isPopuShow records whether it is open.
     */
    private PopupWindow popu;

    
    /**
     * 记录视图是否准备就绪
     */
    private boolean isInitial = false;
    private Camplist_Adapter adapter;


    private ViewMiddle viewMiddle;


    /**
     * Sent as provinceid unless it holds the string "null"; replaced by the located city's area id
     * or by a manual area pick.
     */
    private String areaid = "294";


    /**
     * Counts message 1 arrivals. Matching runs only when the count is exactly 2, so later location
     * fixes or area reloads push it past 2 and never rerun it.
     */
    private int flag = 0;
    private int orderid = -2;//关注度 -2表示不是按关注度排列，否则是关注度id(0和1)

    /**
     * Takes ids 1 to 6 from Pricelist; facilityid takes 1 or 0 from Setlist. A value of -2 leaves
     * the parameter out of the request.
     */
    private int pricetype = -2;//价格类型    -2表示不是按价格排序
    private int facilityid = -2;//附属设施(是否有房车停车位)


    /**
     * Captures the activity as context before onCreateView, where initView needs it for the
     * adapter and the location client.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }


    /**
     * Bound to the looper of the thread that creates the fragment, so location and area callbacks
     * reach local_txt through messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /**所在城市 定位城市*/
                case 1:
                    flag++;
                    if (flag == 2) {
                        // Tag written by MyLocationListenner; it stays null until the first fix
                        // arrives.
                        String city = (String) local_txt.getTag();
                        if (sortModels != null) {
                            if (TextUtils.isEmpty(city))
                                city = "北京市";
                            for (int i = 0; i < sortModels.size(); i++) {
                                SortModel model = sortModels.get(i);
                                String sortname = model.getName();
                                String id = model.getAreaid();
                                // Matching is by containment, so the city text must include the
                                // area name; "北京市" matches an area named "北京", but not the
                                // reverse. List order decides among several hits.
                                if (city.indexOf(sortname) != -1) {
                                    local_txt.setText(sortname);
                                    MyApp.getInstance().setAreaid(id);
                                    Log.i("aaa", "首页的地区id为：" + id);
                                    areaid = id;
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets checkNetWork receive "checkNetWork" events; onDestroy unregisters it.
        EventBus.getDefault().register(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camp_fragment, container, false);
        // Injection must come before initView, which uses the injected views. isInitial then
        // allows setUserVisibleHint to start a refresh.
        ViewUtils.inject(this, view);
        isInitial = true;
        initView();
        // Checks the connection once at creation; later checks come through EventBus.
        checkNetWork(0);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted so it runs after swipeRefresh is attached. It shows the spinner and calls the
        // listener that initView set, which loads page 1.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        // Reloading the area list leads to another completion message, but the flag count keeps
        // city matching from running again.
        if (viewMiddle != null)
            viewMiddle.loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mLocationClient and myListener are created in initView, so this relies on onCreateView
        // having run.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isInitial keeps this from touching swipeRefresh before the views are injected. The
        // spinner shows at once and the load starts 1000 ms later; onRefresh ignores the call if a
        // refresh is still running.
        if (isVisibleToUser && isInitial) {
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

    @SuppressWarnings("deprecation")
    private void initView() {


        GetLoc();

        int img_width = MyApp.getScreenWidth();
        ViewGroup.LayoutParams params = bg_img.getLayoutParams();
        // Keeps the banner at a 751:386 proportion of the screen width; a width of 1080 gives 1080
        // * 386 / 751 = 555 after integer division.
        params.height = img_width * 386 / 751;
        bg_img.setLayoutParams(params);

        spinerPopWindowAdapter = new SpinerPopWindowAdapter(context);
        mSpinerPopWindow = new SpinerPopWindow(context);

        SetDescList();
        SetPriceList();
        GetSetList();

        // Created before the adapter so both share the one list instance.
        list = new ArrayList<JSONObject>();

        camp_list.setFocusable(false);
        adapter = new Camplist_Adapter(context, list);
        camp_list.setAdapter(adapter);


        //初始化城市列表PopuWindow
        viewMiddle = new ViewMiddle(context);
        //选择城市后 刷新列表
        viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
            @Override
            public void getValue(SortModel model) {
                // Picking an area updates the label and areaid, closes the popup and reloads page
                // 1; the old rows stay until the reply replaces them.
                local_txt.setText(model.getName());
                areaid = model.getAreaid();
                if (popu != null) {
                    popu.dismiss();
                    isPopuShow = false;
                }
                currentPage = 1;
                getCampList();
            }
        });

        //地区ID 数据获取完成回调
        viewMiddle.setOnCompleteListener(new ViewMiddle.OnCompleteListener() {
            @Override
            public void onComplete(List<SortModel> list) {
                // Counts as one of the two arrivals that the handler waits for before matching the
                // city.
                sortModels = list;
                handler.sendEmptyMessage(1);
            }
        });


        swipeRefresh.setColorSchemeResources(R.color.dark_green);
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() { // 下拉刷新监听

            @Override
            public void onRefresh() {
                // A pull during a running refresh is ignored, so only one page-1 request is in
                // flight from refreshing.
                if (!isRefreshing) { // 记录正在刷新

                    isRefreshing = true;
                    currentPage = 1;
                    getCampList();
                }
            }
        };
        swipeRefresh.setOnRefreshListener(onRefreshListener);

        scrollview.setCallbacks(this);
        scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so the tab bar gets its starting offset once;
                // onScrollChanged moves it after that.
                scrollview.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int top = space.getTop();

                ViewHelper.setTranslationY(lin_tabs, top);
            }
        });


        //进行列表查询
        select_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only non-empty trimmed text with the IME search action starts a query. The list
                // is cleared at once so old results disappear before the reply, and returning
                // false leaves the action unconsumed.
                String searchText = select_edt.getText().toString().trim();
                if (!TextUtils.isEmpty(searchText)) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 搜索按钮
                        list.clear();
                        adapter.notifyDataSetChanged();
                        currentPage = 1;
                        getCampList();
                    }
                }
                return false;
            }
        });

    }

    private void showFragment() {
        if (!isPause) {
            pull_refresh_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pull_refresh_view.setVisibility(View.VISIBLE);
                }
            }, 3500);
            getChildFragmentManager().beginTransaction().commit();
        }
    }

    @OnClick({R.id.tab_type, R.id.exit_txt, R.id.search_edt,R.id.local_txt, R.id.bg_img ,
            R.id.common_click_retry_tv,R.id.tab_time, R.id.tab_zuire, R.id.showselect_lin})
    public void click(View v) {
        // xUtils binds every id listed in the annotation to this one method.
        switch (v.getId()) {
            case R.id.tab_type:
                // The third argument picks the filter a selection writes: 1 orderid, 2 pricetype,
                // 3 facilityid.
                initPopupWindowData(desc, Desclist, 1);
                showSpinWindow();
                break;
            case R.id.tab_time:
                initPopupWindowData(price, Pricelist, 2);
                showSpinWindow();
                break;
            case R.id.tab_zuire:
                initPopupWindowData(set, Setlist, 3);
                showSpinWindow();
                break;
            // Clears the search text first, so the page-1 reload goes out without searchText.
            case R.id.exit_txt:
                select_edt.setText("");
                select_lin.setVisibility(View.GONE);
                title_lin.setVisibility(View.VISIBLE);
                currentPage = 1;
                getCampList();
                break;
            case R.id.local_txt:
                // Toggles the area popup; isPopuShow follows each open and close.
                if (isPopuShow) {
                    popu.dismiss();
                    isPopuShow = false;
                } else {
                    showPopupWindow();
                    isPopuShow = true;
                }
                break;

            case R.id.showselect_lin:
            case R.id.search_edt:
                select_lin.setVisibility(View.VISIBLE);
                title_lin.setVisibility(View.GONE);

                break;
            case R.id.bg_img:
                // Decodes the banner drawable and writes it as a JPEG to Images/bitmap.jpg under
                // external storage, or under the system root when no storage is mounted. It then
                // replaces the banner's click listener; later taps go through the new listener and
                // open ViewPagerActivity with the file as a file URI.
                final ArrayList<String> pics = new ArrayList<String>();

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bannewr_img);

                if (Environment.getExternalStorageState().equalsIgnoreCase(
                        Environment.MEDIA_MOUNTED)) {
                    SAVE_PIC_PATH = Environment.getExternalStorageDirectory()
                            .getAbsolutePath();// 获取跟目录
                } else {
                    SAVE_PIC_PATH = Environment.getRootDirectory()
                            .getAbsolutePath();
                }

                String file_name = SAVE_PIC_PATH + "/Images/";
                File dir = new File(file_name);
                if (!dir.exists()) {
                    dir.mkdirs();// 创建文件夹
                }
                // The fixed name means each tap overwrites the same file.
                file_name += "bitmap.jpg";
                File picFile = new File(file_name);
                if (!picFile.exists()) {
                    try {
                        picFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    FileOutputStream fos = new FileOutputStream(picFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                pics.add("file:///" + picFile.getAbsolutePath());
                bg_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ViewPagerActivity.class);
                        intent.putStringArrayListExtra("viewpagerlist", pics);
                        intent.putExtra("position", 1);
                        startActivity(intent);
                    }
                });
                break;
            // Retry reloads page 1 with the current filters.
            case R.id.common_click_retry_tv:
                currentPage=1;
                getCampList();
                break;
            default:
                break;

    	}
    }

    private void showPopupWindow() {
        // Full screen width and wrapped height, dropped down below the title bar with ViewMiddle
        // as its content.
        popu = new PopupWindow(MyApp.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popu.setContentView(viewMiddle);
        popu.setOutsideTouchable(false);
        popu.showAsDropDown(title_lin);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment paused and closes the area popup if it is open.
        isPause = true;
        if (isPopuShow && popu != null) {
            popu.dismiss();
        }
    }

    private void getCampList() {
        // Optional filters are added only when set: a non-empty search text, an areaid other than
        // "null", and any of the three filter ids other than -2. The page and page size go with
        // every request.
        String url = "https://campapp.example:8090/yinghuochong/camp/getCampList.json";
        HashMap<String, String> params = new HashMap<>();
        // The text is sent untrimmed here, while the search key checks the trimmed text.
        String searchText = select_edt.getText().toString();
        if (!TextUtils.isEmpty(searchText)) {
            params.put("searchText", searchText);
        }
        // Compared against the string "null" because area ids come from JSON values that may carry
        // that text.
        if (!"null".equals(areaid)) {
            params.put("provinceid", areaid);
        }
        if (facilityid != -2) {
            params.put("isparking", facilityid + "");
        }
        if (pricetype != -2) {
            params.put("pricetype", pricetype + "");
        }

        if (orderid != -2) { //关注度
            params.put("orderid", orderid + "");
        }


        params.put("currentPage", currentPage + "");
        params.put("pageSize", pageSize + "");
        RemoteDataHandler.asyncPost(url, params, context, true, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData response) {
                String json = response.getJson();
                if (TextUtils.isEmpty(json) || "null".equals(json)) {
                    // An empty reply ends the load too: the page goes back and the spinner stops.
                    loadFailed();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray data = object.getJSONArray("data");
                    // Page 1 replaces the rows and shows the footer's loading child again, which
                    // turns load-more back on.
                    if (currentPage == 1) {
                        pull_refresh_view.getChildAt(0).setVisibility(View.VISIBLE);
                        list.clear();
                    }
                    int length = data.length();
                    for (int i = 0; i < length; i++) {
                        list.add(data.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();

                    adapter.notifyDataSetChanged();

                    // Example: page 3 is requested through loadMore. If 4 items come back (fewer
                    // than 7), currentPage returns to 2 and the loading child is hidden, which
                    // stops further load-more. If 7 come back, page 3 stands and the footer hides
                    // after 1000 ms.
                    if (isLoadMore) {
                        isLoadMore = false;
                        if (length < pageSize) {
                            currentPage--;
                            pull_refresh_view.getChildAt(0).setVisibility(View.GONE);
                        } else {
                            pull_refresh_view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pull_refresh_view.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }
                    }

                    // isRefreshing is cleared here, after a response parses, or when the reply is
                    // empty or does not parse. Until then onRefresh ignores repeated pulls.
                    if (isRefreshing) { // 停止刷新
                        isRefreshing = false;
                        swipeRefresh.setRefreshing(false);
                    }

                    // An empty list after the reply swaps the list for the no-data layout.
                    if (list.size() <= 0) {
                        camp_list.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    } else {
                        camp_list.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that does not parse leaves the list untouched and ends the load
                    // through loadFailed.
                    loadFailed();
                }

            }
        });
    }

    /** A load that brought no page: load-more asks for the same page again and the spinner stops. */
    private void loadFailed() {
        // Rolls back the page that loadMore advanced, so the next attempt asks for the same page.
        if (isLoadMore) {
            isLoadMore = false;
            currentPage--;
        }
        if (isRefreshing) {
            isRefreshing = false;
            swipeRefresh.setRefreshing(false);
        }
    }


    /**
     * Toggled by local_txt clicks and cleared when an area is picked.
     */
    boolean isPopuShow = false;

    // ObservableScrollView 回调函数
    @Override
    public void onScrollChanged(int scrollY) {
        // Example: with space at 400, scrollY 120 is raised to 400 and the bar stays at 400. At
        // 900 the bar moves to 900, which keeps it at the top of the viewport once the content has
        // scrolled past it.
        int top = space.getTop();
        scrollY = scrollY < top ? top : scrollY;

        ViewHelper.setTranslationY(lin_tabs, scrollY);
        // 内容高度超过可视高度时才处理加载更多
        if (scrollY > 0 && scrollview.getChildAt(0).getHeight() > scrollview.getHeight()) {
            // 判断是否滚动到底部
            if (scrollview.getHeight() + scrollY >= scrollview.getChildAt(0).getHeight()) {
                // Only the first callback at the bottom calls loadMore; count rises while the view
                // stays there and resets once it leaves.
                if (count == 0) {
                    loadMore(); // 加载更多
                }
                count++;
            } else {
                count = 0;
                if (pull_refresh_view.getVisibility() != View.VISIBLE) {
                    pull_refresh_view.setVisibility(View.VISIBLE);
                }
            }
        } else {
            pull_refresh_view.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent() {
    }

    /**
     * Number of scroll callbacks received while at the bottom; 0 means the next bottom hit may
     * load.
     */
    int count = 0;

    /**
     * 加载更多
     */
    private void loadMore() { // 正在加载更多

        // isShown is true only if the loading child and all its ancestors are visible, so a hidden
        // footer or a spent last page blocks the request.
        if (pull_refresh_view.getChildAt(0).isShown()) {
            isLoadMore = true;
            currentPage ++;
            getCampList();
        }
    }

    /**
     * 类型数据
     */
    private void SetDescList() {
        // Sort options: the chosen id, 1 or 0, becomes orderid.
        Desclist = new ArrayList<ParamsModle>();

        ParamsModle model1 = new ParamsModle(1, "关注度");
        Desclist.add(model1);
        ParamsModle model2 = new ParamsModle(0, "最新");
        Desclist.add(model2);
    }

    /**
     * 价格类型数据
     */
    private void SetPriceList() {
        // Price bands: the chosen id, 1 to 6, becomes pricetype.
        Pricelist = new ArrayList<ParamsModle>();

        ParamsModle model6 = new ParamsModle(1, "0-100");
        Pricelist.add(model6);
        ParamsModle model1 = new ParamsModle(2, "100-200");
        Pricelist.add(model1);
        ParamsModle model2 = new ParamsModle(3, "200-400");
        Pricelist.add(model2);
        ParamsModle model3 = new ParamsModle(4, "400-600");
        Pricelist.add(model3);
        ParamsModle model4 = new ParamsModle(5, "600-800");
        Pricelist.add(model4);
        ParamsModle model5 = new ParamsModle(6, "800以上");
        Pricelist.add(model5);


    }


    private void initPopupWindowData(final TextView mText, final List<ParamsModle> typeList, final int typeid) {
        // Called on every tab click. It refills the shared adapter and rebinds the item listener,
        // so the listener captures this tab's list, label and typeid. A valid pick stores the id,
        // updates the label and reloads page 1.
        spinerPopWindowAdapter.refreshData(typeList, mText.getText().toString());
        mSpinerPopWindow.setAdatper(spinerPopWindowAdapter);
        mSpinerPopWindow.setItemListener(new SpinerPopWindowAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= typeList.size()) {
                    String name = typeList.get(pos).getDesc();
                    if (typeid == 1) {
                        orderid = typeList.get(pos).getId();
                    } else if (typeid == 2) {
                        pricetype = typeList.get(pos).getId();
                    } else if (typeid == 3) {
                        facilityid = typeList.get(pos).getId();
                        Log.i("aaa", "当前选中的设施id为：" + facilityid);
                    }
                    mText.setText(name);
                    currentPage = 1;
                    getCampList();
                }
            }
        });
        mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    private void showSpinWindow() {
        Log.e("", "showSpinWindow");
        // The dropdown opens below the tab bar.
        mSpinerPopWindow.showAsDropDown(lin_tabs);
    }


    /**
     * Created in GetLoc and released in onDestroy.
     */
    public LocationClient mLocationClient;
    public MyLocationListenner myListener;

    public void GetLoc() {
        // Uses the application context for the client; start begins fixes repeating at the
        // interval set in setLocationOption.
        mLocationClient = new LocationClient(context.getApplicationContext());     //声明LocationClient类
        myListener = new MyLocationListenner();
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        setLocationOption();  //参数设置
        mLocationClient.start(); //定位SDK
    }

    /*LocationListenner设置参数*/
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        // Fixes repeat every 60 seconds, and each one posts message 1 again.
        option.setScanSpan(1000 * 60);//设置发起定位请求的间隔时间为60000ms
        option.setAddrType("all");
        option.disableCache(true);//禁止启用缓存定位
        option.setPriority(1);
        mLocationClient.setLocOption(option);

    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stores the coordinates through SPUtils, then passes the city to MyApp and to
            // local_txt's tag, where the handler reads it.
            SPUtils.saveLoc(context, location.getLatitude(), location.getLongitude());
            // Strips the 市, 区 and 县 suffixes, so "北京市" is stored as "北京". A fix without a city
            // gives an empty one. Message 1 is sent on every fix.
            String city = location.getCity() == null ? "" : location.getCity().replace("市", "").replace("区", "").replace("县", "");
            MyApp.getInstance().setCity(city);
            local_txt.setTag(city);
            handler.sendEmptyMessage(1);
            location.getCityCode();

        }

    }

    private void getAreaidByAreaName() {
        String areaName = local_txt.getText().toString().trim();
        String url = "https://campapp.example:8090/yinghuochong/sysArea/getAreabyName.json";
        HashMap<String, String> params = new HashMap<>();
        params.put("areaName", areaName);
        RemoteDataHandler.asyncPost(url, params, context, true, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData response) {
                String json = response.getJson();
                if (json == null || "".equals(json) || "null".equals(json))
                    return;

                try {
                    JSONObject object = new JSONObject(json);
                    int status = object.getInt("status");
                    if (status == 1) {
                        JSONObject obj = object.getJSONObject("data");
                        areaid = obj.getString("areaid");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static, so every instance shares it; it is set again on each banner tap.
     */
    private static String SAVE_PIC_PATH;

    /**
     * 是否暂停浏览
     */
    private boolean isPause = true;

    private void GetSetList() {
        // Parking options; id 1 means a parking space for motorhomes and 0 means none.
        Setlist = new ArrayList<ParamsModle>();

        ParamsModle model6 = new ParamsModle(1, "有房车停车位");
        Setlist.add(model6);
        ParamsModle model5 = new ParamsModle(0, "无房车停车位");
        Setlist.add(model5);


    }


    @Subscriber(tag = "checkNetWork")
    private void checkNetWork(int isConnect) {

        boolean connected = SystemHelper.isConnected(context);
        if (connected) {
            rlNoNet.setVisibility(View.GONE);
        } else {
            rlNoNet.setVisibility(View.VISIBLE);
            rlNoNet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent;
                    // API levels above 10 use the wireless settings action; older ones open the
                    // settings component by explicit class name.
                    if (Build.VERSION.SDK_INT > 10) {
                        intent = new Intent(
                                android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName comp = new ComponentName(
                                "com.android.settings",
                                "com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * 营地列表适配器
     */
    class Camplist_Adapter extends BaseAdapter {
        /**
         * Images are cached in memory and on disk, and a placeholder is shown for an empty or
         * failed URI.
         */
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        private DisplayImageOptions options;
        Context context;
        List<JSONObject> list;

        public Camplist_Adapter(Context context, List<JSONObject> list) {
            this.context = context;
            // Holds the fragment's list instance, so changes made there show after
            // notifyDataSetChanged.
            this.list = list;
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.zanwulong) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.zanwulong) // 设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true) // 在内存中用cache
                    .cacheOnDisk(true) // 在sd卡中用cache
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .build();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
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
            viewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_charter_item, parent, false);
                holder = new viewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }

            JSONObject obj = list.get(position);
            try {
                final String campid = obj.getString("campid");

                String name = obj.getString("campname");
                holder.title.setText(name == null || "null".equals(name) ? "" : name);

                String price = obj.getString("campprice");

                if ("null".equals(price)) {
                    price = "";
                }
                // Price is cut toward zero when shown. For example, "99.9" is shown as ¥99. A
                // missing or non-numeric price shows no price.
                try {
                    float amount = Float.parseFloat(price);
                    int wholeAmount = (int) amount;

                    holder.price.setText("¥" + wholeAmount);
                } catch (NumberFormatException e) {
                    holder.price.setText("");
                }

                String pic = obj.getString("coverpic");
                int img_width = MyApp.getScreenWidth();
                ViewGroup.LayoutParams params = holder.bg_img.getLayoutParams();
                // Cover height is two thirds of the screen width; 1080 gives 1080 * 500 / 750 =
                // 720.
                params.height = img_width * 500 / 750;
                holder.bg_img.setLayoutParams(params);
                if (!"null".equals(pic) && !"".equals(pic)) {
                    ImageLoader.getInstance().displayImage(pic, holder.bg_img, options, animateFirstListener);
                }
                String recommendnum = obj.getString("recommendnum");
                if ("null".equals(recommendnum))
                    recommendnum = "";
                String ispark = obj.getString("isparking");

                // isparking "1" adds the parking note, e.g. "12人推荐/有房车停车位"; any other value shows
                // only the recommendation count.
                if ("1".equals(ispark)) {
                    holder.all_txt.setText(recommendnum + "人推荐/" + "有房车停车位");
                } else {
                    holder.all_txt.setText(recommendnum + "人推荐");
                }
                String provincename = obj.getString("provincename");
                String cityname = obj.getString("cityname");
                String districtname = obj.getString("districtname");
                String address;
                // When all three names are "null" the placeholder is shown; otherwise a "null"
                // city or district name is blanked and the names are joined.
                if ("null".equals(provincename) && "null".equals(cityname) && "null".equals(districtname)) {
                    address = "暂无地址";

                } else {


                    cityname = "null".equals(cityname) ? "" : cityname;
                    cityname = "null".equals(cityname) ? "" : cityname;
                    districtname = "null".equals(districtname) ? "" : districtname;

                    address = provincename + cityname + districtname;
                }
                holder.address.setText(address);
                // A new listener is set on each bind with this row's campid, so a reused row opens
                // the camp it now shows.
                holder.item_rel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CampDetail_Activity.class);
                        intent.putExtra("campid", campid);
                        context.startActivity(intent);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

    }

    class viewHolder {
        View v;

        @ViewInject(R.id.address_txt)
        TextView address;
        @ViewInject(R.id.all_txt)
        TextView all_txt;
        @ViewInject(R.id.activity_charter_item_img_iv)
        ImageView bg_img;
        @ViewInject(R.id.item_rel)
        RelativeLayout item_rel;
        @ViewInject(R.id.price_txt)
        TextView price;
        @ViewInject(R.id.title_txt)
        TextView title;

        /**
         * xUtils fills the annotated fields from the inflated row view.
         */
        public viewHolder(View v) {
            this.v = v;
            ViewUtils.inject(this, v);
        }

    }
}
