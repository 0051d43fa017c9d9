package com.solvobex.utils;

import android.os.Handler;

/**
 * Holds the killer room's main-thread Handler so that message handlers elsewhere can send it
 * what-codes.
 */
public final class UIHandler {

	/**
	 * Set by KillerRoomPan while it is shown and nulled in its onDestroy.
	 */
	public static Handler gameRoomHandler = null;

	private UIHandler() {
		// Do nothing
	}

	/**
	 * A null handler, as after the room has closed, drops the message.
	 */
	public static void disPatchMsg(Handler h, int what) {
		if (h != null) {
			h.sendEmptyMessage(what);
		}
	}
}
