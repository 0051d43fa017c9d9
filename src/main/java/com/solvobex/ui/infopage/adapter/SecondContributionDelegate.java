/*
 * Renders the second-ranked contributor's row with its own layout. All field binding and the click
 * handler are left to FansContributionListAdapter.setDataToView.
 */
package com.solvobex.ui.infopage.adapter;

import com.solvobex.R;
import com.solvobex.ui.base.fragmentation.SupportFragment;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.ui.components.adapter.abslistview.base.ItemViewDelegate;
import com.solvobex.ui.infopage.data.FansRankInfo;

public class SecondContributionDelegate implements ItemViewDelegate<FansRankInfo> {

    /**
     * Head-image loader owned by FansContributionListAdapter and shared with the first, third and
     * common delegates.
     */
    GuiImageCircleRequest headImageRequest;

    SupportFragment supportFragment;

    public SecondContributionDelegate(SupportFragment supportFragment, GuiImageCircleRequest headImageRequest) {
        this.supportFragment = supportFragment;
        this.headImageRequest = headImageRequest;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.fragment_second_fans_contribution_item;
    }

    @Override
    public boolean isForViewType(FansRankInfo item, int position) {
        // Only rank 2 matches. Ranks 1 and 3 belong to their own delegates, and ranks from 4 up
        // belong to the common one.
        return item.rank == 2;
    }

    @Override
    public void convert(ViewHolder holder, FansRankInfo relationMsgInfo, int position) {
        FansContributionListAdapter.setDataToView(holder, relationMsgInfo, supportFragment,  headImageRequest);
    }

}
