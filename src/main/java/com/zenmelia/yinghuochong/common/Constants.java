/*
 * Holds the path of an "images" folder under the app cache directory.
 */
package com.zenmelia.yinghuochong.common;

import java.io.File;

public class Constants {

	/**
	 * Computed when the class first loads, so MyApp.getInstance() must already be set.
	 * MyApp.onCreate sets it before touching this class.
	 */
	public static final String ENVIROMENT_DIR_CACHE = MyApp.getInstance().getCacheDir().getPath() + File.separator
			+ "images" + File.separator;
}
