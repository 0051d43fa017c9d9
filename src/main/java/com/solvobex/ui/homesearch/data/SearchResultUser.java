/*
 * Carries one searched user's profile and follow flag, plus static shared state: an ordered list
 * of rows for display and a uid map to the same objects, so modifyList can change the follow flag
 * of a listed row by uid.
 */
package com.solvobex.ui.homesearch.data;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultUser {

    public int uid;
    public int fansCount;
    public int followingCount;
    public int friendsCount;
    public int roomId;
    public int coin;
    public int gold;
    public int hasFollowed;
    public int sex;
    public String accname;
    public String nick;
    public String headUrl;
    public String sign;
    public int lv;           // 等级

    private static final ArrayList<SearchResultUser> users = new ArrayList<SearchResultUser>();
    private static final HashMap<Integer, SearchResultUser> ids = new HashMap<Integer, SearchResultUser>();

    /**
     * A repeated uid adds a second row to the list, but the map then points only at the newer one.
     */
    public static void addItem(SearchResultUser su) { users.add(su); ids.put(su.uid, su); }

    public static ArrayList<SearchResultUser> getUsersList() {
        return users;
    }

    public static void modifyList(int uid, int hasFollowed) {
        if (ids.containsKey(uid)) {
            SearchResultUser user = ids.get(uid);
            int ix = users.indexOf(user);
            SearchResultUser item  = users.get(ix);
            item.hasFollowed = hasFollowed;
        }
    }

    public static void clearAll() {
        users.clear();
        ids.clear();
    }
}
