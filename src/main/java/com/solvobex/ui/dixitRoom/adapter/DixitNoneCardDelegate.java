/*
 * Placeholder row delegate for desktop cards while the room status is 0, 1, 3 or 5. It only
 * numbers the slot and leaves the card item untouched.
 */
package com.solvobex.ui.dixitRoom.adapter;

import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.data.dixit.MsgCard;
import com.solvobex.ui.components.adapter.recycleview.base.ItemViewDelegate;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;

public class DixitNoneCardDelegate implements ItemViewDelegate<MsgCard> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.layout_dasktop_none_card_item;
    }

    @Override
    public boolean isForViewType(MsgCard item, int position) {
        return DixitDataMgr.getInstance().gameRoomData.status == 0
                || DixitDataMgr.getInstance().gameRoomData.status == 1
                || DixitDataMgr.getInstance().gameRoomData.status == 3
                || DixitDataMgr.getInstance().gameRoomData.status == 5;
    }

    @Override
    public void convert(ViewHolder holder, MsgCard o, int position) {
        TextView dixitPostion = holder.getView(R.id.dixitPosition);
        if(dixitPostion != null) {
            // Slots are numbered from one, so position 2 shows "3"; the null check lets layouts
            // without this label pass.
            dixitPostion.setText(position + 1 + "");
        }
    }
}
