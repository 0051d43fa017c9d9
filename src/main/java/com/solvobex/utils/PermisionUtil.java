/*
 * Checks microphone access by probing a real recording; the camera check always answers true. When
 * yyMicState is set the microphone check answers true at once, otherwise it opens a 44.1 kHz
 * stereo 16-bit recorder and checks that it actually starts recording.
 */
package com.solvobex.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 判断安卓系统权限。
 */
public class PermisionUtil {

  public static boolean checkCamPermision()
  {
    return true;
  }

  public static boolean checkAudioPermision()
  {
    boolean state = false;

    if(yyMicState)
    {
      state = true;
    }
    else
    {
      int audioSource = MediaRecorder.AudioSource.MIC;
      int sampleRateInHz = 44100; // 44.1kHz
      int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
      int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
      int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
      AudioRecord ar = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);

      // 状态
      if (ar.getRecordingState() != 0) {
        try {
          ar.startRecording();
        } catch (Exception e) {
          // 异常时，直接返回
          e.printStackTrace();
          ar.release();
          return state;
        }
        // A start that does not throw but leaves the recorder in any other state still counts as
        // no access.
        state = AudioRecord.RECORDSTATE_RECORDING == ar.getRecordingState();
        ar.stop();
        ar.release();
      }
    }
    return state;
  }

   public static boolean yyMicState = false;
   public static boolean yyCamState = false;
}
