/*
 * Binds UserScoreStat items to rows of a recycler list. Each row shows the rank, with a medal
 * background for the top three, the nickname prefixed by the school's short name, the total score
 * and a circular avatar. A collapsible section shows win/total counts and scores for the police,
 * killer and common roles. The expanded state is stored on the data item, so a recycled holder can
 * restore it when it is bound again. The signed-in user's row is drawn in a highlight color.
 */
package com.solvobex.ui.rank.eliteRank.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.rank.eliteRank.UserScoreStat;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.recycleview.CommonAdapter;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;

import java.util.List;

public class FragmentActivityRankAdapter extends CommonAdapter<UserScoreStat> {
    /**
     * Circular avatar loader built in the constructor from AppGlobal.appCurActivity and shared by
     * every row of this adapter.
     */
    GuiImageCircleRequest headImageRequest;

    public FragmentActivityRankAdapter(Context context, int layoutId, List<UserScoreStat> datas) {

        super(context, layoutId, datas);
        if (headImageRequest == null) {
            headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
        }
    }

    @Override
    protected void convert(ViewHolder holder, UserScoreStat userScoreStat, int position) {

        if (userScoreStat != null) {
            // Restores the collapsed or expanded state from the item, because a reused holder may
            // still show the state of the previous item.
            if (userScoreStat.isViewExpanded) {
                holder.setVisible(R.id.devoteLayout, View.VISIBLE);
                holder.setImageResource(R.id.arrowImg, R.drawable.rank_arrow);
            } else {
                holder.setVisible(R.id.devoteLayout, View.GONE);
                holder.setImageResource(R.id.arrowImg, R.drawable.rank_arrow);
            }

            // Scans AppGlobal.schoolList in order for the first entry whose schoolId equals the
            // item's school. For example, a match with shortName "A" and nick "b" gives "A*b".
            // With no match, the fallback prefix stays.
            String shortName = "未知*";
            for (int i = 0; i < AppGlobal.schoolList.size(); i++) {
                if (AppGlobal.schoolList.get(i).schoolId == userScoreStat.school) {
                    shortName = AppGlobal.schoolList.get(i).shortName + "*";
                    break;
                }
            }
            // Plain rank text. The switch below clears it for ranks 1–3.
            holder.setText(R.id.rankTv, "" + userScoreStat.rank);
            holder.setText(R.id.accountNameTv, shortName + userScoreStat.nick);
            holder.setText(R.id.scoreTv, userScoreStat.totalScore + "分");
            ImageView headImg = (ImageView) holder.getView(R.id.headImg);
            GuiImageRequest.displayImageViewResource(headImageRequest, headImg,
                    userScoreStat.headUrl);

            // Every branch sets a background, so a recycled row that showed a medal is reset to
            // white for ranks 4 and above. Ranks 0 or below also fall to the default.
            switch (userScoreStat.rank) {
                case 1: {
                    holder.setText(R.id.rankTv, "");
                    holder.setBackgroundRes(R.id.rankTv, R.drawable.rank_first);
                    break;
                }
                case 2: {
                    holder.setText(R.id.rankTv, "");
                    holder.setBackgroundRes(R.id.rankTv, R.drawable.rank_second);
                    break;
                }
                case 3: {
                    holder.setText(R.id.rankTv, "");
                    holder.setBackgroundRes(R.id.rankTv, R.drawable.rank_third);
                    break;
                }
                default: {
                    holder.setBackgroundColor(R.id.rankTv, Color.WHITE);
                    break;
                }
            }

            // Compares with AppGlobal.account.detailInfo.uid. The else branch resets all three
            // colors so a reused holder does not keep the highlight.
            if (userScoreStat.uid == AppGlobal.account.detailInfo.uid) {
                holder.setTextColor(R.id.accountNameTv, 0xFFFF9808);
                holder.setTextColor(R.id.scoreTv, 0xFFFF9808);
                holder.setTextColor(R.id.rankTv, 0xFFFF9808);
            } else {
                holder.setTextColor(R.id.accountNameTv, 0xFF848484);
                holder.setTextColor(R.id.scoreTv, 0xFF53B4BB);
                holder.setTextColor(R.id.rankTv, 0xFF848484);
            }

            // Shown as "wins/total", for example policeWinTimes 3 and policeTotalTimes 5 give
            // "3/5" followed by the unit suffix.
            holder.setText(R.id.policeCountTv, userScoreStat.policeWinTimes + "/" + userScoreStat.policeTotalTimes + "场");
            holder.setText(R.id.policeScoreTv, userScoreStat.policeScore + "分");

            holder.setText(R.id.killerCountTv, userScoreStat.killerWinTimes + "/" + userScoreStat.killerTotalTimes + "场");
            holder.setText(R.id.killerScoreTv, userScoreStat.killerScore + "分");

            holder.setText(R.id.commonCountTv, userScoreStat.commonWinTimes + "/" + userScoreStat.commonTotalTimes + "场");
            holder.setText(R.id.commonScoreTv, userScoreStat.commonScore + "分");

            // A new listener is set on every bind, so it captures the item currently shown in this
            // holder. It changes the views directly without notifying the adapter.
            holder.setOnClickListener(R.id.topLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userScoreStat.isViewExpanded) {
                        holder.setImageResource(R.id.arrowImg, R.drawable.rank_arrow);
                        holder.setVisible(R.id.devoteLayout, View.GONE);
                    } else {
                        holder.setVisible(R.id.devoteLayout, View.VISIBLE);
                        holder.setImageResource(R.id.arrowImg, R.drawable.rank_arrow);
                    }

                    // Flips the stored flag after updating the views, so the next bind of this
                    // item shows the same state the user left.
                    userScoreStat.isViewExpanded = userScoreStat.isViewExpanded?false:true;

                }
            });
        }
    }
}
