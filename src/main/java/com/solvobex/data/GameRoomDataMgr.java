/*
 * A single shared instance holds the current room's RoomInfo, the player-count settings, and the
 * room-login and matching flags. Each of the four reset methods forwards to the RoomInfo reset of
 * the same kind and then clears the matching state. Only resetRoomData also clears the room-login
 * flag, so the flag survives the game-data, game-over and game-start resets.
 */
package com.solvobex.data;

import com.solvobex.consts.GameConst;

/**
 * Description:存储房间内的信息数据及匹配状态
 */

public class GameRoomDataMgr {
    private static GameRoomDataMgr _instance = null;

    public int roomPlayerNum = 8;
    public int roomPlayerNumType = GameConst.ROOM_PLAYER_NUM.NUM_8.getValue();
    //房间玩家列表高度
    public int roomPlayerListH = 0;

    /**
     * Created in the constructor; the reset methods still check for null because this public field
     * can be replaced from outside.
     */
    public RoomInfo gameRoomData = null;

    public boolean isLoinSucess = false;//是否登入房间成功

    public boolean isMatching = false;
    /**
     * Each reset method sets this back to 0 in the same step that clears isMatching.
     */
    public long matchExpireTime = 0; //匹配过期时间

    public GameRoomDataMgr() {
        gameRoomData = new RoomInfo();
    }

    public void resetRoomData() {
        if (this.gameRoomData != null) {
            this.gameRoomData.resetData();
        }
        this.isLoinSucess = false;

        this.isMatching = false;
        this.matchExpireTime = 0;
    }

    public void resetGameData() {
        if (this.gameRoomData != null) {
            this.gameRoomData.resetGameData();
        }
        this.isMatching = false;
        this.matchExpireTime = 0;
    }

    public void resetDataGameOver() {
        if (this.gameRoomData != null) {
            this.gameRoomData.resetDataGameOver();
        }
        this.isMatching = false;
        this.matchExpireTime = 0;
    }

    public void resetDataGameStart() {
        if (this.gameRoomData != null) {
            this.gameRoomData.resetDataGameStart();
        }
        this.isMatching = false;
        this.matchExpireTime = 0;
    }

    /**
     * Lazily builds the shared instance; the inner null check under the lock stops a thread that
     * waited for the lock from creating a second one.
     */
    public static GameRoomDataMgr getInstance() {
        if (null == _instance) {
            synchronized (GameRoomDataMgr.class) {
                if (null == _instance) {
                    _instance = new GameRoomDataMgr();
                }
            }
        }
        return _instance;

    }
}
