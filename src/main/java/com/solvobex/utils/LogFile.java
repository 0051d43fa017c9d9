/*
 * Appends timestamped lines to a per-day log file in the SD-card log directory, named from the
 * account uid and the date, and deletes old log files and uploads recent ones. print formats the
 * line on the caller's thread and hands the write to one background thread, so lines are appended
 * one at a time in submission order. Cleanup and upload each run on a new thread of their own.
 */
package com.solvobex.utils;

import android.util.Log;

import com.solvobex.consts.AppGlobal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LogFile {

	public final static String TAG = SDCardUtil.class.getSimpleName();

	private static ExecutorService singleThreadExecutor = null;
	private static boolean LogFileSitch = true;
	private static boolean LOG_WRITE_TO_FILE = true;
	private static String LOG_FILE_PATH = SDCardUtil.getInstance().getLOGFileDirectory();
	private static String LOG_FILE_NAME = "_log.txt";
	// 日志保存文件的天数
	private static int SDCARD_LOG_FILE_SAVE_DAYS = 7;

	private static SimpleDateFormat logSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat logDayFormat = new SimpleDateFormat("yyyy-MM-dd");

	private static String PATTERN_STANDARD19H = "yyyy-MM-dd";

    private static String getUidStr() {
        // File names take the form uid_yyyy-MM-dd_log.txt; del7DaysBeforeFile relies on the date
        // being the second part when a name is split on underscores.
        return AppGlobal.account.uid + "_";
    }

	/**
	 * Created lazily under a lock on TAG, so all callers share one single-thread executor.
	 */
	public static ExecutorService getInstance() {
		synchronized (TAG) {
			if (singleThreadExecutor == null)
				singleThreadExecutor = Executors.newSingleThreadExecutor();
			return singleThreadExecutor;
		}
	}


	public static void print(String msg) {
		if (LOG_WRITE_TO_FILE) {
			final Date nowtime = new Date();

			// The timestamp is taken when print is called, while the day that picks the file is
			// taken when the write runs.
			String time = logSdf.format(nowtime);
			final String needWriteMessage = time + ":   " + msg + "\n";
			Runnable runnable = new Runnable() {
				public void run() {
					writeLogtoFile(needWriteMessage);
				}
			};

			getInstance().execute(runnable);

		}
	}

	private static void writeLogtoFile(String text) {// 新建或打开日志文件
		Date nowtime = new Date();
		String needWriteFile = logDayFormat.format(nowtime);
		File file = new File(LOG_FILE_PATH, getUidStr() + needWriteFile + LOG_FILE_NAME);
		FileWriter filerWriter = null;
		BufferedWriter bufWriter = null;
		try {
			// true opens the file in append mode, creating it if absent.
			filerWriter = new FileWriter(file, true);// 后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
			bufWriter = new BufferedWriter(filerWriter);
			bufWriter.write(text);
			bufWriter.close();
			filerWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufWriter != null)
					bufWriter.close();
				if (filerWriter != null)
					filerWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void del7DaysBeforeFile() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				del7DaysBeforeFile(SDCARD_LOG_FILE_SAVE_DAYS);
			}
		}).start();

	}

	/**
	 * For each name with at least two underscore parts, the second part is parsed as yyyy-MM-dd;
	 * files dated days or more before today are deleted and the result is shown in an alert. A
	 * second part that doesn't parse makes string2Date throw, which ends the scan.
	 */
	public static void del7DaysBeforeFile(int days) {
		Date nowtime = new Date();
		File dir = new File(LOG_FILE_PATH);
		if (dir.exists() && dir.length() > 0) {
			File file = null;
			String[] fileNames = dir.list();
			for (String fileName : fileNames) {
				String[] temp = fileName.split("_");
				if (temp.length >= 2) {
					Date oldDate = string2Date(temp[1], PATTERN_STANDARD19H);
					if (daysOfTwo(oldDate, nowtime) >= days) {
						file = new File(LOG_FILE_PATH, fileName);
						if (file.exists()) {
							boolean isSuccess = file.delete();
							UIUtil.showAlert("", "delete file is " + isSuccess, AppGlobal.appCurActivity);
						}
					}
				}
			}
		}
	}

	/**
	 * 计算相差的天数
	 *
	 * @param fDate
	 * @param oDate
	 * @return
	 */
	public static int daysOfTwo(Date fDate, Date oDate) {
		// Adds the length of each year from fDate's year up to oDate's onto oDate's day of year,
		// then subtracts fDate's day. Example: day 360 of a 365-day year to day 3 of the next
		// gives 3 + 365 - 360 = 8. An earlier oDate gives a negative count.
		Calendar aCalendar = Calendar.getInstance();
		aCalendar.setTime(fDate);
		int day1 = aCalendar.get(Calendar.DAY_OF_YEAR);
		int year1 = aCalendar.get(Calendar.YEAR);
		aCalendar.setTime(oDate);
		int day2 = aCalendar.get(Calendar.DAY_OF_YEAR);
		int year2 = aCalendar.get(Calendar.YEAR);
		for (int y = year1; y < year2; y++) {
			aCalendar.set(Calendar.YEAR, y);
			day2 += aCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
		}
		return day2 - day1;
	}

	/**
	 *
	 * @param strDate
	 * @param pattern
	 *            yyyy-MM-dd HH:mm:ss yyyy-MM-dd
	 * @return
	 */
	public static Date string2Date(String strDate, String pattern) {
		if (strDate == null || strDate.equals("")) {
			throw new RuntimeException("strDate is null");
		}
		// A null or empty pattern falls back to yyyy-MM-dd; parse failures come back as
		// RuntimeException.
		String s = pattern;
		if (pattern == null || pattern.equals(""))
			s = PATTERN_STANDARD19H;
		SimpleDateFormat format = new SimpleDateFormat(s);
		try {
			return format.parse(strDate);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Date getDateBefore(int days) {
		Date nowtime = new Date();
		Calendar now = Calendar.getInstance();
		now.setTime(nowtime);
		// The calendar is lenient, so going back one day from the first of a month rolls into the
		// last day of the previous month.
		now.set(Calendar.DATE, now.get(Calendar.DATE) - days);
		return now.getTime();
	}

	/**
	 *
	 * 上传当前的日志文件和昨天的日志文件
	 */
	public static void upLoadLastLogFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Today's file is added before yesterday's, and only files that exist are sent.
				ArrayList<File> files = new ArrayList<>();
				Date nowtime = new Date();
				String needWriteFile = logDayFormat.format(nowtime);
				File lastfile = new File(LOG_FILE_PATH, getUidStr() + needWriteFile + LOG_FILE_NAME);

				Date beforeDate = getDateBefore(1);// 当前时间的前一天
				String beforeneedFile = logDayFormat.format(beforeDate);

				File beforeFile = new File(LOG_FILE_PATH, getUidStr() + beforeneedFile + LOG_FILE_NAME);

				if (lastfile.exists() && lastfile.isFile()) {
					files.add(lastfile);
				}
				if (beforeFile.exists() && beforeFile.isFile()) {
					files.add(beforeFile);
				}

				postFile(files);
			}
		}).start();
	}

	private static void postFile(ArrayList<File> files) {// 数据log上报文件
		HttpClient httpClient = new DefaultHttpClient();
		String url = "http://upload.example/android_info.php";
		HttpPost httpPost = new HttpPost(url);

		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setCharset(Charset.forName("UTF-8"));
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			FileBody fileBody = null;
			// Each file becomes a part named by its file name; with no files the request still
			// goes out with no parts.
			for (File file : files) {

				if (file.exists() && file.isFile()) {
					fileBody = new FileBody(file);
					builder.addPart(file.getName(), fileBody);
				}
			}

			httpPost.setEntity(builder.build());

			HttpResponse response = httpClient.execute(httpPost);

			HttpEntity responseEntity = response.getEntity();


			// The success alert needs both a response body and status 200; a missing body shows
			// the failure alert, and exceptions are only printed.
			if (responseEntity != null) {
				if(response.getStatusLine().getStatusCode() == 200) {
					UIUtil.showAlert("", "文件 上传成功!", AppGlobal.appCurActivity);
				}
				Log.d(TAG, "postFile"+EntityUtils.toString(responseEntity, "utf-8"));
			} else {
				UIUtil.showAlert("", "文件上传失败! ", AppGlobal.appCurActivity);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
