/*
 * Shows the details of a single registration for an activity. onCreate builds the views first and
 * then requests the record, because the request callback writes into those views. init reads the
 * registration id, the creator id and the avatar URL from the launching Intent. init_Data posts
 * the registration id and, on a success status, fills in the name, phone, head count, total price,
 * registration date, activity title and avatar. A progress dialog covers the request from start to
 * finish, and the phone number is shown in full only when the current user's id equals the passed
 * creator id.
 */
package com.zenmelia.yinghuochong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.utils.FontHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示报名人员详细信息
 */
public class MyInfo_Activity extends BaseActivity {
    private static final String TAG = "MyInfo_Activity";
    private ImageView return_img;
    private RoundImageView head_img;
    private TextView name, phone,num,prize,action,time;
    private String get_img;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
    /**
     * The id of the logged-in user. It is compared with createid to decide whether the phone
     * number is masked.
     */
    String userId;
    /**
     * The user id passed in the "userid" extra. When it equals userId, the full phone number is
     * shown.
     */
    String createid;
    /**
     * Holds 0 when the launching Intent carries no "registId" extra.
     */
    private long registId;
    MyProcessDialog dialog;
    private LinearLayout root;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinfo_layout);
        // init must run before FontHelper and init_Data, because both use the views and fields
        // that init assigns.
        init();
        FontHelper.applyFont(root);
        init_Data();
    }

    /**
     * 初始化视图
     */
    private void init() {
        // The phone check later calls equals on this value, so it has to be non-null by the time a
        // response arrives.
        userId = myApp.getUserid();
        dialog = new MyProcessDialog(this);
        root = (LinearLayout) findViewById(R.id.root);
        return_img = (ImageView) findViewById(R.id.return_img);
        head_img = (RoundImageView) findViewById(R.id.head_img);
        name = (TextView) findViewById(R.id.name_txt);
        phone = (TextView) findViewById(R.id.phone_txt);
        num = (TextView) findViewById(R.id.num_txt);
        prize = (TextView) findViewById(R.id.prize_txt);
        time = (TextView) findViewById(R.id.time_txt);
        action = (TextView) findViewById(R.id.action_txt);
        animateFirstListener = new AnimateFirstDisplayListener();
        // The avatar shows a loading drawable while it downloads and falls back to head_default1
        // when the URI is empty or the load fails. Results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.head_default1).showImageOnFail(R.drawable.head_default1)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        Intent intent =getIntent();
        //获取上一页面传过来的信息
         registId =intent.getLongExtra("registId",0);

        // Not used for display. It only takes part in the equals check that decides phone masking.
        createid=intent.getStringExtra("userid");
        get_img=intent.getStringExtra("userpic");
        Log.d(TAG,"get_img = "+get_img);
        //设置返回按钮
        return_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //初始化报名详情数据
    private void init_Data() {
        // The dialog stays up until the end of the callback, which dismisses it on every path that
        // does not throw.
        dialog.show();
        String url = "https://api.example:8090/huodong/regist/userinfo.json?";
        HashMap<String,String> params = new HashMap<String, String>();
        // The long id is sent as a decimal string, for example 42 becomes "42". A missing extra
        // sends "0".
        params.put("registId",registId+"");
        RemoteDataHandler.asyncPost(url, params, this,false , new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                String json = data.getJson();
                // An empty body, or a body that is the literal text "null", skips parsing. The
                // views keep their layout defaults and the dialog is still dismissed.
                if (json != null && !"".equals(json) && !"null".equals(json)) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        int status = obj.getInt("status");
                        // The value is discarded. Reading it means that a response without a
                        // "message" key throws JSONException and no view is filled.
                        obj.getString("message");
                        // Any status other than 1 leaves every view unchanged.
                        if (status == 1) {
                            JSONObject info = obj.getJSONObject("data");
                            //姓名
                            String userName = info.getString("username");
                            // The server may send a JSON null, which getString returns as the text
                            // "null", so it is treated the same as an empty name.
                            if (TextUtils.isEmpty(userName) || "null".equals(userName)) userName = "";
                            name.setText(userName);

                            //号码，非创建者只显示部分号码
                            String userPhone = info.getString("userphone");
                            if (TextUtils.isEmpty(userPhone) || "null".equals(userPhone)){
                                userPhone = "";
                            }
                            // The full number is shown only to the matching user. Everyone else
                            // gets a masked form that is always at least 11 characters long.
                            if(userId.equals(createid)){
                                phone.setText(userPhone);
                            }else{
                                // A short number is padded with '*' up to 11 characters. For
                                // example, "12345" becomes "12345******", and an empty number
                                // becomes eleven stars.
                                if(userPhone.length()<11){
                                    int count=11-userPhone.length();
                                    for(int i=0;i<count;i++){
                                        userPhone=userPhone+"*";
                                    }
                                    phone.setText(userPhone);
                                }else if(userPhone.length()>=11){
                                    // The fourth to seventh characters are replaced with stars.
                                    // For example, "12345678901" becomes "123****8901", and any
                                    // characters after the eleventh are kept.
                                    userPhone=userPhone.substring(0,3)+"****"+userPhone.substring(7);
                                    phone.setText(userPhone);
                                }
                            }

                            //人数
                            String user_num = info.getString("userpeoplenum");
                            // Defaults to "0" so that the multiplication below has a parseable
                            // count.
                            if (TextUtils.isEmpty(user_num) || "null".equals(user_num))  user_num = "0";
                            num.setText(user_num + "人");


                            String money = info.getString("activityMoney");
                            if (TextUtils.isEmpty(money) || "null".equals(money)) {
                                money = "0";
                            }
                            // Total price is head count times unit price. For example, "3" people
                            // at "20.4" gives 61.2.
                            double sum = Integer.valueOf(user_num) * Double.parseDouble(money);
                            DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
                            // The pattern "0" drops the fraction using DecimalFormat's default
                            // half-even rounding. For example, 61.2 becomes "61" and 76.5 becomes
                            // "76".
                            df.applyPattern("0");
                            String priceText = df.format(sum);
                            prize.setText(priceText+"元");

                            //时间
                            String registTime = info.getString("registtime");
                            // registtime is parsed as epoch milliseconds and shown as the date
                            // followed by the full weekday name in the device's default locale.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault());
                            String timeText = simpleDateFormat.format(new Date(Long.parseLong(registTime)));
                            time.setText(timeText);

                            //活动名称
                            action.setText(info.getString("activityTitle"));
                            // The URL comes from the Intent rather than the response. If it is
                            // blank or "null", the default head is used.
                            if (get_img != null &&!"".equals(get_img) &&!"null".equals(get_img))
                                ImageLoader.getInstance().displayImage(get_img, head_img, options, animateFirstListener);
                            else
                                head_img.setBackgroundResource(R.drawable.head_default1);

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after both successful and skipped parsing, and also after a caught
                // JSONException.
                dialog.dismiss();
            }
        });
    }
}
