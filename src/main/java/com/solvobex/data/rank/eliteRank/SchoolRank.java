/*
 * Holds one school's leaderboard entry and its members; isViewExpanded starts false and
 * EliteRankMgr never sets it from a reply.
 */
package com.solvobex.data.rank.eliteRank;

import java.util.ArrayList;

public class SchoolRank {
    public int schoolId;
    public String schoolName;
    public int rank;
    public int score;
    public String schoolIcon;
    public boolean isViewExpanded;
    public ArrayList<UserScoreStat> users;
    public SchoolRank(){
        isViewExpanded = false;
        if(users == null){
            users = new ArrayList<UserScoreStat>();
        }
    }
}
