/*
 * Binds each followed player to a list row that can show a delete button. A row tap opens the
 * player's profile, and a delete tap unfollows after a confirmation dialog. convert fills the
 * nickname, signature and head image, sets the delete button's visibility from isShowDelete, and
 * attaches new listeners for the entry now in the row. A confirmed delete removes the entry from
 * RelationInfo's follow list, sends the unfollow request and redraws. getCount reads the size of
 * the list given at construction.
 */
package com.solvobex.ui.relations;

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
import com.solvobex.ui.components.adapter.abslistview.CommonAdapter;
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.ui.infopage.FmHomePageInfo;

import java.util.ArrayList;

/**
 * 关注列表适配器
 */
public class FollowListViewAdapter extends CommonAdapter<RelationInfo> {
    private Context context;
    private GuiImageCircleRequest headImageRequest;
    private SupportFragment supportFragment;
    private ArrayList<RelationInfo> list;
    private boolean isShowDelete = true; //是否显示删除按钮

    public FollowListViewAdapter(Context context,
                                 SupportFragment supportFragment,
                                 int layoutId,
                                 ArrayList<RelationInfo> list,
                                 boolean isShowDelete) {
        super(context, layoutId, list);
        this.context = context;
        this.list = list;
        this.supportFragment = supportFragment;
        // The circle image request comes from the current activity rather than the passed context,
        // and all rows share it.
        this.headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
        this.isShowDelete = isShowDelete;
    }

    public FollowListViewAdapter(Context context,
                                 SupportFragment supportFragment,
                                 int layoutId,
                                 ArrayList<RelationInfo> list) {
        // Defaults to showing delete buttons; only the five-argument form can hide them.
        this(context, supportFragment, layoutId, list, true);
    }

    @Override
    protected void convert(ViewHolder viewHolder, final RelationInfo item, int position) {
        viewHolder.setText(R.id.nickTxt, item.nick);
        viewHolder.setText(R.id.signTxt, item.sign);

        ImageView headerImg = (ImageView) viewHolder.getView(R.id.playerIconView);
        GuiImageRequest.displayImageViewResource(headImageRequest, headerImg, item.icon);

        final ImageView delBtn = (ImageView) viewHolder.getView(R.id.delBtn);
        // Visibility is set both ways on each bind, so a reused row matches this adapter's setting
        // whatever it showed before.
        delBtn.setVisibility(View.VISIBLE);
        if (!isShowDelete) {
            delBtn.setVisibility(View.GONE);
        }
        // A new listener is set on each bind so the button acts on the entry now in the row, not
        // the one shown before reuse.
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelDailog(delBtn, item);
            }
        });

        final PlayerInfo playerInfo = new PlayerInfo();
        // uid is cast to int for PlayerInfo.id, so it must fit in an int to reach the profile page
        // unchanged.
        playerInfo.id = (int) item.uid;
        playerInfo.headUrl = item.icon;
        playerInfo.nick = item.nick;
        playerInfo.sex = item.sex;

        // The listener keeps its profile fragment only until the row is bound again. The isAdded
        // check stops a second tap from starting that same instance while it is still shown.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            private FmHomePageInfo fmInfo;

            @Override
            public void onClick(View v) {
                if (fmInfo == null) {
                    fmInfo = FmHomePageInfo.newInstance(playerInfo);
                }
                if (!fmInfo.isAdded()) {
                    supportFragment.start(fmInfo);
                }
            }
        });
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void showDelDailog(final View delBtn, final RelationInfo relationInfo) {
        // The dialog is built on the constructor's context, which must be able to host a dialog,
        // such as an activity.
        AlertDialog.Builder ab = new AlertDialog.Builder(this.context);
        ab.setTitle("删除");
        ab.setMessage("你确定取消关注[" + relationInfo.nick + "]？");
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is cleared first, so further taps on this row's button do nothing
                // until convert binds the row again.
                delBtn.setOnClickListener(null);
                // Removed from the shared list before the request is sent, so the row disappears
                // without waiting for a reply; the uid is cast to int for the request.
                RelationInfo.removeFollow(relationInfo.uid);
                MessageSend.getInstance().s15005cmsg_del_follow((int) relationInfo.uid); //取消关注

                //更新列表
                notifyDataSetChanged();
            }
        });
        // Cancel has no action of its own and the dialog simply closes.
        ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        ab.show();
    }
}
