/*
 * Shows a JSONArray of course objects as list rows. Each row shows the course id in a text view,
 * the course picture through the image loader, the title, the nickname and a sign-up count.
 * getItem returns the JSON object at a position, or the boxed position if that lookup throws.
 * getView recycles rows through a ViewHolder stored as the tag. A missing or mistyped key stops
 * the filling of that row at the first failing read, prints the exception, and leaves the
 * remaining views with whatever they showed before.
 */
package com.zenmelia.yinghuochong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseChoicenessFragmentAdapter extends BaseAdapter {
	private JSONArray arrays;
	private Context context;
	/**
	 * An empty or failed image falls back to launch_item_img_default, not the placeholder the
	 * other list adapters use.
	 */
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * 
	 * @param arrays
	 * @param context
	 */
	public CourseChoicenessFragmentAdapter(JSONArray arrays, Context context) {
		this.arrays = arrays;
		this.context = context;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.launch_item_img_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.launch_item_img_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); // 创建配置过得DisplayImageOption对象
	}

	@Override
	public int getCount() {
		return arrays.length();
	}

	@Override
	public Object getItem(int position) {
		// Starts as the boxed position so that a JSONException returns that Integer instead of
		// null.
		Object object = position;
		try {
			object = arrays.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.course_fragment_item, parent, false);
			viewHolder.iv_img = (ImageView) convertView
					.findViewById(R.id.iv_img);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			viewHolder.tv_baomingnum = (TextView) convertView
					.findViewById(R.id.tv_baomingnum);
			viewHolder.txtid = (TextView) convertView.findViewById(R.id.txt_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			JSONObject object = arrays.getJSONObject(position);
			// getString throws for a missing key, which jumps to the catch and skips every field
			// set after this one.
			viewHolder.txtid.setText(object.getString("courseid"));
			String imgurl = object.getString("coursepic");
			if (!imgurl.equals("null") || imgurl != null) {
				ImageLoader.getInstance().displayImage(imgurl,
						viewHolder.iv_img, options, animateFirstListener);
			}
			String titleString = object.getString("coursetitle");
			// A literal "null" title is shown as empty text, and the nickname below follows the
			// same rule.
			if (titleString.equals("null") || titleString == null) {
				titleString = "";
			}
			viewHolder.tv_title.setText(titleString);

			String usernameString = object.getString("usernick");
			if (usernameString.equals("null") || usernameString == null) {
				usernameString = "";
			}
			viewHolder.tv_username.setText(usernameString);
			// getInt throws if the value is neither a number nor a numeric string. A count of 0 or
			// less clears the text; a count of 5 shows "5人报名".
			int baomingcount = object.getInt("coursejoinnum");
			if (baomingcount > 0) {
				viewHolder.tv_baomingnum.setText(baomingcount + "人报名");
			} else {
				viewHolder.tv_baomingnum.setText("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches the row's views so that a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView tv_title, tv_username, tv_baomingnum, txtid;
		ImageView iv_img;
	}

}
