// Stand-in for the live media SDK's com.zalsaza.live.video.HwVideoDecoder (only isAvail).
package com.zalsaza.live.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class HwVideoDecoder {

	/**
	 * True when the device has a hardware H.264 decoder (the software codecs do not count).
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAvail() {
		for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if (info.isEncoder() || info.getName().startsWith("OMX.google.")
					|| info.getName().startsWith("c2.android.")) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				if (type.equalsIgnoreCase("video/avc")) {
					return true;
				}
			}
		}
		return false;
	}
}
