/*
 * Marks a FansRankInfo whose rank is -1 as a divider row, which shows its fixed layout and binds
 * no player data.
 */
package com.solvobex.ui.infopage.adapter;

import com.solvobex.R;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.ui.components.adapter.abslistview.base.ItemViewDelegate;
import com.solvobex.ui.infopage.data.FansRankInfo;

public class DividerContributionDelegate implements ItemViewDelegate<FansRankInfo> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.fragment_divide_fans_contribution_item;
    }

    @Override
    public boolean isForViewType(FansRankInfo item, int position) {
        return item.rank == -1;
    }

    @Override
    public void convert(ViewHolder holder, FansRankInfo relationMsgInfo, int position) {
        // Clears any click listener on the row view, so tapping the divider opens nothing.
        holder.getConvertView().setOnClickListener(null);
    }

}
