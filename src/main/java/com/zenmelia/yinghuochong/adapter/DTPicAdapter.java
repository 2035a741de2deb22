/*
 * Grid adapter over a JSONArray of picture objects. getItem reads an element's "picurl" string,
 * and getView hands that URL to the shared ImageLoader. The loader shows a loading drawable, then
 * the image, or the zanwu drawable for an empty or failed URL. Rows are recycled through a
 * PicHolder kept in the view's tag.
 */
package com.zenmelia.yinghuochong.adapter;

import org.json.JSONArray;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmelia.yinghuochong.R;

/**
 * The camp's photo grid; each element of picList is {picid, picurl}.
 */
public class DTPicAdapter extends BaseAdapter {
	private JSONArray picList;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public DTPicAdapter(JSONArray picList, Context context) {
		this.picList = picList;
		inflater = LayoutInflater.from(context);
		// Built once and reused for every cell. Images are cached in memory and on disk, so
		// scrolling back does not fetch them again.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.zanwu)
				.showImageOnFail(R.drawable.zanwu)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		return picList.length();
	}

	@Override
	public Object getItem(int position) {
		// optString returns an empty string when "picurl" is missing, and the loader then shows
		// the empty-URI drawable.
		return picList.optJSONObject(position).optString("picurl");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PicHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dt_grid_item, parent, false);
			holder = new PicHolder(convertView);
			// The holder is stored on each new view, so a recycled view reuses its holder instead
			// of building a new one.
			convertView.setTag(holder);
		} else {
			holder = (PicHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage((String) getItem(position), holder.show_img, options);
		return convertView;
	}
}
