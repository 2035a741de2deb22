/*
 * Offers three buttons: take a photo with the camera app, pick one from the gallery, or cancel.
 * onActivityResult turns either reply into a Bitmap: the camera's "data" extra, or a downsampled
 * decode of the picked Uri. It returns that Bitmap to the caller as the "data" extra with
 * RESULT_OK. A backed-out or empty reply leaves this screen open, and the cancel button finishes
 * without setting a result.
 */
package com.renlavex.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.zenmelia.yinghuochong.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照或从相册选一张图，以 Bitmap 放在结果的 "data" 里返回
 */
public class UserHeadimgSetDialogActivity2 extends Activity implements View.OnClickListener {

	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userheadimg_set);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			break;
		// The only other registered view is btn_cancel, which closes the screen without a result.
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A backed-out camera or picker keeps this screen open so the user can choose again.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == TAKE_PHOTO) {
			// With no output Uri supplied, the camera app returns only a small thumbnail Bitmap
			// under "data".
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == PICK_PHOTO) {
			try {
				bitmap = decode(data.getData());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when decoding failed or the request code was unknown, and the screen then stays
		// open.
		if (bitmap != null) {
			Intent result = new Intent();
			result.putExtra("data", bitmap);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/**
	 * 缩小后再返回：Intent 里的 Bitmap 太大会传不过去
	 */
	private Bitmap decode(Uri uri) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth and outHeight, without allocating
		// pixels. That stream is then spent, so a second one is opened for the real decode.
		opts.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, opts);
		in.close();
		int sample = 1;
		// Doubles the sample size until the longer side fits in 480 px. A 3000x2000 image gives
		// 3000 / 2 = 1500, then / 4 = 750, then / 8 = 375, so sample = 8 and the result is about
		// 375x250.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > 480) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// RGB_565 uses 2 bytes per pixel instead of 4, which halves the Bitmap carried in the
		// result Intent.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
		in.close();
		return bitmap;
	}
}
