// Stand-in for the platform library's com.hjc.platform.FP (only what the client calls).
package com.hjc.platform;

import java.util.List;

public class FP {

	/**
	 * True for null or an empty list.
	 */
	public static boolean empty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
