/*
 * Claims every message whose isSelfMsg is false and gives it the friend_msg_item_1 layout; convert
 * binds nothing, so the row's views are left as the holder has them.
 */
package com.solvobex.ui.msg;

import com.solvobex.R;
import com.solvobex.data.RelationMsgInfo;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.ui.components.adapter.abslistview.base.ItemViewDelegate;

/**
 * 接受消息item布局
 */

public class MsgReceivedItemDelagate implements ItemViewDelegate<RelationMsgInfo> {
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
    }
}
