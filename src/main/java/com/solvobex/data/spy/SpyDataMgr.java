/*
 * Keeps the state of the spy game room and answers seat lookups. Seats live in
 * gameRoomData.playerList, where each index holds a PlayerInfo or null; most helpers scan it by id
 * or read it by position. The class also keeps vote records, the result notice and a map of
 * per-day operation uids, cleared by resetDataGameStart and resetDataGameOver, each of which also
 * calls the matching SpyRoomInfo reset.
 */
package com.solvobex.data.spy;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.SpyConst;
import com.solvobex.data.PlayerInfo;
import com.solvobex.net.nano.Killer;
import com.solvobex.utils.UIUtil;

import java.util.HashMap;

public class SpyDataMgr {
    private static SpyDataMgr _instance = null;
    /**
     * checkRoomFull compares this with playerList size minus one, since SpyRoomInfo allocates one
     * slot more than the seat count.
     */
    public int roomPlayerNum = 6; // 房间人数
    public SpyRoomInfo gameRoomData = null;
    public int roomPlayerListH = 0;
    public String myWord = "";
    /**
     * Maps a key from getOperIdx to the uid recorded for that operation type and day; only
     * resetDataGameOver clears it.
     */
    private HashMap<String, Integer> operDayRec = new HashMap<String, Integer>();
    public Killer.smsg_result_spy_notice resultData;
    public Killer.msg_vote_records[] voteRecords = null;
    public boolean showVoteResult = false;
    public Killer.msg_vote_records voteLastRec = null;
    public SpyDataMgr() {
        gameRoomData = new SpyRoomInfo();
    }

    /* check if in room play */
    public boolean checkInRoomPlay() {
        boolean ret = false;
        if(gameRoomData.playerList != null) {
            int len = gameRoomData.playerList.size();
            for (int idx = 0; idx < len; ++idx) {
                PlayerInfo pInfo = gameRoomData.playerList.get(idx);
                if (pInfo != null && pInfo.id == AppGlobal.account.uid) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    public boolean checkRoomFull() {
        // Example: with roomPlayerNum 6 the list must have 7 slots and slots 1 to 6 must all be
        // occupied; slot 0 is not checked. A size mismatch returns false and logs both counts.
        boolean ret = true;
        int len = roomPlayerNum;
        int realLen = gameRoomData.playerList.size() -1;
        if(len == realLen) {
            // every seat from position 1 must be occupied
            for (int idx = 1; idx <= realLen; ++idx) {
                PlayerInfo pInfo = gameRoomData.playerList.get(idx);
                if (pInfo == null) {
                    ret = false;
                    break;
                }
            }
        }
        else {
            ret = false;
            UIUtil.addDebugInfo("checkRoomFull: 房间人数与实际人数不符,房间人数:"+ len + ",实际人数:" + realLen);
        }
        return ret;
    }

    public boolean checkIsAdmin() {
        return AppGlobal.account.uid == gameRoomData.roomInfo.createUid;
    }


    public boolean checkPhasePass() {
        return ( gameRoomData.roomInfo != null &&
                2 == gameRoomData.roomInfo.status);
    }

    /**
     * A superset of checkPhasePass: status 2 satisfies both, status 3 only this one.
     */
    public boolean checkPhaseCd() {
        return ( gameRoomData.roomInfo != null &&
                (2 == gameRoomData.roomInfo.status ||
                        3 == gameRoomData.roomInfo.status));
    }



    /**
     * Returns false when no seat holds playerID; only the first matching seat is changed.
     */
    public boolean setPlayerOnlineState(int playerID, int state) {
        boolean ret = false;
        int len = gameRoomData.playerList.size();
        for(int idx = 0; idx < len; ++idx) {
            PlayerInfo pInfo = gameRoomData.playerList.get(idx);
            if(pInfo != null && playerID == pInfo.id) {
                pInfo.isOnline = state;
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns 0 for an empty seat; a position outside the list throws IndexOutOfBoundsException
     * from LinkedList.get.
     */
    public int getPlayerIDByPos(int playerPos) {
        int ret = 0;
        PlayerInfo pInfo = gameRoomData.playerList.get(playerPos);
        if(pInfo != null) {
            ret = pInfo.id;
        }
        return ret;
    }

    public PlayerInfo getPlayerInfoByPos(int playerPos) {
        return gameRoomData.playerList.get(playerPos);
    }

    public PlayerInfo getPlayerInfoByID(int playerID) {
        PlayerInfo ret = null;

        int len = gameRoomData.playerList.size();
        for(int idx = 0; idx < len; ++idx) {
            PlayerInfo pInfo = gameRoomData.playerList.get(idx);
            if(pInfo != null && playerID == pInfo.id) {
                ret = pInfo;
                break;
            }
        }

        return ret;
    }

    /**
     * Returns 0 when the id is not seated, which cannot be told apart from a player whose pos is
     * 0.
     */
    public int getPlayerPosByID(int playerID) {
        int ret = 0;
        int len = gameRoomData.playerList.size();
        for(int idx = 0; idx < len; ++idx) {
            PlayerInfo pInfo = gameRoomData.playerList.get(idx);
            if(pInfo != null && playerID == pInfo.id) {
                ret = pInfo.pos;
                break;
            }
        }
        return ret;
    }

    /**
     * Joins the type's string form and the day with an underscore, e.g. day 2 gives the type name
     * followed by _2, so each type and day pair holds one uid.
     */
    private String getOperIdx(SpyConst.OPERA_TYPE type, int day) {
        return (type + "_" + day);
    }

    /**
     * A second call for the same type and day replaces the earlier uid.
     */
    public void setOperRec(SpyConst.OPERA_TYPE type, int day, int uid) {
        String idx = getOperIdx(type, day);
        operDayRec.put(idx, uid);
    }

    /**
     * Returns 0 when nothing was recorded for that type and day.
     */
    public int getOperUid(SpyConst.OPERA_TYPE type, int day) {
        int ret = 0;
        String idx = getOperIdx(type, day);
        Integer retObj = operDayRec.get(idx);
        if(retObj != null) {
            ret = retObj;
        }
        return ret;
    }

    public PlayerInfo getMyInfo() {
        PlayerInfo ret = null;
        int len = gameRoomData.playerList.size();
        int myID = AppGlobal.account.uid;

        for(int idx = 0; idx < len; ++idx) {
            PlayerInfo pInfo = gameRoomData.playerList.get(idx);
            if (pInfo != null && myID == pInfo.id) {
                ret = pInfo;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the voteUid array of the first entry in the last vote record whose uid equals toUid,
     * or an empty array when there is no record or no match; the array is the record's own, not a
     * copy.
     */
    public int[] getLastVotePlayerIDArr(int toUid) {
        int[] ret = new int[0];
        if(voteLastRec != null) {
            int m = voteLastRec.allVote.length;
            for (int i = 0; i < m; ++i) {
                Killer.msg_vote vote = voteLastRec.allVote[i];
                if (vote.uid == toUid) {
                    ret = vote.voteUid;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Counts occupied seats only, e.g. 4 players in a 7-slot list gives 4.
     */
    public int getPlayerNum() {
        int len = gameRoomData.playerList.size();
        int useNum = 0;

        for(int idx = 0; idx < len; ++idx) {
            PlayerInfo pInfo = gameRoomData.playerList.get(idx);
            if (pInfo != null) {
                ++useNum;
            }
        }
        return useNum;
    }

    /**
     * Clears the vote state; the operation map survives until resetDataGameOver.
     */
    public void resetDataGameStart() {
        if(gameRoomData != null) {
            gameRoomData.resetDataGameStart();
        }
        voteRecords = null;
        voteLastRec = null;
        showVoteResult = false;
    }

    public void resetDataGameOver() {
        if(gameRoomData != null) {
            gameRoomData.resetDataGameOver();
        }
        operDayRec.clear();
    }

    public void resetRoomData() {
        if(gameRoomData != null) {
            gameRoomData.resetData();
        }
    }

    /**
     * The lock is taken only while no instance exists, so concurrent first calls still share one
     * instance.
     */
    public static SpyDataMgr getInstance() {
        if (_instance == null) {
            synchronized (SpyDataMgr.class) {
                if (_instance == null) {
                    _instance = new SpyDataMgr();
                }
            }
        }
        return _instance;
    }

}
