/*
 * Binds a list of homework posts to list rows, each row showing the author, text that can be
 * expanded and collapsed, like and follow state, an optional linked activity card, a picture grid
 * and inline comments. getView fills a recycled row through ViewHolder and tags each clickable
 * view with its list position, so the single onClick can look the post up again and branch on the
 * view id. Like, follow and unfollow post to the server and then update both the clicked view and
 * the HomeworkListInfo, so the state survives row recycling. Comments are cached on the item; an
 * item with no cached list makes getView call getComment, which fetches them, draws them only if
 * the row's container still belongs to that post, and stores them.
 */
package com.zenmelia.yinghuochong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.dialog.DialogComment;
import com.zenmelia.yinghuochong.modle.ActivitiesListInfo;
import com.zenmelia.yinghuochong.modle.HomeworkComment;
import com.zenmelia.yinghuochong.modle.HomeworkListInfo;
import com.zenmelia.yinghuochong.ui.DetailsActivity;
import com.zenmelia.yinghuochong.ui.LoginOrRegister_Activity;
import com.zenmelia.yinghuochong.ui.ViewPagerActivity;
import com.google.gson.Gson;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.CallDialog;
import com.renlavex.widget.MyGridView;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkListAdapter extends BaseAdapter implements View.OnClickListener,
		DialogComment.OnCommentSuccessListener {

	/**
	 * 当数据源为全部作业时调用
	 */
	public static final int TYPE_FROM_ALL_HOMEWORK = 1;
	/**
	 * 当数据源为主页时调用
	 */
	public static final int TYPE_FROM_MAIN_HOMEWORK = 0;
	/**
	 * Tag for the debug log lines in getView and getComment.
	 */
	private static final String TAG = "HomeworkListAdapter";
	/**
	 * Tkenlogin and the three POST methods cast this to Activity to reach MyApp, so the adapter
	 * must be built with an Activity context.
	 */
	private Context context;
	/**
	 * Side length in pixels of each square picture cell in GridAdapter, computed once in the
	 * constructor.
	 */
	private int width;
	private LayoutInflater inflater;
	/**
	 * Items are read by position and mutated in place (like, follow, expand flag, cached
	 * comments), but none are added or removed here.
	 */
	private List<HomeworkListInfo> list;
	private DisplayImageOptions options_head; // 头像
	private DisplayImageOptions options; // 活动及作业图片
	private ImageLoadingListener animateFirstListener; // 图片首次显示时的动画
	private OnCommentClickListener mOnCommentClickListener;
	/**
	 * Compared with the two TYPE_ constants in getView; until setType is called it is 0, which
	 * equals TYPE_FROM_MAIN_HOMEWORK.
	 */
	private int type; // 区分数据源
	/**
	 * Used only to scroll to a row after its text is expanded or collapsed; when null, no
	 * scrolling happens.
	 */
	private ListView mListView;

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public HomeworkListAdapter(Context context, List<HomeworkListInfo> list) {
		super();
		this.context = context;
		this.list = list;
		int sidePadding = CommonUtils.dip2px(context, 30);
		int screenWidth = MyApp.getScreenWidth();

		// Four cells share the screen width minus 30dp of side padding, e.g. a 1080 px screen with
		// 90 px of padding gives (1080 - 90) / 4 = 247 px after integer division.
		width = (screenWidth - sidePadding) / 4;

		inflater = LayoutInflater.from(context);

		// The two option sets differ only in the fallback drawable for empty or failed URIs, so
		// avatars fall back to the default head and other pictures to a generic image.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.zanwu) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.zanwu) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.build();
		options_head = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.head_default1) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.head_default1) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.build();
		// One listener instance is shared by every image load in this adapter and its grids.
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	/**
	 * getView reads type on each bind, so a change affects only rows bound afterwards.
	 */
	public void setType(int type) {
		this.type = type;
	}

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
		// The id is just the position, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is inflated only when there is nothing to recycle; a recycled view brings its
		// ViewHolder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.homework_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeworkListInfo homeworkListInfo = list.get(position);
		String pic = homeworkListInfo.getUserpic();
		// 先设置默认头像
		holder.img_head.setImageResource(R.drawable.head_default1);
		if (pic != null && pic.startsWith("http://")) {
			ImageLoader.getInstance().displayImage(pic, holder.img_head, options_head, animateFirstListener);
		}
		holder.name.setTypeface(MyApp.getInstance().typeface);
		String name = homeworkListInfo.getUsername();
		// The literal string "null" from the server is treated like null and shown as empty text;
		// the same rule is applied to each text field below.
		holder.name.setText(name == null || "null".equals(name) ? "" : name);
		holder.time.setTypeface(MyApp.getInstance().typeface);
		String timeGap = homeworkListInfo.getTimeGap();
		holder.time.setText(timeGap == null || "null".equals(timeGap) ? "" : timeGap);

		holder.num_zan.setTypeface(MyApp.getInstance().typeface);
		String zambianum = homeworkListInfo.getZambianum();
		// The suffix is added only when a value exists, e.g. "5" shows as "5个赞", while null shows
		// nothing.
		holder.num_zan.setText(zambianum == null || "null".equals(zambianum) ? "" : zambianum + "个赞");
		holder.num_comment.setTypeface(MyApp.getInstance().typeface);
		String commentnum = homeworkListInfo.getCommentnum();
		holder.num_comment.setText(commentnum == null || "null".equals(commentnum) ? "" : commentnum + "条评论");

		holder.content.setTypeface(MyApp.getInstance().typeface);
		String content = homeworkListInfo.getOperationtext();
		content = (content == null || "null".equals(content) ? "" : content);

		// The flag is true when the post's text is shown in full; onClick flips it, and getView
		// restores from it so the choice survives recycling.
		boolean ellipsize = homeworkListInfo.isEllipsize();
		holder.content.setText(content);
		// The count comes from the TextView's current layout, so it reflects whatever layout the
		// view holds at this point; a count of 0 skips the block below unless type is
		// TYPE_FROM_ALL_HOMEWORK.
		int lineCount = holder.content.getLineCount();
		Log.d(TAG, "lineCount = " + lineCount);
		if (!ellipsize) {
			holder.content.setMaxLines(3);
		} else {
			holder.content.setMaxLines(Integer.MAX_VALUE);
		}
		// 当源为全部作业或者行数不少于3的时候才显示查看全部的按钮
		if (type == TYPE_FROM_ALL_HOMEWORK || lineCount > 0) {
			// At three or more lines the toggle row (the arrow's parent) is shown and cut-off text
			// ends with an ellipsis; with fewer lines the toggle is hidden and, on the main page,
			// the text keeps at least two lines of height.
			if (lineCount >= 3) {
				((View) holder.displayAllImg.getParent()).setVisibility(View.VISIBLE);
				holder.content.setEllipsize(TextUtils.TruncateAt.END);
			} else {
				if (type == TYPE_FROM_MAIN_HOMEWORK)
					holder.content.setMinLines(2);
				((View) holder.displayAllImg.getParent()).setVisibility(View.GONE);
			}
		}

		// The toggle carries four tags: the line count keyed by its own id, the position as the
		// plain tag that onClick reads, and the arrow and text views so the click can change them
		// without the holder.
		holder.displayAllImgLayout.setTag(R.id.displayAllImgLayout, lineCount);
		holder.displayAllImgLayout.setTag(position);
		holder.displayAllImgLayout.setTag(R.id.displayAllImg, holder.displayAllImg);
		holder.displayAllImgLayout.setTag(R.id.content, holder.content);
		holder.displayAllImgLayout.setOnClickListener(this);

		int isgood = homeworkListInfo.getIsgood();
		// 是不是已经点赞，0没点赞，1，已经点赞
		if (isgood == 0) {
			holder.zan.setSelected(false);
			holder.zan.setEnabled(true);
		} else if (isgood == 1) {
			holder.zan.setSelected(true);
			holder.zan.setEnabled(false);
		}
		// onClick reads this selected state to choose between follow and unfollow.
		holder.subcribe.setSelected(homeworkListInfo.getIsattention() == 1);
		ActivitiesListInfo activeInfo = homeworkListInfo.getActiveInfo();
		if (activeInfo == null) {
			holder.active.setVisibility(View.GONE);
		} else {
			holder.active.setVisibility(View.VISIBLE);
			String activityheadpic = activeInfo.getActivityheadpic();
			if (activityheadpic != null && activityheadpic.startsWith("http://")) {
				ImageLoader.getInstance().displayImage(activityheadpic, holder.active_img, options, animateFirstListener);
			} else {
				// A null URI makes the loader show the empty-URI drawable and replace any picture
				// left in a recycled view.
				ImageLoader.getInstance().displayImage(null, holder.active_img, options, animateFirstListener);
			}
			String activitytitle = activeInfo.getActivitytitle();
			holder.active_title.setTypeface(MyApp.getInstance().typeface);
			holder.active_title.setText(activitytitle == null || "null".equals(activitytitle) ? "" : activitytitle);
			String active_name = activeInfo.getUsername();
			holder.active_title.setTypeface(MyApp.getInstance().typeface);
			holder.active_name.setText(active_name == null || "null".equals(active_name) ? "" : active_name);

			String registnum = activeInfo.getRegistnum();
			holder.active_num_register.setTypeface(MyApp.getInstance().typeface);
			holder.active_num_register.setText(registnum == null || "null".equals(registnum) ? "" : registnum + "人参加");
			String worknum = activeInfo.getWorknum();
			holder.active_num_work.setTypeface(MyApp.getInstance().typeface);
			holder.active_num_work.setText(worknum == null || "null".equals(worknum) ? "" : worknum + "人作业");
		}
		// Final so the item-click listener below can capture it and pass it to the pager screen.
		final ArrayList<String> pics = homeworkListInfo.getPics();
		if (pics != null) {
			GridAdapter adapter = new GridAdapter(pics);
			holder.gridView.setAdapter(adapter);
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				}
			});
		} else {
			holder.gridView.setAdapter(null);
		}
		// A view holds one item-click listener, so this one replaces the one set above; it opens
		// ViewPagerActivity with all pictures and the tapped index.
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent i = new Intent(context, ViewPagerActivity.class);
				i.putStringArrayListExtra("viewpagerlist", pics);
				i.putExtra("position", position);
				context.startActivity(i);
			}
		});
		// 评论容器
		holder.container.setTag(homeworkListInfo.getOperationid());
		List<HomeworkComment> homeWorkComments = homeworkListInfo.getList();
		// Null means comments were never fetched, while an empty list means they were fetched and
		// there were none; the fetch here runs without a progress dialog.
		if (homeWorkComments == null) {
			// 先隐藏，因为在下面使用了网络请求，当同步请求的时候隐藏
			holder.container.setVisibility(View.GONE);
			getComment(position, homeworkListInfo.getOperationid(), holder.container, false);
		} else {
			if (homeWorkComments.size() > 0) {
				holder.container.setVisibility(View.VISIBLE);
			}
			else
				holder.container.setVisibility(View.GONE);
			holder.container.setVisibility(View.VISIBLE);
			// Drops comment views left by the post this row showed before recycling, then rebuilds
			// from the cached list.
			holder.container.removeAllViews();
			int size = homeWorkComments.size();
			for (int i = 0; i < size; i++) {
				HomeworkComment homeworkComment = homeWorkComments.get(i);
				// Only the "name: " prefix is coloured, e.g. user "ab" gives "ab: " and a span
				// over characters 0 to 4.
				String comment_name = homeworkComment.getUsername() + ": ";
				String comment_content = homeworkComment.getCommentcontent();
				SpannableString span = new SpannableString(comment_name + comment_content);
				ForegroundColorSpan fs = new ForegroundColorSpan(Color.parseColor("#fffd5722"));
				span.setSpan(fs, 0, comment_name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				TextView tv = (TextView) inflater.inflate(R.layout.comment_child, holder.container, false);
				// The first and last comments get a 12dp top and bottom margin respectively; a
				// single comment gets both.
				if (i == 0) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
					params.topMargin = CommonUtils.dip2px(context, 12);
					tv.setLayoutParams(params);
				}
				if (i == size - 1) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
					params.bottomMargin = CommonUtils.dip2px(context, 12);
					tv.setLayoutParams(params);
				}
				tv.setTypeface(MyApp.getInstance().typeface);
				tv.setText(span);
				holder.container.addView(tv);
			}
		}

		// Each clickable view carries its row position so onClick can look up the post.
		holder.zan.setTag(position);
		holder.zan.setOnClickListener(this);
		holder.subcribe.setTag(position);
		holder.subcribe.setOnClickListener(this);
		holder.content.setTag(position);
		holder.content.setOnClickListener(this);

		holder.comment.setTag(position);
		// The container rides along under key_container so the comment listener receives it and
		// can later hand it back through onCommentSuccess.
		holder.comment.setTag(R.id.key_container, holder.container);
		holder.comment.setOnClickListener(this);
		holder.content.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				CallDialog dialog = new CallDialog(context, "");
				dialog.showDialog();
				// Returning false reports the long press as not consumed.
				return false;
			}
		});

		holder.active.setTag(position);
		holder.active.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Every view with this listener carries an Integer position tag set in getView, so the
		// cast and lookup reflect the position at bind time.
		int position = (Integer) v.getTag();
		HomeworkListInfo info = list.get(position);

		// 作业ID
		int operationid = info.getOperationid();
		switch (v.getId()) {

		case R.id.displayAllImgLayout:

			ImageView displayAllImg = (ImageView) v.getTag(R.id.displayAllImg);
			TextView content = (TextView) v.getTag(R.id.content);
			boolean ellipsize = info.isEllipsize();
			// Collapsed text is expanded with no line limit and the arrow flipped 180 degrees
			// around X; expanded text goes back to three lines with an end ellipsis.
			if (!ellipsize) {
				content.setEllipsize(null);
				content.setMaxLines(Integer.MAX_VALUE);
				// 哈哈使用了第三方的动画
				ViewHelper.setRotationX(displayAllImg, 180);
				info.setEllipsize(true);

			} else {
				content.setMaxLines(3);
				content.setEllipsize(TextUtils.TruncateAt.END);
				ViewHelper.setRotationX(displayAllImg, 0);
				info.setEllipsize(false);

			}
			// Moves the toggled row to the top of the list when a ListView was provided.
			if (mListView != null) {
				mListView.setSelection(position);
			}
			break;
		case R.id.subcribe:
			// 先判断用户有没有登录
			if (Tkenlogin()) {
				//如果点击的已经是关注那么直接取消关注；否则是关注
				if (v.isSelected()) {
					unsubcribe(operationid, v, info);
				} else 
				    homework_guanzhu(operationid, v, info);
			}
			break;
		// Opening the linked activity does not require a login.
		case R.id.active:
			int activityid = info.getActivityid();
			Intent i = new Intent(context, DetailsActivity.class);
			i.putExtra("activityid", activityid);
			context.startActivity(i);
			break;
		case R.id.zan:
			// 先判断用户有没有登录
			if (Tkenlogin()) {
				homework_zan(operationid, v, info);
			}
			break;
		case R.id.comment:
			if (Tkenlogin()) {
				// Comment handling is left to the registered listener; without one the tap does
				// nothing.
				if (mOnCommentClickListener != null) {
					LinearLayout container = (LinearLayout) v.getTag(R.id.key_container);
					mOnCommentClickListener.onCommentClick(position, operationid,container);
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 点赞接口
	 * 
	 * @param operationid
	 * @param v
	 */
	protected void homework_zan(int operationid, final View v, final HomeworkListInfo info) {
		// Disabling blocks repeat taps while the request runs; only an empty reply or a status
		// other than 1 enables the button again, so after a like it stays disabled, as getView
		// shows for isgood 1.
		v.setEnabled(false);
		String url = "https://api.example:8090/huodong/operationzambia/savezambia.json";
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("operationid", operationid + "");
		String userId = ((MyApp) ((Activity) context).getApplication()).getUserid();
		mHashMap.put("userid", userId);
		RemoteDataHandler.asyncTokenPost(url, context, false, mHashMap, new RemoteDataHandler.Callback() {

			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if (TextUtils.isEmpty(json) || "null".equals(json)) {
					v.setEnabled(true);
					return;
				}
				try {
					JSONObject jso = new JSONObject(json);
					int status = jso.getInt("status");
					// A status of 1 means the server accepted the request; the same check is used
					// by follow, unfollow and comment loading.
					if (status == 1) {
						Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
						v.setSelected(true);
						info.setIsgood(1);
					} else {
						v.setEnabled(true);
						info.setIsgood(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 关注接口
	 * 
	 * @param operationid
	 * @param v
	 */
	protected void homework_guanzhu(int operationid, final View v, final HomeworkListInfo info) {
		// The button is disabled during the request to stop duplicate follow calls.
		v.setEnabled(false);
		String url = "https://api.example:8090/huodong/opcollection/savecollection.json";
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("operationid", operationid + "");
		String userId = ((MyApp) ((Activity) context).getApplication()).getUserid();
		mHashMap.put("userid", userId);
		RemoteDataHandler.asyncTokenPost(url, context, false, mHashMap, new RemoteDataHandler.Callback() {

			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if (TextUtils.isEmpty(json) || "null".equals(json)) {
					v.setEnabled(true);
					return;
				}
				try {
					JSONObject jso = new JSONObject(json);
					int status = jso.getInt("status");
					if (status == 1) {
						Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
						v.setSelected(true);
						// Recording the follow on the item keeps the selected state when the row
						// is recycled.
						info.setIsattention(1);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Unlike the like button, this one is enabled again after every non-empty reply,
				// since a follow can be undone.
				v.setEnabled(true);
			}
		});
	}

	/**
	 * 取关关注
	 * 
	 * @param operationid
	 * @param v
	 */
	private void unsubcribe(int operationid, final View v, final HomeworkListInfo info) {
		// Mirrors homework_guanzhu but calls the delete endpoint and clears the follow state.
		v.setEnabled(false);
		String url = "https://api.example:8090/huodong/opcollection/deleteCollection.json";
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("operationid", operationid + "");
		String userId = ((MyApp) ((Activity) context).getApplication()).getUserid();
		mHashMap.put("userid", userId);
		RemoteDataHandler.asyncTokenPost(url, context, false, mHashMap, new RemoteDataHandler.Callback() {

			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if (TextUtils.isEmpty(json) || "null".equals(json)) {
					v.setEnabled(true);
					return;
				}
				try {
					JSONObject jso = new JSONObject(json);
					int status = jso.getInt("status");
					if (status == 1) {
						Toast.makeText(context, "已取消关注", Toast.LENGTH_SHORT).show();
						// Deselecting makes the next tap on this button follow again.
						v.setSelected(false);
						info.setIsattention(0);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				v.setEnabled(true);
			}
		});
	}

	/**
	 * 判断时候有TOKEN即是否已经登陆
	 */
	private boolean Tkenlogin() {
		String token = ((MyApp) ((Activity) context).getApplication()).getUserTicket();
		// A token that is null, the string "null" or empty counts as logged out.
		if (token == null || token.equals("null") || token.equals("")) {

			final CallDialog dialog = new CallDialog(context, "");
			dialog.setTitle(R.string.dialog_login);
			dialog.setOkText("确定");
			// Tapping the dialog's negative button opens the login screen and closes the dialog;
			// the method has already returned false, so the caller skips its action.
			dialog.setNegativeButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, LoginOrRegister_Activity.class));
					dialog.dismissDialog();
				}
			});
			dialog.showDialog();
			return false;
		} else
			return true;

	}

	static class ViewHolder {
		@ViewInject(R.id.img_head)
		RoundImageView img_head;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.time)
		TextView time;
		@ViewInject(R.id.more)
		LinearLayout more;
		@ViewInject(R.id.subcribe)
		TextView subcribe;
		@ViewInject(R.id.content)
		TextView content;
		@ViewInject(R.id.displayAllImgLayout)
		LinearLayout displayAllImgLayout;
		@ViewInject(R.id.displayAllImg)
		ImageView displayAllImg;
		@ViewInject(R.id.active_img)
		ImageView active_img;
		@ViewInject(R.id.active_title)
		TextView active_title;
		@ViewInject(R.id.active_name)
		TextView active_name;
		@ViewInject(R.id.active_num_register)
		TextView active_num_register;
		@ViewInject(R.id.active_num_work)
		TextView active_num_work;
		@ViewInject(R.id.active)
		LinearLayout active;
		@ViewInject(R.id.gridView)
		MyGridView gridView;
		@ViewInject(R.id.num_read)
		TextView num_read;
		@ViewInject(R.id.num_zan)
		TextView num_zan;
		@ViewInject(R.id.num_comment)
		TextView num_comment;
		@ViewInject(R.id.zan)
		LinearLayout zan;
		@ViewInject(R.id.comment)
		LinearLayout comment;
		@ViewInject(R.id.container)
		LinearLayout container;
		View view;

		public ViewHolder(View view) {
			this.view = view;
			ViewUtils.inject(this, view);
		}
	}

	/**
	 * An inner class so it can use the outer adapter's context, width, options and listener.
	 */
	class GridAdapter extends BaseAdapter {
		List<String> pics;

		public GridAdapter(List<String> pics) {
			this.pics = pics;
		}

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ImageView iv = new ImageView(context);
				// Each cell is a width by width square, and FIT_XY stretches the picture to fill
				// it.
				iv.setLayoutParams(new AbsListView.LayoutParams(width, width));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView = iv;
			}
			String url = pics.get(position);
			ImageView img = (ImageView) convertView;
			// A recycled cell keeps its ImageView and the loader replaces its picture with this
			// URL's.
			ImageLoader.getInstance().displayImage(url, img, options, animateFirstListener);// 加载图片
			return convertView;
		}
	}

	// 评论点击的回调接口
	public interface OnCommentClickListener {
		/**
		 * Receives the row position, the post id and the row's comment container.
		 */
		void onCommentClick(int position, int operationId, ViewGroup container);
	}

	public void setmOnCommentClickListener(OnCommentClickListener mOnCommentClickListener) {
		this.mOnCommentClickListener = mOnCommentClickListener;
	}

	@Override
	public void onCommentSuccess(int position, String content, int operationId, ViewGroup container) {
		getComment(position, operationId, container, true);
	}

	private void getComment(final int position, final int operationId, final ViewGroup container, boolean show) {
		// The item is taken now: a reload may clear or refill the list before the reply.
		final HomeworkListInfo homeworkListInfo = list.get(position);
		// The dialog is created on every call but shown only when show is true; it is dismissed on
		// every path that reaches the end of the reply handler or the empty-reply return.
		final MyProcessDialog dialog = new MyProcessDialog(context);
		if (show)
			dialog.show();
		String url = "https://api.example:8090/huodong/opcomment/OperationCommentList.json";
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("operationid", operationId + "");
		// Unlike like and follow, this uses the plain post without the token, so it runs for
		// logged-out users too.
		RemoteDataHandler.asyncPost(url, mHashMap, context, true, new RemoteDataHandler.Callback() {

			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if (TextUtils.isEmpty(json) || "null".equals(json)) {
					Log.d(TAG, "json =  " + json);
					dialog.dismiss();
					return;
				}
				try {
					JSONObject jso = new JSONObject(json);
					int status = jso.getInt("status");
					if (status == 1) {
						JSONArray jsonArray = jso.getJSONArray("data");
						int len = jsonArray.length();
						Gson gson = new Gson();

						boolean isSame = false;

						// 容器已被复用给别的作业时只保存数据，不刷新界面
						int operaId = (Integer) container.getTag();
						if (operaId == operationId) {
							isSame = true;
							// The container is cleared only when there are comments to draw; zero
							// comments hide it.
							if (len > 0) {
								container.setVisibility(View.VISIBLE);
								container.removeAllViews();
							}
							else
								container.setVisibility(View.GONE);
						}
						List<HomeworkComment> comments = new ArrayList<HomeworkComment>();
						for (int i = 0; i < len; i++) {

							// Each array element is turned back into a JSON string and parsed by
							// Gson into a HomeworkComment.
							HomeworkComment homeworkComment = gson.fromJson(jsonArray.getString(i), HomeworkComment.class);

							if (isSame) {
								String comment_name = homeworkComment.getUsername() + ": ";
								String comment_content = homeworkComment.getCommentcontent();
								SpannableString span = new SpannableString(comment_name + comment_content);
								ForegroundColorSpan fs = new ForegroundColorSpan(Color.parseColor("#fffd5722"));
								span.setSpan(fs, 0, comment_name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
								TextView tv = (TextView) inflater.inflate(R.layout.comment_child, container, false);
								if (i == 0) {
									ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
									params.topMargin = CommonUtils.dip2px(context, 12);
									tv.setLayoutParams(params);
								}
								// The bottom margin goes on the last comment, so one comment gets
								// both margins.
								if (i == len - 1) {
									ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
									params.bottomMargin = CommonUtils.dip2px(context, 12);
									tv.setLayoutParams(params);
								}
								tv.setTypeface(MyApp.getInstance().typeface);
								tv.setText(span);
								container.addView(tv);
							}
							
							comments.add(homeworkComment);
						}
						// The parsed comments are cached on the item even when nothing was drawn.
						// The next getView for this item then renders from the cache and sends
						// no new request.
						homeworkListInfo.setList(comments);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after any non-empty reply, whatever the status or parse outcome.
				dialog.dismiss();
			}
		});
	}
}
