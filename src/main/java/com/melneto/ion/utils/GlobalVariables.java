package com.melneto.ion.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Display sizes read once at start-up (MainActivity.init) and shared by every screen.
 */
public class GlobalVariables {

	/** Logical density of the display (1 mdpi, 1.5 hdpi, 2 xhdpi, 3 xxhdpi). */
	public static float density;
	/** Display width and height in pixels; preview images are scaled to this width. */
	public static int width;
	public static int height;
	/**
	 * Size of a thumbnail cell in pixels: a third of the display width and height, so the file
	 * grids show width / width_resolution = 3 columns.
	 */
	public static int width_resolution;
	public static int height_resolution;
	/** Screen size in pixels the full-screen gallery views fit and centre their pictures in. */
	public static int screenWidth;
	public static int screenHeight;

	public static void initGlobalVariables(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		density = metrics.density;
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		width_resolution = width / 3;
		height_resolution = height / 3;
	}

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}
}
