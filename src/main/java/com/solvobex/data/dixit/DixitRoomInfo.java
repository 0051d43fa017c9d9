/*
 * Holds the client's snapshot of one game room and rebuilds it from room messages. updateRoomInfo
 * copies the scalar fields, replaces the chance-card and table-card lists with fresh copies,
 * clears the six seats and refills them from the message, then dispatches a player-list change
 * event. After initPlayerList, userList has one slot per seat, with seat pos at index pos-1 and
 * null for an empty seat, which updatePlayer, updateSinglePlayer and updateAllPlayerPos all depend
 * on.
 */
package com.solvobex.data.dixit;

import android.util.Base64;

import com.solvobex.consts.EventMsg;
import com.solvobex.data.CommonRoom;
import com.solvobex.data.TokenInfo;
import com.solvobex.net.nano.Killer;
import com.solvobex.utils.EventMgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class DixitRoomInfo {

    /**房间ID，房间号也用此ID
     */
    public int roomID = 0;
    public int roomSid = 0;

    /**房间token
     */
    public TokenInfo tokenCom = null;

    /**
     * Empty until initPlayerList pads it to six slots; seat writes before that throw
     * IndexOutOfBoundsException.
     */
    public LinkedList<MsgDixitUser> userList;// 玩家列表,该列表我们自己要维护

    public ArrayList<MsgOpCard> currentOpCardList; // 当前在场的机会卡
    public ArrayList<MsgCard> cardList; // 当前牌桌上的卡

    public CommonRoom commonInfo;//通用数据

	/**当前阶段的倒计时时间*/
    public long cdTime = 0;

    public int currentSayUid; // 当前发言的玩家id
    public int status; // 当前状态
    public int round; //当前回合
    public int currentStatusEndTime; // 当前环节结束时间
    public int startTime; // 游戏初始时间

	/**当前天数，取自回合数*/
    public int day = 0;

    public DixitRoomInfo() {
        tokenCom = new TokenInfo();
        userList = new LinkedList<MsgDixitUser>();
        currentOpCardList = new ArrayList<MsgOpCard>();
        cardList = new ArrayList<MsgCard>();
        commonInfo =new CommonRoom();
    }

    /**
     * 记录更新房间信息
     * @param info 房间消息
     */
    public void updateRoomInfo(Killer.msg_dixit_room info) {
        this.roomID = info.roomId;

        // info.commonInfo must be non-null here and again at the creator lookup below.
        setCommonInfo(info);

        tokenCom.sid = info.roomSid;		//更新SID
        this.roomSid = info.roomSid;

        this.startTime = info.startTime;
        this.status = info.status;
        this.currentSayUid = info.currentSayUid;
        this.currentStatusEndTime = info.currentStatusEndTime;

        setCurrentOpCardList(info);

        setCardList(info);

        this.round = info.round;
        // In status 0 the creator's uid replaces the speaker uid taken from the message.
        if (status == 0) {
            this.currentSayUid = info.commonInfo.createUid;
        }

        // cdTime mirrors currentStatusEndTime and day mirrors round.
        cdTime = info.currentStatusEndTime;

       	day = info.round;

        // Wiping the seats first leaves any seat missing from the message null instead of holding
        // a stale player.
        initPlayerList();
        if (info.userList != null) {
            for (int i = 0; i < info.userList.length; i++) {
                updatePlayer(info.userList[i]);
            }
        }


        // Fired only after every seat is written, so listeners see the complete list.
        EventMgr.dispatch(EventMsg.DIXIT_ROOM_PLAYERLIST_CHG);
    }

    /**
     * Writes into the existing CommonRoom, so references to commonInfo held elsewhere see the new
     * values.
     */
    public void setCommonInfo(Killer.msg_dixit_room info) {
        this.commonInfo.roomId = info.commonInfo.roomId;
        this.commonInfo.roomType = info.commonInfo.roomType;
        this.commonInfo.playNum = info.commonInfo.playNum;
        this.commonInfo.totalNum = info.commonInfo.totalNum;
        this.commonInfo.guestCount = info.commonInfo.guestCount;
        this.commonInfo.createUid = info.commonInfo.createUid;
        this.commonInfo.nick = info.commonInfo.nick;
        this.commonInfo.headUrl = info.commonInfo.headUrl;
        this.commonInfo.createTime = info.commonInfo.createTime;
        this.commonInfo.state = info.commonInfo.state;
    }

    /**
     * Sets six empty table slots; setCardList later clears them and appends only the message's
     * cards.
     */
    public void initDeskCard() {
        cardList.clear();

        for (int i=0; i<6; i++) {
            cardList.add(null);
        }
    }

    /**
     * Rebuilds the chance cards in play as new MsgOpCard objects; a null array leaves the list
     * empty.
     */
    public void setCurrentOpCardList(Killer.msg_dixit_room info) {
        currentOpCardList.clear();
        if (info.currentOpCardList != null) {
            for (int i = 0; i < info.currentOpCardList.length; i++) {
                MsgOpCard msgOpCard = new MsgOpCard();
                msgOpCard.cardId = info.currentOpCardList[i].cardId;
                msgOpCard.ownId = info.currentOpCardList[i].ownId;
                msgOpCard.leftTurn = info.currentOpCardList[i].leftTurn;
                if (info.currentOpCardList[i].targetId != null) {
                    for (int n = 0; n < info.currentOpCardList[i].targetId.length; n++) {
                        msgOpCard.targetId.add(info.currentOpCardList[i].targetId[n]);
                    }
                }

                currentOpCardList.add(msgOpCard);

            }
        }
    }

    /**
     * Same rebuild for table cards; a null chooser array gives an empty chooseUidList.
     */
    public void setCardList(Killer.msg_dixit_room info) {
        cardList.clear();
        if (info.cardList != null) {
            for (int i = 0; i < info.cardList.length; i++) {

                MsgCard msgCard = new MsgCard();

                msgCard.cardId = info.cardList[i].cardId;
                msgCard.pos = info.cardList[i].pos;
                msgCard.uid = info.cardList[i].uid;
                if (info.cardList[i].chooseUidList != null) {
                    for (int n =0; n < info.cardList[i].chooseUidList.length; n++) {
                        msgCard.chooseUidList.add(info.cardList[i].chooseUidList[n]);
                    }
                }
                cardList.add(msgCard);
            }
        }
    }


    /**
     * Applies new seat numbers and re-seats everyone. tmpList is needed because initPlayerList
     * clears userList. Players missing from posInfoList keep their old pos. Example: a uid at pos
     * 2 given pos 5 ends at index 4; if two players share a pos, the later one in list order takes
     * the slot. Every pos must be 1 to 6.
     */
    public void updateAllPlayerPos(Killer.msg_pos[] posInfoList) {
        int length = posInfoList.length;
        LinkedList<MsgDixitUser> tmpList = new LinkedList<MsgDixitUser>(userList);
        MsgDixitUser p;
        for (Iterator<MsgDixitUser> it = tmpList.iterator(); it.hasNext();) {
            p = it.next();
            if (p != null) {
                int uid = p.uid;
                for (Killer.msg_pos posI : posInfoList) {
                    if (uid == posI.uid) {
                        p.pos = posI.pos;
                        break;
                    }
                }
            }
        }

        initPlayerList();

        for (Iterator<MsgDixitUser> it = tmpList.iterator(); it.hasNext();) {
            p = it.next();
            if (p != null) {
                userList.set(p.pos - 1, p);
            }
        }
    }

    private void initPlayerList() {
        userList.clear();

        for (int i=0; i <6; i++) {
            userList.add(null);
        }
    }

    /**
     *
     * @param msg
     * @return 始终为 true
     */
    public boolean updatePlayer(Killer.msg_dixit_user msg) {
        // uid 0 marks an empty seat, so pos 3 with uid 0 nulls index 2.
        if (msg.uid == 0) {
            userList.set(msg.pos - 1, null);
        } else {
            MsgDixitUser pInfo = new MsgDixitUser();
            pInfo.updateByMsgDixit(msg);
            userList.set(msg.pos - 1, pInfo);
        }
        return true;
    }

    /**
     * Stores the given object itself, not a copy; returns false only for null.
     */
    public boolean updateSinglePlayer(MsgDixitUser msgDixitUser) {

        boolean rv = true;

        if (msgDixitUser == null ) {
            rv =false;
            return rv;
        } else {
            if (msgDixitUser.uid == 0) {
                userList.set(msgDixitUser.pos - 1, null);
            } else {
                userList.set(msgDixitUser.pos -1 , msgDixitUser);
            }
        }


        return rv;
    }


    /**
     * Flag 0 is Android's default Base64 mode; malformed input makes decode throw
     * IllegalArgumentException before either field changes.
     */
    public void setTokenCom(String tokenStr) {
        tokenCom.token = Base64.decode(tokenStr, 0);
        tokenCom.tokenStr = tokenStr;
    }

    public void resetData() {
    }

    public void resetDataGameStart() {
    }

    /**
     * Points are zeroed on the seated player objects, which stay in their seats; status 0 returns
     * the room to the not-started phase.
     */
    public void resetDataGameOver() {

        currentSayUid = 0;

        int len = userList.size();
        MsgDixitUser p;
        for (int i = 0; i < len; i++) {
            p = userList.get(i);
            if (p != null) {
                p.point = 0;
            }
        }
        status = 0;
    }



}
