/*
 * Shows four tab pages in a pager that cannot be swiped and keeps exactly one tab view selected to
 * match the page shown. Pages change through changeTab, called from tab clicks, from a "return"
 * extra on a new intent, or from onResume after a login. The fourth tab opens only when
 * MyApp.getInstance().Tkenlogin(this) returns true; otherwise a flag records the request and
 * onResume completes it once a user ticket exists. onCreate starts push messaging, logs the device
 * token and registers a connectivity receiver that reposts each broadcast as a "checkNetWork"
 * EventBus event; onDestroy unregisters both the receiver and EventBus. A second back press within
 * 1.5 seconds ends the process.
 */
package com.zenmelia.yinghuochong.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.ui.fragments.ActivityFragment;
import com.zenmelia.yinghuochong.ui.fragments.CampFragment;
import com.zenmelia.yinghuochong.ui.fragments.ThemeFragment;
import com.zenmelia.yinghuochong.ui.fragments.WodeFragment;
import com.renlavex.ui.BaseFragment;
import com.renlavex.widget.NoScrollViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class MainActivity extends BaseFragment {

    /**
     * Static reference assigned to the most recently created instance in onCreate.
     */
    public static MainActivity instance;
    @ViewInject(R.id.camp_lin)
    LinearLayout camp_lin;
    @ViewInject(R.id.trip_lin)
    LinearLayout trip_lin;
    @ViewInject(R.id.activity_lin)
    LinearLayout activity_lin;
    @ViewInject(R.id.my_lin)
    LinearLayout my_lin;
    @ViewInject(R.id.container)
    NoScrollViewPager viewpager;

    private List<Fragment> fragment_list;
    /**
     * The tab view currently marked selected; changeTab dereferences it, so it must never be null,
     * which init ensures by starting at camp_lin.
     */
    private LinearLayout currentTab;
    private NetWorkBroadcastRecivier receiver;
    private boolean isToWode = false;
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // 注册EventBus
        EventBus.getDefault().register(this);
        ViewUtils.inject(this);
        instance = this;

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        mPushAgent.onAppStart();
        String device_token = UmengRegistrar.getRegistrationId(this);
        Log.d(TAG, "device_token = " + device_token);

        // The receiver is registered before init; it only posts events and touches no views.
        Checked_IsNet();

        init();

    }

    private void init() {
        fragment_list = new ArrayList<>();
        fragment_list.add(new CampFragment());
        fragment_list.add(new ThemeFragment());
        fragment_list.add(new ActivityFragment());
        fragment_list.add(new WodeFragment());
        viewpager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        // A limit equal to the page count keeps all four fragments alive off screen, so switching
        // tabs does not rebuild them.
        viewpager.setOffscreenPageLimit(fragment_list.size());
        currentTab = camp_lin;
        currentTab.setSelected(true);
        viewpager.setCurrentItem(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra gives 0 and changes nothing. A value of 1 goes to page 0 and 3 goes to
        // page 2, so the extra's value is not itself the page index.
        int returnTo = intent.getIntExtra("return", 0);
        if (returnTo == 1) {
            changeTab(camp_lin, 0);
        } else if (returnTo == 3) {
            changeTab(activity_lin, 2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String token = myApp.getUserTicket();
        // isToWode is set when a tap on the "my" tab needed a login. Coming back with a ticket
        // finishes the switch. An empty ticket or the string "null" counts as no ticket.
        if (isToWode && (token != null && !token.equals("null") && !token.equals(""))) {
            changeTab(my_lin, 3);
            isToWode = false;
        }
    }

    @OnClick({R.id.camp_lin, R.id.trip_lin, R.id.activity_lin, R.id.my_lin})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.camp_lin:
                changeTab(camp_lin, 0);
                break;
            case R.id.trip_lin:
                changeTab(trip_lin, 1);
                break;
            case R.id.activity_lin:
                changeTab(activity_lin, 2);
                break;
            case R.id.my_lin:
                // The tab switches only when Tkenlogin returns true. Otherwise isToWode is set
                // so onResume can switch later.
                if (MyApp.getInstance().Tkenlogin(this)) {
                    changeTab(my_lin, 3);
                } else {
                    isToWode = true;
                }
                break;
        }
    }

    /**
     * Clears the old tab's selected state before marking the new one, so at most one tab is
     * selected. Tab and index must be passed as a matching pair; nothing here checks it. Passing
     * the current tab deselects and reselects the same view, which ends selected.
     */
    private void changeTab(LinearLayout tab, int index) {
        currentTab.setSelected(false);
        currentTab = tab;
        currentTab.setSelected(true);
        viewpager.setCurrentItem(index);
    }

    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragment_list.get(position);
        }

        @Override
        public int getCount() {
            return fragment_list.size();
        }
    }

    /**
     * Uptime of the last back press; it starts at 0, so the first press only shows the toast.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = SystemClock.uptimeMillis();
            // Example: presses at 10000 and 11200 ms are 1200 apart, under 1500, so the process is
            // killed. Presses at 10000 and 12000 are 2000 apart, so the toast just shows again and
            // the timer restarts.
            if (currentTime - lastBackPressTime < 1500) {
                android.os.Process.killProcess(android.os.Process.myPid());
                this.finish();
            }
            lastBackPressTime = SystemClock.uptimeMillis();
            Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT)
                    .show();
            // Returning true consumes the back key, so the default handling does not finish the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检测网络
     */
    private void Checked_IsNet() {
        receiver = new NetWorkBroadcastRecivier();
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    class NetWorkBroadcastRecivier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every connectivity change posts 0 under the tag "checkNetWork"; the intent is not
            // read, so subscribers must check the network state themselves.
            EventBus.getDefault().post(0, "checkNetWork");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in Checked_IsNet called from onCreate.
        unregisterReceiver(receiver);
        // 反注册
        EventBus.getDefault().unregister(this);
    }


}
