package com.renlavex.bigimage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmelia.yinghuochong.R;

/**
 * Shows the image at extra "url" on its own; a tap closes it.
 */
public class ImageShower extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		ImageView image = (ImageView) findViewById(R.id.image_view);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), image,
				new AnimateFirstDisplayListener());
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public static class AnimateFirstDisplayListener extends
			com.renlavex.utils.AnimateFirstDisplayListener {
	}
}
