/*
 * The profile screen reloads the user's info every time it resumes, posting the session token from
 * MyApp to the user-info service. A response with status "1" fills in the nickname, school and
 * avatar; any other status shows the server's message in a toast. Clicks on the menu rows reach
 * click() through the xUtils @OnClick binding, which is set up by ViewUtils.inject in onCreate.
 * The back key closes the screen with a slide animation.
 */
package com.zenmelia.yinghuochong.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.ui.LoginOrRegister_Activity;
import com.zenmelia.yinghuochong.ui.UserActivity;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity {
	private LinearLayout linearLayoutBack;
	private MyProcessDialog dialog;
	private RoundImageView imgHead;
	private TextView tvName, tvCollege;
	private DisplayImageOptions options;
	/**
	 * A single listener instance is shared by every avatar load.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Empty until a successful load stores the school string from the response.
	 */
	String school = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		ViewUtils.inject(this);
		initView();
	}

	/**
	 * Called from onResume, after onCreate has run initView, so the dialog, views and options
	 * exist by the time the callback touches them.
	 */
	private void loadUserInfo() {
		String url = "https://service.example:8090/yinghuochong/mbUser/getUserInfo.json";
		HashMap<String, String> params = new HashMap<>();
		params.put("token", myApp.getUserTicket());

		RemoteDataHandler.asyncPost(url, params, this, true,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						// A null or empty body is ignored entirely.
						if (json != null && !json.equals("")) {
							try {
								JSONObject obj = new JSONObject(json);
								String status = obj.getString("status");
								String message = obj.getString("message");
								if (status.equals("1")) {
									String datas = obj.getString("data");
									// The "data" member is read as a string and then parsed again
									// as its own JSON object.
									JSONObject userInfo = new JSONObject(datas);
									tvName.setText(userInfo
											.getString("usernick"));
									
									// org.json's getString turns a JSON null into the text "null",
									// which is why that text clears the college field instead of
									// being shown.
									school = userInfo.getString("school");
									if(school!="null" && !school.equals("null") && school!=null){
										tvCollege.setText(school);
									}else {
										tvCollege.setText("");
									}
									
									// The stored userpic path is appended to the image host, so a
									// userpic of "a.jpg" yields the host prefix followed by
									// "a.jpg".
									final String imgUrl = "http://images.example:8090/" + userInfo
											.getString("userpic");
									if (!"".equals(imgUrl)
											&& !"null".equals(imgUrl)
											&& !"/".equals(imgUrl.substring(0,
													1))) {
										// The options show a loading drawable while fetching and
										// fall back to the default head on an empty URI or a
										// failure.
										ImageLoader
												.getInstance()
												.displayImage(
														imgUrl,
														imgHead,
														options,
														animateFirstListener);
									}
									
									imgHead.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											if (!"".equals(imgUrl)
													&& !"null".equals(imgUrl)) {
											}
										}
									});
								} else {
									Toast.makeText(UserCenterActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A parse error is only printed; the dialog is still dismissed
								// below.
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					}
				});
	}

	private void initView() {
		myApp = (MyApp) getApplication();
		dialog = new MyProcessDialog(this);
		// Images are cached in memory and on disk, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.head_default1).showImageOnFail(R.drawable.head_default1).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		tvName = (TextView) findViewById(R.id.tvName);
		tvCollege = (TextView) findViewById(R.id.tvCollege);
		imgHead = (RoundImageView) findViewById(R.id.imgHead);
	}

	@OnClick({R.id.rlSetSystem, R.id.linearLayoutBack, R.id.rlMyProject, R.id.write_homework, R.id.myHuodong})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.linearLayoutBack:
			finish();
			break;
		case R.id.myHuodong:
			startActivity(new Intent(UserCenterActivity.this, UserActivity.class));
			break;

		case R.id.write_homework:
			startActivity(new Intent(UserCenterActivity.this, LoginOrRegister_Activity.class));
			break;
			
		case R.id.rlSetSystem:
			startActivity(new Intent(UserCenterActivity.this, SetSystemActivity.class));
			break;
		}
	}

	@Override
	protected void onResume() {
		loadUserInfo();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// overridePendingTransition must follow finish() to apply to this exit; false is
			// returned for every key.
			finish();
			overridePendingTransition(R.anim.activity_right_in,
					R.anim.activity_right_out);
		}
		return false;
	}
}
