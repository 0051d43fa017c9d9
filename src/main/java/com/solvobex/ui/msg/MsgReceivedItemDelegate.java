/*
 * Row delegate for received messages: isForViewType accepts items whose isSelfMsg is false, the
 * layout is friend_msg_item_1, and convert hands all binding to
 * RelationMsgViewAdapter.setDataToView with the head image request given at construction.
 */
package com.solvobex.ui.msg;

import com.solvobex.R;
import com.solvobex.data.RelationMsgInfo;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.ui.components.adapter.abslistview.base.ItemViewDelegate;

/**
 * 接受消息item布局
 */

public class MsgReceivedItemDelegate implements ItemViewDelegate<RelationMsgInfo> {
    private GuiImageCircleRequest headImageRequest ;

    /**
     * The request is stored as given and passed on to setDataToView on each bind.
     */
    public MsgReceivedItemDelegate(GuiImageCircleRequest headImageRequest) {
        this.headImageRequest = headImageRequest;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.friend_msg_item_1;
    }

    @Override
    public boolean isForViewType(RelationMsgInfo item, int position) {
        return !item.isSelfMsg;
    }

    @Override
    public void convert(ViewHolder holder, RelationMsgInfo relationMsgInfo, int position) {
        RelationMsgViewAdapter.setDataToView(holder, relationMsgInfo, headImageRequest);
    }
}
