/*
 * Binds CareerRankInfo items to rows of the charm ranking: rank with a medal background for the
 * top three, nickname, score, circular avatar and a heart icon. The signed-in user's row, matched
 * against AppGlobal.account.uid, is drawn in a highlight color. Tapping the heart sends a charm
 * message for that row's user through MessageSend.
 */
package com.solvobex.ui.rank.eliteRank.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.rank.careerRank.CareerRankInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.recycleview.CommonAdapter;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;

import java.util.List;

public class FragmentCharmRankAdapter extends CommonAdapter<CareerRankInfo> {

    /**
     * Circular avatar loader created in the constructor and shared by every row.
     */
    GuiImageCircleRequest headImageRequest;

    public FragmentCharmRankAdapter(Context context, int layoutId, List<CareerRankInfo> datas) {

        super(context, layoutId, datas);

        if (headImageRequest == null) {
            headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
        }
    }

    @Override
    protected void convert(ViewHolder holder, CareerRankInfo careerRankInfo, int position) {
        if (careerRankInfo != null) {

            // Numeric rank text. The switch below clears it for ranks 1–3 and shows a medal
            // background instead.
            holder.setText(R.id.rankTv, "" + careerRankInfo.rank);
            holder.setText(R.id.accountNameTv, careerRankInfo.nick);
            holder.setText(R.id.scoreTv, careerRankInfo.score + "分");
            ImageView headImg = (ImageView) holder.getView(R.id.headImg);
            GuiImageRequest.displayImageViewResource(headImageRequest, headImg,
                    careerRankInfo.headUrl);

            // Each case sets a background, so a reused holder drops any medal from its previous
            // item.
            switch (careerRankInfo.rank) {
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

            // Unlike the score-stat adapter, this compares with AppGlobal.account.uid rather than
            // detailInfo.uid. The else branch restores the normal colors on reused holders.
            if (careerRankInfo.uid == AppGlobal.account.uid) {
                holder.setTextColor(R.id.accountNameTv, 0xFFFF9808);
                holder.setTextColor(R.id.scoreTv, 0xFFFF9808);
                holder.setTextColor(R.id.rankTv, 0xFFFF9808);
            } else {
                holder.setTextColor(R.id.accountNameTv, 0xFF848484);
                holder.setTextColor(R.id.scoreTv, 0xFF53B4BB);
                holder.setTextColor(R.id.rankTv, 0xFF848484);
            }

            // The listener is replaced on each bind, so it sends the uid of the item now shown.
            // The row is not changed locally after sending.
            holder.setOnClickListener(R.id.redHeartImg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 发送点赞消息
                    MessageSend.getInstance().s13003sendCharmHeart(careerRankInfo.uid);
                }
            });
        }
    }
}
