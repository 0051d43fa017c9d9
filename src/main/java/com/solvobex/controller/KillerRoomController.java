/*
 * Starts room entry by creating, joining or matching, records how the room was entered, and after
 * the token reply stores the session id and logs into media through KillerMediaController. Create
 * and join reset AppGlobal.isTokenGeted, and onTokenGeted sets it again. getToken reads the room
 * ID from GameRoomDataMgr, so room data must already hold the room.
 */
package com.solvobex.controller;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.GameConst;
import com.solvobex.consts.KillerGameRoomConst;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.net.msg.MessageSend;

public class KillerRoomController {

	private static KillerRoomController _instance;

	public static KillerRoomController getInstance() {
		if (_instance == null) {
			synchronized (KillerRoomController.class) {
				if (_instance == null) {
					_instance = new KillerRoomController();
				}
			}
		}

		return _instance;
	}

	/**
	 * Static and shared; joinRoom resets it to 0.
	 */
	public static int ChangeRoomId = 0;

	/**
	 * 进房间方式 1 joinRoom 2 createRoom
	 */
	public int enterRoomType = KillerGameRoomConst.ENTER_ROOM_TYPE_JOIN;

	/** 进房间ID **/
	public int joinRoomID = 0;

	public void createRoom(String title, GameConst.ROOM_PLAYER_NUM pNum) {
		AppGlobal.isTokenGeted = false;
		enterRoomType = KillerGameRoomConst.ENTER_ROOM_TYPE_CREATE;
		MessageSend.getInstance().s12000CreateRoom(title, pNum);
	}

	public void getToken() {
		AppGlobal.gameType = GameConst.GameType.killer;
		MessageSend.getInstance().s10004GetToken(GameRoomDataMgr.getInstance().gameRoomData.roomID);
	}

	public void joinRoom(String roomID) {
		ChangeRoomId = 0;
		AppGlobal.isTokenGeted = false;
		enterRoomType = KillerGameRoomConst.ENTER_ROOM_TYPE_JOIN;
		// A non-numeric roomID throws NumberFormatException here, after the flags above are reset
		// but before any join message is sent.
		joinRoomID = Integer.parseInt(roomID);
		MessageSend.getInstance().s12001JoinRoom(joinRoomID);
	}

	public void onTokenGeted(int code) {
		AppGlobal.isTokenGeted = true;
		// Copies the sid from the token data held in room data, so that data must already be
		// filled in.
		AppGlobal.account.sid = GameRoomDataMgr.getInstance().gameRoomData.tokenCom.sid;
		// 登录.
		KillerMediaController.getInstance().loginYYClound();
	}

	// 快速匹配
	public void matchGame() {
		MessageSend.getInstance().s12013MatchGame();
	}
}
