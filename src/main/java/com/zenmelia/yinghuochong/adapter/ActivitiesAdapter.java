/*
 * Binds a list of activity records to list rows. Each row shows a type label, publisher, place,
 * title, a month.day date range and a header image. The constructor builds the shared state once:
 * a font from assets, three label colors, the date format, the image-loader display options, and
 * an image width equal to the screen width minus 24dp. getView reuses that state for every row,
 * cycles the label color by position and sets the image height from the width. Rows are recycled
 * through a ViewHolder kept in the view's tag, whose fields are filled by annotation injection.
 */
package com.zenmelia.yinghuochong.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.modle.ActivitiesListInfo;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivitiesAdapter extends BaseAdapter {

	private List<ActivitiesListInfo> list;
	/**
	 * Three label colors; getView picks colors[position % 3], so rows 0, 3 and 6 share the first
	 * color and rows 1, 4 and 7 share the second.
	 */
	private int[] colors;
	private Context context;
	private Typeface typeface;
	private SimpleDateFormat sdf;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	/**
	 * Image width in pixels, the screen width minus 24dp; getView derives every row's image height
	 * from it.
	 */
	private int width;

	public ActivitiesAdapter(List<ActivitiesListInfo> list, Context context) {
		this.list = list;
		this.context = context;

		Resources res = context.getResources();
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/songjianti.TTF");
		colors = new int[] { res.getColor(R.color.first_color),
				res.getColor(R.color.second_color),
				res.getColor(R.color.third_color) };
		// Month and day only, so the shown range has no year; it formats in the default locale and
		// time zone.
		sdf = new SimpleDateFormat("MM.dd", Locale.getDefault());

		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.loading)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.zanwu)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.zanwu)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

		animateFirstListener = new AnimateFirstDisplayListener();
		width = MyApp.getScreenWidth() - CommonUtils.dip2px(context, 24);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Passing the parent without attaching lets the item root's layout attributes apply,
			// while the list view still adds the row itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activities_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ActivitiesListInfo listInfo = list.get(position);
		holder.type.setTypeface(typeface);
		holder.type.setTextColor(colors[position % 3]);
		// The literal string "null" is shown as empty text; publisher, place and title follow the
		// same rule.
		holder.type
				.setText("null".equals(listInfo.getTypeDesc()) ? "" : listInfo
						.getTypeDesc());

		holder.publisher.setTypeface(MyApp.getInstance().typeface);
		holder.publisher.setText("null".equals(listInfo.getUsername()) ? ""
				: listInfo.getUsername());

		holder.place.setTypeface(MyApp.getInstance().typeface);
		holder.place.setText("null".equals(listInfo.getActivityaddress()) ? ""
				: listInfo.getActivityaddress());

		holder.title.setTypeface(MyApp.getInstance().typeface);
		holder.title
				.setText("null".equals(listInfo.getActivitytitle()) ? ""
						: listInfo.getActivitytitle());

		// Both values are read as milliseconds since the epoch and joined as start-end, for
		// example "03.01-03.05" in month.day form.
		long start = listInfo.getActivitystart();
		long end = listInfo.getActivityend();
		String timeStr = sdf.format(new Date(start)) + "-" + sdf.format(new Date(end));
		holder.time.setTypeface(MyApp.getInstance().typeface);
		holder.time.setText(timeStr);

		ViewGroup.LayoutParams params = holder.img.getLayoutParams();
		// Height keeps a 75:112 ratio to the width; for a width of 1120 px, 1120 * 0.6696... gives
		// 750.
		int height = (int) (width * 0.66964285714f);
		/**
		 * 112:75
		 */
		params.height = height;

		holder.img.setLayoutParams(params);
		String url = listInfo.getActivityheadpic();
		// replace runs before the emptiness check, so getActivityheadpic must not return null at
		// this point.
		url = url.replace("_mid", "_big");
		// An empty or "null" URL loads nothing and shows the empty-address image in place of any
		// image from a recycled row.
		if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
			ImageLoader.getInstance().displayImage(url, holder.img, options,
					animateFirstListener);
		} else {
			ImageLoader.getInstance().displayImage(null, holder.img, options,
					animateFirstListener);
		}
		return convertView;
	}

	/**
	 * Holds one row's views; ViewUtils.inject fills each annotated field from its id inside the
	 * row view, and v keeps the row view itself.
	 */
	static class ViewHolder {
		@ViewInject(R.id.img)
		ImageView img;

		@ViewInject(R.id.type)
		TextView type;

		@ViewInject(R.id.publisher)
		TextView publisher;

		@ViewInject(R.id.place)
		TextView place;

		@ViewInject(R.id.title)
		TextView title;

		@ViewInject(R.id.time)
		TextView time;

		@SuppressWarnings("unused")
		View v;

		public ViewHolder(View v) {
			this.v = v;
			ViewUtils.inject(this, v);
		}
	}
}
