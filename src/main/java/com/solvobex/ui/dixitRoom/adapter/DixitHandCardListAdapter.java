/*
 * Hand adapter over integer card ids. Values above 10000 use the picture-card delegate, and values
 * up to and including 10000 use the chance-card delegate.
 */
package com.solvobex.ui.dixitRoom.adapter;

import android.content.Context;

import com.solvobex.ui.components.adapter.recycleview.MultiItemTypeAdapter;

import java.util.List;

public class DixitHandCardListAdapter extends MultiItemTypeAdapter<Integer> {
    public DixitHandCardListAdapter(Context context, List<Integer> datas) {
        super(context, datas);
        addItemViewDelegate(new DixitHandCardDelegate());
        addItemViewDelegate(new DixitHandOpCardDelegate());
    }
}
