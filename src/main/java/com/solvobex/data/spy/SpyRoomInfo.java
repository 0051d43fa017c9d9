/*
 * Holds one spy game room: the server's room message, the room token, current speaker, countdown
 * end, round and a seat list indexed by position. updateRoomInfo rebuilds all of it from a full
 * room message and then dispatches SPY_ROOM_PLAYERLIST_CHG; updatePlayer and updateAllPlayerPos
 * change or reorder seats in place, and the set methods edit the PlayerInfo found by id.
 */
package com.solvobex.data.spy;

import android.util.Base64;

import com.solvobex.consts.EventMsg;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.TokenInfo;
import com.solvobex.net.nano.Killer;
import com.solvobex.utils.EventMgr;

import java.util.LinkedList;

public class SpyRoomInfo{
    public int roomID = 0;
    public TokenInfo tokenCom = null;
    public Killer.msg_spy_room roomInfo = new Killer.msg_spy_room();
    public int speakerUID;
    public LinkedList<PlayerInfo> playerList = null;
    public long cdTime = 0;
    public int day = 0;


    public SpyRoomInfo() {
        tokenCom = new TokenInfo();
        playerList = new LinkedList<PlayerInfo>();
    }

    /**
     * Any previous seat list is discarded: initPlayerList makes spys.length+1 empty slots and each
     * spy is written to its pos, e.g. 6 spys give slots 0 to 6. The event is sent only once the
     * list is complete.
     */
    public void updateRoomInfo(Killer.msg_spy_room info) {
        roomInfo = info;
        roomID = info.roomId;
        tokenCom.sid = info.roomSid;
        speakerUID = info.currentSayUid;
        // While status is 0 the room creator counts as speaker instead of currentSayUid.
        if(roomInfo.status == 0){
            speakerUID = info.createUid;
        }
        cdTime = info.currentStatusEndTime;
        day = info.round;
        this.initPlayerList(info.spys.length);
        for(int idx = 0; idx < info.spys.length; ++idx) {
            this.updatePlayer(info.spys[idx]);
        }
        // notify
        EventMgr.dispatch(EventMsg.SPY_ROOM_PLAYERLIST_CHG);
    }

    /**
     * set player dead
     */
    public boolean setPlayerDead(int playerID) {
        boolean ret = false;
        int len = playerList.size();
        for(int idx = 0; idx < len; ++idx) {
            PlayerInfo pInfo = playerList.get(idx);
            if(pInfo != null && playerID == pInfo.id) {
                pInfo.isAlive = false;
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * set player career
     */
    public boolean setPlayerCareer(int playerID, int career) {
        boolean ret = false;
        int len = playerList.size();
        for(int idx = 0; idx < len; ++idx) {
            PlayerInfo pInfo = playerList.get(idx);
            if(pInfo != null && playerID == pInfo.id) {
                pInfo.career = career;
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * New positions are applied through a copy; players missing from posInfoList keep their old
     * pos. All slots are then emptied and each player placed at its pos, so a pos beyond the list
     * size throws and two players on one pos leave only the later one.
     */
    public void updateAllPlayerPos(Killer.msg_pos[] posInfoList) {
        int length = posInfoList.length;
        LinkedList<PlayerInfo> tmpList =new LinkedList<PlayerInfo>(playerList);
        for(PlayerInfo pInfo:tmpList){
            if(pInfo != null){
                int uid = pInfo.id;
                for(Killer.msg_pos posI:posInfoList){
                    if(uid == posI.uid){
                        pInfo.pos = posI.pos;
                        break;
                    }
                }
            }
        }
        for(int idx = 0; idx < playerList.size(); ++idx) {
            playerList.set(idx, null);
        }
        for(PlayerInfo pInfo:tmpList){
            if(pInfo != null){
                playerList.set(pInfo.pos, pInfo);
            }
        }
    }

    private void initPlayerList(int len) {
        playerList.clear();

        for(int idx = 0; idx < len + 1; ++idx) {
            playerList.add(null);
        }
    }

    /**
     * uid 0 empties the seat at pos; otherwise a new PlayerInfo replaces whatever sat there, and
     * pos must lie within the list built by initPlayerList.
     */
    public boolean updatePlayer(Killer.msg_spy v) {
        if(v.uid == 0){
            playerList.set(v.pos, null);
        }
        else {
            PlayerInfo pInfo = new PlayerInfo();
            pInfo.updateByMsgSpy(v);
            playerList.set(v.pos, pInfo);
        }
        return true;
    }

    public void setTokenCom(String t) {
        // Base64.decode throws IllegalArgumentException on malformed input, before tokenStr is
        // set.
        tokenCom.token = Base64.decode(t, Base64.DEFAULT);
        tokenCom.tokenStr = t;
    }

    public void resetDataGameStart() {

    }

    /**
     * Keeps every seated player but marks them alive, clears their career and sets room status
     * back to 0.
     */
    public void resetDataGameOver() {
        speakerUID = 0;
        int len = playerList.size();
        for(int idx = 0; idx < len; ++idx) {
            PlayerInfo pInfo = playerList.get(idx);
            if(pInfo != null) {
                pInfo.isAlive = true;
                pInfo.career = 0;
            }
        }
        if(roomInfo != null) {
            roomInfo.status = 0;
        }
    }

    public void resetData() {

    }

}
