/*
 * Claims every message whose isSelfMsg is true and gives it the friend_msg_item_0 layout; convert
 * binds nothing, so the row's views are left as the holder has them.
 */
package com.solvobex.ui.msg;

import com.solvobex.R;
import com.solvobex.data.RelationMsgInfo;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.ui.components.adapter.abslistview.base.ItemViewDelegate;

/**
 * 发送消息item布局
 */

public class MsgSendItemDelagate implements ItemViewDelegate<RelationMsgInfo> {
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
    }
}
