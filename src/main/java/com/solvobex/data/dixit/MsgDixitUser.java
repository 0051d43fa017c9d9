/*
 * One seated player's state copied from a user message, plus a local card-selection flag.
 */
package com.solvobex.data.dixit;

import com.solvobex.net.nano.Killer;

public class MsgDixitUser {

    public int uid;
    public int pos;
    public int isOnline;
    public int point;


    public MsgUserRoom commonInfo;

    public boolean isSelectedCard = false;

    public MsgDixitUser() {}


    /**
     * Builds a new MsgUserRoom on each call, copying headUrl, uid and nick but leaving sex at 0;
     * info.commonInfo must be non-null.
     */
    public void updateByMsgDixit(Killer.msg_dixit_user info) {
        this.uid = info.uid;
        this.pos = info.pos;
        this.isOnline = info.isOnline;
        this.point = info.point;
        commonInfo = new MsgUserRoom();
        commonInfo.headUrl = info.commonInfo.headUrl;
        commonInfo.uid = info.commonInfo.uid;
        commonInfo.nick = info.commonInfo.nick;
        commonInfo.uid = info.commonInfo.uid;

    }

}
