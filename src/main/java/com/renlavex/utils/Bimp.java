package com.renlavex.utils;

import java.util.ArrayList;

/**
 * The photos picked for the post being written, shared by the form, its grid and the album.
 */
public class Bimp {

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
