/*
 * Shows the players being followed in a RecyclerView, each row with nickname, signature, avatar
 * and an optional delete button. Tapping a row opens that player's home page. Tapping delete asks
 * for confirmation, then drops the follow from the local cache, sends the unfollow message and
 * refreshes the list. The isShowDelete flag, fixed at construction, decides whether the delete
 * button appears.
 */
package com.solvobex.ui.infopage.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.RelationInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.ui.base.fragmentation.SupportFragment;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.recycleview.CommonAdapter;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;
import com.solvobex.ui.infopage.FmHomePageInfo;

import java.util.ArrayList;

public class FollowListRecycleViewAdapter extends CommonAdapter<RelationInfo> {
    private ArrayList<RelationInfo> list;
    private Context context;

    GuiImageCircleRequest headImageRequest;
    /**
     * True by default. The four-argument constructor keeps it true, and the five-argument one lets
     * callers hide the delete buttons.
     */
    private boolean isShowDelete = true;

    private SupportFragment supportFragment;

    public FollowListRecycleViewAdapter(Context context, SupportFragment supportFragment, int layoutId, ArrayList<RelationInfo> list) {
        this(context, supportFragment, layoutId, list, true);
    }

    public FollowListRecycleViewAdapter(Context context, SupportFragment supportFragment, int layoutId, ArrayList<RelationInfo> list, boolean isShowDelete) {
        super(context, layoutId, list);
        this.context = context;
        this.list = list; 
        this.isShowDelete = isShowDelete;

        headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);

        this.supportFragment = supportFragment;
    }

    @Override
    protected void convert(ViewHolder viewHolder, RelationInfo item, int p) {

        viewHolder.setText(R.id.nickTxt, item.nick);
        viewHolder.setText(R.id.signTxt, item.sign);

        ImageView headerImg = (ImageView)viewHolder.getView(R.id.playerIconView);
        GuiImageRequest.displayImageViewResource(headImageRequest, headerImg, item.icon);

        final ImageView delBtn = ((ImageView)viewHolder.getView(R.id.delBtn));
        // Visibility is reset to VISIBLE on every bind before the flag check, because a recycled
        // holder keeps whatever state the previous item left on it.
        delBtn.setVisibility(View.VISIBLE);
        if(!isShowDelete) {
            delBtn.setVisibility(View.GONE);
        }
        // The listener is set whatever the visibility; when isShowDelete is false the button is
        // GONE and cannot be tapped.
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDelDailog(delBtn, item);
            }
        });

        final PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.id = (int)item.uid;
        playerInfo.headUrl = item.icon;
        playerInfo.nick = item.nick;
        playerInfo.sex = item.sex;

        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh home-page fragment is made on each tap, built from the PlayerInfo
                // captured at bind time.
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
        // Row ids are positions, not user ids.
        return position;
    }

    //删除确认的dialog
    private void showDelDailog(final View delBtn, final RelationInfo relationInfo) {
        // Built on the context stored by the constructor. The negative button has an empty
        // handler, so choosing it only closes the dialog.
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle("删除");
        ab.setMessage("你确定取消关注[" + relationInfo.nick + "]？");
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //取消监听器，防止一直点击发送多次删除消息
                delBtn.setOnClickListener(null);

                //删除本地关注缓存
                RelationInfo.removeFollow(relationInfo.uid);
                //发送删除请求
                MessageSend.getInstance().s15005cmsg_del_follow((int)relationInfo.uid);

                //刷新列表
                notifyDataSetChanged();
            }
        });
        ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        ab.show();
    }
}
