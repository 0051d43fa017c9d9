// Stand-in for the live media SDK's com.zalsaza.live.YCMediaRequest: the requests the client hands
// to YCMedia.requestMethod (only the ones it uses). YCMedia reads their fields.
package com.zalsaza.live;

import com.zalsaza.live.video.YCSpVideoView;

import java.util.Map;
import java.util.Set;

public class YCMediaRequest {

	/**
	 * Joins the media session of channel sid; ip, isp and area type are the client's as the
	 * signal login reported them.
	 */
	public static class YCLogin extends YCMediaRequest {
		final int appId;
		final int sid;
		final int uid;
		final int clientIp;
		final int clientIsp;
		final int clientAreaType;
		final byte[] token;

		public YCLogin(int appId, int sid, int uid, int clientIp, int clientIsp, int clientAreaType, byte[] token) {
			this.appId = appId;
			this.sid = sid;
			this.uid = uid;
			this.clientIp = clientIp;
			this.clientIsp = clientIsp;
			this.clientAreaType = clientAreaType;
			this.token = token;
		}
	}

	public static class YCLogout extends YCMediaRequest {
	}

	/**
	 * facing: 1 front camera, 0 back camera.
	 */
	public static class YCStartCamera extends YCMediaRequest {
		final int facing;

		public YCStartCamera(int facing) {
			this.facing = facing;
		}
	}

	public static class YCStopCamera extends YCMediaRequest {
	}

	public static class YCStartPublishVideo extends YCMediaRequest {
	}

	public static class YCStopPublishVideo extends YCMediaRequest {
	}

	public static class YCOpenMic extends YCMediaRequest {
	}

	public static class YCCloseMic extends YCMediaRequest {
	}

	public static class YCMuteAudio extends YCMediaRequest {
		final boolean mute;

		public YCMuteAudio(boolean mute) {
			this.mute = mute;
		}
	}

	public static class YCSetConfigs extends YCMediaRequest {
		final int appId;
		final Map<Integer, Integer> configs;

		public YCSetConfigs(int appId, Map<Integer, Integer> configs) {
			this.appId = appId;
			this.configs = configs;
		}
	}

	public static class YCStartServerRecord extends YCMediaRequest {
		final int mode;
		final String businessId;
		final Set<Integer> uids;

		public YCStartServerRecord(int mode, String businessId, Set<Integer> uids) {
			this.mode = mode;
			this.businessId = businessId;
			this.uids = uids;
		}
	}

	public static class YCStartSubscribeVideo extends YCMediaRequest {
		final long userGroupId;
		final long streamId;

		public YCStartSubscribeVideo(long userGroupId, long streamId) {
			this.userGroupId = userGroupId;
			this.streamId = streamId;
		}
	}

	public static class YCStopSubscribeVideo extends YCMediaRequest {
		final long userGroupId;
		final long streamId;

		public YCStopSubscribeVideo(long userGroupId, long streamId) {
			this.userGroupId = userGroupId;
			this.streamId = streamId;
		}
	}

	public static class YCAddSpVideoView extends YCMediaRequest {
		final YCSpVideoView view;

		public YCAddSpVideoView(YCSpVideoView view) {
			this.view = view;
		}
	}

	public static class YCRemoveSpVideoView extends YCMediaRequest {
		final YCSpVideoView view;

		public YCRemoveSpVideoView(YCSpVideoView view) {
			this.view = view;
		}
	}
}
