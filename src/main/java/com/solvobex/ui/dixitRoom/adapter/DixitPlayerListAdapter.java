/*
 * Binds each seat of the player list, reading room state from DixitDataMgr for every row. A row
 * with a null player or a uid of zero or less is drawn as an empty seat with all badges hidden.
 * Otherwise the row shows the head image or the offline badge, the host and self markers and the
 * points, then adjusts its icons for the room status. The static helpers start or stop the frame
 * animation held by an ImageView and set its visibility to match.
 */
package com.solvobex.ui.dixitRoom.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.data.dixit.MsgDixitUser;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.recycleview.CommonAdapter;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;

import java.util.LinkedList;
import java.util.List;

public class DixitPlayerListAdapter extends CommonAdapter<MsgDixitUser> {
    /**
     * These view fields hold references from the row bound last and are overwritten on each
     * convert.
     */
    private ImageView dixitPlayerHeadImg;
    private ImageView dixitRingStateImg;
    private ImageView dixitMasterImg;
    private ImageView dixitAcitionStateImg;
    private ImageView offlineImg;
    private ImageView dixitSpeakImg;
    /**
     * The same list object given to the constructor, which is also passed to CommonAdapter.
     */
    private List<MsgDixitUser> list;

    private Context context;
    public DixitPlayerListAdapter(Context context, int layoutId, LinkedList<MsgDixitUser> datas) {
        super(context, layoutId, datas);
        this.context = context;
        this.list = datas;
    }
    /**
     * One circle-image loader per adapter, bound to the activity that is current when the adapter
     * is created.
     */
    GuiImageCircleRequest headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
    @Override
    protected void convert(ViewHolder holder, MsgDixitUser playerInfo, int position) {
        // Seat labels are position plus one, so row 0 reads "1" whether or not the seat is filled.
        holder.setText(R.id.dixitPos, (position + 1) + "");
        if (playerInfo != null) {
            if (playerInfo.uid <= 0) {
                // Every badge is hidden explicitly so that a recycled row from an occupied seat
                // shows none of its old state.
                holder.setBackgroundRes(R.id.dixitPlayerHeadImg, R.drawable.game_player_empty_seat);
                holder.setImageResource(R.id.dixitPlayerHeadImg, R.drawable.game_player_empty_seat);
                holder.setVisible(R.id.dixitPoint, false);
                holder.setVisible(R.id.offlineImg, false);
                holder.setVisible(R.id.dixitRingStateImg, false);
                holder.setVisible(R.id.dixitMasterImg, false);
                holder.setVisible(R.id.dixitAcitionStateImg, false);
                holder.setVisible(R.id.dixitSpeakImg, false);
                holder.setVisible(R.id.dixitSelfImg, false);
            } else {
                dixitSpeakImg = holder.getView(R.id.dixitSpeakImg);
                dixitPlayerHeadImg = holder.getView(R.id.dixitPlayerHeadImg);
                // Only isOnline equal to 1 counts as online; any other value clears the head image
                // and shows the offline badge.
                if (playerInfo.isOnline == 1) {
                    GuiImageRequest.displayImageViewResource(headImageRequest, dixitPlayerHeadImg, playerInfo.commonInfo.headUrl);
                    holder.setVisible(R.id.offlineImg, false);
                } else {
                    dixitPlayerHeadImg.setImageDrawable(null);
                    holder.setVisible(R.id.offlineImg, true);
                }
                // The host marker compares against the room creator's uid.
                if (playerInfo.uid == DixitDataMgr.getInstance().gameRoomData.commonInfo.createUid) {
                    holder.setVisible(R.id.dixitMasterImg, true);
                } else {
                    holder.setVisible(R.id.dixitMasterImg, false);
                }
                if (playerInfo.uid == AppGlobal.account.uid) {
                    holder.setVisible(R.id.dixitSelfImg, true);
                } else {
                    holder.setVisible(R.id.dixitSelfImg, false);
                }
                // Baseline before the status switch: the point text is set, the speaking animation
                // is stopped, the ring is hidden, and points are hidden on day 1. The cases below
                // may override these.
                holder.setText(R.id.dixitPoint, playerInfo.point + "");
                stopAnimationDrawable((ImageView)holder.getView(R.id.dixitSpeakImg));
                holder.setVisible(R.id.dixitRingStateImg, false);
                if(DixitDataMgr.getInstance().gameRoomData.day == 1) {
                    holder.setVisible(R.id.dixitPoint, false);
                } else {
                    holder.setVisible(R.id.dixitPoint, true);
                }
                switch (DixitDataMgr.getInstance().gameRoomData.status) {
                    // Statuses 0 and 10 hide the points and state icons regardless of the day.
                    case 0:
                    case 10:
                        stopAnimationDrawable((ImageView)holder.getView(R.id.dixitSpeakImg));
                        holder.setVisible(R.id.dixitRingStateImg, false);
                        holder.setVisible(R.id.dixitAcitionStateImg, false);
                        holder.setVisible(R.id.dixitPoint, false);
                        break;
                    // Status 2 marks players who have already chosen a card.
                    case 2:
                        if (playerInfo.isSelectedCard) {
                            holder.setVisible(R.id.dixitAcitionStateImg, true);
                            holder.setImageResource(R.id.dixitAcitionStateImg, R.drawable.selected_op);
                        } else {
                            holder.setVisible(R.id.dixitAcitionStateImg, false);
                        }
                        break;
                    // Status 3 shows points even on day 1.
                    case 3:
                        holder.setVisible(R.id.dixitPoint, true);
                        break;
                    case 6:
                        holder.setVisible(R.id.dixitAcitionStateImg, true);
                        // Status 6: the storyteller gets the animated speaker and the ring, and
                        // everyone else gets the guess icon.
                        if (DixitDataMgr.getInstance().gameRoomData.currentSayUid == playerInfo.uid) {
                            startAnimationDrawable((ImageView)holder.getView(R.id.dixitSpeakImg));
                            holder.setVisible(R.id.dixitRingStateImg, true);
                            holder.setImageResource(R.id.dixitAcitionStateImg, R.drawable.dixit_speaker);
                        } else {
                            stopAnimationDrawable((ImageView)holder.getView(R.id.dixitSpeakImg));
                            holder.setVisible(R.id.dixitRingStateImg, false);
                            holder.setImageResource(R.id.dixitAcitionStateImg, R.drawable.dixit_guess);
                        }
                        break;
                    case 7:
                        // Status 7: the storyteller's animation stops and the speaker icon stays,
                        // while others get the ring and the guess icon.
                        if (DixitDataMgr.getInstance().gameRoomData.currentSayUid == playerInfo.uid) {
                            stopAnimationDrawable((ImageView)holder.getView(R.id.dixitSpeakImg));
                            holder.setVisible(R.id.dixitRingStateImg, false);
                            holder.setImageResource(R.id.dixitAcitionStateImg, R.drawable.dixit_speaker);
                        } else {
                            holder.setVisible(R.id.dixitRingStateImg, true);
                            if (playerInfo.point == 1) {
                                holder.setImageResource(R.id.dixitAcitionStateImg, R.drawable.dixit_guess);
                            } else {
                                holder.setImageResource(R.id.dixitAcitionStateImg, R.drawable.dixit_guess);
                            }
                        }
                        break;
                    // Statuses 8 and 9 reset the point text and show it.
                    case 8:
                        holder.setText(R.id.dixitPoint, playerInfo.point + "");
                        holder.setVisible(R.id.dixitPoint, true);
                        break;
                    case 9:
                        holder.setText(R.id.dixitPoint, playerInfo.point + "");
                        holder.setVisible(R.id.dixitPoint, true);
                        break;
                }
            }

        } else {
            // A null entry is drawn like an empty seat.
            holder.setBackgroundRes(R.id.dixitPlayerHeadImg,  R.drawable.game_player_empty_seat);
            holder.setImageResource(R.id.dixitPlayerHeadImg, R.drawable.game_player_empty_seat);
            holder.setVisible(R.id.offlineImg, false);
            holder.setVisible(R.id.dixitRingStateImg, false);
            holder.setVisible(R.id.dixitMasterImg, false);
            holder.setVisible(R.id.dixitAcitionStateImg,false);
            holder.setVisible(R.id.dixitSpeakImg,false);
            holder.setVisible(R.id.dixitPoint,false);
            holder.setVisible(R.id.dixitSelfImg, false);
        }
    }



    /**
     * The ImageView's drawable must be an AnimationDrawable, or the cast throws; with no drawable,
     * nothing changes. Returns the drawable, or null when there is none.
     */
    public static AnimationDrawable startAnimationDrawable(ImageView target) {
        AnimationDrawable anim = (AnimationDrawable) target.getDrawable();
        if (anim != null) {
            target.setVisibility(View.VISIBLE);
            anim.start();
        }
        return anim;
    }

    /**
     * Mirror of startAnimationDrawable: hides the view with GONE and stops the animation, and does
     * nothing when there is no drawable.
     */
    public static AnimationDrawable stopAnimationDrawable(ImageView target) {
        AnimationDrawable anim = (AnimationDrawable) target.getDrawable();
        if (anim != null) {
            target.setVisibility(View.GONE);
            anim.stop();
        }
        return anim;
    }
}
