/*
 * Shows the detail page of one activity, whose id comes from the launching Intent's "activityid"
 * int extra. Four separate POST requests fill the page: main info, registered users' avatars, the
 * latest homework posts and the question/reply thread. Each callback ORs its own bit into pFlags
 * and posts runnable, which dismisses the shared progress dialog once all four bits are set. Main
 * info also stores the values that click() forwards to the sign-up, publish, map and people-list
 * screens. A ViewPager carousel loops through padded picture pages, advanced by handler every 4
 * seconds until onDestroy, while parentid decides whether the bottom comment box posts a new
 * question or a reply.
 */
package com.zenmelia.yinghuochong.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.adapter.DetailsViewPageAdapter;
import com.zenmelia.yinghuochong.adapter.HomeWorkAdapter;
import com.zenmelia.yinghuochong.common.BaiDuMap;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.dialog.ShareDialog;
import com.zenmelia.yinghuochong.modle.QuestionInfo;
import com.zenmelia.yinghuochong.selectcity.SPUtils;
import com.zenmelia.yinghuochong.utils.FontHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.handler.RemoteDataHandler.Callback;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.CallDialog;
import com.renlavex.widget.EditTextContent;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.NoScrollGridView;
import com.renlavex.widget.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DetailsActivity extends BaseActivity {
	
	private static final String TAG = "DetailsActivity";
	
	@ViewInject(R.id.title)
    TextView title;
	@ViewInject(R.id.authorNameImg)
	RoundImageView authorNameImg;
	@ViewInject(R.id.authorName)
	TextView authorName;
	@ViewInject(R.id.organizeName)
	TextView organizeName;
	@ViewInject(R.id.contentTxt)
	TextView contentTxt;
	@ViewInject(R.id.contentLayout)
	LinearLayout contentLayout;
	@ViewInject(R.id.photoImg)
	ImageView photoImg;
	@ViewInject(R.id.container)
	LinearLayout container;
	@ViewInject(R.id.questionLayout)
	LinearLayout questionLayout;
	@ViewInject(R.id.image_register_container)
	LinearLayout image_register_container;
	@ViewInject(R.id.startTxt)
	TextView startTxt;
	@ViewInject(R.id.spendTxt)
	TextView spendTxt;
	@ViewInject(R.id.loadMoreView)
	ImageView loadMoreView;
	@ViewInject(R.id.lationNameTxt)
	TextView lationNameTxt;
	@ViewInject(R.id.distanceTxt)
	TextView distanceTxt;
	@ViewInject(R.id.displayAllImg)
	ImageView displayAllImg;
	@ViewInject(R.id.questionTxt)
	TextView questionTxt;
	@ViewInject(R.id.goTogethorTipTxt)
	TextView goTogethorTipTxt;
	@ViewInject(R.id.buttomLayout)
	LinearLayout buttomLayout;
	@ViewInject(R.id.eidt_comment)
	EditTextContent eidt_comment;
	@ViewInject(R.id.linear_comment)
	LinearLayout linear_comment;
	@ViewInject(R.id.send_text)
	TextView send_text;
	@ViewInject(R.id.no_pics)
	ImageView no_pics;
	@ViewInject(R.id.linear_signup)
	LinearLayout linear_signup;
	@ViewInject(R.id.signUpTxt)
	TextView signUpTxt;
	@ViewInject(R.id.starImg)
	LinearLayout starImg;
	@ViewInject(R.id.viewPager)
	ViewPager viewPager;
	@ViewInject(R.id.indicater_container)
	LinearLayout indicater_container;
	@ViewInject(R.id.homework_contaner)
	LinearLayout homework_contaner;
	@ViewInject(R.id.showAllHomeWorkImg)
	ImageView showAllHomeWorkImg;
	@ViewInject(R.id.homework_indicator)
	TextView homework_indicator;
	@ViewInject(R.id.questonErView)
	RoundImageView questonErView;
	@ViewInject(R.id.questionErNameTxt  )
	TextView questionErNameTxt ;
	@ViewInject(R.id.questionErTimeTxt)
	TextView questionErTimeTxt ;
	@ViewInject(R.id.root)
	LinearLayout  root;
	
	protected String strActTxt;
	/**
	 * Head picture URL from the main-info response; it is shown in photoImg and passed to the
	 * publish screen as "photo".
	 */
	protected String titleImgPath;
	/**
	 * True while contentTxt is limited to three ellipsized lines; flipped by the
	 * displayAllImgLayout click.
	 */
	private boolean collapsed = true;
	/**
	 * Eight values for the sign-up screen, filled by initMainData: 0 activity id, 1 title, 2
	 * start, 3 end, 4 address, 5 fee, 6 head picture URL, 7 the "paramistrue" field; slots not
	 * reached by a successful load stay null.
	 */
	protected String[] signUpParams = new String[8];
	/**
	 * Set in onCreate to the most recently created instance and never cleared in this class.
	 */
	public static DetailsActivity instance=null;//静态对象实例
	/**
	 * lat, lng and address come from main info and are only forwarded to the map screen when
	 * non-empty and not "null".
	 */
	String lng;//活动经度
	String lat;//活动纬度
	String address;//活动地点
	public static ArrayList<QuestionInfo> quesionArr;
	String typeid;
	/**
	 * The activity's "userid" field from main info, passed to the people list screen.
	 */
	private String userid;
	ArrayList<String> images;
	ArrayList<String> imgResId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		ViewUtils.inject(this);
		instance=this;
		FontHelper.applyFont(root);
		EventBus.getDefault().register(this);
		initView();
		initData();
	}
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	String areaId;
	/**
	 * Avatar options; they differ from options only in the head_default1 placeholder shown for
	 * empty URLs and failed loads.
	 */
	private DisplayImageOptions options_head;
	
	/**
	 * Reads the activity id into actid, wires the comment box so sending follows its content, and
	 * sizes the head picture once it has been laid out.
	 */
	private void initView() {
		
		// getIntExtra returns 0 when the extra is missing, so actid becomes "0" rather than null.
		actid = String.valueOf(getIntent().getIntExtra("activityid", 0));
		authorNameImg.setType(0);
		inflater=LayoutInflater.from(this);
		// Send starts disabled and is enabled only by the watcher below once the box holds text.
		send_text.setEnabled(false);
		// The watcher checks the raw, untrimmed length, so any character, including a space,
		// enables send_text.
		eidt_comment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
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
		
		// The keyboard send action submits only when the trimmed text is non-empty and the action
		// is IME_ACTION_SEND; returning false lets the editor keep its default handling.
		eidt_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String comment = eidt_comment.getText().toString().trim();
				if(!TextUtils.isEmpty(comment)){
					if(actionId==EditorInfo.IME_ACTION_SEND){
						addIssues();
					}
				}
				return false;
			}
		});
		list=new ArrayList<QuestionInfo>();
		input=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs on a layout pass, when photoImg has a real width, and removes itself first so the
		// resize happens only once.
		photoImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				photoImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int viewWidth=photoImg.getWidth();//ImageView的实际宽度
				// Height is width times 0.66964287, e.g. a width of 1080 px gives (int) 723.21 =
				// 723 px.
				int newViewHeight=(int) (viewWidth*0.66964287f);//新的高度
				android.view.ViewGroup.LayoutParams layoutParams = photoImg.getLayoutParams();
				layoutParams.height=newViewHeight;
				photoImg.setLayoutParams(layoutParams);
			}
		});
		
	}

	/**
	 * Builds the image options and the progress dialog before starting the four requests, since
	 * each request calls dialog.show and its callback dismisses it.
	 */
	private void initData() {
		areaId = ((MyApp) getApplication()).getAreaid();
		// List pictures fall back to the zanwu drawable for empty URLs and failures; images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.zanwu)
				.showImageOnFail(R.drawable.zanwu).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		options_head = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.head_default1)
				.showImageOnFail(R.drawable.head_default1).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		dialog =new MyProcessDialog(this);
		// Same extra as actid, so both fields hold the same string; activityid feeds homework,
		// favorites and publish, while actid feeds comments and sharing.
		activityid = String.valueOf(getIntent().getIntExtra("activityid", 0));
		// Each call returns at once and responses may arrive in any order, which is why completion
		// is tracked with bits in pFlags rather than by sequence.
		initMainData();//获取活动主要信息
		initRegistData(0);//获取活动报名人员信息
		initHomeWorkData(0);//获取活动作业信息
		initAskData();//获取活动提问信息
	}
	
	/**
	 * 获取活动提问信息
	 */
	private void initAskData() {
		// Fetches the question thread, rebuilds list from it and redraws container; addIssues also
		// calls it after a successful post to refresh the thread.
		dialog.show();
		String url = "https://api.example:8090/huodong/actActivitycomment/activityCommentList.json";
		
		HashMap<String, String> params = new HashMap<String, String>();
		String activityid = String.valueOf(getIntent().getIntExtra("activityid", 0));
		params.put("activityid", activityid);
		
		RemoteDataHandler.asyncPost(url, params, this, true,new Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				// An empty or "null" body dismisses dialog immediately instead of setting bit 8.
				if(!TextUtils.isEmpty(json)&&!"null".equals(json)){
					try {
						JSONObject jso=new JSONObject(json);
						int status = jso.getInt("status");
						if(status==1){
							JSONArray jsonArray = jso.getJSONArray("data");
							// list is cleared and refilled rather than replaced, so the field
							// keeps the same ArrayList instance across reloads.
							list.clear();
							list.addAll(traversel(jsonArray));
							bindDataToView(list);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Bit 8 is set even when status is not 1 or parsing throws, so a failed thread
					// load still counts as finished.
					DetailsActivity.this.pFlags=DetailsActivity.this.pFlags|8;
					DetailsActivity.this.mHandler.post(runnable);
				}else{
					dialog.dismiss();
				}
			}

		});
	}
	
	/**
	 * Rebuilds container from scratch. With no questions it shows the ask-indicator layout;
	 * otherwise it adds one item_issues row per question, with that question's direct replies
	 * listed beneath.
	 */
	private void bindDataToView(ArrayList<QuestionInfo> list) {
		container.removeAllViews();
		if(list.size()==0){
			inflater.inflate(R.layout.layout_ask_indicator, container, true);
			FontHelper.applyFont(container);
		}else{
			// Replies are indented 13 sp on the left and get 4 dp of bottom padding; both are
			// converted to pixels once, outside the loop.
			int paddingLeft = CommonUtils.sp2px(this, 13);
			final int paddingBottom = CommonUtils.dip2px(this, 4);
			for (QuestionInfo info : list) {
				
				View view=inflater.inflate(R.layout.item_issues, container, false);
				RoundImageView head=(RoundImageView) view.findViewById(R.id.image_head);
				TextView name=(TextView) view.findViewById(R.id.name);
				LinearLayout  reponseImg = (LinearLayout ) view.findViewById(R.id.resonseImg2);
				
				TextView time=(TextView) view.findViewById(R.id.time);
				TextView content=(TextView) view.findViewById(R.id.content);
				final LinearLayout childContainer=(LinearLayout) view.findViewById(R.id.childCommentContainer);
				childContainer.setPadding(paddingLeft, 0, 0, paddingBottom);
				
				
				//提问人头像
				String userpic = info.getUserpic();
				// The default head stays when userpic is empty or "null"; otherwise ImageLoader
				// replaces it with the loaded picture.
				head.setImageResource(R.drawable.head_default1);
				if(!TextUtils.isEmpty(userpic)&&!"null".equals(userpic)){
					ImageLoader.getInstance().displayImage(userpic, head, options_head, animateFirstListener);
				}
				String username = info.getUsername();
				//造字体
				name.setTypeface(MyApp.getInstance().typeface);
				// JSON nulls arrive from getString as the text "null" and are shown as empty text
				// for names and contents.
				if(username==null||"null".equals(username)){
					username = "";
				}
				name.setText(username);
				String timeGap = info.getTimeGap();
				
				time.setTypeface(MyApp.getInstance().typeface);
				time.setText(timeGap);
				String commentcontent = info.getCommentcontent();
				
				content.setTypeface(MyApp.getInstance().typeface);
				if(commentcontent==null||"null".equals(commentcontent)){
					commentcontent = "";
				}
				content.setText(commentcontent);
				
				//子层
				ArrayList<QuestionInfo> commentvo = info.getCommentvo();
				// Only the first level of commentvo is drawn here; deeper replies that traversel
				// parsed are not rendered.
				if(commentvo!=null){
					if(commentvo.size()>0){
						childContainer.setVisibility(View.VISIBLE);
					}else{
						childContainer.setVisibility(View.GONE);
					}
					for (QuestionInfo questionInfo : commentvo) {
						// Each reply reads "username: content", and the span over the first
						// un.length() characters colors the name and separator with #fffd5722,
						// e.g. in "Li: ok" it covers "Li: ".
						String un = questionInfo.getUsername()+": ";
						String reply = questionInfo.getCommentcontent();
						SpannableString span=new SpannableString(un+reply);
						ForegroundColorSpan fs=new ForegroundColorSpan(Color.parseColor("#fffd5722"));
						span.setSpan(fs, 0,un.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						TextView tv = (TextView) inflater.inflate(R.layout.comment_child, childContainer, false);
						tv.setTypeface(MyApp.getInstance().typeface);
						tv.setText(span);
						childContainer.addView(tv);
					}
				}else{
					childContainer.setVisibility(View.GONE);
				}
				// The question is stored as the view's tag so the listener reads which comment was
				// tapped; its commentid becomes parentid, making the next submit a reply to it.
				reponseImg.setTag(info);
				reponseImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						QuestionInfo qi = (QuestionInfo) v.getTag();
						parentid = String.valueOf(qi.getCommentid());
						buttomLayout.setVisibility(View.GONE);
						linear_comment.setVisibility(View.VISIBLE);
						eidt_comment.setText("");
						eidt_comment.requestFocus();
						input.showSoftInput(eidt_comment, 0);
					}
				});
				
				container.addView(view);
			}
		}
	}
	
	/**
	 * Converts a JSON array of comments into QuestionInfo objects, recursing into each item's
	 * "commentvo" for replies. An item missing any field read here, or whose ids cannot be read as
	 * ints, throws JSONException and is skipped, so the result can be shorter than the input; an
	 * empty array gives an empty list.
	 */
	private ArrayList<QuestionInfo> traversel(JSONArray jsonArray) {
		ArrayList<QuestionInfo> list=new ArrayList<QuestionInfo>();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int commentid = jsonObject.getInt("commentid");
				int activityid = jsonObject.getInt("activityid");
				String commentcontent = jsonObject.getString("commentcontent");
				String parentid = jsonObject.getString("parentid");
				String userid = jsonObject.getString("userid");
				String createtime = jsonObject.getString("createtime");
				String username = jsonObject.getString("username");
				String userpic = jsonObject.getString("userpic");
				String timeGap = jsonObject.getString("timeGap");
				
				// commentvo is read as a string and reparsed, so a JSON null (text "null") or an
				// empty value gives an empty child list instead of an exception.
				String commentvo = jsonObject.getString("commentvo");
				ArrayList<QuestionInfo> child=new ArrayList<QuestionInfo>();
				if(!TextUtils.isEmpty(commentvo)&&!"null".equals(commentvo)){
					JSONArray array = new JSONArray(commentvo);
					child = traversel(array);
				}
				
				QuestionInfo info=new QuestionInfo(commentid, activityid, commentcontent, parentid, userid, createtime, username, userpic, timeGap,child);
				list.add(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Activity id as a string, read in initData; used by the homework, favorite and publish calls.
	 */
	private String activityid;// 活动id

	/**
	 * 获取活动作业信息
	 */
	@Subscriber(tag = "initHomeWorkData")
	public void initHomeWorkData(int id) {
		// Also an EventBus subscriber on tag "initHomeWorkData", so a posted event reloads the
		// list. id 0 is the initial load that counts toward pFlags; any other id just dismisses
		// dialog when done.
		dialog.show();
		String url = "https://api.example:8090/huodong/operation/operationlist.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityid", activityid);
		Log.d(TAG, "activityid = " + activityid);
		RemoteDataHandler.asyncPost(url, params, this, true, new Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
					try {
						JSONObject obj = new JSONObject(json);
						int status = obj.getInt("status");
						if (status == 1) {
							JSONArray jsArr = obj.getJSONArray("data");
							// Old rows are removed only when status is 1, so a failed reload
							// leaves the previous list on screen.
							homework_contaner.removeAllViews();
							
							if(jsArr.length()<=0){
								showAllHomeWorkImg.setVisibility(View.GONE);
								homework_indicator.setVisibility(View.VISIBLE);
							}else{
								homework_indicator.setVisibility(View.GONE);
								// homeWorkCount is the full post count, not the shown count, and
								// is updated only when the list is non-empty.
								homeWorkCount = jsArr.length();
								// At most six posts are shown, taken from the end of the array:
								// with 9 posts len is 6 and the loop covers indexes 3 to 8; with 4
								// posts it covers 0 to 3.
								int len = Math.min(homeWorkCount, 6);
								// With exactly one post, the show-all arrow appears only if that
								// post's "commentvo" array has entries. With more than six it is
								// shown, and for two to six posts its visibility is left as it
								// was.
								if(len==1){
									if(jsArr.getJSONObject(0).getJSONArray("commentvo").length()==0){
										showAllHomeWorkImg.setVisibility(View.GONE);
									}else{
										showAllHomeWorkImg.setVisibility(View.VISIBLE);
									}
								}else if(homeWorkCount>6){
									showAllHomeWorkImg.setVisibility(View.VISIBLE);
								}
								for (int i = homeWorkCount-len; i < homeWorkCount ; i++) {
									JSONObject jso = jsArr.getJSONObject(i);
									View view = inflater.inflate(R.layout.details_homework_item, homework_contaner,false);
									FontHelper.applyFont(view);
									// The divider is removed from the final row only, so rows are
									// separated but no line trails the list.
									if(i==homeWorkCount-1){
										View line = view.findViewById(R.id.line);
										((ViewGroup)line.getParent()).removeView(line);
									}
									TextView name=(TextView) view.findViewById(R.id.name);
									TextView time=(TextView) view.findViewById(R.id.time);
									TextView content=(TextView) view.findViewById(R.id.content);
		
									name.setText(jso.getString("username"));
									time.setText(jso.getString("timeGap"));
									content.setText(jso.getString("operationtext"));
		
									RoundImageView head_image = (RoundImageView) view.findViewById(R.id.head_image);
									String userPath = jso.getString("userpic");
		
									ImageLoader.getInstance().displayImage(
											userPath, head_image, options_head,
											animateFirstListener);
		
									JSONArray homeWorkPhotos = jso.getJSONArray("pic");
									// The post's "pic" array of objects holding "operationpic"
									// URLs is flattened into a list for that post's own
									// HomeWorkAdapter grid.
									ArrayList<String> images=new ArrayList<String>();
									for (int j = 0; j < homeWorkPhotos.length(); j++) {
										JSONObject photoJso = homeWorkPhotos.getJSONObject(j);
										String userPicPath = photoJso.getString("operationpic");
										images.add(userPicPath);
									}
		
									NoScrollGridView gridView = (NoScrollGridView) view.findViewById(R.id.gridView);
									HomeWorkAdapter adapter = new HomeWorkAdapter(DetailsActivity.this, images);
									gridView.setAdapter(adapter);
		
									homework_contaner.addView(view);
								}
							
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only the initial load (id 0) sets bit 4 and goes through runnable; an
					// event-driven reload dismisses dialog directly.
					if(id==0){
						DetailsActivity.this.pFlags=DetailsActivity.this.pFlags|4;
						DetailsActivity.this.mHandler.post(runnable);
					}else{
						dialog.dismiss();
					}
				}else{
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 获取活动报名人员信息
	 */
	@Subscriber(tag = "initRegistData")
	public void initRegistData(int type) {
		// Also subscribed to the "initRegistData" EventBus tag. The type argument is not read, and
		// every non-empty response sets bit 2.
		dialog.show();
		String url = "https://api.example:8090/huodong/regist/registlist.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityid", String.valueOf(getIntent().getIntExtra("activityid", 0)));
		RemoteDataHandler.asyncPost(url, params, this, true, new Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
					try {
						JSONObject obj = new JSONObject(json);
						int status = obj.getInt("status");
						if (status == 1) {
							
							JSONArray jsArr = obj.getJSONArray("data");
							int len = jsArr.length();
							
							// Shows only as many 47 dp avatars as fit the container width: if 47
							// dp is 141 px, a 600 px container fits 600/141 = 4. Before the first
							// layout the width is 0, and the count is capped at 5 instead.
							int width = image_register_container.getWidth();
							int size = CommonUtils.dip2px(DetailsActivity.this, 47);
							if(width>0){
								len = Math.min((width/size),len);
							}else{
								len = Math.min(5, len);
							}
							
							if(len==0){
								linear_signup.setVisibility(View.GONE);
							}else{
								linear_signup.setVisibility(View.VISIBLE);
							}
							
							image_register_container.removeAllViews();
							// registnum is overwritten by each shown entry, so the label uses the
							// value from the last avatar drawn; with no entries it stays "0" and
							// the label reads "0人".
							String registnum="0";
							for (int i = 0; i < len; i++) {
								JSONObject jsonObject = jsArr.getJSONObject(i);
								registnum = jsonObject.getString("registnum");
								String userpic = jsonObject.getString("userpic");
								
								RoundImageView image = (RoundImageView) LayoutInflater.from(DetailsActivity.this).inflate(R.layout.item_details_register, image_register_container,false);
								
								ImageLoader.getInstance().displayImage(userpic,image, options_head, animateFirstListener);
								
								image_register_container.addView(image);
							}
							goTogethorTipTxt.setText((TextUtils.isEmpty(registnum)||"null".equals(registnum))?"0"+"人":registnum+"人");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Bit 2 is set even when status is not 1 or parsing fails.
					DetailsActivity.this.pFlags=DetailsActivity.this.pFlags|2;
					DetailsActivity.this.mHandler.post(runnable);
				}else{
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * One progress dialog shared by all requests: each request calls show, and it is dismissed
	 * either on an empty response or by runnable.
	 */
	private MyProcessDialog dialog;
	/**
	 * Bit mask of finished initial loads: 1 main info, 2 registrations, 4 homework, 8 questions.
	 * It is never cleared, so after the first full load any later runnable post dismisses dialog
	 * straight away.
	 */
	private int pFlags=0;
	/**
	 * Main-thread Handler used only to post runnable after each callback.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Registration count from main info, with "null" or empty turned into "0"; passed to the
	 * publish screen as "organizeNum".
	 */
	private String registNumO;
	private InputMethodManager input;
	private int lineCount;
	LayoutInflater inflater;
	/**
	 * Dismisses dialog only when (pFlags & 15) == 15, i.e. all four bits are present; e.g. 1|2|8 =
	 * 11 keeps it showing until homework adds 4.
	 */
	Runnable runnable = new Runnable(){

		@Override
		public void run() {
			if ((pFlags & 15) == 15) {
				dialog  .dismiss();
			}
		}
	};

	/**
	 * 获取活动主要信息
	 */
	@SuppressWarnings("deprecation")
	private void initMainData() {
		// Fetches the activity's main record using the saved location and the current user id. It
		// then fills title, text, sign-up state, dates, address, fee, pictures, distance and star
		// state, and stores the values the click handlers forward.
		dialog.show();
		String url = "https://api.example:8090/huodong/actActivityinfo/activityinfo.json";
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("actid", String.valueOf(getIntent().getIntExtra("activityid", 0)));
		
		// The saved location's "x" is sent as "lat" and its "y" as "lng".
		HashMap<String, String> myLocation = SPUtils.getLoc(this);
		String x = myLocation.get("x");
		String y = myLocation.get("y");
		params.put("lat", x);
		params.put("lng", y);
		String uid = MyApp.getInstance().getUserid();
		params.put("userid", uid);
		
		
		RemoteDataHandler.asyncPost(url, params, this, true, new Callback() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
					try {
						JSONObject obj = new JSONObject(json);
						int status = obj.getInt("status");
						if (status == 1) {
							
							JSONObject jso = obj.getJSONObject("data");
							authorName.setText(jso.getString("username"));
							
							String title_string = jso.getString("activitytitle");
							//给活动名题设置字体
							title.setTypeface(MyApp.getInstance().typeface);
							title.setText(title_string);
							// Slot 0 is the intent's id, not a value from the response.
							signUpParams[0]=String.valueOf(getIntent().getIntExtra("activityid", 0));
							signUpParams[1]=title_string;
							strActTxt = jso.getString("activitytext");
							contentTxt.setText(strActTxt);
							String startTime = jso.getString("activitystart");
							String endTime = jso.getString("activityend");
							
							signUpParams[2] = startTime;
							signUpParams[3] = endTime;
							
							// Times are compared with System.currentTimeMillis(), so
							// registendtime, activitystart and activityend are read as epoch
							// milliseconds.
							String registendtime = jso.getString("registendtime");
							
							// With a registration deadline: after it the button shows the closed
							// text and is disabled; before it but after the start it shows
							// in-progress and is disabled; otherwise sign-up is enabled.
							if(!TextUtils.isEmpty(registendtime)&&!"null".equals(registendtime)){
								long now = System.currentTimeMillis();
								if(now>Long.valueOf(registendtime)){
									signUpTxt.setEnabled(false);
									signUpTxt.setText("报名截止");
									signUpTxt.setBackgroundColor(Color.parseColor("#6f6f6f"));
								}else if(now<Long.valueOf(registendtime)&&!TextUtils.isEmpty(startTime)&&!"null".equals(startTime)&&now>Long.valueOf(startTime)){
									signUpTxt.setEnabled(false);
									signUpTxt.setText("活动进行中");
									signUpTxt.setBackgroundColor(Color.parseColor("#6f6f6f"));
								}else{
									signUpTxt.setEnabled(true);
									signUpTxt.setText("我要报名");
									signUpTxt.setBackgroundColor(Color.parseColor("#3ec482"));
								}
							}else if(!"null".endsWith(startTime) && !"".endsWith(startTime) && !"null".endsWith(endTime) && !"".endsWith(endTime)){
								long lStartTime = Long.valueOf(startTime);
								long lEndTime = Long.valueOf(endTime);
								long now=System.currentTimeMillis();
								if(now>lStartTime && now<lEndTime){
									//活动进行中
									signUpTxt.setEnabled(false);
									signUpTxt.setText("活动进行中");
									signUpTxt.setBackgroundColor(Color.parseColor("#6f6f6f"));
								}else if(now>lEndTime){
									signUpTxt.setEnabled(false);
									signUpTxt.setText("活动已结束");
									signUpTxt.setBackgroundColor(Color.parseColor("#6f6f6f"));
								}else{
									signUpTxt.setEnabled(true);
									signUpTxt.setText("我要报名");
									signUpTxt.setBackgroundColor(Color.parseColor("#3ec482"));
								}
							}
							
							if(!TextUtils.isEmpty(startTime)&&!"null".equals(startTime)&&
									!TextUtils.isEmpty(endTime)&&!"null".equals(endTime)){
								long lStartTime = Long.valueOf(startTime);
								long lEndTime = Long.valueOf(endTime);
								// Both dates are formatted in the default locale and time zone and
								// joined as "yyyy.MM.dd-yyyy.MM.dd".
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd",Locale.getDefault());
								String startDate = dateFormat.format(new Date(lStartTime));
								String endDate = dateFormat.format(new Date(lEndTime));
								String date = startDate+"-"+endDate;
								startTxt.setText(date);
							}

							
							String address = jso.getString("activityaddress");
							signUpParams[4]=address;
							// The address label is set only when the value is neither empty nor
							// "null"; otherwise it keeps its layout text.
							if(!"null".endsWith(address) && !"".endsWith(address)){
								lationNameTxt.setText(jso.getString("activityaddress"));
							}

							String registNum = jso.getString("registnum");
							registNum = ("null".equals(registNum) || "".equals(registNum)) ? "0" : registNum;
							registNumO = registNum;
							
							String money = jso.getString("activitymoney");
							signUpParams[5] = money;
							// Pattern "0" drops decimals with rounding, so "12.6" shows as "￥13",
							// and a missing fee shows as "￥0".
							if(!TextUtils.isEmpty(money)&&!"null".equals(money)){
								DecimalFormat df=(DecimalFormat) DecimalFormat.getInstance();
								df.applyPattern("0");
								String yuan = df.format(Double.parseDouble(money));
								spendTxt.setText("￥"+yuan);
							}else{
								spendTxt.setText("￥0");
							}
							
							// The 19 sp size span starts at index 1, so it enlarges the digits but
							// not the leading "￥"; for "￥13" it covers "13".
							int size = CommonUtils.sp2px(DetailsActivity.this, 19);
							AbsoluteSizeSpan ass=new AbsoluteSizeSpan(size);
							String price = spendTxt.getText().toString().trim();
							SpannableString spans=new SpannableString(price);
							spans.setSpan(ass, 1,price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							spendTxt.setText(spans);
							
							//初始化发布者头像
							ImageLoader.getInstance().displayImage(jso.getString("userpic"), authorNameImg, options_head, animateFirstListener);
							
							//初始化图片--头部图片
							titleImgPath = jso.getString("activityheadpic");
							ImageLoader.getInstance().displayImage(titleImgPath, photoImg, options, animateFirstListener);
							
							signUpParams[6]=titleImgPath;
							
							//拿到活动轮播图片
							JSONArray jsonArray = jso.getJSONArray("activitypic");
							// Each "activitypic" entry is an object whose own "activitypic" field
							// holds the picture URL.
							int len = jsonArray.length();
							ArrayList<String> pics=new ArrayList<String>();
							for (int i = 0; i < len; i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								String activitypic = jsonObject.getString("activitypic");
								pics.add(activitypic);
							}
							// For looping, the list is padded with a copy of the last picture in
							// front and of the first at the end: [A,B,C] becomes [C,A,B,C,A], so
							// real pictures sit at positions 1 to size-2; a single A becomes
							// [A,A,A].
							if(pics.size()>0){
								no_pics.setVisibility(View.GONE);
								//准备无限轮播图片资源
								String first = pics.get(0);
								String last = pics.get(pics.size()-1);
								pics.add(0, last);
								pics.add(first);
								displayViewPager(pics);
							}else{
								no_pics.setVisibility(View.VISIBLE);
							}
							
							// Same "activityaddress" as slot 4, kept unfiltered for the map
							// screen.
							DetailsActivity.this.address = jso.getString("activityaddress");
							lat = jso.getString("activitylat");
							lng = jso.getString("activitylng");
							
							signUpParams[7] = jso.getString("paramistrue");
							String distance = jso.getString("distance");
							
							// distance is in meters and shown in km with up to two decimals: 1234
							// gives 1.234, shown as "1.23km"; an empty or "null" value gives
							// "0km".
							distance = TextUtils.isEmpty(distance)||"null".equals(distance)?"0":distance;
							double dis = Double.parseDouble(distance);
							double km=dis/1000;
							DecimalFormat decimalFormat=new DecimalFormat("##########.##"); 
							String kmText = decimalFormat.format(km);
							distanceTxt.setText(kmText+"km");
							distanceTxt.setBackgroundResource(R.drawable.distance_bg_shape);
							
							typeid = jso.getString("typeid");
							userid = jso.getString("userid");
							// isgood 1 marks the activity as already starred; that selected state
							// later decides whether a tap on starImg stars or unstars.
							int isgood = jso.getInt("isgood");
							if(isgood==1){
								starImg.setSelected(true);
							}else{
								starImg.setSelected(false);
							}
						} else {
							Log.d(TAG, "请求活动详情数据失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					// Bit 1 is set even when status is not 1 or a JSONException was caught.
					DetailsActivity.this.pFlags=DetailsActivity.this.pFlags|1;
					DetailsActivity.this.mHandler.post(runnable);
				}else{
					dialog.dismiss();
				}
			}
		});
	}
	/**
	 * Gate for the auto-advance loop: set when the carousel is built and cleared in onDestroy, so
	 * a message already queued does nothing.
	 */
	private boolean isRunning = false;
	/**
	 * Builds one indicator per page, hides the indicators of the two padding pages, installs the
	 * adapter and page listener, starts on page 1 and schedules the first auto-advance. Expects
	 * pics already padded as in initMainData.
	 */
	private void displayViewPager(ArrayList<String>pics) {
		int pageCount = pics.size();
		imgs = new ImageView[pageCount];
		indicater_container.removeAllViews();
		Drawable drawable = getResources().getDrawable(R.drawable.lunbo_wei);
		int intrinsicWidth = drawable.getIntrinsicWidth();
		int intrinsicHeight = drawable.getIntrinsicHeight();
		for (int i = 0; i < pageCount; i++) {
			imgs[i] = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(intrinsicWidth,intrinsicHeight);
			lp.setMargins(0, 0, 10, 0);
			imgs[i].setLayoutParams(lp);
			imgs[i].setImageResource(R.drawable.detail_banner_indicator_selector);
			if(i==0||i==imgs.length-1){
				imgs[i].setVisibility(View.GONE);
			}
			indicater_container.addView(imgs[i]);
		}
		// An offscreen limit equal to the page count keeps every page's view alive instead of the
		// default single page on each side.
		viewPager.setOffscreenPageLimit(pageCount);
		viewPager.setAdapter(new DetailsViewPageAdapter(pics, this));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The previous indicator is cleared first and the new one selected last, so only
				// the current indicator stays selected.
				imgs[currentIndex].setSelected(false);
				// Landing on a padding page jumps without animation to its twin: position 0 goes
				// to count-2 (the real last) and count-1 goes to 1 (the real first); with
				// [C,A,B,C,A], page 0 maps to 3 and page 4 to 1.
				if(position==0){
					currentIndex = viewPager.getAdapter().getCount()-2;
					viewPager.setCurrentItem(currentIndex, false);
				}else if(position==viewPager.getAdapter().getCount()-1){
					currentIndex = 1;
					viewPager.setCurrentItem(currentIndex, false);
				}else{
					currentIndex = position;
				}
				imgs[currentIndex].setSelected(true);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Starts on the first real picture. removeMessages clears any pending advance, so
		// rebuilding the carousel does not start a second timer chain.
		currentIndex=1;
		imgs[currentIndex].setSelected(true);
		viewPager.setCurrentItem(1);
		isRunning = true;
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 4000);
	}

	private DisplayImageOptions options;

	/**
	 * Total homework posts from the last non-empty load, not just the six shown; sent to the
	 * publish screen as "homeWorks".
	 */
	protected int homeWorkCount;

	/**
	 * One handler for all listed ids. The publish, ask, star, sign-up and send actions call
	 * Tkenlogin first and, when no ticket is stored, do nothing beyond its prompt.
	 */
	@OnClick({R.id.displayAllImgLayout, R.id.backImg, R.id.homeWorkImg, R.id.showHomeWorkTipsTxt, R.id.loadMoreView,
			R.id.showAllHomeWorkImg, R.id.questionLayout, R.id.signUpTxt, R.id.locateImg, R.id.questionTipsTxt,
			R.id.resonseImg, R.id.resonseImg2, R.id.starImg, R.id.send_text})
	public void click(View view){
		int id = view.getId();
		switch (id) {
		case R.id.backImg:
			finish();
			break;
		case R.id.homeWorkImg:
			//分享
			String share_title = title.getText().toString().trim();
			String share_content = contentTxt.getText().toString().trim();
			// The share picture is whatever photoImg currently shows, cast to BitmapDrawable. With
			// no drawable the share dialog is not opened, and a null bitmap falls back to the
			// launcher icon.
			Drawable drawable = photoImg.getDrawable();
			if(drawable!=null){
				BitmapDrawable bd = (BitmapDrawable) drawable;
				Bitmap bitmap = bd.getBitmap();
				if(bitmap==null){
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				}
				String share_url = "http://share.example:8090/huodong/share/huodong.html?actid="+actid;
				ShareDialog dialog = new ShareDialog(this, share_title, share_content, bitmap, share_url);
				dialog.showDialog();
			}
			break;
		case R.id.locateImg:
			Intent intent = new Intent(this, BaiDuMap.class);
			// Each location extra is added only when non-empty and not "null", so the map screen
			// receives only what main info supplied.
			if(!TextUtils.isEmpty(address)&&!"null".equals(address)){
				intent.putExtra("address", address);
			}
			if(!TextUtils.isEmpty(lat)&&!"null".equals(lat)){
				intent.putExtra("weidu", lat);
			}
			if(!TextUtils.isEmpty(lng)&&!"null".equals(lng)){
				intent.putExtra("jingdu", lng);
			}
			startActivity(intent);
			break;
		case R.id.displayAllImgLayout:
			// Toggles between the full text and three ellipsized lines, flipping the arrow by
			// rotating it 180 degrees about the X axis.
			if(collapsed){
				collapsed = false;
				contentTxt.setMaxLines(Integer.MAX_VALUE);
				contentTxt.setEllipsize(null);
				ViewHelper.setRotationX(displayAllImg, 180);
			}else{
				collapsed = true;
				contentTxt.setLines(3);
				contentTxt.setEllipsize(TextUtils.TruncateAt.END);
				ViewHelper.setRotationX(displayAllImg, 0);
			}
			break;
		case R.id.loadMoreView:
			Intent peopleIntent = new Intent(this,PeopleList_Activity.class);
			int activityid = getIntent().getIntExtra("activityid", 0);
			peopleIntent.putExtra("actid", String.valueOf(activityid));
			// userid is the activity's userid from main info, and is null if that load has not
			// succeeded.
			peopleIntent.putExtra("userid", userid);
			startActivity(peopleIntent);
			break;
		case R.id.showHomeWorkTipsTxt:
			if(Tkenlogin()){
				Intent publishIntent = new Intent(DetailsActivity.this, Publish_Activity.class);
				publishIntent.putExtra("photo", titleImgPath);
				publishIntent.putExtra("clubName", title.getText().toString());
				publishIntent.putExtra("authorName", authorName.getText().toString());
				publishIntent.putExtra("organizeNum", registNumO);
				publishIntent.putExtra("homeWorks", String.valueOf(homeWorkCount));
				publishIntent.putExtra("typeid", typeid);
				publishIntent.putExtra("actid", this.activityid);
				startActivity(publishIntent);
			}
			break;
		case R.id.showAllHomeWorkImg:
			Intent showAllHome = new Intent(this,AllHomeworkOfActivities.class);
			showAllHome.putExtra("activityid", getIntent().getIntExtra("activityid", 0));
			startActivity(showAllHome);
			break;
		case R.id.questionTipsTxt:
			//提问
			if(Tkenlogin()){
				// parentid "0" marks a new top-level question, while reply taps set it to the
				// tapped comment's id; the comment box replaces the bottom bar until
				// commentFinished.
				parentid="0";
				buttomLayout.setVisibility(View.GONE);
				linear_comment.setVisibility(View.VISIBLE);
				eidt_comment.setText("");
				eidt_comment.requestFocus();
				input.showSoftInput(eidt_comment, 0);
			}
			break;
		case R.id.starImg:
			if(Tkenlogin()){
				// The star's selected state, set from isgood or by the last successful toggle,
				// chooses between removing and saving the favorite.
				if(starImg.isSelected()){
					unCollection();
				}else{
					collection();
				}
			}
			break;
		case R.id.signUpTxt:
			if(Tkenlogin()){
				Intent signUpIntent = new Intent(DetailsActivity.this, SignUpInfoActivity.class);
				signUpIntent.putExtra("infos", signUpParams);
				startActivity(signUpIntent);
			}
			break;
		case R.id.send_text:
			//提问
			if(Tkenlogin()){
				addIssues();
			}
			break;
		}
	}
	
	/**
	 * 活动收藏
	 */
	private void collection() {
		// Saves the favorite. starImg stays disabled while the request runs, so further taps are
		// ignored; it is re-enabled on any response, and only status 1 selects the star and posts
		// the "refreshData" event.
		starImg.setEnabled(false);
		String url = "https://api.example:8090/huodong/actActivitycollection/saveActActivitycollection.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityid", activityid);
		params.put("userid", myApp.getUserid());
		RemoteDataHandler.asyncPost(url, params, this, false, new Callback() {
			
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if(!TextUtils.isEmpty(json)&&!"null".equals(json)){
					try {
						int status = new JSONObject(json).getInt("status");
						if(status==1){
							Toast.makeText(DetailsActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
							starImg.setSelected(true);
							EventBus.getDefault().post(0, "refreshData");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					starImg.setEnabled(true);
				}else{
					starImg.setEnabled(true);
				}
			}
		});
		
	}
	/**
	 * 取消活动收藏
	 */
	private void unCollection() {
		// Mirror of collection against the delete endpoint: on status 1 it deselects the star and
		// posts the same "refreshData" event.
		starImg.setEnabled(false);
		String url = "https://api.example:8090/huodong/actActivitycollection/deleteActActivitycollection.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityid", activityid);
		params.put("userid", myApp.getUserid());
		RemoteDataHandler.asyncPost(url, params, this, false, new Callback() {
			
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if(!TextUtils.isEmpty(json)&&!"null".equals(json)){
					try {
						int status = new JSONObject(json).getInt("status");
						if(status==1){
							Toast.makeText(DetailsActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
							starImg.setSelected(false);
							EventBus.getDefault().post(0, "refreshData");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					starImg.setEnabled(true);
				}else{
					starImg.setEnabled(true);
				}
			}
		});
		
	}
	/**
	 * Activity id string read in initView; used for posting comments and in the share link.
	 */
	private String actid;
	
	/**
	 * Posts the trimmed box text as a comment on actid, replying to parentid (a comment id, or "0"
	 * for a new question). Send stays disabled until a response arrives; on status 1 the box
	 * closes and initAskData reloads the thread.
	 */
	private void addIssues() {
		send_text.setEnabled(false);
		String url = "https://api.example:8090/huodong/actActivitycomment/savecomment.json";
		HashMap<String, String> params = new HashMap<String, String>();
		String content = eidt_comment.getText().toString().trim();
		params.put("userid", myApp.getUserid());
		params.put("activityid", actid);
		params.put("commentcontent", content);
		params.put("parentid", parentid);
		RemoteDataHandler.asyncPost(url, params, this, true, new Callback() {
			
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if(!TextUtils.isEmpty(json)&&!"null".equals(json)){
					try {
						int status = new JSONObject(json).getInt("status");
						if(status==1){
							//隐藏输入框
							commentFinished();
							
							//提示提交成功
							Toast.makeText(DetailsActivity.this, "发布提问成功！", Toast.LENGTH_SHORT).show();
							
							//重新加载数据
							initAskData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Send is re-enabled after any non-empty response, whether or not the post
					// succeeded.
					send_text.setEnabled(true);
				}else{
					send_text.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Returns true when a user ticket is stored; null, empty and the text "null" all count as
	 * logged out, and then a login prompt is shown and false is returned so the caller skips its
	 * action.
	 */
	private boolean Tkenlogin() {
		MyApp myApp = (MyApp) getApplication();
		String token = myApp.getUserTicket();
		if (token == null || token.equals("null") || token.equals("")) {
			final CallDialog dialog = new CallDialog(DetailsActivity.this, "");
			dialog.setTitle(R.string.dialog_login);
			dialog.setOkText("确定");
			// The listener attached through setNegativeButtonListener opens the login/register
			// screen and then closes the dialog.
			dialog.setNegativeButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DetailsActivity.this.startActivity(new Intent(DetailsActivity.this, LoginOrRegister_Activity.class));
					dialog.dismissDialog();
				}
			});
			dialog.showDialog();
			return false;
		}
		return true;
	}
	
	/**
	 * Page whose indicator is selected; each page change moves it to a real page between 1 and
	 * count-2.
	 */
	private int currentIndex;
	private ImageView[] imgs;
	/**
	 * Auto-advance loop: each message 0 moves currentIndex one page ahead with animation and
	 * queues the next in 4000 ms for as long as isRunning holds. Reaching the trailing padding
	 * page triggers the jump in onPageSelected, e.g. in [C,A,B,C,A] moving from 3 to 4 lands on 1.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(isRunning){
					imgs[currentIndex].setSelected(false);
					// These two branches map a padding index to its twin if currentIndex rests on
					// one; normally onPageSelected has already moved it to a real page.
					if(currentIndex==0){
						currentIndex = viewPager.getAdapter().getCount()-2;
					}else if(currentIndex==viewPager.getAdapter().getCount()-1){
						currentIndex = 1;
					}else{
						currentIndex++;
					}
					viewPager.setCurrentItem(currentIndex, true);
					handler.sendEmptyMessageDelayed(0, 4000);
				}
				break;
			}
		};
	};
	
	/**
	 * On every press, a touch left of or above the comment box's window position closes the
	 * comment input. This runs whether or not the box is open, and the event is still passed on,
	 * so the touched view also receives it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			int[] location = new int[2];
			eidt_comment.getLocationInWindow(location);
			int[] loc=new int[2];
			container.getLocationInWindow(loc);
			float x = ev.getX();
			float y = ev.getY();
			if(x<location[0]||y<location[1]){
				commentFinished();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Hides the keyboard for the focused view's window, then swaps the comment box back to the
	 * bottom bar in a posted runnable, which runs on a later pass of the message loop rather than
	 * inside this call.
	 */
	private void commentFinished() {
		if(getCurrentFocus()!=null){
			IBinder token = getCurrentFocus().getWindowToken();
			hideKeyboard(token);
		}
		eidt_comment.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				buttomLayout.setVisibility(View.VISIBLE);
				linear_comment.setVisibility(View.GONE);
			}
		}, 0);
	}

	/**
	 * HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED; a null token is
	 * ignored.
	 */
	private void hideKeyboard(IBinder token){
        if (token != null) {
            input.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	
	/**
	 * Unregisters from EventBus, pairing with onCreate, and stops the carousel by clearing
	 * isRunning and removing the pending advance message.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		isRunning = false;
		handler.removeMessages(0);
	}
	/**
	 * Top-level questions from the last successful initAskData, each holding its parsed replies.
	 */
	ArrayList<QuestionInfo> list;//问题回复列表
	/**
	 * Comment id the next post replies to, or "0" for a new question; set by the ask and reply
	 * taps.
	 */
	private String parentid;
}
