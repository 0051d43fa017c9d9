/*
 * Local player's hand: owner uid, room id and card ids.
 */
package com.solvobex.data.dixit;

import java.util.ArrayList;

public class DixitHandCard {

    public int uid;
    public int roomId;
    public ArrayList<Integer> cardList = new ArrayList<Integer>();
}
