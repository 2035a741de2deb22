/*
 * Shows two child fragments, joined activities and created activities, in a ViewPager under two
 * tabs. A sliding indicator follows the pager as it scrolls. Both swiping and tab taps change the
 * page, and the page listener keeps the selected tab in step.
 */
package com.zenmelia.yinghuochong.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.utils.FontHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动界面
 *
 */
public class FragmentHuodong extends Fragment{
	@ViewInject(R.id.viewPager)
	ViewPager viewPager;
	@ViewInject(R.id.tab0)
	TextView tab0;
	@ViewInject(R.id.tab1)
	TextView tab1;
	@ViewInject(R.id.indicater)
	View indicater;

	private Context context;
	private List<Fragment> frags;
	private TextView[] tabs;
	private int index;
	
	@Override
	@Deprecated
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_huodong, container, false);
		ViewUtils.inject(this, view);
		FontHelper.applyFont(view);
		initView();
		return view;
	}
	private void initView(){
		frags = new ArrayList<>();
		frags.add(new MyJoinActivities());
		frags.add(new MyCreateActivities());
		tabs = new TextView[]{tab0,tab1};
		// The child fragment manager is used because the pages live inside this fragment.
		viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				int width = indicater.getWidth();
				// The indicator moves by one width per page plus the scroll fraction. For example,
				// with a width of 200 px, position 0 and offset 0.5, it moves 100 px.
				ViewHelper.setTranslationX(indicater, width * position + width * positionOffset);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// The old tab is cleared before index moves, so exactly one tab stays selected.
				tabs[index].setSelected(false);
				index = position;
				tabs[index].setSelected(true);
			}
		});
		// Tab 0 is marked selected here by hand, because the page listener is not called for the
		// page that starts out shown.
		index = 0;
		tabs[index].setSelected(true);
		viewPager.setCurrentItem(index);
	}
	
	@OnClick({R.id.tab0,R.id.tab1})
	public void click(View view){
		switch (view.getId()){
		case R.id.tab0:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tab1:
			viewPager.setCurrentItem(1);
			break;
		}
	}
	
	class MyPagerAdapter extends FragmentPagerAdapter{
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// The fragments created in initView are returned, in the same order as tab0 and tab1.
			return frags.get(position);
		}

		@Override
		public int getCount() {
			return frags.size();
		}
		
	}
}
