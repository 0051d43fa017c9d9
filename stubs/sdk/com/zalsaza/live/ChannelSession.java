// Stand-in for the live media SDK's com.zalsaza.live.ChannelSession (only what the in-tree encoder
// adapter calls).
package com.zalsaza.live;

import android.os.SystemClock;

public class ChannelSession {

	/**
	 * Milliseconds since boot, the clock encoded frames are stamped with.
	 */
	public static long getTickCountLong() {
		return SystemClock.elapsedRealtime();
	}
}
