/*
 * Holds a total count and one fixed, reusable list of fan rank rows that callers empty in place
 * with clearListItem instead of replacing it.
 */
package com.solvobex.ui.infopage.data;

import java.util.ArrayList;

public class FansRankInfos {
    public int total;
    public final ArrayList<FansRankInfo> fansRankListItem = new ArrayList<FansRankInfo>();

    public void clearListItem(){
        fansRankListItem.clear();
    }
}
