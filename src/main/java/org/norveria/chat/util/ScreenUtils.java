/*
 * Holds the screen size and density as static fields filled by initScreenMetrics from an Activity.
 * Until that runs, all three read as 0, so it must come before any getter or conversion.
 */
package org.norveria.chat.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 工具类-屏幕尺寸
 */
public class ScreenUtils {
	private static int widthPixels;
	private static int heightPixels;
	private static float density;

	public static void initScreenMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
		density = metrics.density;
	}

	public static int getScreenWidth() {
		return widthPixels;
	}

	public static int getScreenHeight() {
		return heightPixels;
	}

	public static float getDensity() {
		return density;
	}

	public static int dpToPx(float dp) {
		// Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 90dp at
		// density 3.0 gives 270.
		return (int) (dp * getDensity() + 0.5f);
	}

	public static int pxToDp(float px) {
		return (int) (px / getDensity() + 0.5f);
	}
}
