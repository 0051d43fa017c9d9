// Stand-in for the face-tracking SDK's com.sensetime.stmobileapi.STMobileMultiTrack106 (no
// tracking model here): the tracker finds no face in any frame. Only what the client calls.
package com.sensetime.stmobileapi;

import android.content.Context;

public class STMobileMultiTrack106 {

	public static final int ST_MOBILE_TRACKING_DEFAULT_CONFIG = 0;

	private int maxDetectableFaces;

	public STMobileMultiTrack106(Context context, int config) {
	}

	public void setMaxDetectableFaces(int max) {
		maxDetectableFaces = max;
	}

	/**
	 * Tracks faces in an NV21 frame of width x height turned by direction (0..3 quarter turns).
	 * Answers the faces found: none.
	 */
	public STMobile106[] track(byte[] nv21, int direction, int width, int height) {
		return new STMobile106[0];
	}

	/**
	 * Frees the tracker; the stand-in holds nothing.
	 */
	public void destory() {
	}
}
