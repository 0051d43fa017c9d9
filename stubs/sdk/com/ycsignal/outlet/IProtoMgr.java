// Stand-in for the signal SDK's com.ycsignal.outlet.IProtoMgr (no signal server here). Every
// request is accepted (sendRequest answers 0) and logged. A login request is answered with a
// ProtoEvtLoginRes{res 200, the client's loopback address} and a logout request with a
// ProtoEventBase{eventType LOGOUT}, sent as message 1 (event bytes in obj) to every YYHandler
// made so far, each on its own looper.
package com.ycsignal.outlet;

import android.util.Log;

import com.ycsignal.base.YYHandler;
import com.zalsaza.live.yyproto.ProtoEvent;
import com.zalsaza.live.yyproto.ProtoReq;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IProtoMgr {

	/**
	 * The message number signal events reach a YYHandler with.
	 */
	private static final int MSG_PROTO_EVENT = 1;
	private static final int RES_OK = 200;

	private static IProtoMgr instance;

	/**
	 * Weak, so handlers the client has dropped stop getting events.
	 */
	private final List<WeakReference<YYHandler>> handlers = new CopyOnWriteArrayList<WeakReference<YYHandler>>();

	public static synchronized IProtoMgr instance() {
		if (instance == null) {
			instance = new IProtoMgr();
		}
		return instance;
	}

	/**
	 * Called by YYHandler's constructor.
	 */
	public void addHandler(YYHandler handler) {
		handlers.add(new WeakReference<YYHandler>(handler));
	}

	/**
	 * req is a ProtoReq's getBytes(), whose first int is the request type.
	 */
	public int sendRequest(byte[] req) {
		int type = ByteBuffer.wrap(req).getInt();
		Log.i("solvobex", "IProtoMgr request type=" + type + " bytes=" + req.length);
		if (type == ProtoReq.LOGIN_BY_UID) {
			ProtoEvent.ProtoEvtLoginRes res = new ProtoEvent.ProtoEvtLoginRes();
			res.res = RES_OK;
			res.uClientIp = ByteBuffer.wrap(InetAddress.getLoopbackAddress().getAddress()).getInt();
			send(res.marshal());
		} else if (type == ProtoReq.LOGOUT) {
			ProtoEvent.ProtoEventBase logout = new ProtoEvent.ProtoEventBase();
			logout.eventType = ProtoEvent.LOGOUT;
			send(logout.marshal());
		}
		return 0;
	}

	private void send(byte[] event) {
		for (WeakReference<YYHandler> ref : handlers) {
			YYHandler handler = ref.get();
			if (handler == null) {
				handlers.remove(ref);
			} else {
				handler.obtainMessage(MSG_PROTO_EVENT, event).sendToTarget();
			}
		}
	}
}
