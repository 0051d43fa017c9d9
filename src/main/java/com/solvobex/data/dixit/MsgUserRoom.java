/*
 * Basic profile of a player in a room.
 */
package com.solvobex.data.dixit;

import com.solvobex.net.nano.Killer;

public class MsgUserRoom {
    public int uid;                //玩家id
    public String nick;            //玩家昵称
    public String headUrl;      //玩家头像
    public int sex;                //玩家性别

    /**
     * Copies all four fields and returns this, so the call can be chained right after
     * construction.
     */
    public MsgUserRoom setMsgUserRoom(Killer.msg_user_room msg) {
        this.headUrl = msg.headUrl;
        this.uid = msg.uid;
        this.nick = msg.nick;
        this.sex = msg.sex;

        return this;

    }
}
