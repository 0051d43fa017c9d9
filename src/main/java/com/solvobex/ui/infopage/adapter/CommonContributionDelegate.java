/*
 * Renders each fans-contribution row ranked below the top three with the common item layout. All
 * field binding and the click handler are left to FansContributionListAdapter.setDataToView.
 */
package com.solvobex.ui.infopage.adapter;

import com.solvobex.R;
import com.solvobex.ui.base.fragmentation.SupportFragment;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.ui.components.adapter.abslistview.base.ItemViewDelegate;
import com.solvobex.ui.infopage.data.FansRankInfo;

public class CommonContributionDelegate implements ItemViewDelegate<FansRankInfo> {
    /**
     * Circular head-image loader handed in by FansContributionListAdapter, which passes the same
     * instance to all four player-row delegates.
     */
    GuiImageCircleRequest headImageRequest;

    SupportFragment supportFragment;

    public CommonContributionDelegate(SupportFragment supportFragment,  GuiImageCircleRequest headImageRequest) {
        this.supportFragment = supportFragment;
        this.headImageRequest = headImageRequest;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.fragment_common_fans_contribution_item;
    }

    @Override
    public boolean isForViewType(FansRankInfo item, int position) {
        // Claims every rank of 4 or more, e.g. rank 4 or 57. Ranks 1, 2 and 3, the title rank 0
        // and the divider rank -1 each go to their own delegate.
        return item.rank > 3;
    }

    @Override
    public void convert(ViewHolder holder, FansRankInfo fansRankInfo, int position) {
        FansContributionListAdapter.setDataToView(holder, fansRankInfo, supportFragment, headImageRequest);
    }
}
