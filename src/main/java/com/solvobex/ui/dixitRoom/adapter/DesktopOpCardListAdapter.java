/*
 * Single-layout list adapter for MsgOpCard items. The caller supplies the row layout id and the
 * backing list, which go straight to CommonAdapter, and rows get no per-item binding.
 */
package com.solvobex.ui.dixitRoom.adapter;

import android.content.Context;

import com.solvobex.data.dixit.MsgOpCard;
import com.solvobex.ui.components.adapter.recycleview.CommonAdapter;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;

import java.util.List;

public class DesktopOpCardListAdapter extends CommonAdapter<MsgOpCard> {

    public DesktopOpCardListAdapter(Context context, int layoutId, List<MsgOpCard> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, MsgOpCard msgOpCard, int position) {

    }
}
