/*
 * A card used both on the table and in the static chance-card catalogue, where desc holds its
 * text.
 */
package com.solvobex.data.dixit;

import java.util.ArrayList;

public class MsgCard {

    public int cardId;
    public int pos;
    public String desc;

    public int uid;
    public ArrayList<Integer> chooseUidList;

    public MsgCard() {
        chooseUidList = new ArrayList<Integer>();
    }
}
