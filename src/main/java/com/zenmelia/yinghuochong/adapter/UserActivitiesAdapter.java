/*
 * Feeds a list view with one row per activity record, showing its picture, title, type label,
 * start day, progress state and address. Rows are inflated once and reused through a holder stored
 * in the view's tag. The holder's views are injected and given the app font when it is created.
 * The image options, date formatter and colour table are built once in the constructor and shared
 * by every row. The list passed in is kept, not copied, so each getView reads it as it stands at
 * that moment.
 */
package com.zenmelia.yinghuochong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.modle.ActivitiesListInfo;
import com.zenmelia.yinghuochong.utils.FontHelper;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserActivitiesAdapter extends BaseAdapter {
    private List<ActivitiesListInfo> activitiesInfos;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
    private SimpleDateFormat sdf;
    /**
     * Four label backgrounds, cycled by row position in getView.
     */
    private int[] colors;
    public UserActivitiesAdapter(Context context, List<ActivitiesListInfo> activitiesInfos) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.activitiesInfos = activitiesInfos;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.zanwu) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.zanwu) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true).build(); // 创建配置过得DisplayImageOption对象
        animateFirstListener = new AnimateFirstDisplayListener();
        // Shows only the month and day of the start time, in the device's default locale; year and
        // time of day are dropped.
        sdf = new SimpleDateFormat("MM-dd", Locale.getDefault());
        colors = new int[]{Color.parseColor("#1b7648"), Color.parseColor("#55adff"), Color.parseColor("#f75c41"), Color.parseColor("#313131")};

    }

    @Override
    public int getCount() {
        return activitiesInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return activitiesInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_huodong_item,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ActivitiesListInfo info = activitiesInfos.get(position);

        String url = info.getActivityheadpic();

        // The placeholder is set first so that a reused row does not keep the previous row's
        // picture when this record has no URL.
        holder.image.setImageResource(R.drawable.zanwu);

        if(!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, holder.image, options, animateFirstListener);
        }

        String title = info.getActivitytitle();
        // A title equal to the text "null" is shown as empty; a real null goes to setText as is.
        holder.title.setText("null".equals(title)?"":title);

        String type = info.getTypeDesc();
        holder.type.setText("null".equals(type)?"":type);
        // The colour cycles by position: rows 0 to 3 get the four colours in order, and row 4
        // starts over because 4 % 4 = 0.
        holder.type.setBackgroundColor(colors[position%colors.length]);
        long start = info.getActivitystart();
        String time = sdf.format(new Date(start));
        holder.time.setText(time);
        long end = info.getActivityend();
        long now = System.currentTimeMillis();
        // Start and end are epoch milliseconds compared against the current clock: before start
        // reads not started, between start and end in progress, and after end finished.
        if (now < start){
            holder.process.setText("未开始");
        } else if (now > start && now < end){
            holder.process.setText("进行中");
        } else if (now > end){
            holder.process.setText("已结束");
        }
        String address = info.getActivityaddress();
        holder.address.setText("null".equals(address)?"":address);
        return convertView;
    }

    /**
     * Created once per inflated row; ViewUtils.inject fills the annotated fields from that row's
     * layout.
     */
    class ViewHolder {

        @ViewInject(R.id.image)
        ImageView image;
        @ViewInject(R.id.title)
        TextView title;
        @ViewInject(R.id.type)
        TextView type;
        @ViewInject(R.id.time)
        TextView time;
        @ViewInject(R.id.process)
        TextView process;
        @ViewInject(R.id.address)
        TextView address;

        View v;

        public ViewHolder(View v) {
            this.v = v;
            ViewUtils.inject(this,v);
            FontHelper.applyFont(v);
        }
    }

}
