/*
 * Stores friend chat messages in two static collections: a per-user history table, and a recent
 * list that holds only the newest message from each user id. addFriendMsg keeps them in step by
 * first dropping that user's older entry from the recent list, while the history table keeps every
 * message. For example, adding A from uid 5, then B from uid 7, then C from uid 5 leaves the
 * recent list as B, C. The history then maps 5 to A, C and 7 to B.
 */
package com.solvobex.data;

import com.solvobex.consts.AppGlobal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RelationMsgInfo implements Serializable {

    //好友消息记录
    private static final HashMap<Long, ArrayList<RelationMsgInfo>> friendMsgsTable = new HashMap<Long, ArrayList<RelationMsgInfo>>();
    //好友最近消息
    private static final ArrayList<RelationMsgInfo> friendMsgs = new ArrayList<RelationMsgInfo>();

    public static void addFriendMsg(RelationMsgInfo info) {

        // Records a false status only for a uid not yet in the map, so an existing status is kept;
        // nothing is recorded when the map is null.
        if (AppGlobal.msgStatus != null && !AppGlobal.msgStatus.containsKey(info.uid)) {
            AppGlobal.msgStatus.put(info.uid, false);
        }

        delOldMsg(info.uid);

        friendMsgs.add(info);

        ArrayList<RelationMsgInfo> msgs = getFriendMsgsItems(info.uid);
        msgs.add(info);
    }

    public static void cleanAllFriendMsg() {
        friendMsgs.clear();
        friendMsgsTable.clear();
    }

    /**
     * getFriendMsgsItems may create an empty entry, but the remove below deletes it, so afterwards
     * the uid has no entry in either collection.
     */
    public static void cleanFriendMsg(long fid) {
        getFriendMsgsItems(fid);
        delOldMsg(fid);
        friendMsgsTable.remove(fid);
    }

    /**
     * Creates and stores an empty list on first access, so this never returns null, and a lookup
     * alone adds the id to the table.
     */
    public static ArrayList<RelationMsgInfo> getFriendMsgsItems(long id) {
        ArrayList<RelationMsgInfo> ret = friendMsgsTable.get(id);
        if (ret == null) {
            ret = new ArrayList<RelationMsgInfo>();
            friendMsgsTable.put(id, ret);
        }
        return ret;
    }

    public static HashMap<Long, ArrayList<RelationMsgInfo>> getFriendMsgsTable() {
        return friendMsgsTable;
    }

    public static ArrayList<RelationMsgInfo> getFriendMsgsList() {
        return friendMsgs;
    }

    public static RelationMsgInfo create() {
        return new RelationMsgInfo();
    }

    /**
     * Uses the iterator's own remove so entries can be dropped during the scan without a
     * ConcurrentModificationException. Every entry with the uid is removed, not just the first.
     */
    private static void delOldMsg(long uid) {

        Iterator<RelationMsgInfo> itr = friendMsgs.iterator();
        while (itr.hasNext()) {
            RelationMsgInfo info = itr.next();
            if (info.uid == uid) {
                itr.remove();
            }
        }
    }

    /**
     * Static collections are not part of Java serialization, so only these instance fields are
     * written.
     */
    public long uid = 0;
    public String headUrl = "";
    public String toHeadUrl = "";
    public String nick;
    public String toNick;
    public String msg = "";
    public long time = 0;//msg_send_time
    public boolean isSelfMsg = false;

}
