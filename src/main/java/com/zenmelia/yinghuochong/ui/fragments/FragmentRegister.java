/*
 * Runs the first step of phone registration. The user enters a phone number, asks for a
 * verification code, then submits the number and code to move on. Asking for a code starts a
 * one-second countdown on get_pwd, which runs until 60 seconds pass or the server accepts the
 * request. Meanwhile a content observer on the SMS provider waits a second after any change, reads
 * the newest inbox message and fills pwd with the first six-character code it finds. A shared text
 * watcher enables register_btn only while both fields hold text. A successful second step opens
 * UserRegistActivity with the number, the code and any bundle received over EventBus.
 */
package com.zenmelia.yinghuochong.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.ui.LoginOrRegister_Activity;
import com.zenmelia.yinghuochong.ui.UserRegistActivity;
import com.zenmelia.yinghuochong.utils.FontHelper;
import com.renlavex.common.ValidateHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 注册
 */

public class FragmentRegister extends Fragment{

    private static final String TAG = "FragmentActivities";
    private Context context;
    /**
     * The views below are filled by ViewUtils.inject in onCreateView, so they are null until the
     * fragment's view exists.
     */
    @ViewInject(R.id.name_edt)
    EditText name;
    @ViewInject(R.id.try_edt)
    EditText pwd;
    @ViewInject(R.id.register_btn)
    Button register_btn;
    @ViewInject(R.id.get_pwd)
    TextView get_pwd;

    /**
     * Handles each message posted by smsObserver: it reads the newest inbox SMS and writes the
     * extracted code into pwd, and any exception on the way is swallowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 在这里读取短信信息
            try {
                String codestr = getsmsyzm();
                pwd.setText(codestr);
                boolean flag = codestr.equals("");
            } catch (Exception e) {
            }

        }
    };

    /**
     * Fires for changes anywhere under the SMS provider, because onCreate registers it with
     * descendants included. It does not read at once: it queues the handler message one second
     * later.
     */
    ContentObserver smsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Queries the inbox for address, person and body, newest first, skipping rows whose address is
     * empty. Only the first row's body is used; its newlines become spaces before getyzm scans it.
     * Returns null when there is no cursor or no row, and closes the cursor on both paths.
     */
    public String getsmsyzm() {
        String yzmstr;
        String SMS_URI_INBOX = "content://sms/inbox";
        Uri uri = Uri.parse(SMS_URI_INBOX);
        String[] projection = new String[] { "address", "person", "body" };
        String selection = "address!=''";
        String[] selectionArgs = new String[0];
        String sortOrder = "date desc";
        Cursor cur = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                sortOrder);
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            String strsms = cur.getString(cur.getColumnIndex("body")).replaceAll("\n", " ");
            cur.close();
            yzmstr = getyzm(strsms);
        } else {
            // 如果没有短信，那么返回null；
            if (cur != null) {
                cur.close();
            }
            yzmstr = null;
        }

        return yzmstr;
    }

    /**
     * Returns the first run of exactly six ASCII letters or digits with no letter or digit
     * directly before or after it, or null if there is none. For example, "验证码123456，5分钟内有效" gives
     * "123456" because the CJK characters fall outside the class. "ab1234567" gives nothing, since
     * its nine characters run together.
     */
    public String getyzm(String sms) {
        String resultyzm = null;
        Pattern p = Pattern.compile("(?<![a-zA-Z0-9])([a-zA-Z0-9]{6})(?![a-zA-Z0-9])");
        Matcher m = p.matcher(sms);
        boolean result = m.find();

        if (result) {
            System.out.println(m.group());
            resultyzm = m.group(0);
        }

        return resultyzm;
    }

    /**
     * One countdown tick, posted on get_pwd every second once getKeyCode starts it. From 60 the
     * label reads 59, 58 … 0. The label returns to the prompt on the tick that takes seconds to
     * -1, or on the first tick after flag turns true; that tick also re-enables the view and
     * resets seconds to 60.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 每秒刷新一次倒计时
            seconds--;
            get_pwd.setText(seconds + "秒后重新发送");
            if (!flag && seconds >= 0) {
                get_pwd.postDelayed(this, 1000);
            } else {
                get_pwd.setText("点击获取验证码");
                get_pwd.setEnabled(true);
                seconds = 60;// 复位倒计时
            }
        }
    };
    /**
     * Remaining countdown seconds, shown on get_pwd; runnable decrements it and puts it back to 60
     * when the countdown ends.
     */
    int seconds = 60;
    /**
     * getKeyCode sets this to false when it sends a request, and a 1000 response sets it to true,
     * which ends the countdown on its next tick.
     */
    boolean flag = false;

    /**
     * Extras from the "registerOpen" event; while it is null, step two sends only the phone number
     * and the code.
     */
    private Bundle bundle;

    /**
     * Keeps the host activity as context; onCreate, every request and every toast use it, and
     * onAttach runs before onCreate, so it is set in time.
     */
    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Registers with EventBus so registerOpen can receive its bundle, and starts watching the SMS
     * provider including child URIs such as the inbox; onDestroy undoes both.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // 注册短信变化监听
        ((Activity)context).getContentResolver().registerContentObserver(Uri.parse("content://sms"),
                true, smsObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both listeners added in onCreate and drops any pending countdown tick, so
        // runnable stops touching get_pwd.
        EventBus.getDefault().unregister(this);
        ((Activity)context).getContentResolver().unregisterContentObserver(smsObserver);
        get_pwd.removeCallbacks(runnable);
    }

    /**
     * EventBus handler for the "registerOpen" tag; a later event replaces the earlier bundle.
     */
    @Subscriber(tag = "registerOpen")
    public void registerOpen(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Builds the fragment with the phone number stored in its arguments under "phoneNum".
     */
    public static FragmentRegister getInstance(String phoneNum){
        FragmentRegister fragmentRegister = new FragmentRegister();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNum",phoneNum);
        fragmentRegister.setArguments(bundle);
        return fragmentRegister;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_fragment_layout, container, false);
        ViewUtils.inject(this, view);
        FontHelper.applyFont(view);
        initView();
        return view;
    }

    private void initView(){
        // Both fields share one watcher, so an edit in either one re-checks whether register_btn
        // is enabled.
        name.addTextChangedListener(textWatcher);
        pwd.addTextChangedListener(textWatcher);
    }
    /**
     * get_pwd is disabled and the countdown started before the request goes out, so more taps
     * cannot send a second request while it runs.
     */
    public void getKeyCode() {
        // 获取验证码

        get_pwd.setEnabled(false);
        flag = false;
        get_pwd.setText(seconds + "秒后重新发送");
        get_pwd.postDelayed(runnable, 1000);

        String url = "https://api.example:8090/huodong/mbuser/registerone.json";
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "phone");
        params.put("step", "1");
        params.put("telphone", name.getText().toString());
        params.put("keycode", "YOUR_KEYCODE");
        // An empty or "null" body is ignored and the countdown keeps running. Any rspCode other
        // than 1000 shows rspDesc as a toast and also lets the countdown run out.
        RemoteDataHandler.asyncPost(url, params, context, true, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                String json = data.getJson();
                if (TextUtils.isEmpty(json) || "null".equals(json)) {
                    return;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject jo = jsonObject.getJSONObject("rspInfo");
                        if (jo != null) {
                            String rspCode = jo.getString("rspCode");
                            String rspDesc = jo.getString("rspDesc");
                            if ("1000".equals(rspCode)) {
                                flag = true;
                                Toast.makeText(context, "获取验证码成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, rspDesc, Toast.LENGTH_SHORT).show();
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
     * For get_pwd, a code is requested only when the trimmed number passes ValidateHelper,
     * although getKeyCode sends the untrimmed text. For register_btn, both fields must be
     * non-empty before step two runs.
     */
    @OnClick({R.id.get_pwd,R.id.register_btn})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.get_pwd:
                String username = name.getText().toString().trim();
                if (!ValidateHelper.isPhoneNumberValid(username)) {
                    Toast.makeText(context, "手机号有误！", Toast.LENGTH_SHORT).show();
                    return;
                }
                getKeyCode();
                break;
            case R.id.register_btn:
                String strName = name.getText().toString();
                String strPassWord = pwd.getText().toString();
                if ("".equals(strName)) {
                    Toast.makeText(context, "请输入手机号！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(strPassWord)) {
                    Toast.makeText(context, "请输入验证码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                gotoStepTwo();
                break;
            default:
                break;
        }
    }

    /**
     * 验证验证码
     */
    private void gotoStepTwo() {
        // Sends the typed phone number and code as step 2.
        String url = "https://api.example:8090/huodong/mbuser/registertwo.json";
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "phone");
        params.put("step", "2");
        params.put("telphone", name.getText().toString());
        params.put("telcode", pwd.getText().toString());
        RemoteDataHandler.asyncPost(url, params, context, false, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                String json = data.getJson();
                if (TextUtils.isEmpty(json) || "null".equals(json)) {
                    return;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject jo = jsonObject.getJSONObject("rspInfo");
                        if (jo != null) {
                            String rspCode = jo.getString("rspCode");
                            String rspDesc = jo.getString("rspDesc");
                            // On 1000 the host must be a LoginOrRegister_Activity, whose pager is
                            // moved to page 0. UserRegistActivity then opens with telphone,
                            // telcode and any registerOpen extras; putExtras runs last, so bundle
                            // keys of the same name replace the first two.
                            if (rspCode.equals("1000")) {
                                ((LoginOrRegister_Activity) context).viewPager.setCurrentItem(0);
                                Intent intent = new Intent(getContext(), UserRegistActivity.class);
                                intent.putExtra("telphone",name.getText().toString());
                                intent.putExtra("telcode",pwd.getText().toString());
                                if(bundle != null)  intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, rspDesc, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = name.getText().toString().trim();
            String code = pwd.getText().toString().trim();
            if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)){
                register_btn.setEnabled(true);
            }else{
                register_btn.setEnabled(false);
            }
        }
    };

}
