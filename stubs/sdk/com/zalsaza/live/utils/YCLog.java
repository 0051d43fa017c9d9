// Stand-in for the live media SDK's com.zalsaza.live.utils.YCLog (only what the in-tree encoder
// adapter calls). The message is prefixed with the simple class name of the object logging it.
package com.zalsaza.live.utils;

import android.util.Log;

public class YCLog {

	public static void info(Object tag, String msg) {
		Log.i("solvobex", tag.getClass().getSimpleName() + ": " + msg);
	}

	public static void error(Object tag, String msg) {
		Log.e("solvobex", tag.getClass().getSimpleName() + ": " + msg);
	}
}
