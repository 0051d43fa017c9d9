/*
 * Binds each fan entry to a list row and opens that player's profile page when the row is tapped.
 * CommonAdapter is given the layout and the list. convert fills the nickname, the signature and
 * the round head image. It then builds a PlayerInfo from the entry and hands it to a click
 * listener, which starts an FmHomePageInfo through the owning SupportFragment. getCount reads the
 * size of the list passed in at construction, so it reflects that list as it stands at each call.
 */
package com.solvobex.ui.relations;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.RelationInfo;
import com.solvobex.ui.base.fragmentation.SupportFragment;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.abslistview.CommonAdapter;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.ui.infopage.FmHomePageInfo;

import java.util.ArrayList;

/**
 * 粉丝列表适配器
 */
public class FansListViewAdapter extends CommonAdapter<RelationInfo> {
    private Context context;
    private GuiImageCircleRequest headImageRequest;
    private SupportFragment supportFragment;
    private ArrayList<RelationInfo> list;

    public FansListViewAdapter(Context context, SupportFragment supportFragment, int layoutId, ArrayList<RelationInfo> list) {
        super(context, layoutId, list);
        this.context = context;
        // The circle image request is built from the current activity rather than the given
        // context, and one instance serves every row this adapter binds.
        this.headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
        this.supportFragment = supportFragment;
        this.list = list;
    }

    @Override
    protected void convert(ViewHolder viewHolder, final RelationInfo item, int position) {
        viewHolder.setText(R.id.nickTxt, item.nick);
        viewHolder.setText(R.id.signTxt, item.sign);

        final PlayerInfo playerInfo = new PlayerInfo();
        // The uid is cast to int for PlayerInfo.id, so it must fit in an int for the profile page
        // to receive the same id.
        playerInfo.id = (int) item.uid;
        playerInfo.headUrl = item.icon;
        playerInfo.nick = item.nick;
        playerInfo.sex = item.sex;

        ImageView headerImg = (ImageView) viewHolder.getView(R.id.playerIconView);
        GuiImageRequest.displayImageViewResource(headImageRequest, headerImg, item.icon);

        // Row views are reused, so a fresh listener is set on each bind. It creates the profile
        // fragment on the first tap and skips start while that instance is still added, so
        // repeated taps do not stack it.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            private FmHomePageInfo fmInfo;

            @Override
            public void onClick(View v) {
                if (fmInfo == null) {
                    fmInfo = FmHomePageInfo.newInstance(playerInfo);
                }
                if (!fmInfo.isAdded()) {
                    supportFragment.start(fmInfo);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
