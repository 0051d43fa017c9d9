/*
 * Backs the fans contribution ranking list by registering six row delegates that split
 * FansRankInfo items by rank: 1, 2 and 3 each get their own layout, ranks above 3 share a common
 * one, 0 is the title row and -1 the divider. The four player-row delegates all call the static
 * setDataToView. It fills rank, name, amount, avatar and sex icon, and wires a tap on the row to
 * open that player's home page through the given SupportFragment.
 */
package com.solvobex.ui.infopage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.GameConst;
import com.solvobex.data.PlayerInfo;
import com.solvobex.ui.base.fragmentation.SupportFragment;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.abslistview.MultiItemTypeAdapter;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.ui.infopage.FmHomePageInfo;
import com.solvobex.ui.infopage.data.FansRankInfo;

import java.util.List;

/**
 * 粉丝贡献排行榜Adapter
 */
public class FansContributionListAdapter extends MultiItemTypeAdapter<FansRankInfo> {

    /**
     * Created once per adapter from AppGlobal.appCurActivity, since field initializers run before
     * the constructor body, and then shared by the four player-row delegates.
     */
    GuiImageCircleRequest headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);

    SupportFragment supportFragment;
    public FansContributionListAdapter(Context context, List<FansRankInfo> datas, SupportFragment supportFragment) {
        super(context, datas);
        addItemViewDelegate(new FirstContributionDelegate(supportFragment, headImageRequest));
        addItemViewDelegate(new SecondContributionDelegate(supportFragment,  headImageRequest));
        addItemViewDelegate(new ThirdContributionDelegate(supportFragment, headImageRequest));
        addItemViewDelegate(new CommonContributionDelegate(supportFragment, headImageRequest));
        addItemViewDelegate(new TitleContributionDelegate());
        addItemViewDelegate(new DividerContributionDelegate());
        this.supportFragment = supportFragment;
    }

    /**
     * Called on each bind by the first, second, third and common delegates. Example: rank 5 and
     * donate 1200 show "NO.5" and "1200". A sex equal to GameConst.Sex.boy shows the boy icon, and
     * any other value shows the girl icon.
     */
    public static void setDataToView(ViewHolder holder, final FansRankInfo fansRankInfo
            , final SupportFragment supportFragment, GuiImageCircleRequest headImageRequest){
        holder.setText(R.id.rankIdTv, "NO." + fansRankInfo.rank);
        holder.setText(R.id.playerNameTv, fansRankInfo.nick);
        holder.setText(R.id.votesNumTv, fansRankInfo.donate+ "" );
        ImageView headImg = ((ImageView) holder.getView(R.id.headImg));
        GuiImageRequest.displayImageViewResource(headImageRequest, headImg, fansRankInfo.headUrl);
        if(fansRankInfo.sex == GameConst.Sex.boy.getSex()) {
            holder.setImageResource(R.id.playerSex, R.drawable.common_boy);
        } else {
            holder.setImageResource(R.id.playerSex, R.drawable.common_girl);
        }

        final PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.id = fansRankInfo.uid;
        playerInfo.headUrl = fansRankInfo.headUrl;
        playerInfo.nick = fansRankInfo.nick;
        playerInfo.sex = fansRankInfo.sex;
        // Built once per bind and captured by the listener, so repeated taps reuse this instance.
        // The isAdded check keeps a second tap from starting it again while it is already added.
        final FmHomePageInfo fmInfo = FmHomePageInfo.newInstance(playerInfo);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!fmInfo.isAdded()) {
                    supportFragment.start(fmInfo);
                }
            }
        });
    }
}
