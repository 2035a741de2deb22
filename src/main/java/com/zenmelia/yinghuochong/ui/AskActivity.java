/*
 * Posts a question about an activity as a top-level comment with parentid 0, using the user id
 * from MyApp and the activityid string extra from the launching intent. publish checks, in order,
 * that the text is non-empty and that both ids are present and not the text null. At the first
 * failed check it shows a toast and stops. The status field of the server's reply chooses the
 * success or failure toast, and the screen closes once a status has been read.
 */
package com.zenmelia.yinghuochong.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AskActivity extends Activity {

	@ViewInject(R.id.contentTxt) EditText contentTxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		
	}

	@OnClick(R.id.sendImg)
	public void click(View view){
		publish();
	}
	
	private void publish() {
		// Only an exactly empty text is rejected; text made only of spaces still goes through.
		if (contentTxt.getText().toString().equals("")) {
			Toast.makeText(this, "请输入提问内容！", 3).show();
		}else{
			String url = "https://server.example:8090/huodong/actActivitycomment/savecomment.json";
			HashMap<String, String> params = new HashMap<String, String>();
			String id = MyApp.getInstance().getUserid();
			
			if ("null".equals(id)||"".equals(id)) {
				Toast.makeText(this, "没有用户ID！", 3).show();
			}else{
				String actid = getIntent().getStringExtra("activityid");
				if ("null".equals(actid)||"".equals(actid)) {
					Toast.makeText(this, "没有活动ID！", 3).show();
				}else{
					String content = contentTxt.getText().toString();
					params.put("userid", id);
					params.put("activityid", actid);
					params.put("commentcontent", content);
					params.put("parentid", "0");
					RemoteDataHandler.asyncPost(url, params, this, true, new RemoteDataHandler.Callback() {
						@Override
						public void dataLoaded(ResponseData data) {
							// A null response, an empty body or unparsable JSON leaves the screen
							// open with no toast.
							if (data!=null) {
								String json = data.getJson();
								if (!"null".equals(json)&&!"".equals(json)) {
									try {
										JSONObject jo = new JSONObject(json);
										int status = jo.getInt("status");
										if (status == 1) {
											Toast.makeText(AskActivity.this, "发布提问成功！", 3).show();
										}else{
											Toast.makeText(AskActivity.this, "发布提问失败！", 3).show();
										}
										// Runs after either outcome, so a failed post also closes
										// the screen.
										AskActivity.this.finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
				}
			}
		}
	}
}
