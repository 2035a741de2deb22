/*
 * Shows two switchable lists, activities and homework, each in its own child fragment, above a
 * looping ad banner, with a filter bar for category, date range and sort order plus an area
 * picker. Each tab has its own set of filter fields, and `tab` decides which set a change writes
 * to and which child reloads. Any filter change, area pick, pull to refresh, resume or EventBus
 * event calls the child's `getActivitiesList`/`getHomeworkList` with `OPTION_REFRESH`, and
 * reaching the bottom of the scroll calls it with `OPTION_LOADMORE`. The children report back
 * through `onRefresh` and `onLoadMore`. `onCreateView` runs `getActiveType` before `init`, so the
 * sort list exists before any click, then runs `getSysAd`, which fills the banner when its
 * response arrives.
 */
package com.zenmelia.yinghuochong.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.adapter.AbstractSpinerAdapter;
import com.zenmelia.yinghuochong.adapter.CustemSpinerAdapter;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.interfaces.OnLoadDataListener;
import com.zenmelia.yinghuochong.modle.ParamsModle;
import com.zenmelia.yinghuochong.selectcity.SortModel;
import com.zenmelia.yinghuochong.ui.DatePickerActivity;
import com.zenmelia.yinghuochong.ui.DetailsActivity;
import com.zenmelia.yinghuochong.ui.LoginOrRegister_Activity;
import com.zenmelia.yinghuochong.ui.SearchActivity;
import com.zenmelia.yinghuochong.ui.UserActivity;
import com.zenmelia.yinghuochong.utils.FontHelper;
import com.zenmelia.yinghuochong.view.ViewMiddle;
import com.renlavex.common.SystemHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.AdModle;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BrowseActivity;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.ObservableScrollView;
import com.renlavex.widget.RecyclingPagerAdapter;
import com.renlavex.widget.SpinerPopWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 
 * 活動、作業 fragment
 * 
 */
public class ActivityFragment extends Fragment implements ObservableScrollView.Callbacks,OnLoadDataListener{

	private final static String TAG = "MainActivity";
	
	/**
	 * Tags under which the two children are stored in the child FragmentManager, so a recreated
	 * fragment finds and reuses them instead of adding duplicates.
	 */
	private static final String ACTIVITY = "activities";
	private static final String HOME = "homework";
	
	/**
	 * Passed as the third argument of the children's list calls: 1 asks for the next page after
	 * the bottom is reached, 0 reloads from the start.
	 */
	public static final int OPTION_LOADMORE = 1;
	public static final int OPTION_REFRESH = 0;
	
	/**
	 * EventBus tags. An event posted with one of these tags reloads the matching list through
	 * refreshActivities or refreshHomework.
	 */
	public static final String TAG_REFRESH_ACTIVE = "refreshActivities";
	public static final String TAG_REFRESH_HOMEWORK = "refreshHomework";
	
	/**
	 * Root of the inflated layout, passed to FontHelper so the font is applied across the whole
	 * tree.
	 */
	@ViewInject(R.id.root)FrameLayout root;
	
	@ViewInject(R.id.scrollView)ObservableScrollView scrollView;
	/**
	 * Filter bar that overlays the scroll content. onScrollChanged moves it vertically, and the
	 * filter popups drop down from it.
	 */
	@ViewInject(R.id.tab_all) 	LinearLayout tab_all;
	@ViewInject(R.id.tab_ll_0)  LinearLayout tab_ll_0;
	@ViewInject(R.id.tab_ll_1)  LinearLayout tab_ll_1;
	@ViewInject(R.id.tab_iv_0)  ImageView tab_iv_0;
	@ViewInject(R.id.tab_tv_0)  TextView tab_tv_0;
	@ViewInject(R.id.tab_iv_1)  ImageView tab_iv_1;
	@ViewInject(R.id.tab_tv_1)	TextView tab_tv_1;
	@ViewInject(R.id.tab_iv_2)  ImageView tab_iv_2;
	@ViewInject(R.id.tab_tv_2)	TextView tab_tv_2;
	/**
	 * Underline shown under whichever of the two tabs is active; the other one is set to GONE.
	 */
	@ViewInject(R.id.tab_lv_0)	ImageView tab_lv_0;
	@ViewInject(R.id.tab_lv_1)	ImageView tab_lv_1;
	/**
	 * Placeholder in the scroll content whose top marks where the filter bar rests before it
	 * starts to stick.
	 */
	@ViewInject(R.id.space)	LinearLayout space;
	
	@ViewInject(R.id.container)	FrameLayout container;
	/**
	 * "Load more" footer. It is shown once the list can scroll and hidden when a child reports
	 * there is no more data.
	 */
	@ViewInject(R.id.pull_refresh_view)LinearLayout pull_refresh_view;
	
	/**
	 * Banner shown while there is no connection; tapping it opens the wireless settings.
	 */
	@ViewInject(R.id.rlNoNet)RelativeLayout rlNoNet;
	/**
	 * Takes focus at the end of init so focus starts on it rather than on another focusable view.
	 */
	@ViewInject(R.id.focuse)TextView focuse;
	
	@ViewInject(R.id.swipeRefresh)
	SwipeRefreshLayout swipeRefresh;
	//活动数量
	@ViewInject(R.id.activities_num) public TextView activities_num;
	//作业数量
	@ViewInject(R.id.homework_num)public TextView homework_num;
	
	/**
	 * 左上角切换，区域控件
	 */
	@ViewInject(R.id.area)
	TextView area;
	
	private ViewMiddle viewMiddle;
	
	
	/** 
	 * 显示地区
	 */
	@ViewInject(R.id.title)
	LinearLayout title;

    /**
     * 城市选择列表弹窗
     */
    private PopupWindow popu;
	
	/**
	 * Which filter popup is open, 0 for category and 2 for sort order. The popup's item listener
	 * reads it to decide which field a pick sets.
	 */
	private int currentTab;
	/**
	 * Indexes into activeTypes and activeZuixin of the current picks for each tab; they are passed
	 * to the popup so it can mark the current item.
	 */
	private int active_type_selection = 0;
	private int active_zuixin_selection = 0;
	/**
	 * Filter label currently highlighted in each tab, swapped on every filter click so switching
	 * tabs restores that tab's highlight.
	 */
	private TextView previous_active_tab;
	private TextView previous_homework_tab;
	private int homework_type_selection;
	private int homework_zuixin_selection;
	
	private List<SortModel> sortModels;
	/**
	 * Starts from MyApp in init and is replaced when a new area is picked in viewMiddle.
	 */
	private String areaid;		//区域id

	/**
	 * 0 matches the "全部分类" entry that getActiveType puts first, and 1 matches the first sort
	 * option, because activeZuixin ids start at 1.
	 */
	private int active_typeid = 0;
	private int active_type = 1;
	
	private int homework_typeid = 0;
	private int homework_type = 1;
	
	/**
	 * An empty start time means no date range. onActivityResult fills these as year-month-day with
	 * no zero padding.
	 */
	private String active_start_time = "";
	private String active_end_time = "";
	private String homework_start_time = "";
	private String homework_end_tiem = "";
	
	
	/**
	 * Child lists, shown and hidden rather than replaced so each keeps its loaded rows when the
	 * user switches tabs.
	 */
	private FragmentActivities activities;
	private FragmentHomework homework;
	
	/**
	 * 当前在哪个tab下
	 * 2：活动
	 * 3：作业
	 */
	private static final int TAB_ACTIVE = 2;
	private static final int TAB_HOMEWORK = 3;
	
	/**
	 * 活动tab下的分类
	 */
	private List<ParamsModle> activeTypes;
	
	/**
	 * Sort options read from the active_zuixin string array, with ids starting at 1. Both tabs
	 * share this list.
	 */
	private List<ParamsModle> activeZuixin;
	
	
	/**
	 * Set to the newest instance each time the view is created.
	 */
	public static ActivityFragment instance;
	
	/**
	 * Request code for the date picker; onActivityResult only acts on this code.
	 */
	private static final int REQUEST_CODE = 100;
	
	@ViewInject(R.id.viewPager)
	ViewPager viewPager;
	/**
	 * Banner ads after padding: the last ad is copied to the front and the first ad to the end so
	 * paging can loop.
	 */
	private List<AdModle> ads;
	
	/**
	 * Host activity saved in onAttach; used for intents, receivers, popups and inflation.
	 */
	private Activity context;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * 指示器容器
	 */
	@ViewInject(R.id.indicater_container)
	LinearLayout indicater_container;
	/**
	 * One indicator dot per banner page, including the two padding pages, whose dots stay hidden.
	 */
	private ImageView[] imgs;
	/**
	 * Index of the banner page now shown. The page-change listener and the auto-advance handler
	 * both read and write it.
	 */
	private int currentIndex;
	@ViewInject(R.id.pagerContainer)
	FrameLayout pagerContainer;
	
	private int flag = 0;
	
	/**
	 * Holds TAB_ACTIVE or TAB_HOMEWORK. init() sets it to TAB_ACTIVE.
	 */
	private int tab = 0;
	/**
	 * One adapter and one popup serve both the category and the sort filters; initPopupWindowData
	 * rebinds them before each show.
	 */
	private CustemSpinerAdapter<String> custemSpinerAdapter;
	private SpinerPopWindow<String> mSpinerPopWindow;
	
	/**
	 * Tracks whether the area popup is open so the area label can toggle it.
	 */
	boolean isPopuShow = false;
	
	//监听网络变化的广播
	private MyBroadcastReciver receiver;
	
	//下拉刷新
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here because the view setup and the network requests run before getActivity would
		// otherwise be used.
		this.context = activity;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is needed for the @Subscriber methods to receive events; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main, container, false);
		instance = this;
		// Cleared before init so that showFragment, which skips its work while paused, attaches
		// the children.
		isPause = false;
        /**
         * view 注解的使用
         */
        ViewUtils.inject(this, view);
		FontHelper.applyFont(root);
		// Must come before init and before any click, because it builds activeZuixin synchronously
		// and click reads it without a null check; the categories arrive later from the network.
		getActiveType();
		init();
		// The banner is filled only when this request's response arrives.
		getSysAd();
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Posted so the spinner is turned on and the current tab reloaded after the layout
			// pass.
			swipeRefresh.post(new Runnable() {
	            @Override public void run() {
	                swipeRefresh.setRefreshing(true);
	                onRefreshListener.onRefresh();
	            }
	        });
		}
	}
	
	@SuppressLint("NewApi")
	private void init() {
		
		// City name for the area label and area id for every list request, both read from the
		// application object.
		String local = MyApp.getInstance().getCity();
		areaid = MyApp.getInstance().getAreaid();
		
		Log.i("aaa", "活动列表的地区id为：" + areaid);
		area.setText(local);
		
		//初始化图片加载配置
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading) // resource or drawable
		.showImageForEmptyUri(R.drawable.zanwu) // resource or drawable
		.showImageOnFail(R.drawable.zanwu) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
		// The banner keeps the 640 by 690 design ratio. For example a 1080 px wide screen gives a
		// scale of 1.6875 and a height of 1164 px.
		int screenWidth = MyApp.getScreenWidth();
		float scale = screenWidth *1.0f/640;
		int height_banner = (int) (scale * 690);
		ViewGroup.LayoutParams layoutParams = pagerContainer.getLayoutParams();
		layoutParams.height = height_banner;
		pagerContainer.setLayoutParams(layoutParams);
		pagerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removes itself on the first layout so it runs at most once.
				pagerContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
			}
		});
		
		//默认选中
		tab = TAB_ACTIVE;
		// Both tabs start with the category label highlighted and the activities tab selected.
		previous_active_tab = tab_tv_0;
		previous_active_tab.setSelected(true);
		previous_homework_tab = tab_tv_0;
		tab_ll_0.setSelected(true);
		tab_ll_1.setSelected(false);
		tab_lv_0.setVisibility(View.VISIBLE);
		tab_lv_1.setVisibility(View.GONE);
		
		// After a recreate the child manager still holds the children under their tags; new ones
		// are made only when none are found.
		activities = (FragmentActivities) getChildFragmentManager().findFragmentByTag(ACTIVITY);
		homework = (FragmentHomework) getChildFragmentManager().findFragmentByTag(HOME);
		
		if (activities == null) {
			activities = new FragmentActivities();
		}
		if (homework == null) {
			homework = new FragmentHomework();
		}
		
		//设置当前加载更多数据的监听
		activities.setmOnLoadListener(this);
		homework.setmOnLoadListener(this);
		
		showFragment();
		
		//设置布局滑动监听
		scrollView.setCallbacks(this);
		
		 /**
	     * 地区选择弹窗
	     */
			viewMiddle = new ViewMiddle(context);
			// Picking an area updates the label and areaid, closes the popup, marks both children
			// as freshly entered and reloads both lists with their current filters, so both tabs
			// follow the new area.
			viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

				@Override
				public void getValue(SortModel sortModel) {
					//表示由地区选择栏切换区后 加载对应 地区数据 需要修改状态 
					area.setText(sortModel.getName());
					areaid=sortModel.getAreaid();
					
					if (popu != null) {
						popu.dismiss();
						isPopuShow = false;
					}

					activities.isFirstIn=true;
					homework.isFirstIn=true;
					
					// 重新加载数据
					activities.getActivitiesList(active_typeid,
							active_type, OPTION_REFRESH, active_start_time,
							active_end_time, areaid);
					homework.getHomeworkList(homework_typeid,
							homework_type, OPTION_REFRESH,
							homework_start_time, homework_end_tiem, areaid);
				}

			});
			
			  
			//布局完成后把tab栏移到占位控件的位置
		 	scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					int top = space.getTop();
					ViewHelper.setTranslationY(tab_all, top);
				}
			});
		 	
		 	//下拉刷新框架
		 	swipeRefresh.setColorSchemeResources(R.color.dark_green);
	        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	            @Override
	            public void onRefresh() {
					// Only the tab on screen reloads; the other keeps its rows until it is
					// refreshed itself.
					if (tab == TAB_ACTIVE) {
						// 重新加载数据
						activities.getActivitiesList(active_typeid, active_type, OPTION_REFRESH, active_start_time, active_end_time, areaid);
					}else if (tab == TAB_HOMEWORK) {
						// 重新加载数据
						homework.getHomeworkList(homework_typeid, homework_type, OPTION_REFRESH, homework_start_time, homework_end_tiem, areaid);
					}
	            }
	        });
			
	        swipeRefresh.setColorSchemeResources(R.color.dark_green);
	        // Kept in a field so setUserVisibleHint and onResume can trigger the same reload by
	        // hand. Setting it replaces the listener set just above.
	        onRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
	            @Override
	            public void onRefresh() {
					if (tab == TAB_ACTIVE) {
						// 重新加载数据
						activities.getActivitiesList(active_typeid, active_type, OPTION_REFRESH, active_start_time, active_end_time, areaid);
					}else if (tab == TAB_HOMEWORK) {
						// 重新加载数据
						homework.getHomeworkList(homework_typeid, homework_type, OPTION_REFRESH, homework_start_time, homework_end_tiem, areaid);
					}
	            }
	        };
	        swipeRefresh.setOnRefreshListener(onRefreshListener);
	        
	        //处理viewPager的滑动事件冲突
	        viewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						swipeRefresh.setEnabled(false);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						swipeRefresh.setEnabled(true);
						break;
					default:
						break;
					}
					return false;
				}
			});
	        //初始化弹窗对象
	        custemSpinerAdapter = new CustemSpinerAdapter<String>(context);
	        mSpinerPopWindow = new SpinerPopWindow<String>(context);
	        
	        //注册监听网络变化的广播
	        receiver = new MyBroadcastReciver();
	        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	        context.registerReceiver(receiver,filter);   
	        
	        focuse.setFocusable(true);
	        focuse.setFocusableInTouchMode(true);
	        focuse.requestFocus();
	}
	
	private void showFragment(){
		// Skipped while paused. The footer appears 3.5 s later.
		if (!isPause) {
			pull_refresh_view.postDelayed(new Runnable() {
				@Override
				public void run() {
					pull_refresh_view.setVisibility(View.VISIBLE);
				}
			}, 3500);
			// Homework is added first and hidden, and activities is shown, so the activities list
			// is visible on start. After a recreate the child manager already holds both.
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			// Both children are added only the first time, homework before activities. Later calls
			// only hide homework and show activities.
			if (!activities.isAdded()) {
				transaction.add(R.id.container, homework, HOME)//
				.add(R.id.container, activities, ACTIVITY);
			}
			transaction.hide(homework)//
			.show(activities).commit();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume checks the network, reloads the area list when online, and refreshes the
		// current tab with the spinner on.
		isPause = false;
		
		//网络连接监听
		if (SystemHelper.isConnected(context)) {
			rlNoNet.setVisibility(View.GONE);
			if (viewMiddle != null) {
				//更新区域数据，避免添加后，没有更新区域
				viewMiddle.loadData();
			}
		} else {
			rlNoNet.setVisibility(View.VISIBLE);
		}
		
		//刷新状态
        swipeRefresh.post(new Runnable() {
            @Override public void run() {
                swipeRefresh.setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        });
	}
	
	//监听按钮点击事件
	@OnClick({R.id.tab_ll_0,R.id.tab_ll_1,R.id.tab_type,R.id.tab_time,
		R.id.tab_zuire,
		R.id.area,
		R.id.search_ll,
		R.id.userCenter,R.id.rlNoNet
		})
	public void click(View v) {
		// Tab clicks restore that tab's labels and highlight from its own filter state. Filter
		// clicks highlight the clicked label and open a popup or the date picker. The other ids
		// open the area popup, search, login or user center, or the wireless settings.
		int id = v.getId();
		switch (id) {
		case R.id.tab_ll_0:			//活动
			
			// Switches to the activities tab and rebuilds the three filter labels from the
			// activities state.
			tab = TAB_ACTIVE;
			tab_ll_0.setSelected(true);
			tab_ll_1.setSelected(false);
			tab_lv_0.setVisibility(View.VISIBLE);
			tab_lv_1.setVisibility(View.GONE);
			
			//图标颜色切换
			previous_homework_tab.setSelected(false);
			previous_active_tab.setSelected(true);
			
			if (activeTypes != null) {
				// Falls back to "全部分类" while the category request has not answered.
				ParamsModle paramsModle = activeTypes.get(active_type_selection);
				String desc = paramsModle.getDesc();
				tab_tv_0.setText(desc);
			}else {
				tab_tv_0.setText("全部分类");
			}
			//初始化时间
			if ("".equals(active_start_time)) {
				tab_tv_1.setText("全部时间");
			}else {
				tab_tv_1.setText(active_start_time + "-" + active_end_time);
			}
			//初始化最新
			ParamsModle zuixinModle = activeZuixin.get(active_zuixin_selection);
			String zuixinDesc = zuixinModle.getDesc();
			tab_tv_2.setText(zuixinDesc);
			
			// Hide and show, not replace, so each child keeps its list and scroll state.
			getChildFragmentManager().beginTransaction().hide(homework).show(activities).commit();
			break;
		case R.id.tab_ll_1:			//作业

			// Same as the activities branch, but reading the homework fields.
			tab = TAB_HOMEWORK;
			tab_ll_0.setSelected(false);
			tab_ll_1.setSelected(true);
			tab_lv_0.setVisibility(View.GONE);
			tab_lv_1.setVisibility(View.VISIBLE);
			
			//图标颜色切换
			previous_homework_tab.setSelected(true);
			previous_active_tab.setSelected(false);
			
			if (activeTypes != null) {
				// Homework uses the same category list as activities, indexed by its own
				// selection.
				ParamsModle paramsModle_hw = activeTypes.get(homework_type_selection);
				String desc_homework = paramsModle_hw.getDesc();
				tab_tv_0.setText(desc_homework);
			}else {
				tab_tv_0.setText("全部分类");
			}
			//初始化时间
			if ("".equals(homework_start_time)) {
				tab_tv_1.setText("全部时间");
			}else {
				tab_tv_1.setText(homework_start_time + "-" + homework_end_tiem);
			}
			//初始化作业最新
			String zuixinDesc_homework = activeZuixin.get(homework_zuixin_selection).getDesc();
			tab_tv_2.setText(zuixinDesc_homework);
			
			// Shows the homework child and hides the activities child in one transaction.
			getChildFragmentManager().beginTransaction().hide(activities).show(homework).commit();
			break;
			
		case R.id.tab_type://分类
			// The categories come with the type request. Until they have come there is nothing
			// to pick.
			if (activeTypes == null) break;
			
			// Tells the item listener that a pick sets the category id.
			currentTab = 0;
			
			if (tab == TAB_ACTIVE) {
				//改变图标颜色
				previous_active_tab.setSelected(false);
				previous_active_tab = tab_tv_0;
				previous_active_tab.setSelected(true);
				
				//活动分类列表
				initPopupWindowData(tab_tv_0, activeTypes, active_type_selection);
				
			}else if (tab == TAB_HOMEWORK) {
				//改变图标颜色
				previous_homework_tab.setSelected(false);
				previous_homework_tab = tab_tv_0;
				previous_homework_tab.setSelected(true);
				//作业分类列表
				initPopupWindowData(tab_tv_0, activeTypes, homework_type_selection);
			}
			showSpinWindow();
			break;
			
		// Does not touch currentTab. The picked range comes back in onActivityResult and is stored
		// for whichever tab is active then.
		case R.id.tab_time://时间
			
			if (tab == TAB_ACTIVE) {
				//改变图标颜色
				previous_active_tab.setSelected(false);
				previous_active_tab = tab_tv_1;
				previous_active_tab.setSelected(true);
			}else if (tab == TAB_HOMEWORK) {
				//改变图标颜色
				previous_homework_tab.setSelected(false);
				previous_homework_tab = tab_tv_1;
				previous_homework_tab.setSelected(true);
			}
			startActivityForResult(new Intent(context, DatePickerActivity.class).putExtra("from_where", 1), REQUEST_CODE);
			break;
		case R.id.tab_zuire://最热
			
			// Tells the item listener that a pick sets the sort type.
			currentTab = 2;
			
			if (tab == TAB_ACTIVE) {
				//改变图标颜色
				previous_active_tab.setSelected(false);
				previous_active_tab = tab_tv_2;
				previous_active_tab.setSelected(true);
				
				//活动最新列表
				initPopupWindowData(tab_tv_2, activeZuixin, active_zuixin_selection);
				
			}else if (tab == TAB_HOMEWORK) {
				//改变图标颜色
				previous_homework_tab.setSelected(false);
				previous_homework_tab = tab_tv_2;
				previous_homework_tab.setSelected(true);
				
				//作业最新列表
				initPopupWindowData(tab_tv_2, activeZuixin, homework_zuixin_selection);
			}
			
			showSpinWindow();
			break;
			
			//城市列表显示按钮点击
        case R.id.area:
            // The area label toggles the popup, with isPopuShow tracking whether it is open.
            if (isPopuShow) {
                popu.dismiss();
                isPopuShow = false;
            } else {
                showPopupWindow();
                isPopuShow = true;
            }
            break;
            //跳转到搜索界面
		case R.id.search_ll:
			
			int height = context.findViewById(R.id.search_editText).getHeight();
			int px2dip = CommonUtils.px2dip(context, height);
			
			Toast.makeText(context, "px2dip = "  + px2dip, Toast.LENGTH_SHORT).show();
			startActivity(new Intent(context, SearchActivity.class));
			break;
		case R.id.userCenter:
            //如果用户已经登录进入到个人中心界面，否则登录
            String userTicket = MyApp.getInstance().getUserTicket();
            if (userTicket == null || "".equals(userTicket)) {

                Intent intent = new Intent(context, LoginOrRegister_Activity.class);
                //判断是否第一次登录，防止程序异常退出
                intent.putExtra("first", "first");
                context.getSharedPreferences("first_login", Context.MODE_PRIVATE).edit().putBoolean("first_login_flag", true).commit();

                startActivity(intent);
                return;
            }
            //如果用户已经登录进入到个人中心界面，否则登录
            Intent intent = new Intent(context, UserActivity.class);
            startActivity(intent);
            context.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.rlNoNet:
			//跳转到网络设置界面
			setting();
			break;
		default:
			break;
		}
	}

	//跳转到设置界面
	private void setting() {
		Intent intent = null;
		// Above SDK 10 the public settings action is used; older systems open the wireless
		// settings component by name.
		if (android.os.Build.VERSION.SDK_INT > 10) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction("android.intent.action.VIEW");
		}
		startActivity(intent);
	}
	
    /**
     * 显示popupWindow
     * 显示选择区域弹窗
     */
    private void showPopupWindow() {

		// A new popup is made on each open: full screen width, wrapping height, holding viewMiddle
		// and dropped below the title bar.
		popu = new PopupWindow(MyApp.getScreenWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popu.setContentView(viewMiddle);
		popu.setOutsideTouchable(false);
		popu.showAsDropDown(title);
    }
    
    /**
     * Turns the models into their descriptions, binds them to the shared adapter and sets an item
     * listener that captures this list and label. Returns with nothing changed when the list is
     * empty.
     */
    private void initPopupWindowData(final TextView mText, final List<ParamsModle> list, int selection) {
    	
    	if(list.size() == 0){
    		return;
    	}
    	
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			data.add(list.get(i).getDesc());
		}
		
		custemSpinerAdapter.refreshData(data, selection);
		mSpinerPopWindow.setAdatper(custemSpinerAdapter);
		
		mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			
			@Override
			public void onItemClick(int pos) {
				// On a pick, the label shows the chosen description, and the field that changes
				// depends on tab and currentTab at that moment.
				if (pos >= 0 && pos <= list.size()) {
					
					mText.setText(list.get(pos).getDesc());
					
					if (tab == TAB_ACTIVE) {
						// The category pick stores the type id. The sort pick stores its id; for
						// example, position 2 in activeZuixin has id 3, because ids start at 1.
						if (currentTab == 0) {
							active_type_selection = pos;
							active_typeid = activeTypes.get(pos).getId();
						}else if(currentTab == 2){
							active_zuixin_selection = pos;
							active_type = activeZuixin.get(pos).getId();
						}
						// Reloads from the first page with all of that tab's current filters.
						activities.getActivitiesList(active_typeid, active_type, OPTION_REFRESH, 
								active_start_time,
								active_end_time, areaid);		
					}else if (tab == TAB_HOMEWORK) {
						if (currentTab == 0) {
							homework_type_selection = pos;
							homework_typeid = activeTypes.get(pos).getId();
						}else if(currentTab == 2){
							homework_zuixin_selection = pos;
							homework_type = activeZuixin.get(pos).getId();
						}
						homework.getHomeworkList(homework_typeid, homework_type, OPTION_REFRESH, 
								homework_start_time,
								homework_end_tiem, areaid);
					}
				}
			}
		});
    }
	
	private void showSpinWindow() {
		mSpinerPopWindow.showAsDropDown(tab_all);
	}
	
	/**
	 * The int payload is ignored; the event only triggers a reload with the current activity
	 * filters.
	 */
	@Subscriber(tag=TAG_REFRESH_ACTIVE)
	public void refreshActivities(int no) {
		activities.getActivitiesList(active_typeid, active_type, 
				OPTION_REFRESH, active_start_time, active_end_time, areaid);
	}
	
	@Subscriber(tag=TAG_REFRESH_HOMEWORK)
	public void refreshHomework(int no) {
		// Reloads homework from the first page with its current filters; the payload is ignored.
		homework.getHomeworkList(homework_typeid, homework_type, OPTION_REFRESH, homework_start_time, homework_end_tiem, areaid);
	}
	
	/**
	 * 获得官方发布信息 
	 */
	private void getSysAd(){
		
		String url_ad = "https://api.example:8090/huodong/sysAd/getList.json";
		// Posts with no parameters and reads a status field; only status 1 fills the banner.
		RemoteDataHandler.asyncPost(url_ad, null, context, true, new RemoteDataHandler.Callback() {
			public void dataLoaded(ResponseData data) {
				
				String json = data.getJson();
				// An empty or missing body leaves the banner as it was. A JSON error is only
				// printed.
				if (json != null && !"".equals(json)) {
					
					//解析数据
					try {
						JSONObject jso = new JSONObject(json);
						int status=jso.getInt("status");
						if(status==1){
							JSONArray jsonArray = jso.getJSONArray("data");
							int len = jsonArray.length();
							AdModle modle;
							
							ads = new ArrayList<AdModle>();
							for (int i = 0; i < len; i++) {
								
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								
								int adid = jsonObject.getInt("adid");
								String adtitle = jsonObject.getString("adtitle");
								
								int adtype = jsonObject.getInt("adtype");
								String adcontents = jsonObject.getString("adcontents");
								String adpicture = jsonObject.getString("adpicture");
								String accountid = jsonObject.getString("accountid");
								
								// The two zero arguments are fields this response does not carry.
								modle = new AdModle(adid, 0, adtitle, 0, adtype, adcontents, adpicture, accountid);
								
								ads.add(modle);
							}
							
							// Padding for the loop: for example, ads A, B, C become C, A, B, C, A,
							// so there are n + 2 pages.
							if (ads.size() > 0) {
								AdModle first = ads.get(0);
								AdModle last = ads.get(ads.size() - 1);
								
								ads.add(0, last);
								ads.add(first);
								
								
								displayViewPager();
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
		
	}

	/**
	 * 显示viewPager
	 */
	private void displayViewPager() {
		//设置viewPager
		int pageCount = ads.size();
		// One dot per page, the padding pages included; the dots are rebuilt from scratch on each
		// call.
		imgs = new ImageView[pageCount];
		
		indicater_container.removeAllViews();
		for (int i = 0; i < pageCount; i++) {

			imgs[i] = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    lp.setMargins(0, 0, 10, 0);
			imgs[i].setLayoutParams(lp);
			imgs[i].setImageResource(R.drawable.viewpager_indicater_selector);
			// The dots of the two padding pages are hidden, so the visible dots match the real
			// ads.
			if (i == 0 || i == imgs.length - 1) {
				imgs[i].setVisibility(View.GONE);
			}
			indicater_container.addView(imgs[i]);
		}
		
		// Keeps every page alive, so jumping between the padding page and its real twin needs no
		// rebuild.
		viewPager.setOffscreenPageLimit(pageCount);
		viewPager.setAdapter(new MyPagerAdapter(ads,context));
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Landing on a padding page jumps without animation to its real twin: page 0 goes
				// to count - 2, and page count - 1 goes to 1. With 5 pages, reaching page 4 jumps
				// to page 1.
				imgs[currentIndex].setSelected(false);
				if (position == 0) {
					currentIndex = viewPager.getAdapter().getCount() - 2;
					viewPager.setCurrentItem(currentIndex, false);
				}else if (position == viewPager.getAdapter().getCount() - 1) {
					currentIndex = 1;
					viewPager.setCurrentItem(currentIndex, false);
				}else {
					currentIndex = position;
				}
				imgs[currentIndex].setSelected(true);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		// Starts on page 1, the first real ad.
		currentIndex = 1;
		imgs[currentIndex].setSelected(true);
		viewPager.setCurrentItem(1);
		
		// Starts auto-advance every 4 s. Removing pending messages first keeps a second load from
		// running two loops.
		isRunning = true;
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 4000);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Unregisters the network receiver that was registered in init.
		context.unregisterReceiver(receiver);
		// Stops auto-advance and drops any pending tick.
		isRunning = false;
		handler.removeMessages(0);
	}
	
	private boolean isRunning = false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				
				if (isRunning) {
					imgs[currentIndex].setSelected(false);
					
					
					// Normally the page just advances. Reaching count - 1 fires onPageSelected,
					// which jumps to page 1, so the loop continues from the first real ad.
					if (currentIndex == 0) {
						currentIndex = viewPager.getAdapter().getCount() - 2;
					}else if (currentIndex == viewPager.getAdapter().getCount() - 1) {
						currentIndex = 1;
					}else{
						currentIndex++;
					}
					viewPager.setCurrentItem(currentIndex, true);
					handler.sendEmptyMessageDelayed(0, 4000);
				}
				
				break;

			default:
				break;
			}
			
		}
	};

	/**
	 * Counts scroll callbacks in a row at the bottom, so loadMore fires only on the first one. It
	 * is reset when the view leaves the bottom.
	 */
	int count = 0;
	@Override
	public void onScrollChanged(int scrolledTo) {
		
		// The bar rests at the placeholder's top until the scroll passes top minus the title
		// height, then follows the scroll just under the title. With top 600 and title 100, a
		// scroll of 300 leaves it at 600, and a scroll of 550 moves it to 650.
		int top = space.getTop();
		
		int height = alphaTitle(scrolledTo,top);
		
		if(scrolledTo >= top - height){
			top = scrolledTo + height;
		}
		ViewHelper.setTranslationY(tab_all, top);
		
		//滚动到底部的时候实现加载更多
		if(top > 0 && scrollView.getChildAt(0).getHeight() > scrollView.getHeight()){
			// At or past the bottom when the viewport height plus top reaches the content height.
			if(scrollView.getHeight() + top >= scrollView.getChildAt(0).getHeight()){
				if(count == 0){
					loadMore();
				}
				count ++;
			}else{

				count = 0;
				if(pull_refresh_view.getVisibility() != View.VISIBLE){
					pull_refresh_view.setVisibility(View.VISIBLE);
				}
			}
		}else{
			
			//滚视图不可滚动了,隐藏加载更多
			pull_refresh_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Fades the title background in with the scroll. For example, with top 600 and title 100, a
	 * scroll of 250 gives 250 / 500 = 0.5, an alpha of 127 on the dark_black color. The result is
	 * clamped to 0..255, and the title height is returned for the sticking math.
	 */
	private int alphaTitle(int scrolledTo, int top) {
		
		int height = title.getHeight();
		float alpha = Math.min((scrolledTo + 0.0f)/ (top - height + 0.0f), 1f);
		
		int startColor = getResources().getColor(R.color.dark_black);
		
		int red = Color.red(startColor);
		int green = Color.green(startColor);
		int blue = Color.blue(startColor);
		
		alpha = Math.max(0, Math.min((int)(255*alpha), 255));
		
		int color = Color.argb((int)alpha, red, green, blue);
		title.setBackgroundColor(color);
		
		return height;
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent() {
	}

	/**
	 * Asks the child on screen for its next page with its current filters.
	 */
	private void loadMore(){
		if (tab == TAB_ACTIVE) {
			activities.getActivitiesList(active_typeid, active_type, OPTION_LOADMORE, active_start_time, active_end_time, areaid);
		}else if (tab == TAB_HOMEWORK) {
			homework.getHomeworkList(homework_typeid, homework_type, OPTION_LOADMORE, homework_start_time, homework_end_tiem, areaid);
		}
	}
	/**
	 * Called by a child when a refresh finishes: stops the spinner and hides the footer if there
	 * is nothing more.
	 */
	@Override
	public void onRefresh(boolean isNoHasMore) {
		swipeRefresh.setRefreshing(false);
		if (isNoHasMore) {
			pull_refresh_view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadMore(boolean hasMoreData) {
		// When there is no more data the footer is hidden after 400 ms.
		if(!hasMoreData){
			pull_refresh_view.postDelayed(new Runnable() {
				@Override
				public void run() {
					pull_refresh_view.setVisibility(View.GONE);
				}
			}, 400);
		}
	}
	/**
	 * 获取活动分类
	 */
	private void getActiveType(){
		
		String url = "https://api.example:8090/huodong/actActivitytype/getTypeList.json";
		// Asynchronous: activeTypes stays null until a status 1 response arrives, and click and
		// the spinner check for that.
		RemoteDataHandler.asyncPost(url, null, context, true, new RemoteDataHandler.Callback() {
			public void dataLoaded(ResponseData data) {
				
				String json = data.getJson();
				if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
					
					try {
						JSONObject jso = new JSONObject(json);
						int status = jso.getInt("status");
						if (status == 1) {
							JSONArray jsonArray = jso.getJSONArray("data");
							int len = jsonArray.length();
							
							ParamsModle modle;
							// Index 0 is always "全部分类" with id 0, followed by the server's types
							// in order.
							activeTypes= new ArrayList<ParamsModle>();
							modle = new ParamsModle(0, "全部分类");
							activeTypes.add(modle);
							for (int i = 0; i < len; i++) {
								
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								int typeid = jsonObject.getInt("typeid");
								String typedesc = jsonObject.getString("typedesc");
								
								modle = new ParamsModle(typeid, typedesc);
								activeTypes.add(modle);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
		
		// Built synchronously from resources, so it exists as soon as onCreateView returns.
		activeZuixin = new ArrayList<ParamsModle>();
		String[] stringArray = getResources().getStringArray(R.array.active_zuixin);
		for (int i = 0; i < stringArray.length; i++) {
			ParamsModle m = new ParamsModle(i + 1, stringArray[i]);
			activeZuixin.add(m);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQUEST_CODE:
			// No result data clears the current tab's date range, reloads it and resets the label.
			if (data == null) {

				//重新初始化时间
				if (tab == TAB_ACTIVE) {
					active_start_time = "";
					active_end_time = "";
					
					activities.isFirstIn=true;
					
					activities.getActivitiesList(active_typeid, active_type, 
							OPTION_REFRESH, active_start_time, active_end_time, areaid);
				}else if (tab == TAB_HOMEWORK) {
					homework_start_time = "";
					homework_end_tiem = "";
					
					homework.isFirstIn=true;
					
					homework.getHomeworkList(homework_typeid, homework_type, OPTION_REFRESH, homework_start_time, homework_end_tiem, areaid);
				}
				tab_tv_1.setText("全部时间");
				
			}else{

                // The extras are epoch milliseconds, defaulting to 0 when missing. getYear() counts
                // from 1900 and getMonth() is 0-based, hence the +1900 and the +1.
                long start = data.getLongExtra("start", 0);
                long end = data.getLongExtra("end", 0);
                
                Date date = new Date(start);
                int year = date.getYear() + 1900;
                int month = date.getMonth() + 1;
                int day = date.getDate();
                
                Date date_end = new Date(end);
                int year_end = date_end.getYear() + 1900;
                int month_end = date_end.getMonth() + 1;
                int day_end = date_end.getDate();
                
				if (tab == TAB_ACTIVE) {
					
					// Stored as year-month-day with no zero padding and sent with the list
					// request.
					active_start_time = year + "-" + month + "-" + day;
					active_end_time = year_end + "-" + month_end + "-" + day_end;
					
					activities.isFirstIn=true;
					activities.getActivitiesList(active_typeid, active_type, 
							OPTION_REFRESH, active_start_time, active_end_time, areaid);
				}else if (tab == TAB_HOMEWORK) {
					
					homework_start_time = year + "-" + month + "-" + day;
					homework_end_tiem = year_end + "-" + month_end + "-" + day_end;
					
					homework.isFirstIn=true;
					homework.getHomeworkList(homework_typeid, homework_type, OPTION_REFRESH, homework_start_time, homework_end_tiem, areaid);
				}
				
				// The label shows only month.day-month.day.
				tab_tv_1.setText(month + "." + day + "-" + month_end + "." + day_end);
			}
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Starts true; onCreateView and onResume set it false and onPause sets it true again.
	 */
	private boolean isPause = true;
	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
		// Closes the area popup when the fragment pauses.
		if (isPopuShow && popu != null) {
			popu.dismiss();
		}
	}
	
	/**
	 * Banner adapter that recycles item views through ViewHolder tags and acts as their click
	 * listener, picking the target screen from each ad's type.
	 */
	class MyPagerAdapter extends RecyclingPagerAdapter implements View.OnClickListener{
		List<AdModle> ads;

		public MyPagerAdapter(List<AdModle> ads,Context context) {
			this.ads = ads;
		}

		@Override
		public View getView(int position, View view,ViewGroup container) {
			
			ViewHolder viewHolder;
			// A recycled view brings its holder in its tag; a new view gets a holder made and
			// attached.
			if (view == null) {
				
				view = LayoutInflater.from(context).inflate(R.layout.clipviewpager_item, container,false);
				viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}
			
			AdModle adModle = ads.get(position);
			
			viewHolder.adModle = adModle;
			
			// The placeholder is set before loading so a recycled view does not keep showing the
			// previous ad's image.
			viewHolder.image.setImageResource(R.drawable.zanwu);
			String imageUrl = adModle.getAdpicture();
			// Loads only a real address; an empty string or the text "null" keeps the placeholder.
			if (imageUrl != null && !"".equals(imageUrl) && !"null".equals(imageUrl)) {
				ImageLoader.getInstance().displayImage(imageUrl, viewHolder.image, options, animateFirstListener);
			}
			
			
			// The view's tag holds the holder, and the holder gives onClick the ad.
			view.setOnClickListener(this);
			return view;
		}

		@Override
		public int getCount() {
			return ads.size();
		}

		@Override
		public void onClick(View view) {
			
			ViewHolder holder = (ViewHolder) view.getTag();
			AdModle adModle = holder.adModle;
			
			String adcontents = adModle.getAdcontents();
			int adtype = adModle.getAdtype();
			
			// Type 0 treats the contents as a numeric activity id for the details screen, and type
			// 2 treats them as a web address for the browser; other types do nothing.
			if (adtype == 0) {
				startActivity(new Intent(context, DetailsActivity.class).putExtra("activityid", Integer.parseInt(adcontents)));
			}else if(adtype == 2){
				startActivity(new Intent(context, BrowseActivity.class).putExtra("url", adcontents));
			}
			
			
		}
	}
	
	/**
	 * Caches the banner image view and the ad bound to the item, so clicks find their ad.
	 */
	static class ViewHolder{
		View v;
		ImageView image;
		AdModle adModle;
		
		public ViewHolder(View v) {
			this.v = v;
			image = v.findViewById(R.id.viewpager_round_img);
			
		}
	}
	
	//创建BroadcastReceiver
	class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks through the fragment's saved context. When connected it hides the banner and
			// reloads the area data; otherwise it shows the banner.
			boolean connected = SystemHelper.isConnected(ActivityFragment.this.context);
			if (connected) {
				rlNoNet.setVisibility(View.GONE);
				if (viewMiddle != null) {
					//更新区域数据，避免添加后，没有更新区域
					viewMiddle.loadData();
				}
			} else {
				rlNoNet.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
}
