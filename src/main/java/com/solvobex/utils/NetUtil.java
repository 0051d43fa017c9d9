/*
 * Reports whether the device is online and what kind of network it uses. Both answers come from
 * the active network info that ConnectivityManager gives, and both count a missing connectivity
 * service as no network.
 */
package com.solvobex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetUtil {

	private NetUtil() {
		// Do nothing
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// An active network that is not connected yet, such as one still connecting, counts as
		// unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * "WiFi", "4G", "3G" or "2G"; "Unknown" for anything else, including no network.
	 */
	public static String getCurrentNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "Unknown";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WiFi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Mobile networks are named by their radio subtype, e.g. a phone on HSPA gets "3G".
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4G";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2G";
			// Any subtype not listed here, including newer ones, ends as "Unknown".
			default:
				break;
			}
		}
		return "Unknown";
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null here flows up to both public methods as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
