/*
 * Sends requests to create a room, join one or fetch a token for this game. When the token
 * arrives, it stores the session id and asks the media controller to log in. The order is create
 * or join, then getToken (which reads the room id from room data), then onTokenGeted.
 */
package com.solvobex.controller.dixitController;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.GameConst;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.net.msg.MessageSend;

public class DixitRoomController
{
    private static DixitRoomController _instance;


    public static int ChangeRoomId = 0;
    /**
     * Numeric id of the last room requested through joinRoom.
     */
    public int joinRoomID = 0;
    public static DixitRoomController getInstance()
    {
        if(_instance == null)
        {
            synchronized(DixitRoomController.class)
            {
                if(_instance == null)
                    _instance = new DixitRoomController();
            }
        }
        return _instance;
    }

    //创建房间
    public void createRoom(String title, GameConst.ROOM_PLAYER_NUM roomNum)
    {
        // Cleared until onTokenGeted runs; only the title is sent, with the other fields fixed.
        AppGlobal.isTokenGeted = false;
        MessageSend.getInstance().s19000CreateDixitRoom(title, "", 0, 0);
    }

    public void getToken()
    {
        AppGlobal.gameType = GameConst.GameType.dixit;
        MessageSend.getInstance().s10004GetToken(DixitDataMgr.getInstance().gameRoomData.roomID);
    }

    //加入房间
    public void joinRoom(String roomID)
    {
        ChangeRoomId = 0;
        AppGlobal.isTokenGeted = false;
        // Throws NumberFormatException when the id is not numeric, and then no request is sent.
        joinRoomID = Integer.parseInt(roomID);
        MessageSend.getInstance().s19001EnterDixitRoom(joinRoomID);
    }

    public void onTokenGeted(int code)
    {
        AppGlobal.isTokenGeted = true;
        // The account takes the sid from the room token, and loginYYClound then connects with that
        // token.
        AppGlobal.account.sid = DixitDataMgr.getInstance().gameRoomData.tokenCom.sid;
        DixitMediaController.getInstance().loginYYClound();
    }
}
