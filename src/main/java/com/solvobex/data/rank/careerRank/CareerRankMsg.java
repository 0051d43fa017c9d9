/*
 * Holds one page of a career leaderboard: result code, career, page, ranked users and the viewer's
 * own entry.
 */
package com.solvobex.data.rank.careerRank;

import java.util.ArrayList;

public class CareerRankMsg {
    public int code;
    public int career;
    public int currPage;
    public ArrayList<CareerRankInfo> users;
    public CareerRankInfo self;
    public CareerRankMsg(){
        if(users == null){
            users = new ArrayList<CareerRankInfo>();
        }
    }
}
