/*
 * Fills a list of conversations, one RelationMsgInfo per row, through CommonAdapter. Each row
 * shows a nick, the message text and a round head image, and has a delete button and a row tap
 * action. Delete asks for confirmation, then clears that uid's messages, red-spot entry and cache
 * file. A row tap opens a new FmFriendMsg for that uid, started from the first fragment in the
 * given FragmentManager.
 */
package com.solvobex.ui.msg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.controller.ChatMsgCacheFileConrtroller;
import com.solvobex.data.RelationInfo;
import com.solvobex.data.RelationMsgInfo;
import com.solvobex.ui.base.fragmentation.SupportFragment;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.abslistview.CommonAdapter;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天 填充adapter
 *
 */
public class RelationMsgListViewAdapter extends CommonAdapter<RelationMsgInfo> {

    private List<RelationMsgInfo> list = null;
    private FmFriendMsg fmFriendMsg;
    private FragmentManager fragmentManager;

    public RelationMsgListViewAdapter(Context context, FragmentManager fragmentManager, int layoutId, List<RelationMsgInfo> datas) {
        super(context, layoutId, datas);
        // Kept for the delete dialog's AlertDialog.Builder.
        this.context = context;
        list = datas;
        this.fragmentManager = fragmentManager;
        // The head image request is built on AppGlobal.appCurActivity, not on the context passed
        // in.
        headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
    }

    private Context context;
    private GuiImageCircleRequest headImageRequest;

    @Override
    protected void convert(ViewHolder viewHolder, final RelationMsgInfo item, int position) {
        // For one's own message toNick is shown, so the row always names the other party.
        viewHolder.setText(R.id.nickTxt, item.isSelfMsg ? item.toNick : item.nick);
        viewHolder.setText(R.id.curMsgTxt, item.msg);
        final ImageView player_header_img = (ImageView) viewHolder.getView(R.id.playerIconView);
        GuiImageRequest.displayImageViewResource(headImageRequest, player_header_img, item.headUrl);

        final Button delBtn = (Button) viewHolder.getView(R.id.delBtn);
        // Listeners are set on every bind, because recycled rows would otherwise keep the listener
        // of an earlier item.
        viewHolder.setOnClickListener(R.id.delBtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelDailog(delBtn, item);
            }
        });
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFriendMsgPan(item);
            }
        });
    }

    /**
     * A message whose uid equals the account's own uid only shows a tip; otherwise a RelationInfo
     * is built from the item, with the nick chosen the same way as the row label.
     */
    public void showFriendMsgPan(RelationMsgInfo item) {
        if (AppGlobal.account.uid == item.uid) {
            UIUtil.showTips("不能私信自已！");
        } else {
            fmFriendMsg = new FmFriendMsg();
            RelationInfo relationInfo = new RelationInfo();
            relationInfo.uid = item.uid;
            relationInfo.icon = item.headUrl;
            relationInfo.nick = item.isSelfMsg ? item.toNick : item.nick;
            fmFriendMsg.setRelationInfo(relationInfo);
            fmFriendMsg.setIsDialog(false);

            // The fragment was just created, so isAdded is false here and the start always runs.
            if (!fmFriendMsg.isAdded()) {
                List<Fragment> fragments = fragmentManager.getFragments();
                // Needs at least one fragment in the manager, and the first must be a
                // SupportFragment, or get or the cast throws.
                SupportFragment mFrag = (SupportFragment) fragments.get(0);
                mFrag.start(fmFriendMsg);
            }
        }
    }

    /**
     * Replaces only this class's list field, which getItemMsg reads.
     */
    public void setData(ArrayList<RelationMsgInfo> list) {
        this.list = list;
    }

    /**
     * Returns null for a bad position or a null entry; for a list of 3, positions 0 to 2 look up
     * RelationInfo.getFriendInfo and position 3 or -1 gives null.
     */
    public RelationInfo getItemMsg(int position) {
        if (position >= 0 && list != null && position < list.size()) {
            RelationMsgInfo relationMsgInfo = list.get(position);
            if (relationMsgInfo != null) return RelationInfo.getFriendInfo(relationMsgInfo.uid);

        }
        return null;
    }

    /**
     * On confirm, messages, red-spot status and cache file are removed for the uid before the list
     * redraws; cancel does nothing beyond closing the dialog.
     */
    private void showDelDailog(final Button delBtn, final RelationMsgInfo relationMsgInfo) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle("删除");
        ab.setMessage("你确定移除此会话？");
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which)//确定按钮的响应事件
            {
                RelationMsgInfo.cleanFriendMsg(relationMsgInfo.uid);
                FmFriendMsg.deleteRedspotStatus(relationMsgInfo.uid);

                ChatMsgCacheFileConrtroller.getInstance().deleteCacheFile(relationMsgInfo.uid);
                delBtn.setOnClickListener(null);
                notifyDataSetChanged();
            }
        });
        ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消按钮
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        ab.show();

    }
}
