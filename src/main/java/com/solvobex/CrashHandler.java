package com.solvobex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.solvobex.consts.AppGlobal;
import com.solvobex.utils.SDCardUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Writes reports and uncaught exceptions into the day's log file, "<uid>_<yyyy-MM-dd>_log.txt" in
 * SDCardUtil's log folder, the file LogFile writes and LogFile.upLoadLastLogFile uploads.
 * ShowGameApp installs it as the default uncaught-exception handler; after writing, the exception
 * goes on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = null;

	private Thread.UncaughtExceptionHandler defaultHandler = null;

	private final SimpleDateFormat logSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final SimpleDateFormat logDayFormat = new SimpleDateFormat("yyyy-MM-dd");

	private CrashHandler() {
		// Do nothing
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			synchronized (CrashHandler.class) {
				if (instance == null) {
					instance = new CrashHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * Called once, from ShowGameApp.onCreate.
	 */
	public void init() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		collectDeviceInfo();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.close();
		saveInfo2File("thread " + thread.getName() + " crashed:\n" + sw.toString(), true);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Appends info after a timestamp line and returns once it is written, so an upload started
	 * right after includes it. isCrash marks the entry as a crash and adds AppGlobal.deviceInfos.
	 */
	public synchronized void saveInfo2File(String info, boolean isCrash) {
		Date now = new Date();
		StringBuilder sb = new StringBuilder();
		sb.append(logSdf.format(now)).append(isCrash ? ":   [crash]\n" : ":   [report]\n");
		if (isCrash) {
			for (Map.Entry<String, String> entry : AppGlobal.deviceInfos.entrySet()) {
				sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
			}
		}
		sb.append(info).append("\n");
		File file = new File(SDCardUtil.getInstance().getLOGFileDirectory(),
				AppGlobal.account.uid + "_" + logDayFormat.format(now) + "_log.txt");
		try {
			FileWriter writer = new FileWriter(file, true);
			try {
				writer.write(sb.toString());
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("solvobex", "CrashHandler 写日志文件失败: " + e.getMessage());
		}
	}

	private void collectDeviceInfo() {
		try {
			PackageInfo pi = AppGlobal.App.getPackageManager().getPackageInfo(AppGlobal.App.getPackageName(), 0);
			AppGlobal.deviceInfos.put("versionName", pi.versionName);
			AppGlobal.deviceInfos.put("versionCode", "" + pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AppGlobal.deviceInfos.put("model", Build.MODEL);
		AppGlobal.deviceInfos.put("manufacturer", Build.MANUFACTURER);
		AppGlobal.deviceInfos.put("release", Build.VERSION.RELEASE);
		AppGlobal.deviceInfos.put("sdk", "" + Build.VERSION.SDK_INT);
	}
}
