/*
 * Sends spy-room requests (create, enter, token) through MessageSend. Create and join clear
 * AppGlobal.isTokenGeted before sending, and onTokenGeted sets it again. On token arrival,
 * onTokenGeted copies the session id to the account and asks SpyMediaController to join the voice
 * channel, which connects with that same stored token.
 */
package com.solvobex.controller;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.GameConst;
import com.solvobex.data.spy.SpyDataMgr;
import com.solvobex.net.msg.MessageSend;

// 卧底游戏，管理房间操作
public class SpyRoomController {
    private static SpyRoomController _instance;
    //用于确定是否通过换房来进房
    public static int ChangeRoomId = 0 ;

    // 发送指令，创建房间
    public void createRoom(String title, GameConst.ROOM_PLAYER_NUM roomNum) {
        AppGlobal.isTokenGeted = false;
        MessageSend.getInstance().s18000CreateSpyRoom(title, "", 0, 0);
    }

    //卧底游戏，请求获取云信令
    public void getToken(){
        AppGlobal.gameType = GameConst.GameType.spy;
        MessageSend.getInstance().s10004GetToken(SpyDataMgr.getInstance().gameRoomData.roomID);
    }

    public int joinRoomID = 0;
    // 发送指令，进入房间
    public void joinRoom(String roomID){
        // Resets ChangeRoomId, marks the token as not yet received, then sends the enter request.
        ChangeRoomId = 0;
        AppGlobal.isTokenGeted = false;
        // Throws NumberFormatException when roomID is not a decimal integer.
        joinRoomID = Integer.parseInt(roomID);
        MessageSend.getInstance().s18001EnterSpyRoom(joinRoomID);
    }

    public void onTokenGeted(int code){
        AppGlobal.isTokenGeted = true;

        // The sid comes from the token stored in gameRoomData, which loginYYClound then uses to
        // connect.
        AppGlobal.account.sid = SpyDataMgr.getInstance().gameRoomData.tokenCom.sid;
        SpyMediaController.getInstance().loginYYClound();
    }


    // ===============================================================================
    // 单例
    public static SpyRoomController getInstance() {
        if (_instance == null) {
            synchronized (SpyRoomController.class) {
                if (_instance == null) {
                    _instance = new SpyRoomController();
                }
            }
        }
        return _instance;
    }
}
