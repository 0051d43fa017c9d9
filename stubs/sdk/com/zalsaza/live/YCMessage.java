// Stand-in for the live media SDK's com.zalsaza.live.YCMessage: the objects YCMedia sends as
// android.os.Message.obj to the registered handlers (only the ones and fields the client reads).
package com.zalsaza.live;

public class YCMessage {

	/**
	 * state: 0 connecting, 1 connected, 2 closed.
	 */
	public static class VideoLinkInfo {
		public int state;
	}

	/**
	 * state: 1 arrived, 2 started, 3 stopped. The publisher's uid is streamId >> 32.
	 */
	public static class VideoStreamInfo {
		public int state;
		public long userGroupId;
		public long streamId;
	}

	public static class VideoMetaInfo {
		public long streamId;
	}

	/**
	 * lossRate in percent, rtt in milliseconds.
	 */
	public static class VideoUplinkLossRateInfo {
		public int lossRate;
		public int rtt;
	}

	/**
	 * plr: downlink packet loss as a fraction.
	 */
	public static class VideoDownlinkPlrInfo {
		public float plr;
	}

	/**
	 * status: 1 publishing, anything else failed.
	 */
	public static class VideoPublishStatus {
		public int status;
	}

	/**
	 * state: 0 connecting, 1 connected, 2 closed.
	 */
	public static class AudioLinkInfo {
		public int state;
	}

	public static class AudioSpeakerInfo {
		public int state;
	}

	/**
	 * state: 1 open, 0 closed.
	 */
	public static class MicStateInfo {
		public int state;
	}

	/**
	 * command: 1 stop the camera, 2 stop the mic.
	 */
	public static class MediaInnerCommandInfo {
		public int command;
	}

	public static class ServerRecordMode {
		/**
		 * Records the whole channel.
		 */
		public static final int SRM_CHANNEL = 1;
	}
}
