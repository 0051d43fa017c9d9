/*
 * Forwards a camera container to AppGlobal.mediaHandler, or sets it back to null. One lazily
 * created instance is shared through getInstance.
 */
package com.solvobex.controller;

import android.view.ViewGroup;

import com.solvobex.consts.AppGlobal;

public class CameraViewController {

    private static CameraViewController _instance = null;

	public void setCameraView(ViewGroup cameraView) {
		AppGlobal.mediaHandler.setCameraView(cameraView);

	}

	public void resetCameraView() {
		AppGlobal.mediaHandler.setCameraView(null);
	}

	public static CameraViewController getInstance() {
		if (_instance == null) {
			synchronized (CameraViewController.class) {  
				if (_instance == null)
					_instance = new CameraViewController();
			}
		}
		return _instance;
	}

}
