package com.solvobex.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Saves and loads one Serializable object per file, either in the app's private files (by name)
 * or in a given file.
 */
public final class FileObjUtil {

	private FileObjUtil() {
		// Do nothing
	}

	/**
	 * Returns null when the file is missing or cannot be read back.
	 */
	public static Object getObject(Context context, String fileName) {
		try {
			return readObject(context.openFileInput(fileName));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object getObject(Context context, File file) {
		try {
			return readObject(new FileInputStream(file));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Replaces any earlier content of the file. A failure is only printed.
	 */
	public static void saveObject(Context context, String fileName, Object obj) {
		try {
			writeObject(context.openFileOutput(fileName, Context.MODE_PRIVATE), obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveObject(Context context, File file, Object obj) {
		try {
			writeObject(new FileOutputStream(file), obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Object readObject(InputStream is) throws Exception {
		try {
			return new ObjectInputStream(is).readObject();
		} finally {
			is.close();
		}
	}

	private static void writeObject(OutputStream os, Object obj) throws Exception {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(os);
			oos.writeObject(obj);
			oos.flush();
		} finally {
			os.close();
		}
	}
}
