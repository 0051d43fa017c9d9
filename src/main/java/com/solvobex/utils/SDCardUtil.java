package com.solvobex.utils;

import android.content.res.AssetManager;
import android.util.Log;

import com.solvobex.consts.AppGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
	 * "<card id - 10000>.jpg". Nothing downloads these files; the app ships them in its assets
	 * under the same folder names and copies the missing ones here when this class loads.
	 */
	public static String dixitImgPath = WORKING_DIRECTORY + File.separator + "dixit" + File.separator;
	public static String dixitBigImgPath = WORKING_DIRECTORY + File.separator + "dixitBig" + File.separator;

	static {
		copyAssetFolder("dixit", dixitImgPath);
		copyAssetFolder("dixitBig", dixitBigImgPath);
	}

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

	private static void copyAssetFolder(String assetDir, String toPath) {
		AssetManager assets = AppGlobal.App.getAssets();
		try {
			String[] names = assets.list(assetDir);
			if (names == null || names.length == 0) {
				return;
			}
			File dir = new File(toPath);
			dir.mkdirs();
			byte[] buf = new byte[8192];
			for (String name : names) {
				File to = new File(dir, name);
				if (to.exists()) {
					continue;
				}
				InputStream in = assets.open(assetDir + "/" + name);
				OutputStream out = null;
				boolean done = false;
				try {
					out = new FileOutputStream(to);
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					done = true;
				} finally {
					if (!done) {
						to.delete();
					}
					in.close();
					if (out != null) {
						out.close();
					}
				}
			}
		} catch (IOException e) {
			Log.e("solvobex", "copy of the " + assetDir + " assets failed", e);
		}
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
