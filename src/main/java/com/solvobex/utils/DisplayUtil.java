package com.solvobex.utils;

import com.solvobex.consts.AppGlobal;

public final class DisplayUtil {

	private DisplayUtil() {
		// Do nothing
	}

	/**
	 * dp to pixels with the screen density of AppGlobal.App, rounded to nearest.
	 */
	public static int getPx(int dp) {
		float density = AppGlobal.App.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
