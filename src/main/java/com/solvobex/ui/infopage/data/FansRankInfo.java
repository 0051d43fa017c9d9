/*
 * Plain data row for one fan in a rank list: identity, display fields, rank and donate amount.
 */
package com.solvobex.ui.infopage.data;

public class FansRankInfo {
    public int uid;
    public int rank;
    public String nick;
    public String accname;
    public String headUrl;
    public int donate;
    public int sex;
}
