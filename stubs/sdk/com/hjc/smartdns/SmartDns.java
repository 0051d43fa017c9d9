// Stand-in for the smart DNS library's com.hjc.smartdns.SmartDns (only what the client calls).
package com.hjc.smartdns;

import android.util.Log;

public class SmartDns {

	private static volatile boolean useDefaultHttpDnsAddr;

	/**
	 * Accepted and remembered; the stand-in resolves nothing over HTTP.
	 */
	public static void setDefaultHttpDnsAddr(boolean useDefault) {
		useDefaultHttpDnsAddr = useDefault;
		Log.i("solvobex", "SmartDns default http dns addr " + useDefault);
	}
}
