/*
 * Binds each RelationInfo of a fans list to a RecyclerView row, showing nickname, signature and a
 * circular avatar. A tap on the row opens that player's home page fragment.
 */
package com.solvobex.ui.infopage.adapter;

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
import com.solvobex.ui.components.adapter.recycleview.CommonAdapter;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;
import com.solvobex.ui.infopage.FmHomePageInfo;

import java.util.ArrayList;

public class FansListViewRecycleAdapter extends CommonAdapter<RelationInfo> {
    /**
     * This is the same list reference given to super, so getCount follows anything added to or
     * removed from it.
     */
    private ArrayList<RelationInfo> list;
    private Context context;

    GuiImageCircleRequest headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);

    SupportFragment supportFragment;
    public FansListViewRecycleAdapter(Context context, SupportFragment supportFragment, int layoutId, ArrayList<RelationInfo> list) {
        super(context, layoutId, list);
        this.context = context;
        this.list = list;
        this.supportFragment = supportFragment;
    }

    @Override
    protected void convert(ViewHolder viewHolder, RelationInfo item, int position) {
        viewHolder.setText(R.id.nickTxt, item.nick);
        viewHolder.setText(R.id.signTxt, item.sign);

        // Built at bind time and captured by the click listener, so a tap uses the fields of the
        // item last bound to this holder.
        final PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.id = (int)item.uid;
        playerInfo.headUrl = item.icon;
        playerInfo.nick = item.nick;
        playerInfo.sex = item.sex;

        ImageView headerImg = (ImageView)viewHolder.getView(R.id.playerIconView);
        GuiImageRequest.displayImageViewResource(headImageRequest, headerImg, item.icon);

        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new home-page fragment is created on every tap, so no isAdded check is made
                // here.
                FmHomePageInfo fmInfo = FmHomePageInfo.newInstance(playerInfo);
                supportFragment.start(fmInfo);
            }
        });


    }

    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an id follows the row slot, not the RelationInfo shown
        // in it.
        return position;
    }
}
