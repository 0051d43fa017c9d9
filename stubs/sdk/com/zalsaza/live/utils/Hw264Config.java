// Stand-in for the live media SDK's com.zalsaza.live.utils.Hw264Config (only what the client
// calls).
package com.zalsaza.live.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class Hw264Config {

	private static boolean configured;
	private static boolean hw264Enabled;

	/**
	 * Looks once for a hardware H.264 encoder (the software codecs do not count); later calls do
	 * nothing.
	 */
	@SuppressWarnings("deprecation")
	public static synchronized void doH264ConfigOnce() {
		if (configured) {
			return;
		}
		configured = true;
		for (int i = 0; i < MediaCodecList.getCodecCount() && !hw264Enabled; i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if (!info.isEncoder() || info.getName().startsWith("OMX.google.")
					|| info.getName().startsWith("c2.android.")) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				if (type.equalsIgnoreCase("video/avc")) {
					hw264Enabled = true;
				}
			}
		}
	}

	/**
	 * False until doH264ConfigOnce has found a hardware encoder.
	 */
	public static synchronized boolean isHw264Enabled() {
		return hw264Enabled;
	}
}
