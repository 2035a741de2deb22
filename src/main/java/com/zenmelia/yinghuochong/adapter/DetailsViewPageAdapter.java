/*
 * Supplies view-pager pages that each show one image from a list of URLs. getView inflates
 * clipviewpager_item for a new page, caches its ImageView in a Holder tag, and loads the URL with
 * every "_mid" replaced by "_big". An empty or "null" URL skips loading, so a recycled page keeps
 * the image it showed before. onClick has an empty body.
 */
package com.zenmelia.yinghuochong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenmelia.yinghuochong.R;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.widget.RecyclingPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class DetailsViewPageAdapter extends RecyclingPagerAdapter implements
		View.OnClickListener {

	Context context;
	/**
	 * The caller's list is kept without copying; getCount returns its current size.
	 */
	ArrayList<String> imgUrls;

	ImageLoadingListener imgLoadingListener = new AnimateFirstDisplayListener();

	/**
	 * Built once in the constructor; zanwu shows for an empty or failed load and loading shows
	 * while an image downloads.
	 */
	DisplayImageOptions options;

	public DetailsViewPageAdapter(ArrayList<String> arr, Context context) {
		this.context = context;
		imgUrls = arr;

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
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true)
				.build();

	}

	public int getCount() {
		return imgUrls.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			h = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.clipviewpager_item, parent, false);
			h.image = (ImageView) convertView
					.findViewById(R.id.viewpager_round_img);

			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}

		String url = imgUrls.get(position);

		// The replacement happens only after the check, so null never reaches replace.
		if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
			url = url.replace("_mid", "_big");
			ImageLoader.getInstance().displayImage(url, h.image, options,
					imgLoadingListener);
		}

		return convertView;
	}

	public void onClick(View v) {

	}

	public class Holder {
		ImageView image;
	}

}
