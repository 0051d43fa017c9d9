/*
 * Serializes login and logout requests to the signal service so that only one is in flight at a
 * time. A request runs at once when AppGlobal.isSignalReqing is false and the queue is empty;
 * otherwise it waits in a FIFO queue. Results come back as events through onEvent. A successful
 * login starts the media login and then runs the next queued request. A finished logout runs the
 * next queued request, or schedules one reconnect 5 s later while in a game room. curReq, the
 * queue, reconnectReq and the AppGlobal flags are the state these paths share.
 */
package com.solvobex.live;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.FrameUpdater;
import com.solvobex.utils.UIUtil;
import com.zalsaza.live.YCMedia;
import com.zalsaza.live.YCMediaRequest;
import com.zalsaza.live.yyproto.ProtoEvent;
import com.zalsaza.live.yyproto.ProtoReq;
import com.ycsignal.base.YYHandler;
import com.ycsignal.outlet.IProtoMgr;

import java.util.LinkedList;

public class SignalHandler extends YYHandler {
	/**
	 * This is a non-static inner class, so each constructor also overwrites the outer curToken,
	 * even for a request that is only queued.
	 */
	public class SinalHandlerRequest {
		public boolean isExit = false;
		public boolean isChange = false;
		public boolean neendExitRest = false;
		public int uid = 0;
		public byte[] token = null;
		
		public SinalHandlerRequest(int uid, byte[] token, boolean isExit) {
			this.uid = uid;
			curToken = token;
			this.token = token;
			this.isExit = isExit;
		}
		
		public SinalHandlerRequest(int uid, byte[] token, boolean isExit, boolean neendExitRest) {
			this.uid = uid;				   
			curToken = token;
			this.token = token;
			this.isExit = isExit;
			this.neendExitRest = neendExitRest;
		}
		
	}

	// App id at the YC media service
	private static final int YC_MEDIA_APP_ID = 0;

	/**
	 * The request now in flight. It is null when none is, which makes SDK-initiated login or
	 * logout events distinguishable.
	 */
	private SinalHandlerRequest curReq = null;
	/**
	 * Last token given to any request constructor; enterYCMediaRoomStart falls back to it when
	 * curReq is null.
	 */
	private byte[] curToken = null;
	private LinkedList<SinalHandlerRequest> sinalHandlerRequestList = new LinkedList<SinalHandlerRequest>();
	/**
	 * Must be set before enterYCMediaRoomStart, which reads the client IP, ISP and area type from
	 * it; both of its callers store it first.
	 */
	private ProtoEvent.ProtoEvtLoginRes loginRes = null;
	
	public SignalHandler() {
		super(Looper.getMainLooper());
	}
	public SignalHandler(Looper l) {
		super(l);
	}

	/**
	 * The queue check keeps a new request from overtaking ones still waiting after the flag has
	 * been cleared. A request that runs now becomes both curReq and reconnectReq.
	 */
	public void addRequestLogin(int uid, byte[] token) {
		if (AppGlobal.isSignalReqing|| !sinalHandlerRequestList.isEmpty()) {
			SinalHandlerRequest req = new SinalHandlerRequest(uid, token,
					false);
			sinalHandlerRequestList.add(req);
		}
		else{
			reconnectReq = curReq = new SinalHandlerRequest(uid, token,
					false);
			executeRequestLogin(uid, token);			
		}
	}

	public void addRequestLogout(int uid, byte[] token)
	{
		if (AppGlobal.isSignalReqing || !sinalHandlerRequestList.isEmpty()) {
			SinalHandlerRequest req = new SinalHandlerRequest(uid, token, true);
			sinalHandlerRequestList.add(req);
		} else {
			reconnectReq = curReq = new SinalHandlerRequest(uid, token, true);
			executeRequestLogout();
		}
	}

	/**
	 * isChange makes executeRequestLogout skip stopping camera, publishing and mic; it only resets
	 * flags, destroys the video handler and logs out of media.
	 */
	public void addRequestChangeLogout(int uid, byte[] token) {
		if (AppGlobal.isSignalReqing || !sinalHandlerRequestList.isEmpty()) {
			SinalHandlerRequest req = new SinalHandlerRequest(uid, token, true);
			req.isChange = true;
			sinalHandlerRequestList.add(req);
		} else {
			reconnectReq = curReq = new SinalHandlerRequest(uid, token, true);
			curReq.isChange = true;
			executeRequestLogout();
		}
	}

	private void addRequestLogout(int uid, byte[] token, boolean neendExitRest) 
	{
		if (AppGlobal.isSignalReqing || !sinalHandlerRequestList.isEmpty()) {
			SinalHandlerRequest req = new SinalHandlerRequest(uid, token, true, neendExitRest);
			sinalHandlerRequestList.add(req);
		} else {
			reconnectReq = curReq = new SinalHandlerRequest(uid, token, true, neendExitRest);
			executeRequestLogout();
		}
	}

	/**
	 * Returns null on an empty queue instead of the NoSuchElementException that LinkedList.remove
	 * throws.
	 */
	private SinalHandlerRequest removeFirstRep() {
		return sinalHandlerRequestList.isEmpty() ? null : sinalHandlerRequestList
				.remove();
	}

	private void executeRequestLogin(int uid, byte[] token) {
		// Set before sending so that add* calls made until the result event arrive are queued.
		AppGlobal.isSignalReqing = true;
		signalLogin(uid, token);
	}

	private void executeRequestLogout() {
		AppGlobal.isSignalReqing = true;
		if(curReq.isChange) {
			changeYCMediaState();
		}
		else {
			clearYCMediaAllState();
		}
		// Media state is torn down before the signal logout is sent, and SLEF_YC_EXIT is
		// dispatched right away rather than on the logout event.
		signalLogout();
		EventMgr.dispatch(EventMsg.SLEF_YC_EXIT);
	}

	private void clearYCMediaAllState() {
		AppGlobal.cameraStarted = false;
		AppGlobal.videoPublished = false;
		AppGlobal.videoConnected = false;
		AppGlobal.audioConnected = false;
		AppGlobal.audioStarted = false;

		YCMedia.getInstance().requestMethod(new YCMediaRequest.YCStopCamera());
		YCMedia.getInstance().requestMethod(new YCMediaRequest.YCStopPublishVideo());

		YCMedia.getInstance().requestMethod(new YCMediaRequest.YCCloseMic());
		YCMedia.getInstance().requestMethod(new YCMediaRequest.YCMuteAudio(false));

		AppGlobal.videoHandler.destroy();

		YCMedia.getInstance().requestMethod(new YCMediaRequest.YCLogout());
	}

	private void changeYCMediaState() {
		AppGlobal.cameraStarted = false;
		AppGlobal.videoPublished = false;
		AppGlobal.videoConnected = false;
		AppGlobal.audioConnected = false;
		AppGlobal.audioStarted = false;

		AppGlobal.videoHandler.destroy();

		YCMedia.getInstance().requestMethod(new YCMediaRequest.YCLogout());
	}

	/**
	 * The token sent is curReq.token, so curReq and its token must be non-null, or an Error is
	 * thrown.
	 */
	private void signalLogin(int uid, byte[] tToken) {
		if (null == curReq) {
			UIUtil.addDebugInfo("if (null == curReq)");
			throw new Error("if (null == curReq.token)");
		}

		if (null == curReq.token) {
			UIUtil.addDebugInfo("if (null == curReq.token)");
			throw new Error("if (null == curReq.token)");
		}

		// Each byte becomes two lowercase hex digits plus a space; bytes {10, -1} give "0a ff ".
		String tokenHex = "";
		for (int i = 0; i < curReq.token.length; i++) {
			tokenHex = String.format("%s%02x ", tokenHex, curReq.token[i]);
		}
		ProtoReq.LoginByUidReq req = new ProtoReq.LoginByUidReq(uid, tokenHex);
		// A nonzero return is only logged; the real result arrives later as event type 1.
		int ret = IProtoMgr.instance().sendRequest(req.getBytes());
		if (0 != ret) {
			UIUtil.addDebugInfo("信令请求失败");
		} else {
			UIUtil.addDebugInfo("信令请求成功");
		}
	}

	/**
	 * Static so that AppExitSdkHandler can call it; the send result is ignored.
	 */
	private static void signalLogout() {
		ProtoReq.LoginoutReq req = new ProtoReq.LoginoutReq();
		IProtoMgr.instance().sendRequest(req.getBytes());

	}
	
	private void enterYCMediaRoomStart() {
		AppGlobal.signalLoginSucess = true;
		// Cleared before the queue is drained so that the next request can set it again.
		AppGlobal.isSignalReqing = false;
		EventMgr.dispatch(EventMsg.VIDEO_SINGAL_LOGINED);
		
		UIUtil.addDebugInfo("信令登陆成功");
		
		// With curReq null, as after an SDK-initiated login, the media login uses the last
		// constructed token.
		byte[] token = curToken;
		if (null != curReq) {
			token = curReq.token;
		}

		Log.d("solvobex", "媒体登陆token length=" + token.length);
        UIUtil.addDebugInfo("开始登陆媒体, uid:" + AppGlobal.account.uid +" sid：" + AppGlobal.account.sid);
		YCMedia.getInstance().requestMethod(
				new YCMediaRequest.YCLogin(YC_MEDIA_APP_ID, AppGlobal.account.sid,
						AppGlobal.account.uid, loginRes.uClientIp,
						loginRes.uClientIsp, loginRes.uClientAreaType, token));

		// After starting the media login, the next queued request runs at once: a login signs in
		// again, an exit logs out.
		curReq = removeFirstRep();
		if (null != curReq) 
		{
			if (curReq.isExit == false) {
				UIUtil.addDebugInfo("onLoginRes(): 发现信令有重复登录");
				executeRequestLogin(curReq.uid, curReq.token);
			} else {
				executeRequestLogout();
			}
		}
	}

	/**
	 * Reads only the common header first to get eventType, then unmarshals the same buffer again
	 * as the specific event.
	 */
	@MessageHandler(message = 1)
	public void onEvent(byte[] bt) { 
		ProtoEvent.ProtoEventBase base=new ProtoEvent.ProtoEventBase(); 
		base.unmarshal(bt);
		
		switch(base.eventType) {
		case 1:
			 loginHandler(bt);
			 break;
		case 2: 
			logutHandler();
			break;
		case 103: //channel_close
			UIUtil.addDebugInfo("channel close 103: 通道关闭");
			break;
		case 502: {
			ProtoEvent.ProtoEvtSessJoinRes e = new ProtoEvent.ProtoEvtSessJoinRes();
			e.unmarshal(bt);
			if(e.isSuccess) {
				UIUtil.addDebugInfo("SessJoinReq back: 切换频道成功");
			}
			else {
				UIUtil.addDebugInfo("SessJoinReq err:" + e.errorInfo + ", OperateResCode=" + e.errId);
			}
			break;
		}
			
		default:		
		Log.i("solvobex", "SignalHandler::Signal_Handler: Not care eventType:" + base.eventType); 
			break;
		}
	}
	
	/**
	 * Four outcomes follow. With no curReq, a successful login stores the result, clears media
	 * state and enters only if nothing is in flight. A request that is an exit ignores the result.
	 * A failure logs out and retries. A success enters.
	 */
	private void loginHandler(byte[] bt) {
		ProtoEvent.ProtoEvtLoginRes loginRes = new ProtoEvent.ProtoEvtLoginRes();
		loginRes.unmarshal(bt);
		
		// A result code of 200 counts as success; anything else is failure.
		boolean sucess = (200 == loginRes.res) ? true : false;
		
		if (null == curReq) {
			UIUtil.addDebugInfo("发现SDK有自动登录问题。");

			if (sucess) {
				this.loginRes = loginRes;
				
				clearYCMediaAllState();
								
				if (false == AppGlobal.isSignalReqing) {
					AppGlobal.isSignalReqing = true;
					enterYCMediaRoomStart();
				}
			}
		} else if (curReq.isExit) {
			UIUtil.addDebugInfo("本次应该为登录，但请求任务为退出。");
		} 
	    else if (!sucess) // 失败处理。
		{
			// Logs out and retries with the same uid and token after 5 s, as reconnect waits, so
			// a server that keeps refusing gets one attempt each 5 s.
			signalLogout();
			UIUtil.addDebugInfo("信令登陆失败: " + loginRes.res);
			AppGlobal.signalLoginSucess = false;
			FrameUpdater.reg(this, "retryLogin", 5000, 1);
		} else {
			this.loginRes = loginRes;
			enterYCMediaRoomStart();
		}
	}
	
	/**
	 * A logout event finishes the current request only if it was an exit, or if no request is
	 * running.
	 */
	private void logutHandler()	{
		
		//            如果信令退出的时候，当前没有信令退出请求
		if (null == this.curReq) { 
			UIUtil.addDebugInfo("发现SDK有自动退登出问题。");
		}
		/*
		 * 如果信令登录或退出中，而且当前的任务为登陆，则只记录调试信息。
		 */
		else if (AppGlobal.isSignalReqing && this.curReq.isExit == false) {
			UIUtil.addDebugInfo("发现SDK登录中马上收到退出事件问题。");
		} else {
			// Marks the signal as logged out and free, then moves on to the queued work.
			AppGlobal.signalLoginSucess = false;
			AppGlobal.isSignalReqing = false;

			Log.i("solvobex", "Signal_Handler: signal logouted");
			final SinalHandlerRequest curReq = this.curReq;
			this.curReq = removeFirstRep();
			if (null != this.curReq) {
				// 信令已经退出，而下一个请求为退出，表明重复退出
				if (this.curReq.isExit) {					
					UIUtil.addDebugInfo("发现信令有重复退出，请检查业务逻辑");
					executeRequestLogout();
				} 
				else //重复登录
				{
					executeRequestLogin(this.curReq.uid, this.curReq.token);
				}
			}
			else if(AppGlobal.InGameRoom && reconnectReq != null && sinalHandlerRequestList.isEmpty()) 
			{
				FrameUpdater.reg(this, "reconnect", 5000, 1);
			}
		}
	}
	
	// Called by name through FrameUpdater, 5 s after a refused login; the request may have changed
	// or gone since.
	@SuppressWarnings("unused")
	private void retryLogin() {
		// A refused login retries only if the current request is still that login, not a later
		// exit.
		if (null != curReq && !curReq.isExit) {
			signalLogin(curReq.uid, curReq.token);
		}
	}

	/**
	 * Set by every request that runs at once, logouts included. After an immediate logout for uid
	 * 7 with an empty queue in a game room, reconnect() logs uid 7 in again 5 s later.
	 */
	private SinalHandlerRequest reconnectReq = null;
 
	// Called by name through FrameUpdater
	@SuppressWarnings("unused")
	private void reconnect() {		
		// Conditions are checked again because they may have changed during the 5 s. Every branch
		// clears reconnectReq, so each schedule gives at most one reconnect.
		if(AppGlobal.InGameRoom  && sinalHandlerRequestList.isEmpty())
		{
			if(reconnectReq != null && reconnectReq.token != null) {
				UIUtil.addDebugInfo("信令在没有任何任务下reconnectReq()");
				addRequestLogin(reconnectReq.uid, reconnectReq.token);
				// addRequestLogin may have just set reconnectReq, so clearing it afterwards leaves
				// none pending after a reconnect-driven login.
				reconnectReq = null;
			} else {
				reconnectReq = null;
			}
		}
		else
		{
			reconnectReq = null;
		}
	}
	
	/**
	 * Full teardown on app exit. It logs out of signal, detaches media callbacks, stops mic,
	 * audio, camera and publishing, then logs out of media. It leaves the queue, curReq and
	 * AppGlobal flags untouched.
	 */
	public static void AppExitSdkHandler() {
		signalLogout();
		YCMedia.getInstance().removeMsgHandler(AppGlobal.mediaHandler);
		YCMedia.getInstance().setCameraStatusListener(null);
		YCMedia.getInstance().requestMethod(new YCMediaRequest.YCCloseMic());
		YCMedia.getInstance().requestMethod(new YCMediaRequest.YCMuteAudio(false));
		YCMedia.getInstance().requestMethod(new YCMediaRequest.YCStopCamera());
		YCMedia.getInstance().requestMethod(new YCMediaRequest.YCStopPublishVideo());

		if(AppGlobal.videoHandler != null) {
			AppGlobal.videoHandler.destroy();
		}

		YCMedia.getInstance().requestMethod(new YCMediaRequest.YCLogout());
		
	    if(AppGlobal.appCurActivity != null)
	    {
	    	AudioManager audioManager = (AudioManager)AppGlobal.appCurActivity.getSystemService(Context.AUDIO_SERVICE);
	    	if(audioManager != null)
	    	{
	    		// Unmutes the system microphone, so the next app using it does not start muted.
	    		audioManager.setMicrophoneMute(false);
	    	}
	    }
	}
}
