/*
 * Hand row delegate for ids of 10000 or less, shown as a chance card with its selection marker
 * hidden.
 */
package com.solvobex.ui.dixitRoom.adapter;

import com.solvobex.R;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.ui.components.adapter.recycleview.base.ItemViewDelegate;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;

public class DixitHandOpCardDelegate implements ItemViewDelegate<Integer> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.layout_chance_card_layout;
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        return item <= 10000;
    }

    @Override
    public void convert(ViewHolder holder, Integer integer, int position) {
        holder.setImageResource(R.id.dixitDesktopCardImg, R.drawable.dixit_chance_card);
        holder.setVisible(R.id.v_selected, false);
        // The description is fetched from DixitDataMgr.ALLOPCARDLIST using the item value itself
        // as the key, so that id must be present there.
        holder.setText(R.id.dixitChanceDesc, DixitDataMgr.ALLOPCARDLIST.get(integer).desc);
    }
}
