/*
 * Holds one page of the activity leaderboard with its page counters; users starts as an empty
 * list.
 */
package com.solvobex.data.rank.eliteRank;

import java.util.ArrayList;

public class ActivityRankMsg {
    public int code;
    public int currPage;
    public int totalPage;
    public ArrayList<UserScoreStat> users;
    public ActivityRankMsg(){
        if(users == null){
            users = new ArrayList<UserScoreStat>();
        }
    }
}
