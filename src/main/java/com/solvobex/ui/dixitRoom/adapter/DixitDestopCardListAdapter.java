/*
 * Desktop card adapter whose row layout follows the shared room status. Its four delegates cover
 * disjoint status sets (0,1,3,5; 8–10; 4,6,7; 2), so each status from 0 to 10 selects exactly one.
 */
package com.solvobex.ui.dixitRoom.adapter;

import android.content.Context;

import com.solvobex.data.dixit.MsgCard;
import com.solvobex.ui.components.adapter.recycleview.MultiItemTypeAdapter;

import java.util.List;

public class DixitDestopCardListAdapter extends MultiItemTypeAdapter<MsgCard> {
    public DixitDestopCardListAdapter(Context context, List<MsgCard> datas) {
        super(context, datas);
        addItemViewDelegate(new DixitNoneCardDelegate());
        addItemViewDelegate(new DixitGuessCardDelegate());
        addItemViewDelegate(new DixitBackConfuseCardDelegate());
        addItemViewDelegate(new DixitChanceCardDelegate());
    }
}
