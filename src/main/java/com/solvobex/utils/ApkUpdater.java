package com.solvobex.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.solvobex.consts.AppGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK of one version and hands it to the package installer. The APK is
 * "<AppGlobal.APK_NAME>_<version>.apk" in the folder of AppGlobal.ApkUrl, the version XML's
 * apkUpdateUrl, and is saved under that name in SDCardUtil's working folder.
 *
 * From API 24 the installer gets a content URI from the FileProvider with authority
 * "<package>.fileprovider", which the manifest must declare with paths covering that folder.
 */
public class ApkUpdater {

	private String verStr;

	public ApkUpdater(String verStr) {
		this.verStr = verStr;
	}

	/**
	 * Runs on its own thread and returns at once. A failed download is logged and shown as a tip.
	 */
	public void downLoadApk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		String fileName = AppGlobal.APK_NAME + "_" + verStr + ".apk";
		String apkUrl = AppGlobal.ApkUrl + "/" + fileName;
		File apkFile = new File(SDCardUtil.getInstance().getWorkingDirectory(), fileName);
		Log.d("solvobex", "ApkUpdater 下载: " + apkUrl);
		UIUtil.showTips("正在下载新版本...");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.e("solvobex", "ApkUpdater 下载失败, http code=" + conn.getResponseCode());
					UIUtil.showTips("新版本下载失败");
					return;
				}
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				try {
					byte[] buf = new byte[8192];
					int len;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.flush();
				} finally {
					fos.close();
					is.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("solvobex", "ApkUpdater 下载失败: " + e.getMessage());
			UIUtil.showTips("新版本下载失败");
			return;
		}
		install(apkFile);
	}

	private void install(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			// A file:// URI handed to another app throws FileUriExposedException from API 24.
			uri = FileProvider.getUriForFile(AppGlobal.App, AppGlobal.App.getPackageName() + ".fileprovider", apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apkFile);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppGlobal.App.startActivity(intent);
	}
}
