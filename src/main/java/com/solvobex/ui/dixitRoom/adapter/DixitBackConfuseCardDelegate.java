/*
 * Row delegate that shows desktop cards face down while the room status is 4, 6 or 7, choosing the
 * row type from status alone and ignoring the item. Occupied slots get the card-back image, empty
 * (null) slots get the blank-card image, and each row is numbered from one.
 */
package com.solvobex.ui.dixitRoom.adapter;

import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.data.dixit.MsgCard;
import com.solvobex.ui.components.adapter.recycleview.base.ItemViewDelegate;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;

public class DixitBackConfuseCardDelegate implements ItemViewDelegate<MsgCard> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.layout_desktop_back_normal_card_item;
    }

    @Override
    public boolean isForViewType(MsgCard item, int position) {
        return DixitDataMgr.getInstance().gameRoomData.status == 7
                || DixitDataMgr.getInstance().gameRoomData.status == 6
                || DixitDataMgr.getInstance().gameRoomData.status == 4;
    }

    @Override
    public void convert(ViewHolder holder, MsgCard msgCard, int position) {
        if(msgCard != null) {
            holder.setImageResource(R.id.dixitCardImg, R.drawable.dixit_normal_back_card_bg);
        } else {
            holder.setImageResource(R.id.dixitCardImg, R.drawable.dixit_none_card_bg);
        }
        TextView dixitPostion = holder.getView(R.id.dixitPosition);
        if(dixitPostion != null) {
            // Position is zero-based, so the first slot reads "1"; the null check skips layouts
            // that have no position label.
            dixitPostion.setText(position + 1 + "");

        }
    }
}
