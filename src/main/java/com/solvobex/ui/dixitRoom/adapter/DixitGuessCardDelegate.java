/*
 * Desktop card delegate for room statuses 8, 9 and 10, where players guess the storyteller's card
 * and then see the round's outcome. convert loads the card picture, then, depending on status,
 * shows either who voted for the card plus a vote button, or the card's position, its owner's
 * points and a result marker taken from the current DixitRoundResult. updateVoteList rebuilds the
 * voter badges inside votelayout, which convert must assign before calling it. The vote flag
 * isVote lives in DixitDataMgr, so a single vote locks the button on every card.
 */
package com.solvobex.ui.dixitRoom.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.data.dixit.DixitRoundResult;
import com.solvobex.data.dixit.MsgCard;
import com.solvobex.data.dixit.MsgDixitUser;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.recycleview.base.ItemViewDelegate;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;
import com.solvobex.utils.SDCardUtil;
import com.solvobex.yyStorage.BS2Client;

import java.util.LinkedList;

public class DixitGuessCardDelegate implements ItemViewDelegate<MsgCard> {
    /**
     * Created lazily by setImageView on first use.
     */
    private GuiImageCircleRequest headImageRequest;
    /**
     * Created on the first convert call and bound to whichever activity is current at that moment.
     */
    private GuiImageRequest cardRequest;
    /**
     * Vote container of the row bound most recently; updateVoteList writes into it.
     */
    private LinearLayout votelayout;

    @Override
    public int getItemViewLayoutId() {
        return R.layout.layout_dixit_choose_card_item;
    }

    @Override
    public boolean isForViewType(MsgCard item, int position) {
        return DixitDataMgr.getInstance().gameRoomData.status == 8 ||
                DixitDataMgr.getInstance().gameRoomData.status == 9 ||
                DixitDataMgr.getInstance().gameRoomData.status == 10;
    }

    @Override
    public void convert(ViewHolder holder, final MsgCard o, int position) {
        ImageView dixitCardImg = holder.getView(R.id.dixitDesktopCardImg);
        if(cardRequest == null) {
            cardRequest = new GuiImageRequest(AppGlobal.appCurActivity);
        }
        if(o != null) {
            // Card ids carry a 10000 offset, so id 10012 loads "12.jpg" under dixitImgPath.
            cardRequest.loadUrlCache(dixitCardImg, SDCardUtil.dixitImgPath + (o.cardId - 10000) + ".jpg");
            votelayout = (LinearLayout) holder.getView(R.id.voteListLayout);
            switch (DixitDataMgr.getInstance().gameRoomData.status) {
                case 8:
                    holder.setVisible(R.id.dixitPosition, false);
                    holder.setVisible(R.id.dixitCurrentResultTv, false);
                    holder.setVisible(R.id.dixitCardSelectedPoint, false);
                    updateVoteList(o);
                    // Users not playing in the room are treated as having voted, so they see the
                    // voters but never a vote button.
                    if(!DixitDataMgr.getInstance().checkInRoomPlay()) {
                        DixitDataMgr.getInstance().isVote = true;
                    }
                    if(DixitDataMgr.getInstance().isVote) {
                        holder.setVisible(R.id.voteListLayout, View.VISIBLE);
                        holder.setVisible(R.id.voteBtn, View.INVISIBLE);
                    } else if(DixitDataMgr.getInstance().gameRoomData.currentSayUid != AppGlobal.account.uid
                            && AppGlobal.account.uid != o.uid) {
                        // The button shows only when this user has not voted, is not the
                        // storyteller (currentSayUid), and does not own this card.
                        holder.setVisible(R.id.voteBtn, View.VISIBLE);
                        holder.setVisible(R.id.voteListLayout, View.INVISIBLE);
                    } else {
                        holder.setVisible(R.id.voteBtn, View.INVISIBLE);
                        holder.setVisible(R.id.voteListLayout, View.VISIBLE);
                    }
                    break;
                case 9:
                case 10:
                    holder.setVisible(R.id.dixitPosition, true);
                    holder.setVisible(R.id.voteBtn, false);
                    holder.setVisible(R.id.voteListLayout, View.INVISIBLE);
                    holder.setVisible(R.id.dixitCardSelectedPoint, true);
                    holder.setVisible(R.id.dixitCurrentResultTv, false);
                    updateVoteList(o);
                    // The round index is day minus one, clamped into the result list: day 5 with 3
                    // results gives 2, and day 0 gives 0.
                    int round = DixitDataMgr.getInstance().gameRoomData.day - 1;
                    if (round >= DixitDataMgr.getInstance().dixitRoundResults.size()) {
                        round = DixitDataMgr.getInstance().dixitRoundResults.size() - 1;
                    }
                    if (round < 0) {
                        round = 0;
                    }
                    if (DixitDataMgr.getInstance().dixitRoundResults.size() > 0) {
                        DixitRoundResult roundResult = DixitDataMgr.getInstance().dixitRoundResults.get(round);
                        if (roundResult != null) {
                            // Only the card matching the round's cardId shows the result label.
                            if(o.cardId == roundResult.cardId) {
                                holder.setVisible(R.id.dixitCurrentResultTv, true);
                            } else {
                                holder.setVisible(R.id.dixitCurrentResultTv, false);
                            }
                            holder.setText(R.id.dixitPosition, o.pos + "");
                            String point = "";
                            // Takes the points of the last entry whose userId is the card owner;
                            // if there is no such entry, the label stays blank.
                            for(int i=0; i < roundResult.list.size(); i++) {
                                if(roundResult.list.get(i).userId == o.uid ) {
                                    point = roundResult.list.get(i).addPoint+"";
                                }
                            }
                            holder.setText(R.id.dixitCardSelectedPoint, point + "");
                            // Breaking out continues to the click listener below, even though the
                            // button is hidden in this status.
                            break;
                        }
                    }
                    // No round result yet: leave the vote button without a listener
                    return;
                default:
                    break;
            }
            holder.setOnClickListener(R.id.voteBtn, new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // isVote is set after the first send, so further taps on any card send
                    // nothing.
                    if (DixitDataMgr.getInstance().isVote) {
                        return;
                    }
                    MessageSend.getInstance().s19105PlayerGuessCard(o.cardId);
                    DixitDataMgr.getInstance().isVote = true;
                }
            });
        } else {
            // A null item is an empty slot: it gets the blank card image, with no button and no
            // voters.
            holder.setImageResource(R.id.dixitDesktopCardImg, R.drawable.dixit_none_card_bg);
            holder.setVisible(R.id.voteBtn, View.INVISIBLE);
            holder.setVisible(R.id.voteListLayout, View.INVISIBLE);
        }
    }


    public void updateVoteList(final MsgCard chooseCard) {
        Log.e("DixitGuessCardDelegate","updateVoteList");
        LinkedList<MsgDixitUser> infoList = DixitDataMgr.getInstance().gameRoomData.userList;
        // Cleared first so that rebinding a recycled row does not stack badges from earlier binds.
        votelayout.removeAllViews();
        for(int i = 0;i < chooseCard.chooseUidList.size();i++){
            int uid =  chooseCard.chooseUidList.get(i);
            String pos = "";
            for(int u = 0;u < infoList.size();u++){
                // The first seat matching the voter's uid wins; a voter missing from userList gets
                // an empty badge.
                if(uid == infoList.get(u).uid){
                    pos = infoList.get(u).pos + "";
                    break;
                }
            }
            Log.e("DixitGuessCardDelegate","chooseUidList size:" + chooseCard.chooseUidList.size() + " uid:" + uid + " pos:" + pos);
            // Inflated with attachToRoot false and then added explicitly, so each badge joins
            // votelayout exactly once.
            TextView view = (TextView) LayoutInflater.from(AppGlobal.appCurActivity)
                    .inflate(R.layout.layout_dixit_vote_head_item, votelayout, false);
            view.setText(pos);
            votelayout.addView(view);
        }
    }

    private void setImageView(ImageView head, String headUrl) {
        if (headImageRequest == null) {
            headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
        }
        // A null or empty name clears the image instead of requesting a URL.
        if (!TextUtils.isEmpty(headUrl)) {
            headImageRequest.loadUrlWithoutCache(head, BS2Client.getInstance().getHeadFileUrlByFileName(headUrl) );
        } else {
            head.setImageDrawable(null);
        }
    }
}
