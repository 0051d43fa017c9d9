package com.solvobex;

import android.app.Application;

import com.solvobex.consts.AppGlobal;
import com.solvobex.live.MediaHandler;
import com.solvobex.live.SignalHandler;
import com.solvobex.live.VideoHandler;
import com.zalsaza.live.YCMedia;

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
		// The live media, signal and video handlers that the rooms read from AppGlobal, on the main looper.
		AppGlobal.mediaHandler = new MediaHandler(getMainLooper());
		YCMedia.getInstance().addMsgHandler(AppGlobal.mediaHandler);
		AppGlobal.signalHandler = new SignalHandler(getMainLooper());
		AppGlobal.videoHandler = new VideoHandler();
	}
}
