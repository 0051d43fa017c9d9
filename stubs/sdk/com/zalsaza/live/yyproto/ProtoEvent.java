// Stand-in for the live media SDK's com.zalsaza.live.yyproto.ProtoEvent: signal events, delivered
// as bytes to the client's YYHandler, that it unmarshals (only the ones it reads). Every
// marshalled event starts with its eventType; marshal() is what IProtoMgr sends.
package com.zalsaza.live.yyproto;

public class ProtoEvent {

	public static final int LOGIN_RES = 1;
	public static final int LOGOUT = 2;
	public static final int SESS_JOIN_RES = 502;

	public static class ProtoEventBase {
		public int eventType;

		public byte[] marshal() {
			ProtoPack pack = new ProtoPack();
			marshal(pack);
			return pack.toBytes();
		}

		/**
		 * Reads as much as this class knows, so any event can be read as a ProtoEventBase.
		 */
		public void unmarshal(byte[] data) {
			unmarshal(new ProtoPack(data));
		}

		void marshal(ProtoPack pack) {
			pack.putInt(eventType);
		}

		void unmarshal(ProtoPack pack) {
			eventType = pack.popInt();
		}
	}

	/**
	 * res 200 is a successful login; the client's address (IPv4 as a big-endian int), ISP and area
	 * type are as the signal server saw them.
	 */
	public static class ProtoEvtLoginRes extends ProtoEventBase {
		public int res;
		public int uClientIp;
		public int uClientIsp;
		public int uClientAreaType;

		public ProtoEvtLoginRes() {
			eventType = LOGIN_RES;
		}

		@Override
		void marshal(ProtoPack pack) {
			super.marshal(pack);
			pack.putInt(res);
			pack.putInt(uClientIp);
			pack.putInt(uClientIsp);
			pack.putInt(uClientAreaType);
		}

		@Override
		void unmarshal(ProtoPack pack) {
			super.unmarshal(pack);
			res = pack.popInt();
			uClientIp = pack.popInt();
			uClientIsp = pack.popInt();
			uClientAreaType = pack.popInt();
		}
	}

	public static class ProtoEvtSessJoinRes extends ProtoEventBase {
		public boolean isSuccess;
		public int errId;
		public String errorInfo;

		public ProtoEvtSessJoinRes() {
			eventType = SESS_JOIN_RES;
		}

		@Override
		void marshal(ProtoPack pack) {
			super.marshal(pack);
			pack.putBoolean(isSuccess);
			pack.putInt(errId);
			pack.putString(errorInfo);
		}

		@Override
		void unmarshal(ProtoPack pack) {
			super.unmarshal(pack);
			isSuccess = pack.popBoolean();
			errId = pack.popInt();
			errorInfo = pack.popString();
		}
	}
}
