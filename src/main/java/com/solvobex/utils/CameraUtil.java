package com.solvobex.utils;

import android.hardware.Camera;

public final class CameraUtil {

	private CameraUtil() {
		// Do nothing
	}

	public static boolean hasFrontFacingCamera() {
		return getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT) != null;
	}

	/**
	 * The info of the first camera facing that way (CameraInfo.CAMERA_FACING_FRONT or _BACK), or
	 * null when there is none.
	 */
	public static Camera.CameraInfo getCameraInfo(int facing) {
		int num = Camera.getNumberOfCameras();
		for (int i = 0; i < num; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return info;
			}
		}
		return null;
	}
}
