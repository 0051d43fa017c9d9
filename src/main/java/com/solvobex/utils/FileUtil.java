package com.solvobex.utils;

import java.io.File;

public final class FileUtil {

	private FileUtil() {
		// Do nothing
	}

	/**
	 * The text after the file name's last dot, without the dot, e.g. "png" for "/a/b.png". A name
	 * without a dot gives "".
	 */
	public static String getFileExtension(String path) {
		String name = new File(path).getName();
		int idx = name.lastIndexOf('.');
		return idx < 0 ? "" : name.substring(idx + 1);
	}
}
