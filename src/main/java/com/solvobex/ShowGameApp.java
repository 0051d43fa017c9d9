package com.solvobex;

import android.app.Application;

import com.solvobex.consts.AppGlobal;

/**
 * The application object, declared in the manifest.
 */
public class ShowGameApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here already, before any activity, because SDCardUtil (read by LogFile's static
		// initializer and by CrashHandler) and UIUtil.getString need it.
		AppGlobal.App = this;
		CrashHandler.getInstance().init();
	}
}
