/*
 * Shows a profile screen with the user's name and avatar on top and three tabs that switch a pager
 * between three fragments. onCreate injects the views, lets init build the tabs, fragments and
 * image options, and then fetches user info; onNewIntent fetches it again. A tab click clears the
 * old tab's selected state, updates currentTab, and setIndex selects the new tab and moves the
 * pager. The fetch posts the stored user id. When rspCode is "1000", it fills in the name and
 * loads the avatar with the options from init.
 */
package com.zenmelia.yinghuochong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.ui.fragments.FragmentCollection;
import com.zenmelia.yinghuochong.ui.fragments.FragmentHuodong;
import com.zenmelia.yinghuochong.ui.fragments.FragmentZuoye;
import com.zenmelia.yinghuochong.user.SetSystemActivity;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseFragment;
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

public class UserActivity extends BaseFragment{
	
	/**
	 * init assigns the most recently created instance here so that other classes can reach it
	 * statically; nothing here clears it.
	 */
	public static UserActivity sInstance;
	
	@ViewInject(R.id.huodong)LinearLayout huodong;
	@ViewInject(R.id.zuoye)LinearLayout zuoye;
	@ViewInject(R.id.collection)LinearLayout collection;
	@ViewInject(R.id.xiaoxi)ImageView xiaoxi;
	@ViewInject(R.id.setting)ImageView setting;
	@ViewInject(R.id.viewPager)NoScrollViewPager viewPager;
	@ViewInject(R.id.head_img)ImageView head_img;
	@ViewInject(R.id.name)TextView name;
	
	/**
	 * Index of the selected tab. It must line up with both tabs and frags, whose order (huodong,
	 * zuoye, collection) is fixed in init and matched by the click cases 0, 1 and 2.
	 */
	private  int currentTab ;
	LinearLayout[] tabs;
	private List<Fragment> frags;
	
	private DisplayImageOptions options;
	
	private String username;
	private String email;
	private String gender ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		ViewUtils.inject(this);
		init();
		
		getUserInfo();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getUserInfo();
	}

	/**
	 * Must run after ViewUtils.inject, because every view it touches is injected. It must also run
	 * before getUserInfo, whose callback passes options to ImageLoader.
	 */
	private void init(){
		sInstance = this;
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading) 
		.showImageForEmptyUri(R.drawable.head_default1)
		.showImageOnFail(R.drawable.head_default1)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
		tabs = new LinearLayout[]{
				huodong,zuoye,collection
		};
		frags = new ArrayList<Fragment>();
		frags.add(new FragmentHuodong());
		frags.add(new FragmentZuoye());
		frags.add(new FragmentCollection());
		
		// A limit equal to the page count (3) covers every other page from any position, so the
		// pager retains all three fragments.
		viewPager.setOffscreenPageLimit(frags.size());
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		
		currentTab=0;
		tabs[currentTab].setSelected(true);
		viewPager.setCurrentItem(currentTab);
		
		head_img.setImageResource(R.drawable.head_default1);
	}
	
	@OnClick({R.id.back,R.id.xiaoxi,R.id.collection,R.id.zuoye,R.id.huodong,R.id.edit_user,R.id.name,R.id.head_img,R.id.setting})
	public void click(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.xiaoxi:
			startActivity(new Intent(this,MessageActivity.class));
			break;
			
		case R.id.setting:
			startActivity(new Intent(this,SetSystemActivity.class));
			break;
			
		case R.id.huodong:
			// Clearing the old tab before currentTab changes keeps exactly one tab selected;
			// setIndex then selects the new one.
			tabs[currentTab].setSelected(false);
			currentTab=0;
			setIndex();
			break;
		case R.id.zuoye:
			tabs[currentTab].setSelected(false);
			currentTab=1;
			setIndex();
			break;
		case R.id.collection:
			tabs[currentTab].setSelected(false);
			currentTab=2;
			setIndex();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Hands out the fragments already built in frags instead of creating new ones, so a pager
	 * position is the same as the frags index.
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
	
	
	
	private void setIndex(){
		tabs[currentTab].setSelected(true);
		// Passing false jumps straight to the page without the smooth-scroll animation.
		viewPager.setCurrentItem(currentTab,false);
	}
	/***
	 * 获取用户信息
	 */
	private void getUserInfo(){
		
		String url="https://service.example:8090/huodong/mbuser/getUserInfo.json";
		HashMap<String, String> params=new HashMap<String, String>();
		String userId=myApp.getUserid();
		params.put("uid", userId);
		
		RemoteDataHandler.asyncPost(url, params, this, true, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				// Skips empty bodies and the literal text null. A missing key below throws
				// JSONException, which is only printed, so the default avatar and the current name
				// stay.
				if(!TextUtils.isEmpty(json)&&!"null".equals(json)){
					try {
						JSONObject jso=new JSONObject(json);
						JSONObject rspInfo=jso.getJSONObject("rspInfo");
						String rspCode=rspInfo.getString("rspCode");
						if ("1000".equals(rspCode)) {
							JSONObject rspData=jso.getJSONObject("rspData");
							
							username =rspData.getString("username");
							String middle_avatar = rspData.getString("middle_avatar");
							gender = rspData.getString("gender");
							email = rspData.getString("email");
							// The literal text null shows as an empty name. The avatar loads only
							// for a non-empty, non-null URL; otherwise the default head image set
							// in init stays.
							name.setText(username != null && !"null".equals(username) ? username : "");
							if (!TextUtils.isEmpty(middle_avatar) && !"null".equals(middle_avatar)) {
								ImageLoader.getInstance().displayImage(middle_avatar, head_img, options);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}

	

}
