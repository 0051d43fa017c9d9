package com.solvobex.utils;

import com.solvobex.consts.AppGlobal;

import java.io.File;

/**
 * The app's folders, all under its external files dir, or under its internal files dir when no
 * external storage is mounted. Needs AppGlobal.App, which ShowGameApp sets before any other code
 * runs; LogFile reads the log folder in its static initializer.
 */
public final class SDCardUtil {

	private static SDCardUtil instance = null;

	private static final String WORKING_DIRECTORY = initWorkingDirectory();

	/**
	 * Folders of the dixit card images, ending with a separator: callers append
	 * "<card id - 10000>.jpg". Nothing in the app writes these files.
	 */
	public static String dixitImgPath = WORKING_DIRECTORY + File.separator + "dixit" + File.separator;
	public static String dixitBigImgPath = WORKING_DIRECTORY + File.separator + "dixitBig" + File.separator;

	private SDCardUtil() {
		// Do nothing
	}

	public static SDCardUtil getInstance() {
		if (instance == null) {
			synchronized (SDCardUtil.class) {
				if (instance == null) {
					instance = new SDCardUtil();
				}
			}
		}
		return instance;
	}

	private static String initWorkingDirectory() {
		File dir = AppGlobal.App.getExternalFilesDir(null);
		if (dir == null) {
			dir = AppGlobal.App.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	public String getWorkingDirectory() {
		return WORKING_DIRECTORY;
	}

	/**
	 * The chat history folder, one file per uid. ChatMsgCacheFileConrtroller reads every file in
	 * it as a history file, so nothing else goes there.
	 */
	public String getCacheDirectory() {
		return getDirectory("msgCache");
	}

	public String getLOGFileDirectory() {
		return getDirectory("log");
	}

	/**
	 * The local head images, "h_<uid>.png"; the same folder as BS2Client's headCache.
	 */
	public String getTypeHeaderImg() {
		return getDirectory("headCache");
	}

	/**
	 * Creates the folder when it does not exist yet.
	 */
	private String getDirectory(String name) {
		File dir = new File(WORKING_DIRECTORY, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
