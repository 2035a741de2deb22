/*
 * Lists homework posts, each with the author's avatar and name, elapsed time, like, comment and
 * view counts, text, an optional linked activity card and a grid of pictures. Rows reuse a holder
 * stored in the view's tag, and each bind builds a fresh picture grid whose tap opens a pager
 * activity at the tapped picture. The adapter itself handles the delete button. A tap checks for a
 * login ticket; if one is present, it posts the homework id to the server and, on status 1,
 * removes that item from the list and refreshes. Without a ticket, a dialog offers the login
 * screen instead. The context must be an Activity, because the login check casts it to reach the
 * application.
 */
package com.zenmelia.yinghuochong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.modle.ActivitiesListInfo;
import com.zenmelia.yinghuochong.modle.HomeworkListInfo;
import com.zenmelia.yinghuochong.ui.LoginOrRegister_Activity;
import com.zenmelia.yinghuochong.ui.ViewPagerActivity;
import com.zenmelia.yinghuochong.utils.FontHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.CallDialog;
import com.renlavex.widget.MyGridView;
import com.renlavex.widget.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZuoyeListAdapter extends BaseAdapter implements View.OnClickListener{
    /**
     * Held by reference; a successful deletion removes the item from this same list.
     */
    private List<HomeworkListInfo> list;
    private Context context;
    /**
     * Cell side in pixels for the picture grid, fixed at construction from the screen width.
     */
    private int width;
    private DisplayImageOptions options;
    /**
     * Same as options, but falls back to the default head picture when an avatar URL is empty or
     * fails to load.
     */
    private DisplayImageOptions options_head;
    private ImageLoadingListener animateFirstListener;
    public ZuoyeListAdapter(Context context, List<HomeworkListInfo> list) {
        super();
        this.context = context;
        this.list = list;
        // 30 dp converted to pixels, taken off the screen width before it is split into cells.
        int padding = CommonUtils.dip2px(context,30);
        // Side of each square grid cell: screen width minus padding, split four ways. E.g. a 1080 px
        // screen with padding of 90 gives (1080 - 90) / 4 = 247 px.
        width = (MyApp.getScreenWidth()-padding)/4;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.zanwu) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.zanwu) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true).build(); // 创建配置过得DisplayImageOption对象
        options_head = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.head_default1) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.head_default1) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true).build(); // 创建配置过得DisplayImageOption对象
        animateFirstListener = new AnimateFirstDisplayListener();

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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.homework_user_item,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HomeworkListInfo info = list.get(position);

        String img_url = info.getUserpic();
        holder.img_head.setImageResource(R.drawable.head_default1);
        if (img_url!=null&&img_url.startsWith("http://")){
            ImageLoader.getInstance().displayImage(img_url,holder.img_head,options_head,animateFirstListener);
        }
        String name = info.getUsername();
        holder.name.setText(name==null||"null".equals(name)?"":name);
        String time = info.getTimeGap();
        holder.time.setText(time==null||"null".equals(time)?"":time);
        String num = info.getZambianum();
        // Null and the text "null" both show as empty; otherwise the count gets its unit suffix,
        // e.g. "5" becomes "5个赞".
        holder.num_zan.setText(num==null||"null".equals(num)?"":num+"个赞");
        num = info.getCommentnum();
        holder.num_comment.setText(num==null||"null".equals(num)?"":num+"条评论");
        num = info.getBrowsenum();
        holder.num_read.setText(num==null||"null".equals(num)?"":num+"次浏览");
        String content = info.getOperationtext();
        holder.content.setText(content==null||"null".equals(content)?"":content);

        final ActivitiesListInfo activitiesListInfo = info.getActiveInfo();
        // The activity card is hidden when the post has no linked activity, and made visible again
        // on reuse when it has one.
        if (activitiesListInfo == null){
            holder.active.setVisibility(View.GONE);
        } else {
            holder.active.setVisibility(View.VISIBLE);
            img_url = activitiesListInfo.getActivityheadpic();
            if (img_url!=null&&img_url.startsWith("http://")){
                ImageLoader.getInstance().displayImage(img_url,holder.active_img,options,animateFirstListener);
            } else {
                // Passing null makes the loader show the empty-URI image from options, so a reused
                // card drops its old picture.
                ImageLoader.getInstance().displayImage(null,holder.active_img,options,animateFirstListener);
            }
            name = activitiesListInfo.getActivitytitle();
            holder.active_title.setText(name==null||"null".equals(name)?"":name);
            name = activitiesListInfo.getUsername();
            holder.active_name.setText(name==null||"null".equals(name)?"":name);
            num = activitiesListInfo.getRegistnum();
            holder.active_num_register.setText(num==null||"null".equals(num)?"":num+"人参加");
            num = activitiesListInfo.getWorknum();
            holder.active_num_work.setText(num==null||"null".equals(num)?"":num+"人作业");

        }



        // Kept final for the pager listener below; when it is null, the grid gets no adapter and
        // shows nothing.
        final ArrayList<String> pics = info.getPics();
        if (pics!=null) {
            GridAdapter gridAdapter = new GridAdapter(pics);
            holder.gridView.setAdapter(gridAdapter);
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
        } else {
            holder.gridView.setAdapter(null);
        }
        // Opens the pager with the whole picture list under viewpagerlist and the tapped index
        // under position.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(context, ViewPagerActivity.class);
                i.putStringArrayListExtra("viewpagerlist",pics);
                i.putExtra("position",position);
                context.startActivity(i);
            }
        });


        // The row position is stored on the button so that the shared onClick knows which item to
        // delete.
        holder.delete.setTag(position);
        holder.delete.setOnClickListener(this);

        return convertView;
    }



    /**
     * Grid cells are square ImageViews with sides of width, created in code rather than inflated,
     * and stretched with FIT_XY to fill the square.
     */
    class GridAdapter extends BaseAdapter{
        List<String> pics;
        public GridAdapter(List<String> pics) {
            this.pics = pics;
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public Object getItem(int position) {
            return pics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                ImageView iv = new ImageView(context);
                iv.setLayoutParams(new AbsListView.LayoutParams(width,width));
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                convertView = iv;
            }
            String url = pics.get(position);
            ImageView img = (ImageView) convertView;
            // Every bind loads the URL into the cell, so a reused cell takes the new picture.
            ImageLoader.getInstance().displayImage(url,img,options,animateFirstListener);

            return convertView;
        }
    }
    /**
     * Only the delete button is handled; the login check runs first and may show a dialog instead
     * of deleting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                if (Tkenlogin()) {
                    // The tag holds the position from the last bind of that row, boxed as an
                    // Integer.
                    int position = (int) v.getTag();
                    deleteHomework(position,v);
                }
                break;
        }
    }
    /**
     * Posts the item's operation id for deletion; the button stays disabled until the reply is
     * handled, which blocks repeat taps in the meantime.
     */
    private void deleteHomework(final int position, final View v) {
        v.setEnabled(false);
        String url = "https://server.example:8090/huodong/operation/delOperation.json";
        // Fetched before the request goes out; operationid is the only parameter sent, as a
        // decimal string.
        final HomeworkListInfo item = list.get(position);
        int operationId = item.getOperationid();
        HashMap<String,String> params= new HashMap<>();
        params.put("operationid",operationId+"");
        RemoteDataHandler.asyncPost(url, params,context, false, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                String result = data.getJson();
                // An empty or "null" reply only re-enables the button and leaves the list
                // unchanged.
                if (TextUtils.isEmpty(result)||"null".equals(result)){
                    v.setEnabled(true);
                    return;
                }
                try {
                    JSONObject object=new JSONObject(result);
                    int status=object.getInt("status");
                    // Only status 1 counts as success; any other status or a JSON parse error
                    // leaves the list as it is, and the button is re-enabled in either case.
                    if (status==1){
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        // Removes the item tapped, wherever earlier deletions have moved it.
                        list.remove(item);
                        // The refresh makes the list view rebind its rows, which reassigns the
                        // positions stored on the delete buttons.
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                v.setEnabled(true);
            }
        });
    }

    /**
     * Returns true when a user ticket exists; a null, empty or "null" ticket shows a login prompt
     * and returns false.
     */
    private boolean Tkenlogin() {
        boolean flag = true;
        MyApp myApp = (MyApp) ((Activity)context).getApplication();
        final String token = myApp.getUserTicket();
        if (token == null || token.equals("null") || token.equals("")) {
            final CallDialog dialog = new CallDialog(context, "");
            dialog.setTitle(R.string.dialog_login);
            dialog.setOkText("确定");
            dialog.setNegativeButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's button opens the login/register screen and then closes the
                    // dialog.
                    context.startActivity(new Intent(context, LoginOrRegister_Activity.class));
                    dialog.dismissDialog();
                }
            });
            dialog.showDialog();
            flag = false;
        }
        return flag;
    }
    /**
     * Static holder: its fields are injected from the row layout once, and the app font is applied
     * to the whole row.
     */
    static class ViewHolder {
        @ViewInject(R.id.img_head)
        RoundImageView img_head;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.time)
        TextView time;
        @ViewInject(R.id.num_zan)
        TextView num_zan;
        @ViewInject(R.id.num_comment)
        TextView num_comment;
        @ViewInject(R.id.num_read)
        TextView num_read;
        @ViewInject(R.id.content)
        TextView content;
        @ViewInject(R.id.gridView)
        MyGridView gridView;
        @ViewInject(R.id.delete)
        TextView delete;
        @ViewInject(R.id.active)
        LinearLayout active;
        @ViewInject(R.id.active_img)
        ImageView active_img;
        @ViewInject(R.id.active_title)
        TextView active_title;
        @ViewInject(R.id.active_name)
        TextView active_name;
        @ViewInject(R.id.active_num_register)
        TextView active_num_register;
        @ViewInject(R.id.active_num_work)
        TextView active_num_work;
        View v;

        public ViewHolder(View v) {
            this.v = v;
            ViewUtils.inject(this,v);
            FontHelper.applyFont(v);
        }
    }
}
