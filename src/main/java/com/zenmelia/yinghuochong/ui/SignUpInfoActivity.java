/*
 * Collects a person's sign-up details for one event and submits them in two server steps: first
 * the SMS code is checked, and only if it is accepted is the registration posted. onCreate fills
 * the header, price and optional extra fields from the intent's "infos" string array, starts
 * watching SMS storage and prefills the phone number. SMS changes schedule the handler, which
 * copies a six-character code from the newest inbox message into the code field. A register click
 * runs initParams into the shared params map, then verifyCode, whose success calls saveRegist with
 * that same map. The person-count field drives the displayed total through unitPrice.
 */
package com.zenmelia.yinghuochong.ui;

import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.utils.FontHelper;
import com.renlavex.common.ValidateHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.KeyboardLayout1;
import com.renlavex.widget.MyProcessDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Implements the keyboard listener so the bottom bar can be detached while the soft keyboard is
 * open.
 */
public class SignUpInfoActivity extends BaseActivity implements KeyboardLayout1.onKybdsChangeListener {

	private static final String TAG = "SignUpInfoActivity";
	private String activityid;
	/**
	 * Per-person price rounded to a whole number in init; 0 means free, and then the person-count
	 * watcher leaves the total blank.
	 */
	private int unitPrice;
	/**
	 * Rebuilt by initParams on every register click and read later by saveRegist once the code
	 * check succeeds.
	 */
	private HashMap<String, String> params;
	private LayoutInflater inflater;
	/**
	 * These four fields stay null unless the intent's parameter list asked for them; initParams
	 * validates only the non-null ones.
	 */
	private EditText edit_sex;
	private EditText edit_age;
	private EditText edit_address;
	private EditText edit_usernumber;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	private MyProcessDialog dialog;
	/**
	 * Created on the main thread, so handleMessage may touch views; any exception from reading the
	 * inbox is swallowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String codestr = getsmsyzm();
				yanzhengma.setText(codestr);
				if(codestr.equals("")){
					return;
				}

			} catch (Exception e) {
			}
		};
	};
	// Reads the verification code from the inbox a second after the SMS content changes
	ContentObserver smsObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// The one-second delay lets the message settle in the inbox before it is queried;
			// every change notification queues its own read.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	};
	@ViewInject(R.id.phone)
	EditText phone;
	@ViewInject(R.id.name)
	EditText name;
	@ViewInject(R.id.num_peop)
	EditText num_peop;
	@ViewInject(R.id.register)
	TextView register;
	@ViewInject(R.id.yanzhengma)
	EditText yanzhengma;
	@ViewInject(R.id.get_yanzhengma)
	TextView get_yanzhengma;
	@ViewInject(R.id.time_area)
	TextView time_area;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.image)
	ImageView image;
	@ViewInject(R.id.sum_money)
	TextView sum_money;
	@ViewInject(R.id.container)
	LinearLayout container;
	@ViewInject(R.id.bottom)
	LinearLayout bottom;
	@ViewInject(R.id.root)
	KeyboardLayout1 root;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_info);
		ViewUtils.inject(this);
		FontHelper.applyFont(root); 
		init();
		// Observing the whole sms tree with descendants enabled catches new inbox rows; the
		// observer is unregistered in onDestroy.
		getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
		getTelephoneNum();
	}

	/**
	 * Sorting by date descending makes the first row the newest message; only that row's body is
	 * examined, and null is returned when the inbox is empty or no code is found.
	 */
	public String getsmsyzm() {
		String smsBody = null;
		// 1.定义一个uri对象，
		Uri uri = Uri.parse("content://sms/inbox");
		// 2.准备查询条件
		String[] projection = { "address", "person", "body" };
		String[] selectionArgs = {};
		String sortOrder = "date desc";
		// 3.查询，获取到查询对象
		Cursor cur = getContentResolver().query(uri, projection, "address!=''", selectionArgs, sortOrder);
		// 4.取最新一条短信的短信体
		if (cur != null && cur.getCount() > 0)// 有数据
		{
			if (cur.moveToFirst() == true) // 游标移到第一位
			{
				int bodyIndex = cur.getColumnIndex("body");
				smsBody = cur.getString(bodyIndex);
				// Newlines become spaces so a code at a line edge is still bounded by a
				// non-alphanumeric character.
				smsBody = smsBody.replaceAll("\n", " ");
				
				cur.close();
				return getyzm(smsBody);
			}
		}
		else
		{
			if (cur != null) {
				cur.close();
			}
			return null;
		}
		return null;

	}
	public String getyzm(String smsBody) {
		// 匹配(?<![a-zA-Z0-9])([a-zA-Z0-9]{6})(?![a-zA-Z0-9])
		String yzm=null;
		// Exactly six alphanumerics with no alphanumeric on either side: "code 482913, valid"
		// yields "482913", while "12345678" yields nothing. Only the first match is used.
		Pattern p=Pattern.compile("(?<![a-zA-Z0-9])([a-zA-Z0-9]{6})(?![a-zA-Z0-9])");
		Matcher m=p.matcher(smsBody);
		if(m.find()){
			System.out.println(m.group()); 
			yzm = m.group(0);
		}
		
		return yzm;
	}
	
	private void getTelephoneNum() {
		//注意读取本机号码需要权限
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		// Reading the line number needs the phone-state permission; an empty value leaves the
		// phone field as typed.
		String line1Number = tm.getLine1Number();
		if (!TextUtils.isEmpty(line1Number)) {
			// The "+86" prefix is stripped so the field holds the local number that the phone
			// validator checks.
			String phoneNum = tm.getLine1Number().replace("+86", "");
			if (!"00000000000".equals(phoneNum)) {
				phone.setText(phoneNum);
			}
		}
	}
	
	private void init() {
		inflater = LayoutInflater.from(this);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading)
		.showImageForEmptyUri(R.drawable.zanwu)
		.showImageOnFail(R.drawable.zanwu)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		animateFirstListener = new AnimateFirstDisplayListener();
		dialog = new MyProcessDialog(this);
		// Expected order: id, title, start and end times as epoch milliseconds, address, price,
		// image URL, then a comma list of extra field ids. The literal "null" is treated like an
		// empty value throughout.
		String[] infos = getIntent().getStringArrayExtra("infos");
		if (infos != null) {
			activityid = infos[0];
			String titlestr = infos[1];
			title.setText(titlestr != null && !"null".equals(titlestr) ?titlestr:"");
			String startTime = infos[2];
			String endTime = infos[3];
			String address = infos[4];
			String money = infos[5];
			String titleImgPath = infos[6];
			String paramistrue = infos[7];
			boolean hasStart = !TextUtils.isEmpty(startTime) && !"null".equals(startTime);
			boolean hasEnd = !TextUtils.isEmpty(endTime) && !"null".equals(endTime);
			// The time line is shown only when both ends are present, e.g. "3月5日~3月7日 / " followed
			// by the address.
			if (hasStart && hasEnd) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日", Locale.getDefault());
				String start_md = dateFormat.format(new Date(Long.parseLong(startTime)));
				String end_md = dateFormat.format(new Date(Long.parseLong(endTime)));
				String time = start_md + "~" + end_md + " / "+address;
				time_area.setText(time);
			}
			if (TextUtils.isEmpty(money) || "null".equals(money)) {
				unitPrice = 0;
				sum_money.setText("");
			}else {
				if (Double.parseDouble(money) == 0) {
					sum_money.setText("");
					unitPrice = 0;
				}else {
					// Pattern "0" rounds to a whole number with DecimalFormat's default half-even
					// rounding: "12.5" gives "12", "13.5" gives "14". The result is parsed into
					// unitPrice.
					DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
					df.applyPattern("0");
					money = df.format(Double.parseDouble(money));
					unitPrice = Integer.valueOf(money);
					String ss = "合计"+money+"元";
					int size = CommonUtils.sp2px(this, 19);
					AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size);
					SpannableString spans = new SpannableString(ss);
					// Both spans cover only the amount between the label and the unit: in "合计120元"
					// they run from index 2 to 5.
					spans.setSpan(ass, "合计".length(), ("合计"+money).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#bdbdbd"));
					spans.setSpan(fcs, "合计".length(), ("合计"+money).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sum_money.setText(spans);
				}
			}
			if (!TextUtils.isEmpty(titleImgPath) && titleImgPath.startsWith("http://")) {
				ImageLoader.getInstance().displayImage(titleImgPath, image, options, animateFirstListener);
			}else {
				image.setImageResource(R.drawable.zanwu);
			}
			if (TextUtils.isEmpty(paramistrue) || "null".equals(paramistrue) || "0".equals(paramistrue)) {
				
			}else {
				// Ids map to rows: 1 ID card, 2 sex, 3 age with a numeric keyboard, 4 address;
				// other ids are ignored. A repeated id inflates a second row and replaces the
				// field reference, so only the last row of that kind is validated.
				String[] paramIds = paramistrue.split(",");
				for (int i = 0; i < paramIds.length; i++) {
					String paramId = paramIds[i];
					if ("1".equals(paramId)) {
						View item = inflater.inflate(R.layout.signup_item, container, false);
						edit_usernumber = (EditText) item.findViewById(R.id.edit);
						edit_usernumber.setTypeface(MyApp.getInstance().typeface);
						edit_usernumber.setHint("身份证");
						container.addView(item);
					}else if ("2".equals(paramId)) {
						// Sex alone uses the signup_item1 layout.
						View item = inflater.inflate(R.layout.signup_item1, container, false);
						edit_sex = (EditText) item.findViewById(R.id.edit);
						edit_sex.setTypeface(MyApp.getInstance().typeface);
						edit_sex.setHint("性别");
						container.addView(item);
					}else if ("3".equals(paramId)) {
						View item = inflater.inflate(R.layout.signup_item, container, false);
						edit_age = (EditText) item.findViewById(R.id.edit);
						edit_age.setTypeface(MyApp.getInstance().typeface);
						edit_age.setInputType(InputType.TYPE_CLASS_NUMBER);
						edit_age.setHint("年龄");
						container.addView(item);
					}else if  ("4".equals(paramId)) {
						View item = inflater.inflate(R.layout.signup_item, container, false);
						edit_address = (EditText) item.findViewById(R.id.edit);
						edit_address.setTypeface(MyApp.getInstance().typeface);
						edit_address.setHint("地址");
						container.addView(item);
					}
				}
			}
		}
		num_peop.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// For a free event the total is never recomputed, so sum_money stays blank.
				if (unitPrice != 0) {
					if (!TextUtils.isEmpty(s)) {
						String numPeopStr = s.toString().trim();
						int num = Integer.parseInt(numPeopStr);
						// With unitPrice 50 and "3" entered, money is "150" and the label reads
						// "合计150元".
						String money = unitPrice*num+"";
						String ss = "合计"+money+"元";
						int size = CommonUtils.sp2px(SignUpInfoActivity.this, 19);
						AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size);
						SpannableString spans = new SpannableString(ss);
						spans.setSpan(ass, "合计".length(), ("合计"+money).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#bdbdbd"));
						spans.setSpan(fcs, "合计".length(), ("合计"+money).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sum_money.setText(spans);
					}else {
						// Clearing the field writes "1", which fires this watcher again and shows
						// the total for one person.
						num_peop.setText("1");
					}
				}
			}
		});
		// Giving focus to the title keeps the edit fields from taking focus and opening the
		// keyboard on entry.
		title.setFocusable(true);//让View获得焦点 
		title.setFocusableInTouchMode(true) ;//让View获得焦点 
		title.requestFocus();//让View获得焦点
		root.setOnkbdStateListener(this);
	}

	@OnClick({ R.id.back, R.id.jia, R.id.jian, R.id.register, R.id.get_yanzhengma })
	public void click(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.get_yanzhengma:
			String phoneNum = phone.getText().toString().trim();
			if (!ValidateHelper.isPhoneNumberValid(phoneNum)) {
				Toast.makeText(this, "手机号有误", Toast.LENGTH_SHORT).show();
				return;
			}
			getCode();
			break;
		// An empty count is treated as 1 and decrements stop at 1; setText fires the watcher,
		// which refreshes the total.
		case R.id.jian:
			String num = num_peop.getText().toString().trim();
			if (TextUtils.isEmpty(num)) {
				num = "1";
			}
			int n = Integer.valueOf(num);
			n--;
			n = Math.max(1, n);
			num_peop.setText(n + "");
			break;
		case R.id.jia:
			String num_jia = num_peop.getText().toString().trim();
			// An empty count is treated as 0, so the first plus shows 1; the count is capped at
			// 99999.
			if (TextUtils.isEmpty(num_jia)) {
				num_jia = "0";
			}
			int n_jia = Integer.valueOf(num_jia);
			n_jia++;
			n_jia = Math.min(99999, n_jia);
			num_peop.setText(n_jia + "");
			break;
		case R.id.register:
			params = new HashMap<String, String>();
			// initParams toasts the first failing check and returns false; the code check runs
			// only when every field passes.
			if (initParams(params)) {
				verifyCode();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Seconds left on the resend countdown, shared by getCode and runnable; runnable puts it back
	 * to 60 when it reaches 0.
	 */
	int count = 60;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending tick keeps the countdown from touching the button after the screen
		// is destroyed.
		get_yanzhengma.removeCallbacks(runnable);
		getContentResolver().unregisterContentObserver(smsObserver);
	}
	
	/**
	 * Ticks once a second and reposts itself until count drops below 1: starting at 60 the label
	 * reads 59 after one second, and the button reopens with its original label after 60 ticks.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			count--;
			get_yanzhengma.setText(count + "秒后重新获取");
			if (count < 1) {
				get_yanzhengma.setText("获取验证码");
				count = 60;
				get_yanzhengma.setEnabled(true);
			}else {
				get_yanzhengma.postDelayed(this, 1000);
			}
		}
	};

	private void getCode() {
		// The countdown and the disabled state start before the request is sent and regardless of
		// its result, so a failed request still locks the button for the full countdown.
		get_yanzhengma.setText(count + "秒后重新获取");
		get_yanzhengma.postDelayed(runnable, 1000);
		get_yanzhengma.setEnabled(false);
		String url = "https://api.example:8090/yinghuochong/mbUserPer/getCode.json";
		String phoneNum = phone.getText().toString().trim();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNum", phoneNum);
		RemoteDataHandler.asyncPost(url, params, this, false, new RemoteDataHandler.Callback() {

			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
					try {
						JSONObject jso = new JSONObject(json);
						int status = jso.getInt("status");
						jso.getString("message");
						// Any status other than 1 shows the same toast about more than 3 requests.
						if (status != 1) {
							Toast.makeText(SignUpInfoActivity.this, "获取验证码次数超过3次", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Toast.makeText(SignUpInfoActivity.this, "服务器或网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Validates phone and code again because the fields may have changed after initParams ran;
	 * register is disabled while the check is pending.
	 */
	private void verifyCode() {
		String userphone = phone.getText().toString().trim();
		if (!ValidateHelper.isPhoneNumberValid(userphone)) {
			Toast.makeText(this, "手机号错误", Toast.LENGTH_SHORT).show();
		} else {
			String verification_code = yanzhengma.getText().toString().trim();
			if (TextUtils.isEmpty(verification_code)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				register.setEnabled(false);
				String url = "https://api.example:8090/yinghuochong/mbUserPer/checkCode.json";
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("phoneNum", userphone);
				params.put("code", verification_code);
				RemoteDataHandler.asyncPost(url, params, this, true, new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
							try {
								JSONObject jso = new JSONObject(json);
								int status = jso.getInt("status");
								String msg = jso.getString("message");
								// Status 1 means the code matched, and only then is the
								// registration posted using the params map built for this click.
								if (status == 1) {
									Log.d(TAG, msg);
									saveRegist();
								} else {
									Toast.makeText(SignUpInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs right after saveRegist has only started its request, so the
							// button is enabled again while the progress dialog covers the
							// registration post.
							register.setEnabled(true);
						} else {
							register.setEnabled(true);
							Toast.makeText(SignUpInfoActivity.this, "网络或服务器异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}

	private void saveRegist() {
		String url = "https://api.example:8090/huodong/actActivityregist/saveActivityregist.json";
		dialog.show();
		// Posts the map built by initParams; the progress dialog shown just above is dismissed in
		// both response branches.
		RemoteDataHandler.asyncTokenPost(url, this, false, params, new RemoteDataHandler.Callback() {

			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
					try {
						JSONObject jso = new JSONObject(json);
						int status = jso.getInt("status");
						String msg = jso.getString("message");
						Log.d(TAG, "报名 ："+msg);
						if (status == 1) {
							Toast.makeText(SignUpInfoActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
							// Posts 0 under the "initRegistData" tag so subscribers to that tag
							// can reload, then closes this screen.
							EventBus.getDefault().post(0, "initRegistData");
							finish();
						} else {
							Toast.makeText(SignUpInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
					register.setEnabled(true);
				} else {
					dialog.dismiss();
					register.setEnabled(true);
					Toast.makeText(SignUpInfoActivity.this, "网络或服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Checks name, phone, person count and code in that order, toasting only the first failure.
	 * Only then are the base fields stored and each optional field that exists validated; an early
	 * false can leave a partly filled map, which is discarded because the next click builds a new
	 * one.
	 */
	private boolean initParams(HashMap<String, String> params) {
		boolean result = false;
		String username = name.getText().toString().trim();
		if (!TextUtils.isEmpty(username)) {
			String userphone = phone.getText().toString().trim();
			if (ValidateHelper.isPhoneNumberValid(userphone)) {
				String userpeoplenum = num_peop.getText().toString().trim();
				if (TextUtils.isEmpty(userpeoplenum)) {
					Toast.makeText(SignUpInfoActivity.this, "请选择人数", Toast.LENGTH_SHORT).show();
				}else {
					String code = yanzhengma.getText().toString().trim();
					if (TextUtils.isEmpty(code)) {
						Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
					}else {
						params.put("activityid", activityid);
						params.put("userid", myApp.getUserid());
						params.put("username", username);
						params.put("userphone", userphone);
						params.put("userpeoplenum", userpeoplenum);
						if (edit_usernumber != null) {
							String usernumber = edit_usernumber.getText().toString().trim();
							if (TextUtils.isEmpty(usernumber)) {
								Toast.makeText(SignUpInfoActivity.this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
								return result;
							}else {
								params.put("usernumber", usernumber);
							}
						}
						if (edit_sex != null) {
							String sex = edit_sex.getText().toString().trim();
							// Only the exact texts 男 or 女 pass; they are sent as "1" and "2".
							if (TextUtils.isEmpty(sex) || (!sex.equals("男")&&!sex.equals("女"))) {
								Toast.makeText(SignUpInfoActivity.this, "请输入正确的性别", Toast.LENGTH_SHORT).show();
								return result;
							}else {
								params.put("usersex", "男".equals(sex)?"1":"2");
							}
						}
						if (edit_age != null) {
							String age = edit_age.getText().toString().trim();
							if (TextUtils.isEmpty(age)) {
								Toast.makeText(SignUpInfoActivity.this, "请填写年龄", Toast.LENGTH_SHORT).show();
								return result;
							}else {
								int ageValue = Integer.valueOf(age);
								// Accepts 1 to 120, so "0" is rejected even though the toast names
								// 0 as a bound.
								if (ageValue > 0 && ageValue <= 120) {
									params.put("userage", ageValue+"");
								}else {
									Toast.makeText(SignUpInfoActivity.this, "年龄须在0 ~ 120 之间", Toast.LENGTH_SHORT).show();
									return result;
								}
							}
						}
						if (edit_address != null) {
							String address = edit_address.getText().toString().trim();
							if (TextUtils.isEmpty(address)) {
								Toast.makeText(SignUpInfoActivity.this, "请填写地址", Toast.LENGTH_SHORT).show();
								return result;
							}else {
								params.put("useraddress", address);
							}
						}
						result = true;
					}
				}
			} else {
				Toast.makeText(SignUpInfoActivity.this, "手机号错误", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(SignUpInfoActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	@Override
	public void onKeyBoardStateChange(int state) {
		switch (state) {
		case KeyboardLayout1.KEYBOARD_STATE_SHOW:
			// hide and detach the bottom bar
			bottom.setVisibility(View.GONE);
	        root.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                root.removeView(bottom);
	            }
	        },120);
			break;
		case KeyboardLayout1.KEYBOARD_STATE_HIDE:
			// show and reattach the bottom bar
			bottom.setVisibility(View.VISIBLE);
	        root.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                if(bottom.getParent()==null)root.addView(bottom);
	            }
	        },120);
			break;
		default:
			break;
		}
	}
	
}
