package com.solvobex.ui.killerroom;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device microphone for the rooms' permission probe: Robolectric's own AudioRecord reports a minimum
 * buffer (sampleRate / 2) that a stereo 16-bit recorder rejects; a real device gives a whole number of
 * frames. With {@link #granted} false the recorder does not start, as on a device without the permission.
 */
@Implements(AudioRecord.class)
public class MicShadow {
	public static boolean granted = true;

	@Implementation
	protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
		return 4096;
	}

	@Implementation
	protected int native_start(int syncEvent, int sessionId) {
		return granted ? AudioRecord.SUCCESS : AudioRecord.ERROR;
	}
}
