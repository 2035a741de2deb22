/*
 * Binds a list of activity records created by the user to rows that show a picture, a title, a
 * "yyyy-MM-dd至yyyy-MM-dd" date range and an address. getView inflates item_created_huodong once
 * per new row and caches its four views in a Holder stored as the tag, then fills them from the
 * record at the row index. The constructor builds the image-loader options shared by every row.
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
import com.zenmelia.yinghuochong.modle.MyCreatedHuodongInfo;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CreatedHuodongAdapter extends BaseAdapter {

	Context context; //上下文对象
	/**
	 * The caller's list is kept as given; getCount and getView read its current contents.
	 */
	ArrayList<MyCreatedHuodongInfo> arr;  //数据源
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;//选项配置器 

	/***
	 * 构造函数初始化
	 * @param context 上下文
	 * @param arr 数据源
	 */
	public CreatedHuodongAdapter(Context context, ArrayList<MyCreatedHuodongInfo> arr) {
		this.context = context;
		this.arr = arr; // 数据

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.zanwu)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.zanwu) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); // 创建配置过得DisplayImageOption对象
	}

	public int getCount() {
		return arr.size();
	}

	public Object getItem(int index) {
		return arr.get(index);
	}

	public long getItemId(int index) {
		return index;
	}

	/**
	 * index 控件位置
	 * convertView 重用布局控件
	 */
	public View getView(final int index, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {		
			h = new Holder();     //创建ViewHold对象，用于优化ListView
			
			// With a null root, the item root's own layout_* attributes are not turned into
			// params, so the row gets the list's default params.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_created_huodong, null); //加载item layout 布局
			
			//找到相关控件，用于后面填充数据
			h.titleImg = (ImageView) convertView.findViewById(R.id.titleImg); //活动图片
			h.huodongNameTxt = (TextView) convertView.findViewById(R.id.huodongNameTxt); //活动名称
			h.dateTxt=(TextView) convertView.findViewById(R.id.dateTxt);        //活动日期
			h.addressTxt=(TextView) convertView.findViewById(R.id.addressTxt); //活动地址
		

			convertView.setTag(h);       //存入Viewhold
		} else {
			h = (Holder) convertView.getTag(); //获取不为null的convertView，在数据较多的情况下优化GridView加载
		}

		// The picture URL is passed unchecked; for a null or empty URL the loader shows zanwu, as
		// the options set.
		ImageLoader.getInstance().displayImage(arr.get(index).getActivityheadpic(), h.titleImg, options,animateFirstListener);//加载活动图标，缓存到内存和磁盘
		h.huodongNameTxt.setText(arr.get(index).getDactivitytitle());        //设置活动名称
		
		h.addressTxt.setText(arr.get(index).getActivityaddress());
		
		// The start and end values become Longs of milliseconds since the epoch for Date, so a
		// non-numeric string throws. New formatters are built on every call, in the default locale
		// and time zone.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String start = sdf1.format(new Date(Long.valueOf(arr.get(index).getActivitystart())));
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String end = sdf2.format(new Date(Long.valueOf(arr.get(index).getActivityend())));
		// Joins the two dates with 至, giving the form yyyy-MM-dd至yyyy-MM-dd.
		String time = start + "至" + end;
		h.dateTxt.setText(time);
		
		h.addressTxt.setText(arr.get(index).getActivityaddress());
		return convertView;
	}
	
	/***
	 * 自定义内部类，用于优化GridView
	 *
	 */
	public class Holder {
		ImageView titleImg; //标题图片
		TextView huodongNameTxt,dateTxt,addressTxt; //文本
		
	}
	
}
