/*
 * Hosts two tabs, the created and joined huodong lists, which are swapped into contentLayout as
 * fragments that share the activity's search box. The created tab loads on start. Clicking a tab
 * recolours both labels, records the tab in currentPageFlag (1 for created, 2 for joined) and
 * builds a fresh fragment each time instead of reusing one.
 */
package com.zenmelia.yinghuochong.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@SuppressLint("NewApi")
public class CreateAndJoinHuodongActivity extends FragmentActivity {

	@ViewInject(R.id.createTxt) TextView createTxt;
	@ViewInject(R.id.joinTxt) TextView joinTxt;
	@ViewInject(R.id.searchTxt) EditText searchTxt;
	
	/**
	 * Starts at 1 to match the created tab that intiView loads first.
	 */
	public int currentPageFlag =1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_and_join_huodong);
		ViewUtils.inject(this);
		intiView();
	}
	
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	private void intiView() {
		// The fragment is handed the shared searchTxt view instead of having a search field of its
		// own.
		MyCreatedHuodong created = new MyCreatedHuodong(this,searchTxt);
		replaceFragment(created,"created");
	}
	
	/**
	 *   切换到不同的Fragment
	 *    
	 * @param fragment 
	 * @param fragmentName 
	 */
	public void replaceFragment(android.support.v4.app.Fragment fragment,String fragmentName) {
		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		
		// replace removes whatever fragment was in contentLayout, so only one tab's fragment is
		// held there at a time; the tag names it for later lookup.
		tran.replace(R.id.contentLayout,fragment,fragmentName);
		tran.show(fragment);
		tran.commit();
	}
	
	@OnClick({R.id.backImg,R.id.createTxt,R.id.joinTxt})
	public void click(View view){
		int id = view.getId();
		switch (id) {
		case R.id.backImg:
			finish();
			break;
		case R.id.createTxt:
			// The selected label takes the first colour and the other label the second; the
			// joinTxt case mirrors this.
			createTxt.setTextColor(0xff3ec484);
			joinTxt.setTextColor(0xff4e4e4e);
			currentPageFlag =1;
			MyCreatedHuodong created = new MyCreatedHuodong(this,searchTxt);
			replaceFragment(created,"created");
			break;
		case R.id.joinTxt:
			createTxt.setTextColor(0xff4e4e4e);
			joinTxt.setTextColor(0xff3ec484);
			currentPageFlag = 2;
			MyJoinHuodong join = new MyJoinHuodong(this,searchTxt);
			replaceFragment(join,"join");
			break;
		default:
			break;
		}
	}
}
