/*
 * Hosts a two-page pager, login at index 0 and register at index 1, and switches between them from
 * tab clicks or from a "changeRegister" EventBus event. Each switch also swaps the background
 * drawable and which arrow image is visible. Views must be injected before init runs, because init
 * and the pager setup use the injected viewPager. The device's line number, when one is readable,
 * is handed to both fragments, and the "first" intent extra is forwarded to the login fragment.
 * Pressing back clears a stored first-login flag before the default key handling runs.
 */
package com.zenmelia.yinghuochong.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.ui.fragments.FragmentLogin;
import com.zenmelia.yinghuochong.ui.fragments.FragmentRegister;
import com.zenmelia.yinghuochong.utils.FontHelper;
import com.renlavex.ui.BaseFragment;
import com.renlavex.widget.NoScrollViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LoginOrRegister_Activity extends BaseFragment {

    @ViewInject(R.id.login_txt)
    TextView login_txt;
    @ViewInject(R.id.logins_img)
    ImageView logins_img;

    @ViewInject(R.id.register_txt)
    TextView register_txt;
    @ViewInject(R.id.registers_img)
    ImageView registers_img;

    @ViewInject(R.id.viewPager)
    public NoScrollViewPager viewPager;
    @ViewInject(R.id.root)
    LinearLayout root;
    private List<Fragment> list;
    //登陆、注册fragment
    private FragmentLogin login_frm;

    private FragmentRegister register_frm;
    boolean isclick_login;
    boolean isclick_register;

    @ViewInject(R.id.bgimg_lin)
    LinearLayout bg_img;
    /**
     * Static reference assigned to the most recently created instance in onCreate; nothing in this
     * class clears it.
     */
    public static LoginOrRegister_Activity mInstance;
    private String first;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginorregister_layout);
        mInstance = this;
        // Injection must come before FontHelper.applyFont(root) and init, which both read injected
        // views; without it root and viewPager would still be null.
        ViewUtils.inject(this);
        //改变字体
        FontHelper.applyFont(root);
        // 注册EventBus
        EventBus.getDefault().register(this);
        init();

    }

    private void init() {
        // Null when the launching intent carries no such extra; it is passed on to the login
        // fragment unchanged.
        first = getIntent().getStringExtra("first");
        list = new ArrayList<>();
        //获取注册页面手机号
        String phoneNum = getTelephoneNum();

        // The login fragment gets its values through an arguments Bundle, while the register
        // fragment gets the number through its factory; both receive the same phoneNum, which may
        // be null.
        login_frm = new FragmentLogin();
        Bundle bundle = new Bundle();
        bundle.putString("first", first);
        bundle.putString("phoneNum", phoneNum);
        login_frm.setArguments(bundle);

        register_frm = FragmentRegister.getInstance(phoneNum);
        // The order of adds fixes the page indices: 0 is login and 1 is register, matching the
        // setCurrentItem calls in click and changeRegister.
        list.add(login_frm);
        list.add(register_frm);
        // The adapter reads list directly, so list must be filled before the adapter is set.
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
    }


    @OnClick({R.id.error_img, R.id.login_txt, R.id.logins_img, R.id.register_txt, R.id.registers_img})
    public void click(View v) {
        switch (v.getId()) {
            //注册页面的取消按钮
            case R.id.error_img:
                finish();
                break;
            //登录页面的登录字样和箭头
            case R.id.login_txt:
            case R.id.logins_img:
                // The login page shows login_img as background with only the login arrow visible;
                // the register branch below and changeRegister apply the mirror image of these
                // settings.
                bg_img.setBackgroundResource(R.drawable.login_img);
                registers_img.setVisibility(View.INVISIBLE);
                logins_img.setVisibility(View.VISIBLE);
                // Passing false switches pages without the scroll animation.
                viewPager.setCurrentItem(0, false);
                break;
            //注册页面的注册字样和箭头
            case R.id.register_txt:
            case R.id.registers_img:
                bg_img.setBackgroundResource(R.drawable.gerenditu);
                registers_img.setVisibility(View.VISIBLE);
                logins_img.setVisibility(View.INVISIBLE);
                viewPager.setCurrentItem(1, false);

                break;
        }
    }

    /**
     * 登陆页面跳转到注册页面
     */
    @Subscriber(tag = "changeRegister")
    public void changeRegister(int type) {
        // Applies the same view changes as tapping the register tab.
        bg_img.setBackgroundResource(R.drawable.gerenditu);
        registers_img.setVisibility(View.VISIBLE);
        logins_img.setVisibility(View.INVISIBLE);
        viewPager.setCurrentItem(1, false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 反注册
        EventBus.getDefault().unregister(this);
    }

    class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; the flag is rewritten only when it is stored as true,
        // and the event still goes on to super, so back keeps its normal effect.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回时清除首次登录标记
            SharedPreferences sp = getSharedPreferences("first_login", MODE_PRIVATE);
            boolean first_login = sp.getBoolean("first_login_flag", false);
            if (first_login) {
                sp.edit().putBoolean("first_login_flag", false).commit();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns null when the service reports no number. Otherwise it returns the number with every
     * "+86" substring removed, or null if the result equals the all-zero string checked below.
     * Example: "+86123" becomes "123".
     */
    private String getTelephoneNum() {
        TelephonyManager tm;
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNum = null;
        if (!TextUtils.isEmpty(tm.getLine1Number())) {
            phoneNum = tm.getLine1Number().replace("+86", "");
            if ("00000000000".equals(phoneNum)) {
                phoneNum = null;
            }
        }
        return phoneNum;
    }
}
