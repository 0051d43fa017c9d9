package com.solvobex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solvobex.consts.AppGlobal;
import com.solvobex.controller.MediaController;
import com.solvobex.live.MediaHandler;
import com.solvobex.live.SignalHandler;
import com.solvobex.live.VideoHandler;
import com.solvobex.utils.FrameUpdater;
import com.solvobex.utils.NetMonitorUtil;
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
		// The upload-speed watchdog: a reading every 20 s from the program's start.
		FrameUpdater.reg(new NetMonitorUtil(), "updateNetSpeed", 20000);
		// Media pause and resume with the app: onAppStop when no activity of the app is started any
		// more (not for a recreation on a configuration change), onAppResume when one starts again
		// after that; neither on the first start nor on a switch between the app's own activities.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			private int started;
			private boolean stopped;

			@Override
			public void onActivityStarted(Activity activity) {
				if (started++ == 0 && stopped) {
					stopped = false;
					MediaController.getInstance().onAppResume();
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
				if (--started == 0 && !activity.isChangingConfigurations()) {
					stopped = true;
					MediaController.getInstance().onAppStop();
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

			@Override
			public void onActivityResumed(Activity activity) {}

			@Override
			public void onActivityPaused(Activity activity) {}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

			@Override
			public void onActivityDestroyed(Activity activity) {}
		});
	}
}
