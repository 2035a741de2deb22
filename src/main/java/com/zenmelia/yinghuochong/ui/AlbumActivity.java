/*
 * Shows every device image in a grid, newest first, and lets the user toggle images in and out of
 * the shared selection list Bimp.tempSelectBitmap. The grid reads its paths from the media store
 * once read permission is granted. Each tap either adds an item with a downscaled bitmap or
 * removes the existing one, then refreshes the done button's count and the tick marks. The shared
 * list is the only output: the done button just returns RESULT_OK, and the caller reads the list
 * itself.
 */
package com.zenmelia.yinghuochong.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlavex.utils.Bimp;
import com.renlavex.utils.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：从手机图片中多选，选中的放进 Bimp.tempSelectBitmap
 */
public class AlbumActivity extends Activity {

	private static final int REQUEST_READ = 1;
	/**
	 * File paths from the media store, in the same order as the grid positions.
	 */
	private List<String> paths = new ArrayList<String>();
	private GridView myGrid;
	private TextView myText;
	private Button send_button;
	private AlbumAdapter adapter;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		myGrid = (GridView) findViewById(R.id.myGrid);
		myText = (TextView) findViewById(R.id.myText);
		send_button = (Button) findViewById(R.id.send_button);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageOnFail(R.drawable.zanwu)
				.cacheInMemory(true)
				.build();
		adapter = new AlbumAdapter();
		myGrid.setAdapter(adapter);
		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// Selection is matched by path, so tapping an already selected image removes it
				// instead of adding a duplicate.
				int index = indexOf(path);
				if (index >= 0) {
					Bimp.tempSelectBitmap.remove(index);
				} else {
					ImageItem item = new ImageItem();
					item.setImagePath(path);
					// Decoded here on the main thread when the image is picked. The grid cells
					// themselves load from the file path, not from this bitmap.
					item.setBitmap(thumbnail(path));
					Bimp.tempSelectBitmap.add(item);
				}
				showCount();
				adapter.notifyDataSetChanged();
			}
		});
		send_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		// Called before any images load, so the button shows the number of items already selected
		// on entry, e.g. 完成(2) if two were picked earlier.
		showCount();
		// Picks the image-read permission for the running API level: the media-images permission
		// from Android 13 on, and external-storage read before that.
		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES"
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { permission }, REQUEST_READ);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denied request, or a cancelled one that leaves grantResults empty, shows the
		// empty-state text instead of loading.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		} else {
			myText.setVisibility(View.VISIBLE);
		}
	}

	private void loadImages() {
		// Cleared first so that a second load does not append duplicate paths.
		paths.clear();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		// query can return null; in that case paths stays empty and the empty-state text is shown.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		myText.setVisibility(paths.size() == 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Linear search of the shared list by path, returning -1 when the path is absent. It is used
	 * both for toggling and for every grid cell's tick, so its cost grows with the size of the
	 * selection.
	 */
	private int indexOf(String path) {
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			if (path.equals(Bimp.tempSelectBitmap.get(i).getImagePath())) {
				return i;
			}
		}
		return -1;
	}

	private void showCount() {
		send_button.setText("完成(" + Bimp.tempSelectBitmap.size() + ")");
	}

	/**
	 * 网格里显示用的小图，长边缩到 400 像素以内
	 */
	private Bitmap thumbnail(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample size until the longer side fits. For a 3000x2000 image: 3000/2=1500,
		// /4=750, /8=375, so the sample is 8. If the bounds decode fails, outWidth and outHeight
		// are -1 and the loop stops at 1.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > 400) {
			sample *= 2;
		}
		// Turned back off so the second decode returns pixels and not just bounds.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.plugin_camera_select_imageview, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image_view);
			TextView choosed = (TextView) convertView.findViewById(R.id.choosedbt);
			String path = paths.get(position);
			// Cells load from the file through the image loader, not from the bitmaps held in the
			// selection.
			ImageLoader.getInstance().displayImage("file://" + path, image, options);
			// Set on every bind, because a recycled convertView may still carry another cell's
			// tick.
			choosed.setVisibility(indexOf(path) >= 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
