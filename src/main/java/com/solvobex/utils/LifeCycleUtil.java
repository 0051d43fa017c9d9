package com.solvobex.utils;

import android.app.Activity;
import android.os.Build;

public final class LifeCycleUtil {

	private LifeCycleUtil() {
		// Do nothing
	}

	/**
	 * False for null and for an activity that is finishing or, from API 17, destroyed.
	 */
	public static boolean isValidActivity(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
			return false;
		}
		return true;
	}
}
