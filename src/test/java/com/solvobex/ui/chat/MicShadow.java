package com.solvobex.ui.chat;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's own AudioRecord shadow gives a minimum buffer of 22050 bytes for 44.1 kHz 16-bit
 * stereo, which is no whole number of 4-byte frames, so AudioRecord's constructor throws where a
 * device would not. This one gives whole frames; the other native calls answer success.
 */
@Implements(AudioRecord.class)
public class MicShadow {
	@Implementation
	protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
		return sampleRate / 10 * channelCount * 2;
	}
}
