/*
 * Holds one page of the school leaderboard plus the viewer's own stats; the school list starts
 * empty.
 */
package com.solvobex.data.rank.eliteRank;

import java.util.ArrayList;

public class SchoolRankMsg {
    public int code;
    public int currPage;
    public int totalPage;
    public ArrayList<SchoolRank> schools;
    public UserScoreStat selfInfo;
    public SchoolRankMsg(){
        if(schools == null){
            schools = new ArrayList<SchoolRank>();
        }
    }
}
