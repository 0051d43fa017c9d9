package com.solvobex.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scaling, saving and compressing of the head image before its upload.
 */
public final class BitmapUtil {

	private BitmapUtil() {
		// Do nothing
	}

	/**
	 * Scales to exactly w x h, so a source of another aspect ratio is stretched. filter is
	 * Bitmap.createScaledBitmap's filter flag. A null source gives null.
	 */
	public static Bitmap resizeBmp(Bitmap bmp, int w, int h, boolean filter) {
		if (bmp == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bmp, w, h, filter);
	}

	/**
	 * Writes "<name>.png" into SDCardUtil's head image folder, replacing an earlier file, where
	 * GuiImageCircleRequest looks for the own head image.
	 */
	public static void saveBitmap(Bitmap bmp, String name) throws IOException {
		File file = new File(SDCardUtil.getInstance().getTypeHeaderImg(), name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * JPEG bytes at the given quality, 0 to 100.
	 */
	public static byte[] compressImageByQuality(Bitmap bmp, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}
}
