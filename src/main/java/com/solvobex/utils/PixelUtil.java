package com.solvobex.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public final class PixelUtil {

	private PixelUtil() {
		// Do nothing
	}

	/**
	 * dp to pixels with the context's screen density, rounded to nearest.
	 */
	public static int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * The screen size in pixels: x is the width, y the height.
	 */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}
}
