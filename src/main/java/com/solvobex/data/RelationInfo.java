/*
 * Keeps three static registries of user relations: friends, follows and fans. Each registry is a
 * map from user id to entry, plus a list of the same entries in insertion order. The add, remove
 * and clear methods change the map and the list together so both hold the same entries. The
 * instance fields describe one related user, and queryFollow only sends a request without touching
 * the registries.
 */
package com.solvobex.data;

import com.solvobex.consts.AppGlobal;
import com.solvobex.net.msg.MessageSend;

import java.util.ArrayList;
import java.util.HashMap;

public class RelationInfo {

    //所有好友列表
    private static final ArrayList<RelationInfo> friendListItem = new ArrayList<RelationInfo>();
    private static final HashMap<Long, RelationInfo> friendIds = new HashMap<Long, RelationInfo>();
    /**
     * A fid already present is ignored, so the first entry stored for an id stays and the list
     * gets no duplicate. The fid key is not checked against f.uid.
     */
    public static void addFriend(long fid, RelationInfo f) {
        if(friendIds.get(fid) == null){
            friendIds.put(fid, f);
            friendListItem.add(f);
        }
    }

    /**
     * Removing from the map returns the stored entry, which is then removed from the list by
     * equality; an unknown id leaves both unchanged.
     */
    public static void removeFriend(long uid){
        RelationInfo f = friendIds.remove(uid);
        if(f != null){
            friendListItem.remove(f);
        }
    }

    public static RelationInfo getFriendInfo(long uid) {
        return friendIds.get(uid);
    }

    public static boolean hadFriendInfo(long uid) {
        return friendIds.get(uid) != null;
    }

    /**
     * Returns the live list field itself, so changes a caller makes to it bypass the id map.
     */
    public static ArrayList<RelationInfo> getFriendListItems() {
        return friendListItem;
    }

    public static void clearAllFriend(){
        friendIds.clear();
        friendListItem.clear();
    }

    //-----------------------------------

    //关注列表
    private static final ArrayList<RelationInfo> followListItem = new ArrayList<RelationInfo>();
    private static final HashMap<Long, RelationInfo> followIds = new HashMap<Long, RelationInfo>();
    /**
     * Same rule as addFriend: an id already present is ignored, and the first stored entry is
     * kept.
     */
    public static void addFollow(long fid, RelationInfo f) {
        if(followIds.get(fid) == null){
            followIds.put(fid, f);
            followListItem.add(f);
        }
    }

    public static void removeFollow(long uid){
        RelationInfo f = followIds.remove(uid);
        if(f != null){
            followListItem.remove(f);
        }
    }

    public static RelationInfo getFollowInfo(long uid) {
        return followIds.get(uid);
    }

    public static ArrayList<RelationInfo> getFollowListItems() {
        return followListItem;
    }

    public static void clearAllFollow(){
        followIds.clear();
        followListItem.clear();
    }

    public static boolean hadFollowInfo(long uid) {
        return followIds.get(uid) != null;
    }

    /**
     * Sends a follow-list request for the current account's uid with the fixed argument 1.
     */
    public static void queryFollow(){
        MessageSend.getInstance().s15001cmsg_followings(AppGlobal.account.uid, 1);
    }
    //--------------------------------

    //粉丝列表
    private static final ArrayList<RelationInfo> fansListItem = new ArrayList<RelationInfo>();
    private static final HashMap<Long, RelationInfo> fansIds = new HashMap<Long, RelationInfo>();
    /**
     * Same duplicate rule as the other registries: a later add under an existing id has no effect.
     */
    public static void addFans(long fid, RelationInfo f) {
        if(fansIds.get(fid) == null){
            fansIds.put(fid, f);
            fansListItem.add(f);
        }
    }

    public static void removeFans(long uid){
        RelationInfo f = fansIds.remove(uid);
        if(f != null){
            fansListItem.remove(f);
        }
    }

    public static RelationInfo getFansInfo(long uid) {
        return fansIds.get(uid);
    }

    public static ArrayList<RelationInfo> getFansListItems() {
        return fansListItem;
    }

    public static void clearAllFans(){
        fansIds.clear();
        fansListItem.clear();
    }


    public static boolean hadFan(long uid) {
        return fansIds.get(uid) != null;
    }
    // -----------------------------------

    public long uid = 0;
    public int lvl = 1;
    public String nick = "";
    public String sign = "这家伙很懒，什么都没留下。";
    public String icon = "";
    public int sex = 1;
}
