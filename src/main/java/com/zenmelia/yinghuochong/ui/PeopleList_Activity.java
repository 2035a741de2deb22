/*
 * Lists everyone registered for one activity, grouped alphabetically under letter headers, with a
 * side bar that jumps to a letter. loadData posts the activity id from the Intent. On status "1",
 * filledData turns each record into a SortModel, sets the registrant count and derives each
 * person's index letter from the pinyin of their name. The list is then sorted with
 * PinyinComparator and bound to SortAdapter. The empty state swaps the main layout for a no-data
 * layout whose retry text calls loadData again. Phone numbers are masked in each row unless the
 * current user matches the creator id passed in.
 */
package com.zenmelia.yinghuochong.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.utils.FontHelper;
import com.renlavex.bigimage.ImageShower;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.CharacterParser;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.PinyinComparator;
import com.renlavex.widget.RoundImageView;
import com.renlavex.widget.SideBar;
import com.renlavex.widget.SortModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名人员列表
 *
 */
public class PeopleList_Activity extends BaseActivity {
    private static final String TAG = "PeopleList_Activity";
    private ListView people_list;
    private TextView num;
    private LinearLayout return_img;
    /**
     * The sorted list shared by reference with sortAdapter. Both the letter headers and the
     * side-bar jumps read from it.
     */
    private List<SortModel> SourceDateList;
    private SortAdapter sortAdapter;
    private int people_num;
    /**
     * Sorting with this comparator must group rows by sort letter. SortAdapter places a header
     * only on the first row of each letter.
     */
    private PinyinComparator pinyinComparator;
    private String activityid;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
    private MyProcessDialog myDialog;
    private SideBar sideBar;
    /**
     * The overlay text view that the side bar uses to show the letter being touched.
     */
    private TextView dialog;
    private CharacterParser characterParser;
    /**
     * Compared with the current user's id in each row to decide whether phone numbers are shown in
     * full.
     */
    private String createid;
    private LinearLayout mNoDataLayout;
    private RelativeLayout frm;//正常显示布局
    private TextView mClickRetry;
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplelist_layout);
        // init needs no Intent data. activityid is read before loadData because the request body
        // uses it.
        init();
        FontHelper.applyFont(root);
        Intent intent = getIntent();
        activityid = intent.getStringExtra("actid");
        createid = intent.getStringExtra("userid");
        loadData();
    }

    /**
     * 初始化视图
     */
    private void init() {
        root = (LinearLayout) findViewById(R.id.root);
        frm = (RelativeLayout) findViewById(R.id.frm);
        mNoDataLayout = (LinearLayout) findViewById(R.id.common_no_data_layout);
        mClickRetry = (TextView) findViewById(R.id.common_click_retry_tv);
        return_img = (LinearLayout) findViewById(R.id.return_img);
        num = (TextView) findViewById(R.id.Info_txt);
        people_list = (ListView) findViewById(R.id.people_list);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar = (SideBar) findViewById(R.id.fast_scroller);
        sideBar.setTextView(dialog);
        myDialog = new MyProcessDialog(this);
        pinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // sortAdapter is null before the first successful load. The section is the
                // letter's character code, and -1 means no row starts with that letter, in which
                // case the list does not move.
                int position = sortAdapter == null ? -1 : sortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    people_list.setSelection(position);
                }
            }
        });
        //设置返回按钮
        return_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeopleList_Activity.this.finish();
            }
        });
        mClickRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the same request with the unchanged activityid.
                loadData();
            }
        });
        //点击事件
        people_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        //图片初始化
        animateFirstListener = new ImageShower.AnimateFirstDisplayListener();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.head_default1).showImageOnFail(R.drawable.head_default1)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    private void loadData() {
        // Dismissed at the end of the callback on every path that does not throw.
        myDialog.show();
        //请求报名人员数据
        String url = "https://api.example:8090/huodong/regist/registlist.json?";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("activityid", activityid);
        RemoteDataHandler.asyncPost(url, params, this, false, new  RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                String json = data.getJson();
                if (json != null && !json.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(json);

                        // Read as a string, so a numeric status of 1 comes back as "1" and passes
                        // the check.
                        String status = obj.getString("status");
                        obj.getString("message");
                        if (status.equals("1")) {
                            //解析json数据
                            String  datas = obj.getString("data");
                            JSONArray dataArray = new JSONArray(datas);
                            JSONArray peopleArray = new JSONArray();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    peopleArray.put(dataArray.get(i));
                                }
                            // The no-data layout and the main layout are mutually exclusive. An
                            // empty array still goes on to bind an empty adapter, which clears old
                            // rows.
                            if (peopleArray.length() == 0) {
                                mNoDataLayout.setVisibility(View.VISIBLE);
                                frm.setVisibility(View.GONE);
                            } else {
                                mNoDataLayout.setVisibility(View.GONE);
                                frm.setVisibility(View.VISIBLE);
                            }
                            // filledData also updates the count in the title.
                            SourceDateList = filledData(peopleArray);
                            //listView根据字母排序
                            Collections.sort(SourceDateList, pinyinComparator);
                            sortAdapter = new SortAdapter(PeopleList_Activity.this, SourceDateList);
                            people_list.setAdapter(sortAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                myDialog.dismiss();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared list when the screen is destroyed.
        if (null != SourceDateList) {
            SourceDateList.clear();
        }
    }

    //listView
    private List<SortModel> filledData(JSONArray array) throws JSONException {

        List<SortModel> mSortList = new ArrayList<SortModel>();
        //total number
        people_num = array.length();
        // The title shows the total number of registrants, including rows whose name is blank.
        num.setText("报名人员(" + people_num + ")");
        for (int i = 0; i < array.length(); i++) {
            JSONObject tmpObj = (JSONObject) array.get(i);
            String name = tmpObj.getString("username");
            // A blank or "null" name becomes a single space so that the text passed to getSelling
            // is never empty.
            if (TextUtils.isEmpty(name) || "null".equals(name)) name = " ";
            String registid = tmpObj.getString("registid");
            // Defaults to "0" so that Long.parseLong below never receives empty text or "null".
            if (TextUtils.isEmpty(registid) || "null".equals(registid)) registid = "0";
            String phone = tmpObj.getString("userphone");
            String img = tmpObj.getString("userpic");
            SortModel sortModel = new SortModel();
            sortModel.setUsername(name);
            sortModel.setUserphone(phone);
            sortModel.setUserpic(img);
            sortModel.setRegistid(Long.parseLong(registid));

            //转化为拼音转大写
            String sortString = characterParser.getSelling(name).substring(0, 1).toUpperCase();
            //判断是否是A-Z;
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }

        return mSortList;
    }


    /**
     * Binds the sorted SortModel list to rows. It shows a letter header on the first row of each
     * letter and exposes the section lookups that the side bar uses.
     */
    class SortAdapter extends BaseAdapter {
        private Context mContext;
        private List<SortModel> list;


        public SortAdapter(Context mContext, List<SortModel> list) {
            this.mContext = mContext;
            this.list = list;
        }

        /**
         * Leaves list null. getCount then reports 0 until updateListView supplies a list.
         */
        public SortAdapter(Context mContext) {
            this.mContext = mContext;
        }



        /**
         * Replaces the backing list and redraws. The new list must already be sorted for the
         * headers to be placed correctly.
         */
        public void updateListView(List<SortModel> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return null == list ? 0 : list.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. A new row is inflated only when there is none to reuse, and its
            // holder is kept in the view tag.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.peoplelist_item, parent,false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            //获取Letter
            int section = getSectionForPosition(position);

            // The header is shown only when this row is the first one carrying the letter. For
            // example, in rows A, A, B, the header appears on rows 0 and 2.
            if (position == getPositionForSection(section)) {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(list.get(position).getSortLetters());
            } else {
                viewHolder.tvLetter.setVisibility(View.GONE);
            }
            String picString = list.get(position).getUserpic();
            // A blank or "null" URL uses the default head drawable. Otherwise the image loader
            // applies the shared options.
            if(picString==null||"".equals(picString)||"null".equals(picString)){
                viewHolder.head_img.setBackgroundResource(R.drawable.head_default1);
            }else{

                ImageLoader.getInstance().displayImage(picString, viewHolder.head_img,
                        options, animateFirstListener);
            }
            String name = list.get(position).getUsername();
            viewHolder.name.setText(name);
            String phone = list.get(position).getUserphone();
            // Missing numbers show as empty text, so a recycled row never keeps an old number.
            if (phone == null || phone.equals("") || "null".equals(phone)) {
                viewHolder.phone.setText("");
            } else {
                //非创建者只显示部分号码
                String userId = myApp.getUserid();
                if(userId.equals(createid)){
                    viewHolder.phone.setText(phone);
                }else{
                    // Short numbers are padded with '*' to 11 characters. For example, "12345"
                    // becomes "12345******".
                    if(phone.length()<11){
                        int count=11-phone.length();
                        for(int i=0;i<count;i++){
                            phone=phone+"*";
                        }
                        viewHolder.phone.setText(phone);
                    }else if(phone.length()>=11){
                        // Eleven or more characters have the fourth to seventh replaced. For
                        // example, "12345678901" becomes "123****8901". The setText below shows
                        // the result.
                        phone=phone.substring(0,3)+"****"+phone.substring(7);
                    }
                    viewHolder.phone.setText(phone);
                }

            }
            return view;
        }

        /**
         * get the first letter of the char tag
         */
        public int getSectionForPosition(int position) {
            // Returns the first character of the letter as an int, so it can be compared directly
            // with the section passed to getPositionForSection.
            return list.get(position).getSortLetters().charAt(0);
        }

        /**
         * get the first position for the specific letter
         */
        @SuppressLint("DefaultLocale")
        public int getPositionForSection(int section) {
            // A linear scan from the top that returns the first match, or -1 when no row has that
            // letter. The cost grows with the list size on every call.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * get the upper-case first letter, or # if it is not A-Z
         */
        @SuppressLint("DefaultLocale")
        private String getAlpha(String str) {
            // Trims the text and takes its first character uppercased. For example, "  bob" gives
            // "B", while "9x" does not match A-Z and gives "#".
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            //regular expression for A-Z;
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }
    }

    /**
     * ViewHolder information
     */
    static class ViewHolder {
        /**
         * These fields are filled from the row layout by the ViewUtils.inject call in the
         * constructor, matched by the ids in the annotations.
         */
        @ViewInject(R.id.head_img)
        RoundImageView head_img;
        @ViewInject(R.id.catalog)
        TextView tvLetter;
        @ViewInject(R.id.name_txt)
        TextView name;
        @ViewInject(R.id.phone_txt)
        TextView phone;
        public ViewHolder(View view){
            ViewUtils.inject(this,view);
            // Applies the screen font to each newly inflated row. Recycled rows keep the font they
            // already received.
            FontHelper.applyFont( (ViewGroup) view);
        }
    }
}
