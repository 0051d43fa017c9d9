/*
 * Binds SchoolRank items to rows of the school ranking: school name, score, school icon and rank,
 * with medal backgrounds for the top three. The row for the signed-in user's school is
 * highlighted. Each row has a collapsible section with a fixed set of child views under
 * rightDevoteLayout, filled in order from the school's users list. The expanded flag lives on the
 * SchoolRank item, so recycled holders restore it and a tap toggles both the views and the flag.
 */
package com.solvobex.ui.rank.eliteRank.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.rank.eliteRank.SchoolRank;
import com.solvobex.data.rank.eliteRank.UserScoreStat;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.recycleview.CommonAdapter;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;

import java.util.List;

public class FragmentSchoolRankAdapter extends CommonAdapter<SchoolRank> {

    /**
     * Circular image loader created in the constructor. It loads the school icon through
     * loadUrlCache and each member's avatar.
     */
    GuiImageCircleRequest headImageRequest;

    public FragmentSchoolRankAdapter(Context context, int layoutId, List<SchoolRank> datas) {

        super(context, layoutId, datas);

        if (headImageRequest == null) {
            headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
        }
    }

    @Override
    protected void convert(ViewHolder holder, SchoolRank schoolRank, int position) {

        if (schoolRank != null) {
            // Restores the expanded state stored on the item, because holders are reused across
            // schools.
            if (schoolRank.isViewExpanded) {
                holder.setVisible(R.id.devoteLayout, View.VISIBLE);
                holder.setImageResource(R.id.arrowImg, R.drawable.rank_arrow);
            } else {
                holder.setVisible(R.id.devoteLayout, View.GONE);
                holder.setImageResource(R.id.arrowImg, R.drawable.rank_arrow);
            }

            holder.setText(R.id.rankTv, "" + schoolRank.rank);
            holder.setText(R.id.accountNameTv, schoolRank.schoolName);
            holder.setText(R.id.scoreTv, schoolRank.score + "分");
            ImageView headImg = (ImageView) holder.getView(R.id.headImg);
            headImageRequest.loadUrlCache(headImg, schoolRank.schoolIcon);

            // Every case sets a background, so a reused row that showed a medal is reset to white
            // for ranks outside 1–3.
            switch (schoolRank.rank) {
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

            // Highlights the school whose id equals AppGlobal.account.detailInfo.school. The else
            // branch resets the colors for reused holders.
            if (schoolRank.schoolId == AppGlobal.account.detailInfo.school) {
                holder.setTextColor(R.id.accountNameTv, 0xFFFF9808);
                holder.setTextColor(R.id.scoreTv, 0xFFFF9808);
                holder.setTextColor(R.id.rankTv, 0xFFFF9808);
            } else {
                holder.setTextColor(R.id.accountNameTv, 0xFF848484);
                holder.setTextColor(R.id.scoreTv, 0xFF53B4BB);
                holder.setTextColor(R.id.rankTv, 0xFF848484);
            }

            // Member slots are refilled on every bind, even when collapsed, so expanding by tap
            // shows data that is already current.
            updateDevoteLayout(holder, schoolRank);
            holder.setOnClickListener(R.id.topLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changes the views directly, then flips the stored flag so the next bind
                    // keeps the state the user chose.
                    if (schoolRank.isViewExpanded) {
                        holder.setImageResource(R.id.arrowImg, R.drawable.rank_arrow);
                        holder.setVisible(R.id.devoteLayout, View.GONE);
                    } else {
                        holder.setVisible(R.id.devoteLayout, View.VISIBLE);
                        holder.setImageResource(R.id.arrowImg, R.drawable.rank_arrow);
                    }
                    schoolRank.isViewExpanded = schoolRank.isViewExpanded ? false : true;
                }
            });
        }
    }

    /**
     * The slot view must contain rankTv, accountNameTv, scoreTv and headImg. It shows the member's
     * total score, nickname and rank, with no school prefix.
     */
    private void updateSingleDevoteLayout(View view, UserScoreStat userScoreStat) {

        TextView rankTv = (TextView) view.findViewById(R.id.rankTv);
        TextView accountNameTv = (TextView) view.findViewById(R.id.accountNameTv);
        TextView scoreTv = (TextView) view.findViewById(R.id.scoreTv);
        ImageView headImg = (ImageView) view.findViewById(R.id.headImg);
        GuiImageRequest.displayImageViewResource(headImageRequest, headImg,
                userScoreStat.headUrl);
        scoreTv.setText(userScoreStat.totalScore + "分");
        accountNameTv.setText(userScoreStat.nick);
        rankTv.setText("" + userScoreStat.rank);
    }

    /**
     * The number of slots comes from the layout, not from the data. For example, with 3 child
     * views and 2 users, slots 0 and 1 are filled and slot 2 is hidden. With 5 users, only the
     * first 3 are shown.
     */
    private void updateDevoteLayout(ViewHolder holder, SchoolRank schoolRank) {

        ViewGroup viewGroup = (ViewGroup) holder.getView(R.id.rightDevoteLayout);

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);

            // Stops at the first missing child. Any later slots keep whatever visibility they had
            // before.
            if (view == null) {
                break;
            }

            if (i < schoolRank.users.size()) {
                UserScoreStat userScoreStat = schoolRank.users.get(i);
                // A null entry hides its slot but does not shift later users into it.
                if (userScoreStat != null) {
                    view.setVisibility(View.VISIBLE);
                    updateSingleDevoteLayout(view, userScoreStat);
                } else {
                    view.setVisibility(View.GONE);
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }
}
