// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth (login authorization request
// and its response; only the members the client uses).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	/**
	 * Command type of an authorization, as Req.getType answers.
	 */
	public static final int TYPE = 1;

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		private static final String KEY_CODE = "_wxapi_sendauth_resp_token";
		private static final String KEY_STATE = "_wxapi_sendauth_resp_state";

		/**
		 * The authorization code the app server exchanges for an access token.
		 */
		public String code;
		public String state;

		public Resp() {
		}

		public Resp(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString(KEY_CODE, code);
			bundle.putString(KEY_STATE, state);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString(KEY_CODE);
			state = bundle.getString(KEY_STATE);
		}
	}
}
