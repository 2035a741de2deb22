/*
 * Full-screen image viewer. It takes a list of image addresses from the viewpagerlist extra and
 * shows one per page on a black pager built in code. Tapping any image closes the viewer. Images
 * go through the shared image loader with memory and disk caching.
 */
package com.zenmelia.yinghuochong.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenmelia.yinghuochong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 全屏看图，左右滑动，点图片关闭
 */
public class ViewPagerActivity extends Activity {

	private ArrayList<String> list;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must supply this extra, because the adapter calls size on it.
		list = getIntent().getStringArrayListExtra("viewpagerlist");
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageOnFail(R.drawable.zanwu)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ViewPager viewPager = new ViewPager(this);
		viewPager.setBackgroundColor(Color.BLACK);
		setContentView(viewPager);
		viewPager.setAdapter(new ImagePagerAdapter());
		// 有的调用方对一张图传 position 1，ViewPager 会把它收进 0..size-1
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ViewPagerActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Loads asynchronously: the loading drawable shows until the image arrives, and the
			// fallback drawable shows on failure.
			ImageLoader.getInstance().displayImage(list.get(position), image, options);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages outside the pager's offscreen range are removed here and rebuilt by
			// instantiateItem when they are needed again.
			container.removeView((View) object);
		}
	}
}
