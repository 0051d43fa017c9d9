/*
 * Each call turns the growth of the traffic counters since the previous call into download and
 * upload rates in KB/s and writes them to the debug info. It raises a one-time alert when the
 * upload rate is above AppGlobal.netUpLoadSpeed on two calls in a row.
 */
package com.solvobex.utils;

import android.net.TrafficStats;

import com.solvobex.CrashHandler;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;

public class NetMonitorUtil {

	/**
	 * 监控上行流量是否超过阀值
	 */

	private static long lastTotalRxBytes = 0;//kb
	private static long lastTotalTxBytes = 0;//kb
	private static long lastTimeStamp = 0;//ms
	private static boolean isLastTimeExceed = false;
	public static boolean isReported = false;
	
	/**
	 * Returns 0 when per-uid stats are unsupported (-1); otherwise the device-wide total, not the
	 * app's own, in KB.
	 */
	private static long getTotalRxBytes() {  
	    return -1 == TrafficStats.getUidRxBytes(AppGlobal.App.getApplicationInfo().uid) ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB  
	}  

	private static long getTotalTxBytes() {  
	    return -1 == TrafficStats.getUidTxBytes(AppGlobal.App.getApplicationInfo().uid) ? 0 : (TrafficStats.getTotalTxBytes() / 1024);//转为KB  
	} 
	
	public static void updateNetSpeed() {
		long nowTimeStamp = System.currentTimeMillis();  
		long nowTotalRxBytes = getTotalRxBytes();  
		// Example: 200 KB over 20000 ms gives 200 * 1000 / 20000 = 10 KB/s. Two calls in the same
		// millisecond divide by zero.
		long dlSpeed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换  
		long nowTotalTxBytes = getTotalTxBytes();
		long upSpeed = ((nowTotalTxBytes - lastTotalTxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换  
		lastTimeStamp = nowTimeStamp;  
		lastTotalRxBytes = nowTotalRxBytes;  
		lastTotalTxBytes = nowTotalTxBytes;

		if (!isReported) {
			if (upSpeed > AppGlobal.netUpLoadSpeed) {
				// The first call over the limit only starts the streak; the second in a row
				// dispatches the event, writes the crash file and sets isReported, which stops
				// further checks. A call at or below the limit resets the streak.
				if (isLastTimeExceed) {
					String msg = "上传速度20秒平均" + upSpeed + "kb/s,超过" + AppGlobal.netUpLoadSpeed + "kb/s!!!!!!!!!!!!!!!!!!!!!!!\n\n";
					UIUtil.addDebugInfo(msg);
					EventMgr.dispatch(EventMsg.NET_UPLOAD_SPEED_EXCEED);
					CrashHandler.getInstance().saveInfo2File(msg,false);
					isReported = true;
				}
				isLastTimeExceed = true;
			} else {
				isLastTimeExceed = false;
			}
		}
		
		UIUtil.addDebugInfo(String.format("当前下载速度%dkb/s, 当前上传速度%dkb/s", dlSpeed, upSpeed));
	}
}
