/*
 * One round's result: the round's card id and each player's point gain.
 */
package com.solvobex.data.dixit;

import java.util.ArrayList;

public class DixitRoundResult {

    public int cardId;
    public int round; // 第几回合
    public ArrayList<UserAddPoint> list;

    public DixitRoundResult() {
        list = new ArrayList<UserAddPoint>();
    }
}
