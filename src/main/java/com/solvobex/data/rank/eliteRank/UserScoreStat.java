/*
 * Holds one player's elite ranking stats: identity, school, total score and, for each of the
 * killer, police and common roles, games played, games won and score.
 */
package com.solvobex.data.rank.eliteRank;

public class UserScoreStat {
    public int uid;
    public String accname;
    public String nick;
    public String headUrl;
    public int rank;
    public int sex;
    public int school;
    public String schoolName;
    public int totalScore;
    public int killerTotalTimes;
    public int killerWinTimes;
    public int killerScore;
    public int policeTotalTimes;
    public int policeWinTimes;
    public int policeScore;
    public int commonTotalTimes;
    public int commonWinTimes;
    public int commonScore;
    public boolean isViewExpanded;

    public  UserScoreStat(){
        isViewExpanded = false;
    }
}
