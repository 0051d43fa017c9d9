/*
 * Renders the rank-0 title row of the contribution list, which carries no player data and sets no
 * click listener.
 */
package com.solvobex.ui.infopage.adapter;

import com.solvobex.R;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.ui.components.adapter.abslistview.base.ItemViewDelegate;
import com.solvobex.ui.infopage.data.FansRankInfo;

public class TitleContributionDelegate implements ItemViewDelegate<FansRankInfo> {

    public TitleContributionDelegate() { }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.fragment_title_fans_contribution_item;
    }

    @Override
    public boolean isForViewType(FansRankInfo item, int position) {
        return item.rank == 0;
    }

    @Override
    public void convert(ViewHolder holder, FansRankInfo relationMsgInfo, int position) {
        // Only the donate value is shown, turned into text by concatenation, e.g. 300 becomes
        // "300".
        holder.setText(R.id.votesNumTv, relationMsgInfo.donate + "");
    }

}
