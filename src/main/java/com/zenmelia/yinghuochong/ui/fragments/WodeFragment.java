/*
 * Shows the current user's profile header, a name and an avatar fetched from a remote endpoint,
 * above a non-swipeable pager of three child fragments switched by three tab layouts. onCreateView
 * injects the views with xUtils, then init builds the pager and image options, then getUserInfo
 * posts the user id and fills the header; onResume repeats that fetch. The fragment is registered
 * with EventBus from onCreate to onDestroy, so events tagged "getUserdata" refetch the profile and
 * "setdata" clears it. currentTab is the one index shared by the tabs array, the pager and the
 * click handler.
 */
package com.zenmelia.yinghuochong.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.ui.IssueDetailsActivity;
import com.zenmelia.yinghuochong.ui.MessageActivity;
import com.zenmelia.yinghuochong.user.SetSystemActivity;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.widget.NoScrollViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class WodeFragment extends Fragment {
    /**
     * Static reference assigned in init, so it points at the fragment whose view was created most
     * recently.
     */
    public static WodeFragment sInstance;
    /**
     * Set in onAttach and used for finish, for building intents and as the request context.
     */
    private Activity context;

    @ViewInject(R.id.head_img)
    ImageView head_img;
    @ViewInject(R.id.zuoye)
    LinearLayout zuoye;
    @ViewInject(R.id.huodong)
    LinearLayout huodong;
    @ViewInject(R.id.collection)
    LinearLayout collection;
    /**
     * Order must match frags: index 0 is huodong with FragmentHuodong, 1 is zuoye with
     * FragmentZuoye, 2 is collection with FragmentCollection.
     */
    LinearLayout[] tabs;
    private List<Fragment> frags;
    /**
     * Index of the selected tab and visible page, kept in step by click and setIndex.
     */
    private int currentTab;

    @ViewInject(R.id.viewPager)
    NoScrollViewPager viewPager;
    private String username;
    private String gender;
    private String email;
    @ViewInject(R.id.name)
    TextView name;

    private DisplayImageOptions options;
    @ViewInject(R.id.xiaoxi)
    ImageView xiaoxi;
    @ViewInject(R.id.setting)
    ImageView setting;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy; the @Subscriber methods below receive events while
        // the fragment lives.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user, container, false);
        // Must run before init, which reads the injected viewPager, head_img and tab layouts.
        ViewUtils.inject(this, view);
        init();
        getUserInfo(0);
        return view;
    }

    @Override
    public void onResume() {
        // Refreshes the header on every resume, including the first one that follows the call in
        // onCreateView.
        getUserInfo(0);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        sInstance = this;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.head_default1)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.head_default1)// 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();
        tabs = new LinearLayout[]{huodong, zuoye, collection};
        frags = new ArrayList<>();
        frags.add(new FragmentHuodong());
        frags.add(new FragmentZuoye());
        frags.add(new FragmentCollection());
        // A limit equal to the page count (3) keeps all three child fragments alive instead of
        // recreating them.
        viewPager.setOffscreenPageLimit(frags.size());
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        currentTab = 0;
        tabs[currentTab].setSelected(true);
        viewPager.setCurrentItem(currentTab);
        // Placeholder head shown until a fetch supplies an avatar URL.
        head_img.setImageResource(R.drawable.head_default1);
    }

    /**
     * Tab cases deselect the old tab before changing currentTab, then setIndex selects the new
     * one; for example, with collection showing, clicking zuoye deselects index 2, sets 1 and
     * shows FragmentZuoye.
     */
    @OnClick({R.id.back, R.id.huodong, R.id.zuoye, R.id.collection, R.id.publish, R.id.xiaoxi,R.id.setting,
            R.id.name})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                context.finish();
                break;
            case R.id.publish:
                startActivity(new Intent(context, IssueDetailsActivity.class));
                break;
            case R.id.xiaoxi:
                startActivity(new Intent(context, MessageActivity.class));
                break;
            case R.id.setting:
                startActivity(new Intent(context, SetSystemActivity.class));
                break;
            case R.id.huodong:
                tabs[currentTab].setSelected(false);
                currentTab = 0;
                setIndex();
                break;
            case R.id.zuoye:
                tabs[currentTab].setSelected(false);
                currentTab = 1;
                setIndex();
                break;
            case R.id.collection:
                tabs[currentTab].setSelected(false);
                currentTab = 2;
                setIndex();
                break;
        }
    }

    /**
     * Marks tabs[currentTab] selected and jumps to that page without a smooth scroll.
     */
    private void setIndex() {
        tabs[currentTab].setSelected(true);
        viewPager.setCurrentItem(currentTab, false);
    }

    /**
     * Also the EventBus handler for the "getUserdata" tag; the int argument is never read.
     */
    @Subscriber(tag = "getUserdata")
    private void getUserInfo(int type) {
        String url = "https://api.example:8090/huodong/mbuser/getUserInfo.json";
        HashMap<String, String> params = new HashMap<>();
        String userId = MyApp.getInstance().getUserid();
        params.put("uid", userId);

        RemoteDataHandler.asyncPost(url, params, context, true, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                String json = data.getJson();
                // An empty body or the literal text "null" is skipped without touching the header.
                if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
                    JSONObject jso = null;
                    try {
                        jso = new JSONObject(json);
                        JSONObject rspInfo = jso.getJSONObject("rspInfo");
                        String rspCode = rspInfo.getString("rspCode");
                        // Only when rspCode is the string "1000" are the fields read; any other
                        // code leaves the header as it was.
                        if ("1000".equals(rspCode)) {
                            JSONObject rspData = jso.getJSONObject("rspData");
                            // Each getString throws JSONException on a missing key, which aborts
                            // the remaining steps, so username may already be updated while name
                            // is not.
                            username = rspData.getString("username");
                            String middle_avatar = rspData.getString("middle_avatar");
                            gender = rspData.getString("gender");
                            email = rspData.getString("email");
                            // A username of the literal "null" is shown as an empty name.
                            name.setText(username != null && !"null".equals(username) ? username : "");
                            // The avatar is loaded only for a non-empty value other than "null";
                            // otherwise the current image stays.
                            if (!TextUtils.isEmpty(middle_avatar) && !"null".equals(middle_avatar)) {
                                ImageLoader.getInstance().displayImage(middle_avatar, head_img,
                                        options);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        });
    }

    /**
     * Handler for the "setdata" event: resets the header to an empty name and the default head,
     * the inverse of getUserInfo.
     */
    @Subscriber(tag = "setdata")
    public void set_data(int type) {
        name.setText("");
        head_img.setImageResource(R.drawable.head_default1);
    }

    /**
     * Serves the frags list by position; FragmentPagerAdapter keeps the instances it returns.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return frags.get(position);
        }

        @Override
        public int getCount() {
            return frags.size();
        }
    }

}
