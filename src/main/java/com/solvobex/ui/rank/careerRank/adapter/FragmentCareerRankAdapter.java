/*
 * Fills each leaderboard row from a CareerRankInfo: rank, nick, score with a points suffix, and a
 * circular avatar loaded through GuiImageCircleRequest. Ranks 1 to 3 show a medal drawable instead
 * of the number. The row whose uid equals the signed-in account's uid is drawn in a highlight
 * color.
 */
package com.solvobex.ui.rank.careerRank.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.rank.careerRank.CareerRankInfo;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.recycleview.CommonAdapter;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;

import java.util.List;

public class FragmentCareerRankAdapter extends CommonAdapter<CareerRankInfo> {

    GuiImageCircleRequest headImageRequest;

    public FragmentCareerRankAdapter(Context context, int layoutId, List<CareerRankInfo> datas) {
        super(context, layoutId, datas);
        if (headImageRequest == null) {
            headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
        }
    }

    @Override
    protected void convert(ViewHolder holder, CareerRankInfo careerRankInfo, int position) {
        // A null entry is skipped and leaves the holder's views as they were.
        if (careerRankInfo != null) {
            holder.setText(R.id.rankTv, careerRankInfo.rank + "");
            holder.setText(R.id.accountNameTv, careerRankInfo.nick);
            holder.setText(R.id.scoreTv, careerRankInfo.score + "分");

            ImageView headImg = holder.getView(R.id.headImg);
            GuiImageRequest.displayImageViewResource(headImageRequest, headImg, careerRankInfo.headUrl);

            // Rows are recycled, so every branch sets the rank background, and the default branch
            // resets white over a medal left by an earlier top-three row. For example, rank 2
            // clears the number and shows rank_second, while rank 7 keeps its text "7" on white.
            switch (careerRankInfo.rank) {
                case 1:
                    holder.setText(R.id.rankTv, "");
                    holder.setBackgroundRes(R.id.rankTv, R.drawable.rank_first);
                    break;
                case 2:
                    holder.setText(R.id.rankTv, "");
                    holder.setBackgroundRes(R.id.rankTv, R.drawable.rank_second);
                    break;
                case 3:
                    holder.setText(R.id.rankTv, "");
                    holder.setBackgroundRes(R.id.rankTv, R.drawable.rank_third);
                    break;
                default:
                    holder.setBackgroundColor(R.id.rankTv, Color.WHITE);
                    break;
            }

            // Both branches set all three text colors so that a recycled row does not keep the
            // highlight from the player's own row.
            if (careerRankInfo.uid == AppGlobal.account.uid) {//我的排名以高亮显示
                holder.setTextColor(R.id.accountNameTv, 0xFFFF9808);
                holder.setTextColor(R.id.scoreTv, 0xFFFF9808);
                holder.setTextColor(R.id.rankTv, 0xFFFF9808);
            } else {
                holder.setTextColor(R.id.accountNameTv, 0xFF848484);
                holder.setTextColor(R.id.scoreTv, 0xFF53B4BB);
                holder.setTextColor(R.id.rankTv, 0xFF848484);
            }
        }
    }
}
