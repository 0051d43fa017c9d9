/*
 * Hand row delegate for picture cards. It claims ids above 10000 and loads each card's large image
 * into the shared choose-card layout.
 */
package com.solvobex.ui.dixitRoom.adapter;

import android.widget.ImageView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.recycleview.base.ItemViewDelegate;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;
import com.solvobex.utils.SDCardUtil;

public class DixitHandCardDelegate implements ItemViewDelegate<Integer> {
    private GuiImageRequest cardRequest;

    @Override
    public int getItemViewLayoutId() {
        return R.layout.layout_dixit_choose_card_item;
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        // The comparison unboxes the item, so a null item cannot be classified.
        return item > 10000;
    }

    @Override
    public void convert(ViewHolder holder, Integer o, int position) {
        ImageView dixitCardImg = holder.getView(R.id.dixitDesktopCardImg);
        if (cardRequest == null) {
            cardRequest = new GuiImageRequest(AppGlobal.appCurActivity);
        }
        // The file name comes from the manager's hand list at this row's position, not from the
        // bound item: id 10007 yields "7.jpg" under dixitBigImgPath.
        cardRequest.loadUrlCache(dixitCardImg, SDCardUtil.dixitBigImgPath + (DixitDataMgr.getInstance().dixitHandCard.cardList.get(position) - 10000) + ".jpg");
    }
}
