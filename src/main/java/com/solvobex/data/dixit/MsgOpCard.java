/*
 * A chance card in play, with its owner, targeted ids and remaining turns.
 */
package com.solvobex.data.dixit;

import java.util.ArrayList;

public class MsgOpCard {



    public int cardId;
    public int ownId;
    public ArrayList<Integer> targetId;
    public int leftTurn;

    public MsgOpCard() {
        targetId = new ArrayList<Integer>();
    }
}
