/*
 * Represents one player seat. It is filled from one of three kinds of server player message, or
 * passed between Android components as a Parcel. Each update method copies only the fields its
 * message carries, so fields it skips keep their earlier values. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them, and isAlive travels as the game's alive
 * or dead status value.
 */
package com.solvobex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvobex.consts.GameConst;
import com.solvobex.net.nano.Killer;

public class PlayerInfo implements Parcelable {
    public int charm;
    public int id = 0;
    public int hasFollowed = 0;
    public int pos = 0;
    public String nick = "";
    public int sex = 0;
    public String headUrl = "";
    public boolean isAlive = false;
    public int isOnline = 0;
    public int isDeadLeave = 0;
    public int helpUid = 0;//被指定的secondOp(杀手才有用)
    public int career = 0;

    public PlayerInfo() {
    }

    /**
     * 从后台协议获取信息
     */
    public void updateByMsgKiller(Killer.msg_killer info){
        converKillerData(info);
    }

    public void updateByMsgSpy(Killer.msg_spy info){
        converSpyData(info);
    }

    public void updateByMsgDixit(Killer.msg_dixit_user info) {
        converDixitData(info);
    }

    /**
     * Sets isAlive only when the message status equals the alive value, so any other status counts
     * as dead. career and hasFollowed are left unchanged.
     */
    private void converKillerData(Killer.msg_killer info) {
        this.headUrl = info.headUrl;
        this.id = info.uid;
        this.helpUid = info.helpUid;
        this.isDeadLeave = info.isDeadLeave;
        this.isOnline = info.isOnline;
        this.nick = info.nick;
        this.pos = info.pos;
        this.sex = info.sex;
        this.isAlive = GameConst.GamePlayerAlive.alive.getValue() == info.status;
    }

    /**
     * Works like the killer copy but also sets career, and leaves helpUid unchanged.
     */
    private void converSpyData(Killer.msg_spy info) {
        this.headUrl = info.headUrl;
        this.id = info.uid;
        this.isDeadLeave = info.isDeadLeave;
        this.isOnline = info.isOnline;
        this.nick = info.nick;
        this.pos = info.pos;
        this.sex = info.sex;
        this.isAlive = GameConst.GamePlayerAlive.alive.getValue() == info.status;
        this.career = info.career;
    }

    /**
     * Reads the identity fields from the nested commonInfo, so that object must be present.
     * isAlive, helpUid, isDeadLeave and career are not touched.
     */
    private void converDixitData(Killer.msg_dixit_user info) {
        this.headUrl = info.commonInfo.headUrl;
        this.id = info.commonInfo.uid;
        this.isOnline = info.isOnline;
        this.nick = info.commonInfo.nick;
        this.pos = info.pos;
        this.sex = info.commonInfo.sex;
    }

    /**
     * Reads eleven values in the same order writeToParcel writes them. A change to either method
     * must be mirrored in the other, or later fields are read from the wrong slots.
     */
    protected PlayerInfo(Parcel in) {
        id = in.readInt();
        hasFollowed = in.readInt();
        pos = in.readInt();
        nick = in.readString();
        sex = in.readInt();
        headUrl = in.readString();
        // Any stored value other than the alive status reads back as false.
        isAlive = in.readInt() == GameConst.GamePlayerAlive.alive.getValue() ? true : false;
        isOnline = in.readInt();
        isDeadLeave = in.readInt();
        helpUid = in.readInt();
        career = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android the parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(hasFollowed);
        dest.writeInt(pos);
        dest.writeString(nick);
        dest.writeInt(sex);
        dest.writeString(headUrl);
        dest.writeInt(isAlive ? GameConst.GamePlayerAlive.alive.getValue() : GameConst.GamePlayerAlive.dead.getValue());
        dest.writeInt(isOnline);
        dest.writeInt(isDeadLeave);
        dest.writeInt(helpUid);
        dest.writeInt(career);
    }

    /**
     * Android uses this static field to rebuild PlayerInfo objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<PlayerInfo> CREATOR = new Parcelable.Creator<PlayerInfo>() {
        @Override
        public PlayerInfo createFromParcel(Parcel in) {
            return new PlayerInfo(in);
        }

        @Override
        public PlayerInfo[] newArray(int size) {
            return new PlayerInfo[size];
        }
    };
}
