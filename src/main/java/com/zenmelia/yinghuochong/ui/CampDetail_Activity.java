/*
 * Shows one camp's detail screen. It reads the camp id from the launching intent and fires three
 * independent asynchronous posts: one fills the header and parameter table, one the price list,
 * and one a paged, threaded comment list. Comments are parsed recursively into QuestionInfo trees
 * and rebuilt as views, with each reply placed in the container of the top-level comment currently
 * being built. Reaching the bottom of the scroll view requests the next page. Posting a comment,
 * which requires a login, resets to page one and reloads. The fields currentPage, isLoadMoreing,
 * parentid and clicl_count carry state between these callbacks.
 */
package com.zenmelia.yinghuochong.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.adapter.DTPicAdapter;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.dialog.CampDialog;
import com.zenmelia.yinghuochong.modle.QuestionInfo;
import com.zenmelia.yinghuochong.utils.StringFormatUtil;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.handler.RemoteDataHandler.Callback;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.CallDialog;
import com.renlavex.widget.EditTextContent;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.NoScrollListView;
import com.renlavex.widget.ObservableScrollView;
import com.renlavex.widget.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 营地详情
 */
@SuppressLint("InflateParams")
public class CampDetail_Activity extends BaseActivity implements ObservableScrollView.Callbacks {
	@ViewInject(R.id.scroll_view)
	ObservableScrollView scrollView;
	@ViewInject(R.id.call_rel)
	RelativeLayout call_rel;
	@ViewInject(R.id.linear_comment)
	LinearLayout linear_comment;
	@ViewInject(R.id.good_txt)
	TextView good;
	@ViewInject(R.id.title_txt)
	TextView title;
	@ViewInject(R.id.img)
	ImageView img;
	@ViewInject(R.id.homecar_txt)
	TextView homecar;
	@ViewInject(R.id.wifi_txt)
	TextView wifi;
	@ViewInject(R.id.address_txt)
	TextView address;
	@ViewInject(R.id.content_txt)
	TextView content;
	@ViewInject(R.id.grid_view)
	GridView img_grid;
	@ViewInject(R.id.return_lin)
	LinearLayout return_lin;
	@ViewInject(R.id.noparamelist_txt)
	TextView noparamelist_txt;
	@ViewInject(R.id.seeall_txt)
	TextView seeall_txt;
	@ViewInject(R.id.addcommon_txt)
	TextView add;
	@ViewInject(R.id.addcommon1_txt)
	TextView add1;
	@ViewInject(R.id.common_list)
	LinearLayout common_list;
	@ViewInject(R.id.nocommon_lin)
	LinearLayout nocommon_lin;
	@ViewInject(R.id.price_list)
	NoScrollListView price_list;
	@ViewInject(R.id.noprice_lin)
	LinearLayout noprice_lin;
	@ViewInject(R.id.eidt_comment)
	EditTextContent eidt_comment;
	@ViewInject(R.id.send_text)
	TextView send_text;
	@ViewInject(R.id.parame_list)
	NoScrollListView params_list;
	@ViewInject(R.id.pull_refresh_view)
	LinearLayout pull_refresh_view;

	/**
	 * Shared by the cover image and comment avatars; it caches in memory and on disk and honours
	 * EXIF orientation.
	 */
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Toggles between 0 (collapsed) and 1 (expanded) for the parameter table;
	 * ParamsAdapter.getCount reads it on every refresh.
	 */
	int clicl_count = 0;
	private String campid;
	LayoutInflater inflater;
	/**
	 * currentPage is 1-based and is sent with pageSize to the comment endpoint, so each load-more
	 * asks for two more top-level comments.
	 */
	private int currentPage = 1;
	private int pageSize = 2;
	/**
	 * Set only by loadMore and cleared in the comment callback; while true, further
	 * scroll-triggered loads are ignored.
	 */
	private boolean isLoadMoreing = false;
	private InputMethodManager input;
	/**
	 * Filled from the camptel field of the detail response; it stays empty until that response
	 * arrives, and the call dialog reports an empty number.
	 */
	private String mobile = "";
	private MyProcessDialog dialog;
	View view;
	/**
	 * Points at the reply container of the most recently added top-level comment; addChildComment
	 * appends into whatever it holds at that moment.
	 */
	LinearLayout childContainer;
	/**
	 * Sent as campevaluateid when saving: "0" for a new top-level comment, or the id of the
	 * comment being replied to.
	 */
	private String parentid;
	/**
	 * Accumulates top-level comments across pages; it is cleared only when page 1 is loaded.
	 */
	ArrayList<QuestionInfo> list;
	List<JSONArray> price_array;
	/**
	 * Counts consecutive scroll events at the bottom so loadMore fires once per arrival, not on
	 * every pixel.
	 */
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campdetail_layout);
		// Views must be injected before initView runs, because it dereferences them immediately.
		ViewUtils.inject(this);
		// Registration makes initData reachable through the "refresh_data" tag; onDestroy
		// unregisters so the bus drops its reference.
		EventBus.getDefault().register(this);
		// initView must run first: it reads campid and creates the dialog, and all three requests
		// below depend on both.
		initView();
		GetPriceList();
		initData(0);
		GetCommonList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	private void initView() {
		scrollView.setCallbacks(this);
		campid = getIntent().getStringExtra("campid");
		dialog = new MyProcessDialog(this);
		/** 显示网络图片配置 */
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		list = new ArrayList<>();
		input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inflater = LayoutInflater.from(this);
		// The send button starts disabled and is enabled only while the field is non-empty;
		// whitespace alone still counts as non-empty here.
		send_text.setEnabled(false);
		eidt_comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()!=0){
					send_text.setEnabled(true);
				}else{
					send_text.setEnabled(false);
				}
			}
		});
		eidt_comment.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Trimmed text is checked, so the IME search key does nothing for blank input,
				// unlike the send button's length test.
				String comment = eidt_comment.getText().toString().trim();
				if (!TextUtils.isEmpty(comment)) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						addCommon();
					}
				}
				// Returning false lets the editor continue its default handling of the action.
				return false;
			}
		});
	}
	@OnClick({R.id.return_lin,R.id.call_rel,R.id.seeall_txt,R.id.addcommon_txt,R.id.addcommon1_txt,R.id.send_text,R.id.menu_lin})
	public void click(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.send_text:// 发送
			if(Tkenlogin()){
				addCommon();
			}
			break;
		case R.id.call_rel:// 电话号码
			final CallDialog dialog = new CallDialog(this, "");
			dialog.setTitle("拨打：" + mobile);
			dialog.setOkText("确定");
			dialog.setNegativeButtonListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mobile.trim().length() != 0) {
						Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
						startActivity(phoneIntent);
					} else {
						Toast.makeText(CampDetail_Activity.this, "店铺电话为空", Toast.LENGTH_LONG).show();
					}
					dialog.dismissDialog();
				}
			});
			dialog.showDialog();
			break;
		case R.id.return_lin://返回
			finish();
			break;
		case R.id.menu_lin:
			new CampDialog(this, campid);
			break;
		case R.id.seeall_txt:// 参数查看所有
			// Each tap flips clicl_count between 1 and 0 and switches the label. The adapter is
			// then notified so getCount shows all rows or at most four.
			clicl_count++;
			if (clicl_count == 1) {
				seeall_txt.setText("收起");
			} else {
				clicl_count = 0;
				seeall_txt.setText("查看全部");
			}
			((BaseAdapter) params_list.getAdapter()).notifyDataSetChanged();
			break;
		case R.id.addcommon_txt:
		case R.id.addcommon1_txt:
			if (Tkenlogin()) {
				// A top-level comment uses parent id "0"; the phone bar is hidden while the input
				// bar is shown and focused with the keyboard.
				parentid = "0";
				call_rel.setVisibility(View.GONE);
				linear_comment.setVisibility(View.VISIBLE);
				eidt_comment.setText("");
				eidt_comment.requestFocus();
				input.showSoftInput(eidt_comment, 0);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 营地详情
	 */
	@Subscriber(tag = "refresh_data")
	private void initData(int type) {
		// Called from onCreate with 0 and from any EventBus post tagged "refresh_data"; the
		// progress dialog is dismissed at the end of the callback whatever the outcome.
		dialog.show();
		String url = "https://server.example:8090/yinghuochong/camp/getCampById.json";
		HashMap<String, String> params = new HashMap<>();
		params.put("campid", campid);
		RemoteDataHandler.asyncPost(url, params, this, true, new Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				// Android's org.json returns JSON null values from getString as the text "null",
				// which is why the response and many fields are compared against that literal.
				if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
					try {
						JSONObject object = new JSONObject(json);
						String status = object.getString("status");
						String message = object.getString("message");
						if (status.equals("1")) {
							JSONObject obj = object.getJSONObject("data");
							String name = obj.getString("campname");
							title.setText(name == null || "null".equals(name) ? "" : name);
							String recommendnum = obj.getString("recommendnum");
							if ("null".equals(recommendnum)) {
								good.setVisibility(View.GONE);
							} else {
								good.setVisibility(View.VISIBLE);
								good.setText(recommendnum + "人推荐");
							}
							int img_width = MyApp.getScreenWidth();
							ViewGroup.LayoutParams params = img.getLayoutParams();
							// The cover keeps a 750:300 ratio of the screen width; for example, a
							// 1080 px wide screen gives 1080*300/750 = 432 px.
							params.height = img_width * 300 / 750;
							img.setLayoutParams(params);
							// The placeholder is set first so it stays visible when coverpic is
							// empty or "null" or while loading.
							img.setImageResource(R.drawable.zanwulong);
							String pic = obj.getString("coverpic");
							if (!"null".equals(pic) && !"".equals(pic)) {
								ImageLoader.getInstance().displayImage(pic, img, options, animateFirstListener);
							}
							final ArrayList<String> pics = new ArrayList<>();
							pics.add(pic);
							img.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(CampDetail_Activity.this, ViewPagerActivity.class);
									intent.putStringArrayListExtra("viewpagerlist", pics);
									intent.putExtra("position", 1);
									startActivity(intent);
								}
							});
							String ispark = obj.getString("isparking");
							if ("1".equals(ispark)) {
								homecar.setVisibility(View.VISIBLE);
								homecar.setText("有房车停车位");
							} else {
								homecar.setVisibility(View.GONE);
							}
							String iswifi = obj.getString("iswifi");
							if ("1".equals(iswifi)) {
								wifi.setVisibility(View.VISIBLE);
							} else {
								wifi.setVisibility(View.GONE);
							}
							mobile = obj.getString("camptel");
							String provincename = obj.getString("provincename");
							String cityname = obj.getString("cityname");
							String districtname = obj.getString("districtname");
							String local;
							// The address is "暂无地址" only when all three parts are "null".
							// Otherwise missing city or district parts become empty; for example
							// P, C, D gives "P-C-D" and P, "null", D gives "P-D".
							if (("null".equals(provincename)) && ("null".equals(cityname)) && ("null".equals(districtname))) {
								local = "暂无地址";
							} else {
								if (!"null".equals(cityname)) {
									cityname = cityname + "-";
								}
								if ("null".equals(cityname)) {
									cityname = "";
								}
								if ("null".equals(districtname)) {
									districtname = "";
								}
								local = provincename + "-" + cityname + districtname;
							}
							address.setText(local);
							String describe = obj.getString("campdescribe");
							if (("".equals(describe) || "null".equals(describe))) {
								content.setText("暂无描述");
							} else {
								content.setText(describe);
							}
							// 营地图片
							JSONArray picUrl = obj.getJSONArray("picList");
							if (picUrl.length() > 0) {
								img_grid.setVisibility(View.VISIBLE);
								DTPicAdapter adapter = new DTPicAdapter(picUrl, CampDetail_Activity.this);
								img_grid.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} else {
								img_grid.setVisibility(View.GONE);
							}
							// 有参数时在首行加表头"属性":"参数值",再添加所有参数
							JSONArray newArray = new JSONArray();
							JSONArray parame = obj.getJSONArray("parameterList");
							if (parame.length() > 0) {
								JSONObject jso = new JSONObject();
								jso.put("parametername", "属性");
								jso.put("parametervalue", "参数值");
								newArray.put(jso);
								for (int i = 0; i < parame.length(); i++) {
									newArray.put(parame.getJSONObject(i));
								}
								params_list.setAdapter(new ParamsAdapter(CampDetail_Activity.this, newArray));
								seeall_txt.setVisibility(View.VISIBLE);
								noparamelist_txt.setVisibility(View.GONE);
							} else {
								seeall_txt.setVisibility(View.GONE);
								noparamelist_txt.setVisibility(View.VISIBLE);
							}
						} else {
							Toast.makeText(CampDetail_Activity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dialog.dismiss();
			}
		});
	}
	/**
	 * 营坊区域价格
	 */
	private void GetPriceList() {
		String url = "https://server.example:8090/yinghuochong/projectPrice/getProjectPriceList.json";
		HashMap<String, String> params = new HashMap<>();
		params.put("campid", campid);
		RemoteDataHandler.asyncPost(url, params, this, true, new Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
					try {
						JSONObject jso = new JSONObject(json);
						int status = jso.getInt("status");
						if (status == 1) {
							JSONArray array = jso.getJSONArray("data");
							// An empty price array shows the placeholder layout; a non-successful
							// status leaves both views as laid out.
							if (array.length() <= 0) {
								price_list.setVisibility(View.GONE);
								noprice_lin.setVisibility(View.VISIBLE);
							} else {
								price_list.setVisibility(View.VISIBLE);
								noprice_lin.setVisibility(View.GONE);
								price_list.setAdapter(new PriceAdapter(CampDetail_Activity.this, array));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	class PriceAdapter extends BaseAdapter {
		Context context;
		JSONArray array;
		public PriceAdapter(Context context, JSONArray array) {
			this.context = context;
			this.array = array;
		}

		@Override
		public int getCount() {
			// A null array yields no rows instead of throwing.
			return array == null ? 0 : array.length();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return array.length();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PriceHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.pricelist_item, parent, false);
				holder = new PriceHolder();
				holder.type = (TextView) convertView.findViewById(R.id.type_txt);
				holder.day1 = (TextView) convertView.findViewById(R.id.day1_txt);
				holder.day2 = (TextView) convertView.findViewById(R.id.day2_txt);
				convertView.setTag(holder);
			} else {
				holder = (PriceHolder) convertView.getTag();
			}
			try {
				JSONObject obj = array.getJSONObject(position);
				if (obj.length() > 0) {
					String projectname = obj.getString("projectname");
					projectname = "null".equals(projectname) ? "" : projectname;
					String workprice = obj.getString("workprice");
					Log.i("aaa", "工作日的价格为：" + workprice);
					// A missing price becomes -1 so SetTxtStyle shows "暂无". A numeric price is
					// parsed as a float and truncated, so "99.9" shows as 99.
					workprice = "null".equals(workprice) ? "-1" : workprice;
					float workFloat = Float.parseFloat(workprice);
					int workInt = (int) workFloat;
					String holidayprice = obj.getString("holidayprice");
					holidayprice = "null".equals(holidayprice) ? "-1" : holidayprice;
					float holidayFloat = Float.parseFloat(holidayprice);
					int holidayInt = (int) holidayFloat;
					holder.type.setText(projectname);
					SetTxtStyle(workInt, "工作日", holder.day1);
					SetTxtStyle(holidayInt, "节假日", holder.day2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	class PriceHolder {
		TextView type;
		TextView day1;
		TextView day2;
	}
	/**
	 * 设置字体差异化显示
	 * 
	 * @param price
	 * @param type
	 * @param txt
	 */
	private void SetTxtStyle(int price, String type, TextView txt) {
		// For example, price 120 with type 工作日 gives "工作日120/天". The price text and the colour
		// resource are then passed to StringFormatUtil, and the result of fillColor is shown.
		String s = price < 0 ? type + "暂无" : type + price + "/天"; // 没有价格（-1）时显示"暂无"
		StringFormatUtil spanStr = new StringFormatUtil(this, s, String.valueOf(price), R.color.fe, true).fillColor();
		txt.setText(spanStr.getResult());
	}

	/**
	 * 滚动到底部时加载更多评论
	 */
	@Override
	public void onScrollChanged(int scrollY) {
		// Load-more logic applies only when scrolled below the top and the content is taller than
		// the viewport; otherwise the footer view is hidden.
		if (scrollY > 0 && scrollView.getChildAt(0).getHeight() > scrollView.getHeight()) {
			// At the bottom when viewport height plus offset reaches content height; for example,
			// 800 + 1200 >= 2000 triggers.
			if (scrollView.getHeight() + scrollY >= scrollView.getChildAt(0).getHeight()) {
				if(count==0){
					loadMore();
				}
				count++;
			}else{
				// Scrolling away from the bottom resets count, so the next arrival at the bottom
				// can fire loadMore again.
				count = 0;
				if(pull_refresh_view.getVisibility()!=View.VISIBLE){
					pull_refresh_view.setVisibility(View.VISIBLE);	
				}
			}
		}else{
			pull_refresh_view.setVisibility(View.GONE);
		}
	}
	private void loadMore() {
		if(!isLoadMoreing){
			// While the comment input bar is open, paging is suppressed and only the footer is
			// hidden.
			if(linear_comment.isShown()){
				pull_refresh_view.setVisibility(View.GONE);
			}else{
				isLoadMoreing = true;
				// The page is advanced before the request; GetCommonList rolls it back if the
				// response does not clear isLoadMoreing.
				currentPage++;
				GetCommonList();
			}
		}
	}
	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent() {

	}
	private void GetCommonList() {
		String url = "https://server.example:8090/yinghuochong/campEvaluate/getEvaluateListByCampId.json";
		HashMap<String, String> params = new HashMap<>();
		params.put("campid", campid);
		params.put("currentPage", "" + currentPage);
		params.put("pageSize", "" + pageSize);
		RemoteDataHandler.asyncPost(url, params, this, true, new Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
					try {
						JSONObject jso = new JSONObject(json);
						int status = jso.getInt("status");
						if (status == 1) {
							JSONArray array = jso.getJSONArray("data");
							// Page 1 replaces the list, and later pages append to it. The whole
							// view tree is then rebuilt from the full list in both cases.
							if (currentPage == 1)
								list.clear();
							list.addAll(traversel(array, ""));
							addComment(list);
							if (list.size() <= 0) {
								common_list.setVisibility(View.GONE);
								add.setVisibility(View.GONE);
								nocommon_lin.setVisibility(View.VISIBLE);
							} else {
								common_list.setVisibility(View.VISIBLE);
								add.setVisibility(View.VISIBLE);
								nocommon_lin.setVisibility(View.GONE);
							}
							if(isLoadMoreing ){
								isLoadMoreing = false;
								// A page shorter than pageSize is taken as the last page, and the
								// footer's children are removed after 700 ms.
								if(array.length() < pageSize){
									pull_refresh_view.postDelayed(new Runnable() {
										public void run() {
											pull_refresh_view.removeAllViews();
										}
									}, 700);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Still true only when the success path was not reached (empty body, non-1 status
				// or a parse error), so the page index is restored for a retry.
				if (isLoadMoreing) { // 没有加载成功：恢复页码，可以再次加载
					isLoadMoreing = false;
					currentPage--;
				}
			}
		});
	}
	private void addComment(List<QuestionInfo> list) {
		// Every call discards all comment views before rebuilding, which keeps duplicates out when
		// pages are appended.
		common_list.removeAllViews();
		if(list.size() == 0 && currentPage == 1){
			pull_refresh_view.setVisibility(View.GONE);
		}else{
			addCommentToView(list);
		}
		
	}
	private void addCommentToView(List<QuestionInfo> commentInfos) {
		int size = commentInfos.size();
		for (int i = 0; i < size; i++) {
			QuestionInfo info = commentInfos.get(i);
			String parentName = info.getParentName();
			// Top-level items come from traversel with an empty parent name; nested ones carry
			// their parent's username, which routes them to the reply layout.
			if (TextUtils.isEmpty(parentName)) {
				addParentComment(info);
			} else {
				addChildComment(info);
			}
		}
	}
	/**
	 * 主回复
	 * 
	 * @param info
	 */
	private void addParentComment(QuestionInfo info) {
		int paddingLeft = CommonUtils.sp2px(this, 13);
		int paddingBottom = CommonUtils.dip2px(this, 4);
		View view = inflater.inflate(R.layout.item_issues, common_list, false);
		common_list.addView(view);
		RoundImageView head = (RoundImageView) view.findViewById(R.id.image_head);
		TextView name = (TextView) view.findViewById(R.id.name);
		LinearLayout resonseImg2 = (LinearLayout) view.findViewById(R.id.resonseImg2);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView content = (TextView) view.findViewById(R.id.content);
		// This assignment must precede the recursive addCommentToView below, so that this
		// comment's replies land in its own container.
		childContainer = (LinearLayout) view.findViewById(R.id.childCommentContainer);
		childContainer.setPadding(paddingLeft, 0, 0, paddingBottom);
		String userpic = info.getUserpic();
		head.setImageResource(R.drawable.head_default1);
		if (!TextUtils.isEmpty(userpic) && !"null".equals(userpic)) {
			ImageLoader.getInstance().displayImage(userpic, head, options, animateFirstListener);
		}
		String username = info.getUsername();
		name.setTypeface(MyApp.getInstance().typeface);
		name.setText(username == null || "null".equals(username) ? "" : username);
		String times = info.getCreatetime();
		// evaluatetime is parsed as milliseconds since the epoch and formatted in the device's
		// default time zone.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(times)));
		time.setText(date);
		String commentcontent = info.getCommentcontent();
		content.setTypeface(MyApp.getInstance().typeface);
		content.setText(commentcontent == null || "null".equals(commentcontent) ? "" : commentcontent);
		ArrayList<QuestionInfo> commentvo = info.getCommentvo();
		if (commentvo.size() > 0) {
			// Replies at every depth are appended flat into this one container, because
			// addChildComment recurses without changing childContainer.
			addCommentToView(commentvo);
			childContainer.setVisibility(View.VISIBLE);
		} else {
			childContainer.setVisibility(View.GONE);
		}
		resonseImg2.setTag(info);
		resonseImg2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tkenlogin()) {
					QuestionInfo qi = (QuestionInfo) v.getTag();
					// The tag carries the comment this button belongs to, so replying sets
					// parentid to that comment's id before the input opens.
					parentid = qi.getCommentid() + "";
					call_rel.setVisibility(View.GONE);
					linear_comment.setVisibility(View.VISIBLE);
					eidt_comment.setText("");
					eidt_comment.requestFocus();
					input.showSoftInput(eidt_comment, 0);
				}
			}
		});
	}

	/**
	 * 子回复
	 * 
	 * @param info
	 */
	private void addChildComment(QuestionInfo info) {
		String parentUsername = info.getParentName();// 父名称
		String name1 = info.getUsername() + " ";// 本名称
		String replay = "回复";// 文字
		String name2 = " " + parentUsername + ": ";// 父名称
		String contents = info.getCommentcontent();// 评论
		String un = name1 + replay + name2 + contents;
		SpannableString span = new SpannableString(un);
		ForegroundColorSpan fs = new ForegroundColorSpan(Color.parseColor("#929292"));
		// Only the word 回复 is greyed; for example, with username "Tom", name1 is "Tom " (length 4)
		// and the span covers indices 4 to 6.
		span.setSpan(fs, name1.length(), (name1 + replay).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		final TextView tv = (TextView) inflater.inflate(R.layout.comment_child, childContainer, false);
		tv.setTypeface(MyApp.getInstance().typeface);
		tv.setText(span);
		childContainer.addView(tv);
		tv.setTag(info);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Tkenlogin()) {
					QuestionInfo qi = (QuestionInfo) v.getTag();
					parentid = qi.getCommentid() + "";
					call_rel.setVisibility(View.GONE);
					linear_comment.setVisibility(View.VISIBLE);
					eidt_comment.setText("");
					eidt_comment.requestFocus();
					input.showSoftInput(eidt_comment, 0);
				}
			}
		});
		ArrayList<QuestionInfo> commentvo = info.getCommentvo();
		if (commentvo != null) {
			addCommentToView(commentvo);
		}
	}

	/**
	 * Recursively converts a comment array and each item's voList into QuestionInfo trees, passing
	 * the current item's username as the parent name of its children. An item that fails to parse
	 * is skipped, and the rest are kept.
	 */
	private ArrayList<QuestionInfo> traversel(JSONArray jsonArray, String parentName) {
		ArrayList<QuestionInfo> list = new ArrayList<>();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				QuestionInfo info = new QuestionInfo();
				info.setCommentid(obj.getInt("campevaluateid"));
				info.setActivityid(obj.getInt("campid"));
				info.setCommentcontent(obj.getString("evaluatedescribe"));
				info.setParentid(obj.getString("parentid"));
				info.setUserid(obj.getString("userid"));
				info.setCreatetime(obj.getString("evaluatetime"));
				info.setUsername(obj.getString("usernick"));
				info.setUserpic(obj.getString("userpic"));
				info.setParentName(parentName);
				JSONArray subComment = obj.getJSONArray("voList");
				ArrayList<QuestionInfo> subComments = traversel(subComment, info.getUsername()); // 遍历子问题
				info.setCommentvo(subComments);
				list.add(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
/**
 * 评论入口
 */
	private void addCommon() {
		dialog.show();
		// Disabled until the response arrives, so repeated taps cannot post twice; both branches
		// of the callback re-enable it.
		send_text.setEnabled(false);
		String url = "https://server.example:8090/yinghuochong/campEvaluate/saveEvaluate.json";
		HashMap<String, String> params = new HashMap<>();
		String content = eidt_comment.getText().toString().trim();
		params.put("userid", myApp.getUserid());
		params.put("campid", campid);
		params.put("evaluatedescribe", content);
		params.put("campevaluateid", parentid);
		RemoteDataHandler.asyncPost(url, params, this, true, new Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
					try {
						JSONObject jso = new JSONObject(json);
						String message = jso.getString("message");
						int status = jso.getInt("status");
						if (status == 1) {
							// On success the input bar is closed, and the list is reloaded from
							// page 1 so the new comment appears in place.
							commentFinished();
							Toast.makeText(CampDetail_Activity.this, "评论成功！", Toast.LENGTH_SHORT).show();
							currentPage = 1;
							GetCommonList();
						} else {
							Toast.makeText(CampDetail_Activity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					send_text.setEnabled(true);
					dialog.dismiss();
				} else {
					send_text.setEnabled(true);
					dialog.dismiss();
				}
			}
		});
	}
	/**
	 * 参数列表
	 */
	
	@SuppressLint("InflateParams")
	class ParamsAdapter extends BaseAdapter {
		Context context;
		JSONArray array;
		public ParamsAdapter(Context context, JSONArray array) {
			this.context = context;
			this.array = array;
		}
		@Override
		public int getCount() {
			// Collapsed mode shows at most four rows, header included; with six parameters (seven
			// rows) it shows the header and the first three, and expanded mode shows all seven.
			return clicl_count == 1 ? (array == null ? 0 : array.length()) : Math.min(4, array.length());
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return array.length();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ParamsHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.paramslist_item, parent, false);
				holder = new ParamsHolder();
				holder.type = (TextView) convertView.findViewById(R.id.type_txt);
				holder.value = (TextView) convertView.findViewById(R.id.value_txt);
				convertView.setTag(holder);
			} else {
				holder = (ParamsHolder) convertView.getTag();
			}
			try {
				JSONObject obj = array.getJSONObject(position);
				String name = obj.getString("parametername");
				String values = obj.getString("parametervalue");
				if (clicl_count != 1) {
					// The header row is recognised by its literal text and tinted with the
					// nine_two colour.
					if ("属性".equals(name) && "参数值".equals(values)) {
						int headerColor = context.getResources().getColor(R.color.nine_two);
						holder.type.setTextColor(headerColor);
						holder.value.setTextColor(headerColor);
					}
				}
				holder.type.setText(name == null || "null".equals(name) ? "" : name);
				holder.value.setText(values);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	class ParamsHolder {
		TextView type;
		TextView value;
	}
	/**
	 * 登录判断
	 * 
	 * @return
	 */
	private boolean Tkenlogin() {
		boolean loggedIn = true;
		String token = ((MyApp) getApplication()).getUserTicket();
		// A missing ticket (null, the text "null" or empty) counts as logged out. A prompt is then
		// shown whose button opens LoginOrRegister_Activity, and the method returns false so the
		// caller skips its action.
		if (token == null || token.equals("null") || token.equals("")) {
			final CallDialog dialog = new CallDialog(this, "");
			dialog.setTitle(R.string.dialog_login);
			dialog.setOkText("确定");
			dialog.setNegativeButtonListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(CampDetail_Activity.this, LoginOrRegister_Activity.class));
					dialog.dismissDialog();
				}
			});
			dialog.showDialog();
			loggedIn = false;
		}
		return loggedIn;
	}
	/**
	 * 评论完成
	 */
	private void commentFinished() {
		// Restores the phone bar, hides the input bar and keyboard, and clears the text, which
		// also disables the send button through the text watcher.
		call_rel.setVisibility(View.VISIBLE);
		linear_comment.setVisibility(View.GONE);
		input.hideSoftInputFromWindow(eidt_comment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		eidt_comment.setText("");
	}
}
