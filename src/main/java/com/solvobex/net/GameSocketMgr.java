/*
 * Keeps the app's single GameSocket and reacts to its events. On SOCKET_CONNECTED it starts login
 * and registers a heartbeat every 30 s. On SOCKET_CLOSED it drops the heartbeat and, unless stop()
 * was called, schedules a reconnect 3 s later. The constructor, reached through getInstance,
 * registers the protocol handlers, both event listeners and a 1 s tick that advances
 * AppGlobal.serverTime. connect() always replaces any previous socket with a fresh one.
 */
package com.solvobex.net;

import android.util.Log;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.controller.AppController;
import com.solvobex.net.msg.MessageRecv;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.FrameUpdater;
import com.solvobex.utils.UIUtil;

public class GameSocketMgr {
	private static GameSocketMgr _instance = null;
	private final int HEART_BEAT_CD = 30000;
	
	/**
	 * Set by stop() and cleared by connect(); a close triggers a reconnect only while this is
	 * false.
	 */
	private boolean manualStop = false; // 是否手动断开
	private GameSocket _gameSocket = null;
	
	public GameSocketMgr() {
		// 注册协议
		regMsgProcessor();
		
		EventMgr.reg(EventMsg.SOCKET_CLOSED, this, "onSocketClosed");
		EventMgr.reg(EventMsg.SOCKET_CONNECTED, this, "onSocketConnected");

		FrameUpdater.reg(this, "onCd", 1000);
	}
	
	private void onCd() {
		AppGlobal.serverTime++;
	}
	
	private void onSocketClosed() {
		FrameUpdater.del(this, "onSendHearBeat");
		if (!manualStop) {
			// 自动断开
			// 重新连接
			UIUtil.addDebugInfo("socket断开，3秒后开始重新连接");
			FrameUpdater.reg(this, "connectAfterClose", 3000, 1);
		}
	}	
	
	private void connectAfterClose() {
		FrameUpdater.del(this, "connectAfterClose");
		connect();
	}
	
	private void onSocketConnected() {
		UIUtil.addDebugInfo("socket成功连接上");
		AppController.getInstance().login();
		
		FrameUpdater.reg(this, "onSendHearBeat", HEART_BEAT_CD); 
	}
	
	private void onSendHearBeat() {
		if (_gameSocket != null) {
			// Heartbeats go out as an ordinary protocol message through MessageSend, not through
			// GameSocket.sendHeartBeat.
			MessageSend.getInstance().s10002SendHearBeat();
		}else {
			FrameUpdater.del(this, "onSendHearBeat"); 
		}
	}
	
	/***
	 * 注册协议
	 */
	public void regMsgProcessor() {
		new MessageRecv(); 
	}
	
	/**
	 * 手动断开连接
	 */
	public void stop() {
		manualStop = true;
		disConnet();
	}
	
	/**
	 * 连接游戏服务器
	 */
	public void connect() {
		manualStop = false;
		
		if (_gameSocket != null) {
			_gameSocket.disConnect();
		}
		_gameSocket = new GameSocket();
		_gameSocket.connect();		
	}
	
	/**
	 * 断开游戏服务器连接
	 */
	private void disConnet() {
		if (_gameSocket != null) {
			_gameSocket.disConnect();
			_gameSocket = null;
		}
	}
	
	/**
	 * 向服务器发送消息
	 */
	public void sendMsg(final int cmd, MessageNano msg) {
		if (_gameSocket == null) {
			Log.w("solvobex", "socket已断开，无法发送协议,msgNo=" + cmd);
			// With no socket nothing is sent; instead an alert is shown whose callback, named by
			// string, is reLogin below.
			UIUtil.showAlertNoCancel("", UIUtil.getString(R.string.create_socket_err1), "", 
					AppGlobal.appCurActivity, this, "reLogin");
		}else {
			_gameSocket.writeData(cmd, msg);
		}
	}
	
	private void reLogin() {
		AppController.getInstance().reLogin(AppGlobal.appCurActivity);
	}
		
	public static GameSocketMgr getInstance() {
		if (_instance == null) {
			synchronized (GameSocketMgr.class) {
				if (_instance == null) {
					_instance = new GameSocketMgr();
				}
			}
		}
		return _instance;
	}
}
