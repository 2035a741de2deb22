/*
 * Collects the fields for a new activity post, uploads its images and then submits it to the
 * server. On creation it fetches the list of activity categories into a grid. It also sets up a
 * grid of selected photos that is backed by the shared Bimp.tempSelectBitmap list. Pickers for the
 * cover, dates, place and extra photos report back through onActivityResult, which stores the
 * results in fields. On submit, check validates those fields. It then uploads the cover, then
 * every selected photo, and only when all of those replies have arrived does publish post the
 * form.
 */
package com.zenmelia.yinghuochong.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.adapter.HuodongNameAdapter;
import com.zenmelia.yinghuochong.adapter.UploadIssueActivitysGridAdapter;
import com.zenmelia.yinghuochong.adapter.UserInfoAdapter;
import com.zenmelia.yinghuochong.common.BaiduMapActivity;
import com.zenmelia.yinghuochong.common.Constants;
import com.zenmelia.yinghuochong.modle.ParamsModle;
import com.zenmelia.yinghuochong.utils.FontHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.utils.Bimp;
import com.renlavex.utils.ImageItem;
import com.renlavex.utils.ListViewUtils;
import com.renlavex.utils.Res;
import com.renlavex.widget.DatePickBottom;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.NoScrollGridView;
import com.renlavex.widget.ObservableScrollView;
import com.renlavex.widget.UserHeadimgSetDialogActivity2;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class IssueDetailsActivity extends BaseActivity {

	@ViewInject(R.id.huodongAddress)
	TextView huodongAddress;
	@ViewInject(R.id.xiajiantouImg)
	ImageView xiajiantouImg;
	@ViewInject(R.id.advancLayout)
	RelativeLayout advancLayout;
	@ViewInject(R.id.huodongName)
	EditText huodongName;
	@ViewInject(R.id.root)
	LinearLayout root;
	@ViewInject(R.id.beginDate)
	TextView beginDate;
	@ViewInject(R.id.fengmiantu_2x)
	ImageView fengmiantu_2x;
	@ViewInject(R.id.baomingjiezhiEdt)
	TextView baomingjiezhiEdt;

	@ViewInject(R.id.addPhotogridview)
	NoScrollGridView addPhotogridview;

	@ViewInject(R.id.contentName)
	EditText contentName;
	@ViewInject(R.id.fengmiantu)
	TextView fengmiantu;
	@ViewInject(R.id.huodongfeiyongEdt)
	EditText huodongfeiyongEdt;
	/**
	 * Empty until the map picker returns. getStringExtra may then set them to null if the result
	 * lacks these extras.
	 */
	String lat = "", lng = "";
	String address = "";
	private static final String TAG = "IssueDetailsActivity";

	private HuodongNameAdapter adapter;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.linearLayout1)
	LinearLayout dateLayout;
	@ViewInject(R.id.linearLayout2)
	LinearLayout loactionLayout;
	@ViewInject(R.id.huodongListView)
	NoScrollGridView huodongListView;
	/**
	 * Backs the category grid; the category request appends to it after the adapter has been built
	 * on this same list.
	 */
	private ArrayList<ParamsModle> arr_category;
	public static String yearStart;
	public static String monthStart;
	public static String dayStart;
	public static String yearEnd;
	public static String monthEnd;
	public static String dayEnd;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the pickers apart
	 * only by these values.
	 */
	private static final int DATE_SELECTED = 6;
	private static final int PHOTO_REQUEST_GALLERY2 = 4;// 从相册中选择
	/**
	 * Start and end set from the date picker result; both must be non-empty for check to pass.
	 */
	private String startTime = "";
	private String endTime = "";
	private DatePickBottom datePickBottom;
	@ViewInject(R.id.mainScrollView)
	ObservableScrollView mainScrollView;
	@ViewInject(R.id.tijiaoBtn)
	Button tijiaoBtn;

	/*
	 * 传给网络获得的参数的map
	 */
	private HashMap<String, String> params;
	private static final int TAKE_PICTURE = 17;
	private MyProcessDialog dialog;
	@ViewInject(R.id.yonghuListView)
	NoScrollGridView yonghuListView;
	@ViewInject(R.id.editLayout)
	RelativeLayout editLayout;
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	/**
	 * Local file of the cover image, written by the camera branch of onActivityResult; empty means
	 * no cover chosen yet.
	 */
	private String path;
	private UploadIssueActivitysGridAdapter uploadGridAdapter;
	private static final int PHOTO_REQUEST_ADDRESS = 5;// 从地图中选择

	/** 活动类型id */
	public int categorySelected = 0;
	/**
	 * Joined with commas into the "param" field by publish; it is public and is not filled in this
	 * class.
	 */
	public ArrayList<String> mustSelected = new ArrayList<String>();
	/**
	 * Number of photo uploads that succeeded in the current submit, compared against the selection
	 * size to decide when to publish.
	 */
	int count = 0;
	/**
	 * Server URLs of uploaded photos, in the order their replies arrive rather than selection
	 * order.
	 */
	List<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The dialog shown here is dismissed only by the category request callback. initView must
		// run before initCategoryData, because that callback uses the adapter that initView
		// creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_details);
		Res.init(this);
		ViewUtils.inject(this);
		FontHelper.applyFont(root);
		dialog = new MyProcessDialog(this);
		dialog.show();
		initView();
		initCategoryData();
	}

	/**
	 * 获取活动类别的数据
	 */
	private void initCategoryData() {
		String url_category = "https://server.example:8090/huodong/actActivitytype/getTypeList.json";
		// The callback dismisses the dialog on every path: on an empty reply, on a JSON error and
		// after a normal parse.
		RemoteDataHandler.asyncPost(url_category, null, this, true,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						if (TextUtils.isEmpty(json) || "null".equals(json)) {
							dialog.dismiss();
							return;
						}
						try {
							JSONObject obj = new JSONObject(json);
							int status = obj.getInt("status");
							// Any status other than 1 leaves the category grid empty, with no
							// message to the user.
							if (status == 1) {
								JSONArray arr = obj.getJSONArray("data");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jsonObject = arr
											.getJSONObject(i);
									int typeid = jsonObject.getInt("typeid");
									String typedesc = jsonObject
											.getString("typedesc");
									ParamsModle modle = new ParamsModle(typeid,
											typedesc);
									arr_category.add(modle);
								}
								adapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});

	}

	private void initView() {
		// Giving focus to the title view keeps the text fields from taking focus when the screen
		// opens.
		title.setFocusable(true);
		title.setFocusableInTouchMode(true);
		title.requestFocus();
		fengmiantu_2x.setOnClickListener(new View.OnClickListener() {// 封面

					@Override
					public void onClick(View v) {

						// The result is read as a Bitmap under the "data" extra in the
						// PHOTO_REQUEST_CAMERA branch of onActivityResult.
						startActivityForResult(
								new Intent(IssueDetailsActivity.this,
										UserHeadimgSetDialogActivity2.class),
								PHOTO_REQUEST_CAMERA);
					}
				});

		/*** 添加活动名称 ***/

		if (arr_category == null) {
			// Reuse or clear the list so the adapter built next starts from an empty category
			// list.
			arr_category = new ArrayList<ParamsModle>();
		} else {
			arr_category.clear();
		}

		adapter = new HuodongNameAdapter(arr_category, this);
		huodongListView.setAdapter(adapter);

		/*** 添加用户信息数据 ***/
		ArrayList<ParamsModle> arr_user = new ArrayList<ParamsModle>();
		// Fixed ids 1 to 4 label the user-info options offered to applicants.
		arr_user.add(new ParamsModle(1, "身份证"));
		arr_user.add(new ParamsModle(2, "性别"));
		arr_user.add(new ParamsModle(3, "年龄"));
		arr_user.add(new ParamsModle(4, "地址"));
		UserInfoAdapter adapter_user = new UserInfoAdapter(arr_user, this);
		yonghuListView.setAdapter(adapter_user);

		initPhotoGridView();

	}

	/**
	 * 添加照片显示的gridView
	 */
	private void initPhotoGridView() {

		picsBind();

		addPhotogridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		addPhotogridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The grid shows one cell past the selected pictures; tapping it, for example
				// position 3 with 3 photos, opens the album. Any other position opens the gallery
				// on that picture. Both use the same request code, so the grid is rebuilt on
				// return.
				if (position == Bimp.tempSelectBitmap.size()) {
					Intent intent = new Intent(IssueDetailsActivity.this,
							AlbumActivity.class);
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY2);
				} else {
					Intent intent = new Intent(IssueDetailsActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", position);
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY2);
				}
			}
		});

	}

	public void picsBind() {
		// A new adapter is built each time so the grid reflects the current shared selection. Its
		// height is then recomputed from its children.
		uploadGridAdapter = new UploadIssueActivitysGridAdapter(
				IssueDetailsActivity.this);
		addPhotogridview.setAdapter(uploadGridAdapter);
		ListViewUtils.setListViewHeightBasedOnChildren(addPhotogridview);
	}

	@OnClick({ R.id.backImg, R.id.beginDate, R.id.linearLayout2,
			R.id.fengmiantu, R.id.advanceTxtLayout, R.id.baomingjiezhiEdt,
			R.id.tijiaoBtn })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.beginDate:
			Intent intent = new Intent(this, DatePickerActivity.class)
					.putExtra("from_where", 2);
			startActivityForResult(intent, DATE_SELECTED);
			break;

		case R.id.linearLayout2:

			address = huodongAddress.getText().toString();

			// With no complete prior selection the map opens empty; otherwise the previous address
			// and coordinates are passed in. For example, if a map result left lat null,
			// "".equals(null) is false, so the else branch runs and the null checks skip that
			// extra.
			if ("".equals(address) || "".equals(lat) || "".equals(lng)) {
				Intent mapIntent = new Intent(IssueDetailsActivity.this,
						BaiduMapActivity.class);
				startActivityForResult(mapIntent, PHOTO_REQUEST_ADDRESS);
			} else {
				Intent mapIntent = new Intent(IssueDetailsActivity.this,
						BaiduMapActivity.class);
				if (address != null) {
					mapIntent.putExtra("address", address);
				}
				if (lat != null) {
					mapIntent.putExtra("lat", lat);
				}
				if (lng != null) {
					mapIntent.putExtra("lng", lng);
				}
				startActivityForResult(mapIntent, PHOTO_REQUEST_ADDRESS);
			}

			break;

		case R.id.advanceTxtLayout:
			// Toggles the advanced section and swaps the arrow icon to match.
			if (advancLayout.getVisibility() == View.VISIBLE) {
				advancLayout.setVisibility(View.GONE);
				xiajiantouImg.setImageResource(R.drawable.youjianlv);
			} else {
				advancLayout.setVisibility(View.VISIBLE);
				xiajiantouImg.setImageResource(R.drawable.zhankai);
			}
			break;
		case R.id.baomingjiezhiEdt:
			// The keyboard is hidden first so it does not cover the bottom date popup.
			InputMethodManager inputM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputM.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// Created once and reused. The listener writes the date by plain int concatenation, so
			// single-digit parts are not zero-padded.
			if (datePickBottom == null) {
				datePickBottom = new DatePickBottom(this);
				datePickBottom
						.setmOnSelectOkListener(new DatePickBottom.OnSelectOkListener() {

							@Override
							public void onSelectOk(int year, int month, int day) {
								baomingjiezhiEdt.setText(year + "-" + month
										+ "-" + day);
							}
						});
			}
			datePickBottom.showPopu();

			break;

		case R.id.tijiaoBtn:
			check();
			break;
		}
	}

	private void check() {
		// Fields are checked in a fixed order; the first that fails shows a toast and stops the
		// submit before any upload starts.
		String name = huodongName.getText().toString().trim();
		if ("".equals(name)) {
			Toast.makeText(this, "请输入活动标题！", Toast.LENGTH_SHORT).show();
			return;
		}

		String content = contentName.getText().toString().trim();
		if ("".equals(content)) {
			Toast.makeText(this, "请输入活动内容！", Toast.LENGTH_SHORT).show();
			return;
		}

		// path is only set after a camera result, so the cover must come from that flow.
		if (TextUtils.isEmpty(path) || "null".equals(path)) {
			Toast.makeText(this, "请选择活动封面图！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (categorySelected == 0) {
			Toast.makeText(this, "请选择活动类别！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (startTime.equals("") || endTime.equals("")) {
			Toast.makeText(this, "请选择开始时间与结束时间！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
			Toast.makeText(this, "请选择地址", Toast.LENGTH_SHORT).show();
			return;
		}
		// A fresh map per submit, so values from an earlier failed attempt are not sent again.
		params = new HashMap<String, String>();
		getImageNetUrl();

	}

	/**
	 * 客户端上传图片获取网络url 第一场活动封面图
	 */
	private void getImageNetUrl() {

		// Also confirms the file exists. The cache write in onActivityResult only logs its errors,
		// so path can name a file that was never written.
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(this, "请选择封面图", Toast.LENGTH_SHORT).show();
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			Toast.makeText(this, "请选择封面图", Toast.LENGTH_SHORT).show();
			return;
		}
		uploadImage(file, 0);

	}

	/**
	 * 上传图片
	 * 
	 * @param file
	 */
	private void uploadImage(File file, final int type) {
		// type 0 is the cover and type 1 a gallery photo. A successful cover reply starts one type
		// 1 upload per selected photo, all at once without waiting.
		String url = "https://server.example:8090/yinghuochong/tool/uploadAPI.json";

		HashMap<String, File> fileMap = new HashMap<String, File>();
		fileMap.put("file", file);
		RemoteDataHandler.asyncMultipartPost(url, null, fileMap,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						if (TextUtils.isEmpty(json) || "null".equals(json)) {
							showFailure();
							return;
						}
						try {
							JSONObject jso = new JSONObject(json);
							int status = jso.getInt("status");
							if (status == 1) {// 上传成功
								if (type == 0) {// 上传第一张活动封面图成功
									String coverUrl = jso.getString("data");
									// The cover URL goes into params first; publish later adds the
									// form fields to this same map.
									params.put("activityHeadPic", coverUrl);
									int size = Bimp.tempSelectBitmap.size();
									// Reset here, not in check, so the counter and list start
									// fresh for each cover upload.
									count = 0;
									urls = new ArrayList<String>();
									for (int i = 0; i < size; i++) {
										ImageItem item = Bimp.tempSelectBitmap
												.get(i);
										String imagePath = item.getImagePath();
										File f = new File(imagePath);
										uploadImage(f, 1);
									}
								} else if (type == 1) {
									String photoUrl = jso.getString("data");
									count++;
									urls.add(photoUrl);
								}

								// publish runs once count reaches the number of selected photos.
								// With no photos, count is 0 right after the cover upload, so
								// publish runs at once. A photo whose reply is empty or whose
								// status is not 1 never raises count, so publish is then not
								// reached and the failure is shown instead.
								if (count >= Bimp.tempSelectBitmap.size()) {
									publish();
								}

							} else {
								showFailure();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showFailure();
						}
					}
				});

	}

	/**
	 * An upload or the save failed: the user is told, and may submit again.
	 */
	private void showFailure() {
		Toast.makeText(this, "网络或服务器异常", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 发布活动
	 */
	private void publish() {

		// Builds the request from the current UI state at the moment the last upload reply
		// arrives, not at the moment the user tapped submit.
		String url = "https://server.example:8090/huodong/actActivityinfo/saveActivity.json";

		params.put("activityTitle", huodongName.getText().toString());
		params.put("typeId", categorySelected + "");
		params.put("activityStart", startTime);
		params.put("activityEnd", endTime);
		params.put("activityText", contentName.getText().toString());
		params.put("activityLat", lat);
		params.put("activityLng", lng);
		params.put("activityAddress", huodongAddress.getText().toString());
		String areaId = myApp.getAreaid();
		params.put("areaId", areaId);
		String userId = myApp.getUserid();
		params.put("userid", userId);

		params.put("systype", "1");
		Log.d(TAG, "categorySelected = " + categorySelected);

		// Fee and registration deadline are optional; blank values leave their keys out of the
		// request entirely.
		String money = huodongfeiyongEdt.getText().toString().trim();
		if (!TextUtils.isEmpty(money)) {
			params.put("activityMoney", money);
		}

		String registEndTime = baomingjiezhiEdt.getText().toString().trim();
		if (!TextUtils.isEmpty(registEndTime)) {
			params.put("registEndTime", registEndTime);
		}

		String must_selected = new String();

		// Joins with commas and no trailing comma, e.g. ["1","3"] gives "1,3". An empty list is
		// sent as "0".
		for (int i = 0; i < mustSelected.size(); i++) {
			if (i == mustSelected.size() - 1) {
				must_selected += mustSelected.get(i);
			} else {
				must_selected += (mustSelected.get(i) + ",");
			}
		}
		if (must_selected.length() == 0) {
			params.put("param", "0");
		} else {
			params.put("param", must_selected);
		}

		// Joined the same way, e.g. ["a","b"] gives "a,b"; with no photos the value is an empty
		// string.
		if (urls != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < urls.size(); i++) {
				sb.append(urls.get(i));
				if (i != urls.size() - 1) {
					sb.append(",");
				}
			}
			params.put("activityPic", sb.toString().trim());
		}

		RemoteDataHandler.asyncPost(url, params, this, false,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						if (json == null || "".equals(json)
								|| "null".equals(json)) {
							showFailure();
							return;
						}

						try {
							JSONObject obj = new JSONObject(json);
							int status = obj.getInt("status");
							String msg = obj.getString("message");
							Log.d(TAG, "发布活动   " + msg);
							// On success it closes any open UserActivity instance and posts to the
							// "refreshActivities" tag so subscribers reload, then closes this
							// screen.
							if (status == 1) {
								Toast.makeText(IssueDetailsActivity.this,
										"发布活动成功！", Toast.LENGTH_SHORT).show();
								/*** 重新刷新我的活动界面 ***/
								if (UserActivity.sInstance != null) {
									UserActivity.sInstance.finish();
								}
								EventBus.getDefault().post(0, "refreshActivities");
								
								finish();
							} else {
								showFailure();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							showFailure();
						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Branches only on the request code, so the result code is not checked.
		if (requestCode == PHOTO_REQUEST_CAMERA) {// 拍摄照片返回的图片

			if (data == null || data.getExtras() == null) {
				return;
			}
			Bitmap bmp = (Bitmap) data.getExtras().get("data");
			fengmiantu_2x.setImageBitmap(bmp); // 将图片显示在ImageView里
			// Using uptime millis in the name gives each capture a new cache file; JPEG quality
			// 100 keeps the full quality.
			path = Constants.ENVIROMENT_DIR_CACHE + SystemClock.uptimeMillis()
					+ ".jpg";
			try {
				BufferedOutputStream bos;
				bos = new BufferedOutputStream(new FileOutputStream(path, false));
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Hides the placeholder text once a cover image is shown.
			fengmiantu.setVisibility(View.GONE);
		} else if (requestCode == PHOTO_REQUEST_ADDRESS) {
			// If the picker returns no data, the NullPointerException is swallowed before lat is
			// assigned, so the previous address and coordinates stay.
			try {
				huodongAddress.setText(data.getStringExtra("address"));
				lat = data.getStringExtra("lat");
				lng = data.getStringExtra("lng");
			} catch (Exception e) {
			}

		} else if (requestCode == TAKE_PICTURE) {
			if (data != null) {

				Uri uri = data.getData();
				ImageItem imbItem = new ImageItem();
				try {
					imbItem.setBitmap(MediaStore.Images.Media.getBitmap(
							getContentResolver(), uri));

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else if (requestCode == PHOTO_REQUEST_GALLERY2) {
			// The album and gallery screens change the shared selection, so the grid is rebuilt to
			// show it.
			picsBind();
		} else if (requestCode == DATE_SELECTED) {
			if (data == null) {
				return;
			}

			// Stored as returned; check later requires both to be non-empty.
			startTime = data.getStringExtra("start_time_");
			endTime = data.getStringExtra("end_time_");

			beginDate.setText(startTime + " 至  " + endTime);

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		// The selection is static and shared, so clearing it here lets the next form start with no
		// photos.
		Bimp.tempSelectBitmap.clear();
		super.onDestroy();
	}
}
