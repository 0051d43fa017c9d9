/*
 * Renders the top-ranked contributor's row with its own layout. All field binding and the click
 * handler are left to FansContributionListAdapter.setDataToView.
 */
package com.solvobex.ui.infopage.adapter;

import com.solvobex.R;
import com.solvobex.ui.base.fragmentation.SupportFragment;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.ui.components.adapter.abslistview.base.ItemViewDelegate;
import com.solvobex.ui.infopage.data.FansRankInfo;

public class FirstContributionDelegate implements ItemViewDelegate<FansRankInfo> {

    /**
     * Head-image loader owned by FansContributionListAdapter and shared with the other player-row
     * delegates.
     */
    GuiImageCircleRequest headImageRequest;

    SupportFragment supportFragment;

    public FirstContributionDelegate(SupportFragment supportFragment, GuiImageCircleRequest headImageRequest) {
        this.supportFragment = supportFragment;
        this.headImageRequest = headImageRequest;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.fragment_first_fans_contribution_item;
    }

    @Override
    public boolean isForViewType(FansRankInfo item, int position) {
        // Only rank 1 matches. No other delegate in this adapter claims that rank, so the
        // first-place layout is used for exactly one rank value.
        return item.rank == 1;
    }

    @Override
    public void convert(ViewHolder holder, FansRankInfo fansRankInfo, int position) {
        FansContributionListAdapter.setDataToView(holder, fansRankInfo, supportFragment, headImageRequest);
    }

}
