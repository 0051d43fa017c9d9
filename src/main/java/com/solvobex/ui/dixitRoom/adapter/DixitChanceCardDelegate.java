/*
 * Row delegate for desktop cards during room status 2, drawn with the chance-card layout and
 * labelled with the card's description.
 */
package com.solvobex.ui.dixitRoom.adapter;

import com.solvobex.R;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.data.dixit.MsgCard;
import com.solvobex.ui.components.adapter.recycleview.base.ItemViewDelegate;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;

public class DixitChanceCardDelegate implements ItemViewDelegate<MsgCard> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.layout_chance_card_layout;
    }

    @Override
    public boolean isForViewType(MsgCard item, int position) {
        return DixitDataMgr.getInstance().gameRoomData.status == 2;
    }

    @Override
    public void convert(ViewHolder holder, MsgCard msgCard, int position) {
        holder.getView(R.id.v_selected);
        // The item must be non-null here, because its desc field is read directly; the row type is
        // picked by status alone.
        holder.setText(R.id.dixitChanceDesc, msgCard.desc);
    }
}
