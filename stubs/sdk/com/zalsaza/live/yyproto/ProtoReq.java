// Stand-in for the live media SDK's com.zalsaza.live.yyproto.ProtoReq: signal requests the client
// passes, as getBytes(), to IProtoMgr.sendRequest (only the ones it uses). Every marshalled request
// starts with its type, one of the constants below.
package com.zalsaza.live.yyproto;

public class ProtoReq {

	public static final int LOGIN_BY_UID = 1;
	public static final int LOGOUT = 2;
	public static final int SESS_LEAVE = 3;

	/**
	 * token: the login token as text.
	 */
	public static class LoginByUidReq {
		private final int uid;
		private final String token;

		public LoginByUidReq(int uid, String token) {
			this.uid = uid;
			this.token = token;
		}

		public byte[] getBytes() {
			ProtoPack pack = new ProtoPack();
			pack.putInt(LOGIN_BY_UID);
			pack.putInt(uid);
			pack.putString(token);
			return pack.toBytes();
		}
	}

	public static class LoginoutReq {
		public byte[] getBytes() {
			ProtoPack pack = new ProtoPack();
			pack.putInt(LOGOUT);
			return pack.toBytes();
		}
	}

	/**
	 * Leaves channel sid; topSid is the channel's top channel.
	 */
	public static class SessLeaveReq {
		private final int sid;
		public int topSid;
		public String appToken;

		public SessLeaveReq(int sid) {
			this.sid = sid;
		}

		public byte[] getBytes() {
			ProtoPack pack = new ProtoPack();
			pack.putInt(SESS_LEAVE);
			pack.putInt(sid);
			pack.putInt(topSid);
			pack.putString(appToken);
			return pack.toBytes();
		}
	}
}
