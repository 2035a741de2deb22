/*
 * Lets the user write a homework post for an activity, attach pictures and optionally pick a
 * location, then sends it to the server. The activity header comes from the launching intent's
 * extras. Picked pictures are kept in the static list Bimp.tempSelectBitmap, which the grid, the
 * upload loop and the cleanup code all share. Publishing first uploads each picture on its own and
 * collects the returned URLs in urls, counting replies in count. Once count reaches the list size,
 * publish() sends the joined URLs with the text and ids. On success it clears the list, posts the
 * "initHomeWorkData" event and closes the screen.
 */
package com.zenmelia.yinghuochong.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.adapter.UploadImgGridAdapter;
import com.zenmelia.yinghuochong.common.BaiduMapActivity;
import com.zenmelia.yinghuochong.common.Constants;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.utils.Bimp;
import com.renlavex.utils.ImageItem;
import com.renlavex.widget.MyGridView;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.UserHeadimgSetDialogActivity2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Handles its own clicks through onClick; the picture picker and the map screen report back
 * through onActivityResult.
 */
public class Publish_Activity extends BaseActivity implements View.OnClickListener {
	private TextView local_txt;
	private EditText message_edt;
	private LinearLayout local_lin;
	private Intent intent;
	/**
	 * REQUEST_CODE_MAP (2) marks the map result, kept apart from REQUEST_CODE1 (1) for the image
	 * picker.
	 */
	private int REQUEST_CODE_MAP = 2;
	/**
	 * Latitude and longitude arrive as strings from the map result and stay null until a location
	 * is picked.
	 */
	private String lat;
	private String lng;
	private String address;
	/**
	 * Holds the uploaded picture URLs for one publish attempt; uploadPic creates it again each
	 * time.
	 */
	List<String> urls;
	MyGridView img_grid;
	private UploadImgGridAdapter adapter;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	private ImageView img;
	private ImageView return_img;
	private TextView publish_txt;
	private ImageView show_img;
	private TextView title_txt;
	private TextView show_txt;
	private String get_img;
	private String title;
	private String name;
	private String joinnum;
	private String worknum;
	private String optypeid;
	private String activityid;
	MyProcessDialog dialog;
	
	private static final String TAG = "Publish_Activity";
	private ImageView tellwe_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_layout);
		init();
	}
	// 初始化布局
	private void init() {
		animateFirstListener = new AnimateFirstDisplayListener();
		// 加载中显示loading图，地址为空或加载失败时显示暂无图
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.zanwu)
				.showImageOnFail(R.drawable.zanwu).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		dialog = new MyProcessDialog(this);

		return_img = (ImageView) findViewById(R.id.return_img);
		tellwe_img = (ImageView) findViewById(R.id.tellwe_img);
		publish_txt = (TextView) findViewById(R.id.publish_txt);

		show_img = (ImageView) findViewById(R.id.show_img);
		title_txt = (TextView) findViewById(R.id.title_txt);
		show_txt = (TextView) findViewById(R.id.show_txt);

		Intent intent = getIntent();
		get_img = intent.getStringExtra("photo");
		title = intent.getStringExtra("clubName");
		name = intent.getStringExtra("authorName");
		joinnum = intent.getStringExtra("organizeNum");
		worknum = intent.getStringExtra("homeWorks");
		optypeid = intent.getStringExtra("typeid");
		activityid = intent.getStringExtra("actid");
		// Null, empty and the literal text "null" all count as no picture, so the placeholder is
		// shown for each of them.
		if (get_img == null || "".equals(get_img) || "null".equals(get_img)) {
			show_img.setBackgroundResource(R.drawable.zanwu);
		} else {
			ImageLoader.getInstance().displayImage(get_img, show_img, options,
					animateFirstListener);
		}
		title_txt.setText(title);
		// With name "Li", joinnum "5" and worknum "3", the line reads 发起人：Li  5人参加      3人作业; a
		// missing extra shows as "null".
		show_txt.setText("发起人：" + name + "  " + joinnum + "人参加      " + worknum
				+ "人作业");
		message_edt = (EditText) findViewById(R.id.message_edt);
		local_lin = (LinearLayout) findViewById(R.id.locat_lin);
		local_txt = (TextView) findViewById(R.id.local_txt);
		img = (ImageView) findViewById(R.id.img);

		img_grid = (MyGridView) findViewById(R.id.img_grid);
		adapter = new UploadImgGridAdapter(this);

		img_grid.setAdapter(adapter);

		img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The add cell follows the pictures, so its position equals the list size. With
				// two pictures, positions 0 and 1 are pictures and position 2 opens the picker.
				if (position == Bimp.tempSelectBitmap.size()) {
					// 点击最后一个，进入添加图片界面
					Intent intent = new Intent(Publish_Activity.this,
							UserHeadimgSetDialogActivity2.class);
					startActivityForResult(intent, REQUEST_CODE1);
				}
			}

		});

		return_img.setOnClickListener(this);
		publish_txt.setOnClickListener(this);
		local_lin.setOnClickListener(this);
		local_txt.setOnClickListener(this);
		img.setOnClickListener(this);
	}

	public static final int REQUEST_CODE1 = 1;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE1) {
			if (data != null && data.getExtras() != null) {
				// The limit is checked before adding: at 7 pictures one more is accepted, making
				// 8; at 8 the toast shows and the new picture is dropped.
				if (Bimp.tempSelectBitmap.size() >= 8) {
					Toast.makeText(this, "最多只能选择8张图片", Toast.LENGTH_SHORT).show();
				} else {
					Bitmap bmp = (Bitmap) data.getExtras().get("data");
					// Uptime in milliseconds gives each capture its own file name in the cache
					// directory.
					String path = Constants.ENVIROMENT_DIR_CACHE
							+ SystemClock.uptimeMillis() + ".jpg";
					try {
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(path, false));
						// 将位图信息压缩到指定的输出流中
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					ImageItem item = new ImageItem();
					item.setBitmap(bmp);
					item.setImagePath(path);
					Bimp.tempSelectBitmap.add(item);
					// Rebinding after the add lets the grid show the new picture and move the add
					// cell along.
					picsBind();
				}
			}
		} else if (requestCode == REQUEST_CODE_MAP && data != null) {
			address = data.getStringExtra("address");
			local_txt.setText(address);
			lat = data.getStringExtra("lat");
			lng = data.getStringExtra("lng");
		}
	}

	/**
	 * Counts successful upload replies; uploadPic resets it to zero, and each upload callback adds
	 * one on success.
	 */
	int count;

	private void uploadImage(File file, final List<String> urls) {
		String upload_img = "https://server.example:8090/yinghuochong/tool/uploadAPI.json";
		HashMap<String, String> params_upload = new HashMap<String, String>();
		// filemark is sent as "3" with every picture upload.
		params_upload.put("filemark", "3");
		HashMap<String, File> fileMap = new HashMap<String, File>();
		fileMap.put("file", file);
		RemoteDataHandler.asyncMultipartPost(upload_img, params_upload,
				fileMap, new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						// A blank, failed or malformed response stops the batch, so publish can be pressed again.
						String json = data.getJson();
						if (null != json && !"".equals(json)) {
							JSONObject jso;
							try {
								jso = new JSONObject(json);
								int status = jso.getInt("status");
								if (status == 1) {
									// URLs are appended as replies arrive, so their order follows
									// the responses rather than the grid.
									urls.add(jso.getString("data"));
									count++;
								} else {
									showFailure();
								}
								// Each reply checks whether all pictures are done. With 3
								// pictures, the third success brings count to 3, and 3 >= 3 calls
								// publish.
								if (count >= Bimp.tempSelectBitmap.size()) {
									publish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showFailure();
							}
						} else {
							showFailure();
						}
					}
				});

	}

	// 上传图片
	private void uploadPic() {
		int size = Bimp.tempSelectBitmap.size();
		if(size==0){
			Toast.makeText(this, "请选择上传的图片", Toast.LENGTH_SHORT).show();
		}else{
		// Pictures are checked before the text, so with no pictures only the picture message
		// shows.
		String content = message_edt.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			urls = new ArrayList<String>();
			dialog.setMsg("保存作业中...");
			dialog.show();
			// Disabling the button stops a second press from starting another batch while uploads
			// are running.
			publish_txt.setEnabled(false);
			count = 0;
			for (int i = 0; i < size; i++) {
				ImageItem imageItem = Bimp.tempSelectBitmap.get(i);
				String imagePath = imageItem.getImagePath();
				// Items without a usable path are skipped and not uploaded.
				if (TextUtils.isEmpty(imagePath) || "null".equals(imagePath)) {
					continue;
				}
				File file = new File(imagePath);
				uploadImage(file, urls);
			}
		}
	}
	}

	private void publish() {
		HashMap<String, String> params = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer();
		// Joins the URLs with commas and no trailing comma: [a, b, c] becomes "a,b,c".
		for (int i = 0; i < urls.size(); i++) {
			sb.append(urls.get(i));
			if (i != urls.size() - 1) {
				sb.append(",");
			}
		}
		params.put("pics", sb.toString().trim());
		String content = message_edt.getText().toString().trim();
		String add_comment_url = "https://server.example:8090/huodong/operation/saveOperation.json";
		params.put("activityid", activityid);
		// Area and user ids come from the app object held by the base activity.
		params.put("areaid", myApp.getAreaid());
		params.put("optypeid", optypeid);
		params.put("userid", myApp.getUserid());
		params.put("des", content);
		params.put("systype", "1");
		// The address key is sent only when a non-empty address was set, so a post without a
		// location leaves it out.
		if (address != null && !address.equals("")) {
			params.put("address", address);
		}
		RemoteDataHandler.asyncPost(add_comment_url, params, Publish_Activity.this,false,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						if (null != json && !"".equals(json)
								&& !"null".equals(json)) {
							JSONObject jso;
							try {
								jso = new JSONObject(json);
								int status = jso.getInt("status");
								if (status == 1) {
									// Clearing the shared list on success keeps the next compose
									// screen from starting with these pictures.
									Bimp.tempSelectBitmap.clear();
									Toast.makeText(Publish_Activity.this,
											"发布作业成功", Toast.LENGTH_SHORT).show();
									// Event 1 with tag "initHomeWorkData" is posted so subscribers
									// can reload homework data before this screen closes.
									EventBus.getDefault().post(1,
											"initHomeWorkData");
									finish();
								} else {
									Toast.makeText(Publish_Activity.this,
											"网络或服务器异常", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The button is enabled again after any parsed response, success or
							// not. A blank response does the same through showFailure.
							publish_txt.setEnabled(true);
							dialog.dismiss();
						} else {
							showFailure();
						}
					}
				});
	}

	// A failed upload or publish: the message shows, the dialog closes and publish can be pressed again.
	private void showFailure() {
		Toast.makeText(this, "网络或服务器异常", Toast.LENGTH_SHORT).show();
		publish_txt.setEnabled(true);
		dialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The picture list is static and outlives this activity, so it is emptied on destroy as
		// well as after a successful publish.
		Bimp.tempSelectBitmap.clear();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK&&dialog.isShowing()) {
			// Pressing back while the progress dialog shows drops the URLs collected so far in
			// this attempt.
			urls.clear();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets a fresh adapter on the grid instead of reusing the one from init; the adapter field
	 * keeps pointing at the first one.
	 */
	public void picsBind() {
		UploadImgGridAdapter adapter = new UploadImgGridAdapter(
				Publish_Activity.this);
		img_grid.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.locat_lin:
		case R.id.img:
		case R.id.local_txt:
			// The label's address is handed to the map; publish sends the address the map returns.
			address = local_txt.getText().toString();
			// An empty label or empty coordinates open the map with no extras. Before any pick,
			// lat and lng are null, not "", so a non-empty label goes to the second branch, and
			// the null checks there leave the coordinates out.
			if ("".equals(address) || "".equals(lat) || "".equals(lng)) {
				intent = new Intent(Publish_Activity.this,
						BaiduMapActivity.class);
				startActivityForResult(intent, REQUEST_CODE_MAP);
			} else {
				intent = new Intent(Publish_Activity.this,
						BaiduMapActivity.class);
				if (address != null) {
					intent.putExtra("address", address);
				}
				if (lat != null) {
					intent.putExtra("lat", lat);
				}
				if (lng != null) {
					intent.putExtra("lng", lng);
				}
				startActivityForResult(intent, REQUEST_CODE_MAP);
			}
			// Hides the tellwe image once the location picker has been opened.
			tellwe_img.setVisibility(View.GONE);
			break;
		case R.id.return_img:
			finish();
			break;
		
		case R.id.publish_txt:
			// Publishing starts with the uploads; publish() runs only from the last upload
			// callback.
			uploadPic();
			break;
		default:
			break;
		}
	}
}
