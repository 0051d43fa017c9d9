package com.solvobex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private DateUtil() {
		// Do nothing
	}

	/**
	 * time is in seconds, as the server's times are (AppGlobal.serverTime). An empty pattern
	 * uses "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getTime(long time, String pattern) {
		String p = pattern == null || pattern.equals("") ? DEFAULT_PATTERN : pattern;
		return new SimpleDateFormat(p).format(new Date(time * 1000L));
	}
}
