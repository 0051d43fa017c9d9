/*
 * Row delegate for sent messages: isForViewType accepts items whose isSelfMsg is true, the
 * opposite of the received delegate's test, so each item matches one layout; convert passes
 * binding to RelationMsgViewAdapter.setDataToView.
 */
package com.solvobex.ui.msg;

import com.solvobex.R;
import com.solvobex.data.RelationMsgInfo;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.ui.components.adapter.abslistview.base.ItemViewDelegate;

/**
 * 发送消息item布局
 */

public class MsgSendItemDelegate implements ItemViewDelegate<RelationMsgInfo> {
    private GuiImageCircleRequest headImageRequest ;

    /**
     * The request is stored as given and passed on to setDataToView on each bind.
     */
    public MsgSendItemDelegate(GuiImageCircleRequest headImageRequest) {
        this.headImageRequest = headImageRequest;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.friend_msg_item_0;
    }

    @Override
    public boolean isForViewType(RelationMsgInfo item, int position) {
        return item.isSelfMsg;
    }

    @Override
    public void convert(ViewHolder holder, RelationMsgInfo relationMsgInfo, int position) {
        RelationMsgViewAdapter.setDataToView(holder, relationMsgInfo, headImageRequest);
    }
}
