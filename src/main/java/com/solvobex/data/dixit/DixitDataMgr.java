/*
 * Keeps the client-side state of a Dixit-style guessing game in one shared instance: the room
 * snapshot, the local hand, vote records, per-round results and a static chance-card catalogue.
 * Network handlers pass messages to updateRoundResults and setPlayerHandCardList, which copy the
 * data and then fire EventMgr events so views can re-read it. Seat queries walk
 * gameRoomData.userList, where a null entry is an empty seat and a player at seat pos sits at
 * index pos-1. Cleanup is split between resetDataGameStart and resetDataGameOver.
 */
package com.solvobex.data.dixit;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.SpyConst;
import com.solvobex.net.nano.Killer;
import com.solvobex.utils.EventMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class DixitDataMgr {

    private static volatile DixitDataMgr _instance = null;

    /**
     * 本次使用的功能卡
     */
    public int usedOpCardId = 0;

    public int roomPlayerNum=6;

    public DixitRoomInfo gameRoomData = null;
    public DixitHandCard dixitHandCard = null;
    public boolean isVote = false;
    /**
     * Maps a key from getOperIdx (operation type plus day) to the uid chosen for that operation;
     * only resetDataGameOver clears it.
     */
    private HashMap<String, Integer> operDayRec = new HashMap<String,Integer>();

    public Killer.smsg_result_spy_notice resultData;
    public Killer.msg_vote_records[] voteRecords = null;
    public boolean showVoteResult = false;
    /**
     * Read by getLastVotePlayerIDArr; resetDataGameStart clears it along with voteRecords and
     * showVoteResult.
     */
    public Killer.msg_vote_records voteLastRec = null;
    public ArrayList<Integer> opCardList;


    /**
     * Holds one entry per round at index round-1, with null for rounds never received.
     */
    public ArrayList<DixitRoundResult> dixitRoundResults;


    /**
     * 构造
     */
    public DixitDataMgr() {

        // Creates empty containers so readers never see null before the first message, then fills
        // the static catalogue if it is still empty.
        gameRoomData = new DixitRoomInfo();
        dixitHandCard = new DixitHandCard();
        opCardList = new ArrayList<>();
        dixitRoundResults = new ArrayList<>();
        initALLOPCARDLIST();

    }

    /**
     * Copies each player's added points into a new DixitRoundResult, stores it by round and
     * notifies listeners. m.round must be at least 1, because round 0 gives index -1 and
     * ArrayList.add throws. Example: with two stored rounds and a message for round 5, two nulls
     * are appended and the result lands at index 4.
     */
    public void updateRoundResults(Killer.smsg_dixit_round_result_notice m) {

        DixitRoundResult dixitRoundResult = new DixitRoundResult();
        dixitRoundResult.cardId = m.cardId;
        dixitRoundResult.round = m.round;
        dixitRoundResult.list = new ArrayList<UserAddPoint>();

            // A null list still yields a result with an empty list, not null.
            if (m.list !=null) {

                for (int i = 0; i<m.list.length; i++) {
                    UserAddPoint userAddPoint = new UserAddPoint();
                    userAddPoint.addPoint = m.list[i].addPoint;
                    userAddPoint.userId = m.list[i].userId;
                    dixitRoundResult.list.add(userAddPoint);

                }
            }


        // Rounds that were missed, as when joining mid-game, are padded with null, which the
        // readers skip, so a round stays at index round-1.
        // A repeated round is inserted ahead of the earlier entry rather than
        // replacing it.
        while (getInstance().dixitRoundResults.size() < m.round - 1) {
            getInstance().dixitRoundResults.add(null);
        }
        getInstance().dixitRoundResults.add( m.round - 1, dixitRoundResult);

        EventMgr.dispatch(EventMsg.DIXIT_ROUND_RESULT_NOTICE);

    }


    /**
     * Entries carry only cardId and desc; pos, uid and chooseUidList keep their defaults.
     */
    public static LinkedList<MsgCard> ALLOPCARDLIST = new LinkedList<>();

    /**
     * Fills the catalogue with cards 1 through 21 only when it is empty, so repeated calls add
     * nothing.
     */
    public static void initALLOPCARDLIST() {

        if (ALLOPCARDLIST.size() <= 0) {
            ALLOPCARDLIST.clear();

            for (int i = 1; i < 22; i++) {
                MsgCard msgCard = new MsgCard();
                msgCard.cardId = i;
                msgCard.desc = "这个是" + i + "号机会卡。功能是机会卡";
                ALLOPCARDLIST.add(msgCard);
            }
        }
    }


    /**
     * Returns false both when the seat list is null and when the signed-in uid is in no seat.
     */
    public boolean checkInRoomPlay() {
        boolean result = false;
        if (gameRoomData.userList != null) {
            int len = gameRoomData.userList.size();
            MsgDixitUser p;
            for (int i = 0; i < len; i++) {
                p = gameRoomData.userList.get(i);
                if (p != null && p.uid == AppGlobal.account.uid) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Counts occupied seats, the same result as getPlayerNum; six slots with two empty give 4.
     */
    public int checkRoomPlayerCount() {
        int num = 0;
        for (int i = 0; i < gameRoomData.userList.size(); i++) {
            if (gameRoomData.userList.get(i) != null) {
                num++;
            }
        }
        return num;
    }

    /**
     * Full means no slot is null, so this relies on userList already being padded to its seat
     * count; an empty list counts as full.
     */
    public boolean checkRoomFull() {
        boolean result;
        int realLen = this.roomPlayerNum;
        int tlen = gameRoomData.userList.size();

        for (int i = 0; i < tlen; i++) {
            if (gameRoomData.userList.get(i) == null) {
                result = false;
                return result;
            }
        }
        result = true;
        return result;
    }

    public boolean checkIsAdmin() {
        return (AppGlobal.account.uid == gameRoomData.commonInfo.createUid);
    }

    /**
     * True only in status 2, which getPhaseStr labels as choosing five chance cards.
     */
    public boolean checkPhasePass() {
        if (gameRoomData.commonInfo == null)
            return false;

        if (2 == gameRoomData.status) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * True for every status except 0, the not-started phase.
     */
    public boolean checkPhaseCd() {
        boolean result = false;
        if (gameRoomData.commonInfo == null)
            return false;
        if (gameRoomData.status != 0 ){
            result = true;
        }

        return result;
    }

    /**
     * uid and roomId are copied even when cardList is null, but then the old cards stay and no
     * update event fires.
     */
    public void setPlayerHandCardList(Killer.smsg_personal_notice m) {
        if (m != null) {
            dixitHandCard.uid = m.uid;
            dixitHandCard.roomId = m.roomId;
            if (m.cardList != null) {
                dixitHandCard.cardList.clear();
                for (int i =0; i < m.cardList.length; i++) {
                    dixitHandCard.cardList.add(m.cardList[i]);
                }
                EventMgr.dispatch(EventMsg.DIXIT_PLAYER_HANDCARD_UPDATE);
            }
        }
    }

    public boolean setPlayerOnlineState(int playerID, int state) {
        boolean result;
        int len = gameRoomData.userList.size();
        MsgDixitUser p;
        for (int i = 0; i < len; i++) {
            p = gameRoomData.userList.get(i);
            if (p != null && playerID == p.uid) {
                p.isOnline = state;
                result = true;
                return result;
            }
        }
        result = false;
        return result;
    }

    /**
     * Converts a 1-based seat to a uid; a non-positive or empty seat gives 0, and a seat past the
     * list size makes LinkedList.get throw.
     */
    public int getPlayerIDByPos(int pos) {

        int i = 0;
        // 座位号从 1 开始
        if (pos > 0) {
            MsgDixitUser p = gameRoomData.userList.get(pos - 1);
            if (p != null) {
                i = p.uid;
            }
        }

        return i;
    }

    /**
     * pos is used directly as the list index here, so seat 1 is pos 0.
     */
    public MsgDixitUser getPlayerInfoByPos(int pos) {
        return gameRoomData.userList.get(pos);
    }

    public MsgDixitUser getPlayerInfoByID(int uid) {

        MsgDixitUser user = null;
        int len = gameRoomData.userList.size();
        for (int i = 0; i < len; i++) {
            user =  gameRoomData.userList.get(i);
            if (user != null && uid == user.uid) {
                return user;
            }
        }

        return null;
    }

    /**
     * Returns the stored 1-based seat, or 0 when the uid is not seated.
     */
    public int getPlayerPosByID(int uid) {
        int pos = 0;
        int len = gameRoomData.userList.size();
        for (int i = 0; i < len; i++) {
            MsgDixitUser p = gameRoomData.userList.get(i);
            if (p != null && uid == p.uid) {
                pos = p.pos;
                break;
            }
        }
        return pos;
    }

    /**
     * The key is the operation's string form, an underscore and the day, so each operation keeps a
     * separate uid per day and a second set for the same pair overwrites the first.
     */
    private String getOperIdx( SpyConst.OPERA_TYPE oper ,  int day)
    {
        return oper+"_"+day;
    }

    public void setOperRec( SpyConst.OPERA_TYPE oper ,  int day ,  int uid)
    {
        operDayRec.put(getOperIdx(oper, day), uid);
    }

    /**
     * Returns 0 when nothing was recorded for that pair.
     */
    public int getOperUid( SpyConst.OPERA_TYPE oper ,  int day)
    {
        Integer result = operDayRec.get(getOperIdx(oper, day));
        return result==null? 0 : result.intValue();
    }

    public MsgDixitUser getMyInfo() {

        MsgDixitUser user = null;
        int len = gameRoomData.userList.size();
        int myID = AppGlobal.account.uid;

        for (int i = 0; i < len; i++) {
            user =  gameRoomData.userList.get(i);
            if (user != null && myID == user.uid) {
                return user;
            }
        }

        return null;

    }

    /**
     * Returns the voted uids of the first vote cast by uid, or an empty array when there is no
     * record or no match. On a match it returns the message's own array, so writing to it changes
     * the stored record.
     */
    public int[] getLastVotePlayerIDArr(int uid) {
        if (voteLastRec != null) {
            int len = voteLastRec.allVote.length;
            for (int i = 0; i < len; i++) {
                Killer.msg_vote vote =  voteLastRec.allVote[i];
                if (vote.uid == uid) {
                    return vote.voteUid;
                }
            }
            return new int[0];
        }
        return new int[0];
    }

    public int getPlayerNum() {
        int num = 0;
        int len = gameRoomData.userList.size();
        for (int i = 0; i < len; i++) {
            MsgDixitUser p = gameRoomData.userList.get(i);
            if (p != null) {
                num++;
            }
        }
        return num;
    }

    /**
     * Round results and operation records survive this reset; only resetDataGameOver clears them.
     */
    public void resetDataGameStart() {
        getInstance().opCardList.clear();
        if (gameRoomData != null) {
            gameRoomData.resetDataGameStart();
        }
        voteRecords = null;
        voteLastRec = null;
        showVoteResult = false;

    }

    /**
     * Clears the room's speaker, scores and status, the per-day operation records, the vote flag
     * and every stored round result.
     */
    public void resetDataGameOver() {
        if (gameRoomData != null) {
            gameRoomData.resetDataGameOver();
        }
        operDayRec.clear();
        isVote = false;
        getInstance().dixitRoundResults.clear();
    }

    public void resetRoomData() {
        if (gameRoomData != null) {
            gameRoomData.resetData();
        }

    }

    /**
     * Codes outside 0 through 10 give the unknown-state prefix followed by the number, for example
     * that prefix plus 12.
     */
    public String getPhaseStr(int state) {
        String str = "未知状态" + state;

        switch (state) {
            case 0:
                str = "游戏未开始";
                break;
            case 1:
                str = "游戏开始";
                break;
            case 2:
                str = "选五张机会牌入场";
                break;
            case 3:
                str = "描述者选项（选择是否随机一张机会卡）";
                break;
            case 4:
                str = "竞猜者选项（所有人选择是否使用手中的机会卡）";
                break;
            case 5:
                str = "发牌";
                break;
            case 6:
                str = "描述者发言";
                break;
            case 7:
                str = "竞猜者选择混淆牌";
                break;
            case 8:
                str = "竞猜者猜牌";
                break;
            case 9:
                str = "讨论时间";
                break;
            case 10:
                str = "游戏结束";
                break;

        }


        return str;
    }


    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static DixitDataMgr getInstance() {

        if (_instance == null) {
            synchronized (DixitDataMgr.class) {
                if (_instance == null) {
                    _instance = new DixitDataMgr();
                }
            }
        }
        return _instance;
    }


}
