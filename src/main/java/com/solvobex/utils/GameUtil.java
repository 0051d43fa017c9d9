/*
 * Helpers that take the uid from a stream ID's high 32 bits and end the process after the SDK exit
 * handler runs.
 */
package com.solvobex.utils;

import com.solvobex.live.SignalHandler;

public class GameUtil {

	// streamID 的高 32 位为 uid
	public static int getUidByStreamID(long streamID) {
		return (int) ((streamID >> 32) & 0xFFFFFFFF);
	}

	/**
	 * 结束当前APP
	 */
	public static void exitApp(){
		SignalHandler.AppExitSdkHandler();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
}
