package com.renlavex.utils;

import android.graphics.Bitmap;

/**
 * A picked photo: its bitmap and the file it was saved to.
 */
public class ImageItem {

	private Bitmap bitmap;
	private String imagePath;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
