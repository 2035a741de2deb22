/*
 * Pages through the bitmaps in the shared selection list and lets the user delete the one on
 * screen. The pager reads Bimp.tempSelectBitmap directly, so a deletion here changes the selection
 * that every other screen sees. The activity closes itself once the list becomes empty, so it
 * never shows an empty pager.
 */
package com.zenmelia.yinghuochong.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenmelia.yinghuochong.R;
import com.renlavex.utils.Bimp;

/**
 * 已选图片的大图，可删除
 */
public class GalleryActivity extends Activity {

	private ViewPager gallery01;
	private GalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);
		gallery01 = (ViewPager) findViewById(R.id.gallery01);
		adapter = new GalleryAdapter();
		gallery01.setAdapter(adapter);
		// Opens at the page given in the caller's position extra, or 0 if the extra is absent.
		gallery01.setCurrentItem(getIntent().getIntExtra("position", 0));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pages map one-to-one onto the shared list, so the current page index is the list
				// index of the image being shown.
				Bimp.tempSelectBitmap.remove(gallery01.getCurrentItem());
				if (Bimp.tempSelectBitmap.size() == 0) {
					finish();
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后所有页重建
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(GalleryActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Shows the bitmap already stored in the item; nothing is decoded again from the path.
			image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pairs with instantiateItem: the page view itself is the key object, so it is removed
			// directly.
			container.removeView((View) object);
		}
	}
}
