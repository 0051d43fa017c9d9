/*
 * Row delegate for operation-card messages. It claims every non-null MsgOpCard and inflates the
 * desktop op-card item layout, but binds no data into the row.
 */
package com.solvobex.ui.dixitRoom.adapter;

import com.solvobex.R;
import com.solvobex.data.dixit.MsgOpCard;
import com.solvobex.ui.components.adapter.recycleview.base.ItemViewDelegate;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;

public class DesktopOpCardDelegate implements ItemViewDelegate<MsgOpCard> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.layout_desktop_op_card_item;
    }

    @Override
    public boolean isForViewType(MsgOpCard item, int position) {
        // A null item matches no row type here.
        return item != null ? true:false;
    }

    @Override
    public void convert(ViewHolder holder, MsgOpCard msgCard, int position) {

    }
}
