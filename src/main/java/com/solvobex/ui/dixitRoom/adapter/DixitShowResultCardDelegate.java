/*
 * Draws one Dixit card in the result stage of a recycler list. It shows the card image from local
 * storage, the points for the local player's own card, and one avatar for each player who chose
 * the card. convert saves the bound row's vote layout in a field and then calls updateVoteList on
 * it, so a later call to updateVoteList from elsewhere fills the row that was bound last. Both
 * image loaders are created on first use and reused for every row after that.
 */
package com.solvobex.ui.dixitRoom.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.data.dixit.MsgCard;
import com.solvobex.data.dixit.MsgDixitUser;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.recycleview.base.ItemViewDelegate;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;
import com.solvobex.utils.SDCardUtil;
import com.solvobex.yyStorage.BS2Client;

import java.util.LinkedList;

public class DixitShowResultCardDelegate implements ItemViewDelegate<MsgCard> {
    private GuiImageRequest cardRequest;
    private GuiImageCircleRequest headImageRequest;
    /**
     * Vote layout of the row that convert bound most recently; updateVoteList does nothing while
     * this is still null.
     */
    private LinearLayout votelayout;

    @Override
    public int getItemViewLayoutId() {
        return R.layout.layout_dixit_desktop_result_item;
    }

    /**
     * The check reads only the shared room status and ignores the item and position, so while the
     * status is 9 or 10 this delegate claims every row in the list.
     */
    @Override
    public boolean isForViewType(MsgCard item, int position) {
        // room status 9 / 10: result display stages
        return (DixitDataMgr.getInstance().gameRoomData.status == 9)
                || (DixitDataMgr.getInstance().gameRoomData.status == 10);
    }

    @Override
    public void convert(ViewHolder holder, MsgCard card, int position) {
        votelayout = (LinearLayout) holder.getView(R.id.voteListLayout);

        // Holders are recycled, so every visibility is reset on each bind; otherwise a row would
        // keep the state of the card it showed before.
        holder.setVisible(R.id.dixitCardSelectedPoint, true);
        holder.setVisible(R.id.dixitCurrentResultTv, false);
        holder.setVisible(R.id.voteBtn, false);
        holder.setVisible(R.id.voteListLayout, true);

        updateVoteList(card);

        // The result text stays hidden unless currentSayUid matches the local account, so only
        // that player sees it.
        if (DixitDataMgr.getInstance().gameRoomData.currentSayUid == AppGlobal.account.uid) {
            holder.setVisible(R.id.dixitCurrentResultTv, true);
        }

        // card.pos is an index into userList; a position outside the list throws here. The point
        // total appears only on the card whose owner at that index is the local account, and other
        // cards get an empty string so a recycled row drops any old number.
        if (DixitDataMgr.getInstance().gameRoomData.userList.get(card.pos).uid == AppGlobal.account.uid) {
            holder.setText(R.id.dixitCardSelectedPoint, DixitDataMgr.getInstance().gameRoomData.userList.get(card.pos).point + "");
        } else {
            holder.setText(R.id.dixitCardSelectedPoint, "");
        }
        ImageView pic_image = (ImageView) holder.getView(R.id.dixitDesktopCardImg);
        if (cardRequest == null)
            cardRequest = new GuiImageRequest(AppGlobal.appCurActivity);

        // The file name is the card id minus 10000, so card id 10023 loads "23.jpg" from
        // dixitImgPath.
        cardRequest.loadUrlCache(pic_image, SDCardUtil.dixitImgPath + (card.cardId-10000) + ".jpg");
    }

    /**
     * The layout is cleared first, so a null or empty chooseUidList leaves it without avatars.
     */
    public void updateVoteList(MsgCard msgCard) {
        if (votelayout != null) {
            votelayout.removeAllViews();
            ImageView imageView;
            if (msgCard == null) return;
            if (msgCard.chooseUidList == null) return;
            if (msgCard.chooseUidList.size() <= 0) {
                return;
            }

            int uid;
            LinkedList<MsgDixitUser> userList = DixitDataMgr.getInstance().gameRoomData.userList;

            // Each chooser uid is matched by a linear search of the room's user list. A uid with
            // no match keeps headUrl empty, but an avatar view is still added for it, so the row
            // always has one view per vote.
            for (int t = 0; t < msgCard.chooseUidList.size(); t++) {
                uid = msgCard.chooseUidList.get(t).intValue();

                String headUrl = "";
                for (int k = 0; k < userList.size(); k++)
                {
                    if (uid == userList.get(k).uid) {
                        headUrl = userList.get(k).commonInfo.headUrl;
                        break;
                    }

                }

                // The view is inflated against votelayout with attachToRoot false so it gets that
                // parent's layout params, and addView then attaches it.
                imageView = (ImageView) LayoutInflater.from(AppGlobal.appCurActivity).inflate(R.layout.fragment_player_homepage_info, votelayout, false);
                setImageView(imageView, headUrl);
                votelayout.addView(imageView);

            }
        }
    }

    /**
     * A non-empty head file name is turned into a full URL through BS2Client and loaded without
     * cache. An empty or null name clears the drawable instead.
     */
    private void setImageView(ImageView imageView, String imageViewUrl) {
        if (headImageRequest == null)
            headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
        if (!TextUtils.isEmpty(imageViewUrl)) {
            headImageRequest.loadUrlWithoutCache(imageView, BS2Client.getInstance().getHeadFileUrlByFileName(imageViewUrl));
        } else {
            imageView.setImageDrawable(null);
        }
    }
}
