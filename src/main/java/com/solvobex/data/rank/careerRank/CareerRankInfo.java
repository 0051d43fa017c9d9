/*
 * Holds one player's career leaderboard entry: identity, avatar, rank and score.
 */
package com.solvobex.data.rank.careerRank;

public class CareerRankInfo {
    public String accname;
    public String headUrl;
    public String nick;
    public int uid;
    public int sex;
    public int rank;
    public int score;
}
