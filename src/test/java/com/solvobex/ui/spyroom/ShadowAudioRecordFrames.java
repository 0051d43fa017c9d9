package com.solvobex.ui.spyroom;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's AudioRecord gives a minimum buffer of sampleRate/4*2 bytes for 16-bit PCM whatever the
 * channel count, which AudioRecord itself then rejects for stereo (not a whole number of frames). A
 * device gives a whole number of frames; this does the same, and a recording starts as on a device
 * with the microphone granted, so PermisionUtil's microphone probe runs.
 */
@Implements(AudioRecord.class)
public class ShadowAudioRecordFrames {
	@Implementation
	protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
		int bytes = audioFormat == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
		return sampleRateInHz / 4 * bytes * channelCount;
	}

	@Implementation
	protected int native_start(int syncEvent, int sessionId) {
		return AudioRecord.SUCCESS;
	}
}
