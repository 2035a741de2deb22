/*
 * Shows image URLs as a grid of square cells. The constructor sets the side of each cell to a
 * quarter of the screen width minus 30dp. getView sizes the cell, loads its image, and sets a
 * click listener. The listener opens ViewPagerActivity with the whole URL list and the tapped
 * index.
 */
package com.zenmelia.yinghuochong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.ui.ViewPagerActivity;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class HomeWorkAdapter extends BaseAdapter {

	private static final String TAG = "HomeWorkAdapter";

	Context context;
	ArrayList<String> images;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	int width;

	public HomeWorkAdapter(Context context, ArrayList<String> images) {
		this.context = context;
		this.images = images;
		int padding = CommonUtils.dip2px(context, 30);
		int screenWidth = MyApp.getScreenWidth();
		// Integer division; for a 1080 px screen and 30dp = 90 px, (1080 - 90) / 4 = 247 px.
		this.width = (screenWidth - padding) / 4;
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
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			// The root of item_homework_gridview must be an ImageView, because both it and a
			// recycled convertView are cast to one.
			image = (ImageView) LayoutInflater.from(context).inflate(
					R.layout.item_homework_gridview, parent, false);
		} else {
			image = (ImageView) convertView;
		}

		// Width and height are set on every bind so that each cell stays square at the computed
		// side.
		ViewGroup.LayoutParams lp = image.getLayoutParams();
		lp.width = width;
		lp.height = width;
		image.setLayoutParams(lp);

		ImageLoader.getInstance().displayImage(images.get(position), image,
				options, animateFirstListener);

		// A new listener is set on each bind, so a recycled cell opens the index of its current
		// position rather than an earlier one.
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ViewPagerActivity.class);
				// The receiver gets the full URL list under "viewpagerlist" and the tapped index
				// under "position".
				intent.putStringArrayListExtra("viewpagerlist", images);
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});
		return image;
	}

}
