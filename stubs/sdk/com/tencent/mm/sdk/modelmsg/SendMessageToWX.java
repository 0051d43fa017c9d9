// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX (share request and its
// response; only the members the client uses).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

	/**
	 * Command type of a share, as Req.getType answers.
	 */
	public static final int TYPE = 2;

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
	}
}
