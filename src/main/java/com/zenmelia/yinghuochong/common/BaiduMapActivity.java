/*
 * Lets the user settle an address and its coordinates and returns them as "address", "lat" and
 * "lng" string extras. Coordinates come either from the starting Intent or from one location fix.
 * locate() starts that fix after checking or requesting the location permission. The listener
 * stores the fix, fills an empty address with the city and redraws. showPlace rebuilds the summary
 * text on every edit and every fix. The client is created in onCreate, then unregistered and
 * stopped in onDestroy.
 */
package com.zenmelia.yinghuochong.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelia.yinghuochong.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 选地点：定位取经纬度，地址手动输入或确认，返回 address、lat、lng
 */
public class BaiduMapActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_LOCATION = 1;
	private EditText search_et;
	private TextView bmapView;
	/**
	 * An empty string means no coordinates yet. showPlace tests lat alone, which works because lat
	 * and lng are always set together.
	 */
	private String lat = "";
	private String lng = "";
	private LocationClient mLocationClient;

	private BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stops after the first fix, so despite the 1000 ms scan span each locate() yields one
			// result rather than a stream.
			mLocationClient.stop();
			lat = location.getLatitude() + "";
			lng = location.getLongitude() + "";
			// A typed or passed-in address is kept, and only an empty field is filled with the
			// city.
			if (search_et.getText().toString().trim().length() == 0) {
				search_et.setText(location.getCity());
			}
			showPlace();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidu_map);
		search_et = findViewById(R.id.search_et);
		bmapView = findViewById(R.id.bmapView);
		findViewById(R.id.esc_tv).setOnClickListener(this);
		findViewById(R.id.search_tv).setOnClickListener(this);
		findViewById(R.id.locationBtn).setOnClickListener(this);

		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Requests coordinates in bd09ll, so the returned lat and lng are in that system.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);

		Intent intent = getIntent();
		// A passed address is set before the watcher is attached, so it does not trigger showPlace
		// here.
		if (intent.getStringExtra("address") != null) {
			search_et.setText(intent.getStringExtra("address"));
		}
		// Both coordinates must be present to skip locating. If either is missing, the activity
		// tries for a fix.
		if (intent.getStringExtra("lat") != null && intent.getStringExtra("lng") != null) {
			lat = intent.getStringExtra("lat");
			lng = intent.getStringExtra("lng");
		} else {
			locate();
		}
		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showPlace();
			}
		});
		// Draws the initial summary, since the watcher was attached after any preset text.
		showPlace();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.esc_tv:
			finish();
			break;
		case R.id.locationBtn:
			locate();
			break;
		case R.id.search_tv:
			String address = search_et.getText().toString().trim();
			if (address.length() == 0) {
				Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra("address", address);
			// lat and lng are returned as empty strings when no fix or preset was ever obtained.
			data.putExtra("lat", lat);
			data.putExtra("lng", lng);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	private void locate() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mLocationClient.start();
		} else {
			// Asks for fine and coarse location, and the reply arrives in
			// onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_LOCATION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result, fine location, is checked. On refusal nothing starts and lat
		// keeps its current value.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			mLocationClient.start();
		}
	}

	private void showPlace() {
		String address = search_et.getText().toString().trim();
		String place = address.length() == 0 ? "请输入地址" : address;
		if (lat.length() == 0) {
			place += "\n未定位";
		} else {
			place += "\n纬度：" + lat + "\n经度：" + lng;
		}
		bmapView.setText(place);
	}

	@Override
	protected void onDestroy() {
		// Detaches the listener and stops the client so no further fix reaches this finished
		// activity.
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		super.onDestroy();
	}
}
