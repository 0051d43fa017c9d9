/*
 * Binds each user row of the search list and turns taps into actions: the top area opens the
 * user's home page, and the state icon follows, asks to unfollow, or opens private messaging
 * depending on the row's hasFollowed value. One delegate instance serves every row, so
 * searchResultUser and state describe only the row last bound or tapped, and onClick reloads them
 * from the view tag before acting. Follow changes are only sent as requests through MessageSend
 * and the row is not changed here. The hosting fragment must be an FmHomeSearch, since opening a
 * home page casts it to hide the keyboard.
 */
package com.solvobex.ui.homesearch.adapter;

import android.app.AlertDialog;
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
import com.solvobex.ui.components.adapter.abslistview.ViewHolder;
import com.solvobex.ui.components.adapter.abslistview.base.ItemViewDelegate;
import com.solvobex.ui.homesearch.FmHomeSearch;
import com.solvobex.ui.homesearch.data.SearchResultUser;
import com.solvobex.ui.infopage.FmHomePageInfo;
import com.solvobex.ui.msg.FmFriendMsg;
import com.solvobex.utils.LogFile;
import com.solvobex.utils.UIUtil;

public class UserSearchResultDelegate implements View.OnClickListener, ItemViewDelegate<SearchResultUser> {
    public static final int BOY = 1;
    /**
     * Values of SearchResultUser.hasFollowed; unknown values are drawn like STATE_OHTER but do
     * nothing when the icon is tapped.
     */
    public static final int STATE_OHTER = 0; //其他关系
    public static final int STATE_FRIEND = 1; //关系是好友
    public static final int STATE_FLLOW = 2; //关系是关注
    public static final int STATE_FANS = 3; //关系是粉丝

    /**
     * Overwritten by every convert and onClick, so it holds whichever row was touched last.
     */
    private SearchResultUser searchResultUser;
    private int state = STATE_OHTER;
    /**
     * Created once and reused for every later private-message page opened from this delegate.
     */
    private FmFriendMsg fmFriendMsg;
    FmHomePageInfo fmHomePageInfo = null;
    GuiImageCircleRequest headImageRequest;
    private SupportFragment supportFragment;
    public UserSearchResultDelegate(SupportFragment supportFragment, GuiImageCircleRequest headImageRequest) {
        this.headImageRequest = headImageRequest;
        this.supportFragment = supportFragment;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.layout_search_item;
    }

    @Override
    public boolean isForViewType(SearchResultUser item, int position) {
        return item != null && item.uid != -1;
    }

    @Override
    public void convert(ViewHolder holder, SearchResultUser searchResultUser, int position) {
        this.searchResultUser = searchResultUser;
        holder.setText(R.id.playerName, searchResultUser.nick);
        holder.setText(R.id.roomPlaceTv, "");

        ImageView player_header_img = (ImageView) holder.getView(R.id.player_header_img);
        GuiImageRequest.displayImageViewResource(headImageRequest, player_header_img, searchResultUser.headUrl);

        // Any sex value other than BOY, including zero, gets the girl icon.
        if (searchResultUser.sex == BOY) {//男生
            holder.setImageResource(R.id.sexImg, R.drawable.mypage_boy_l);
        } else {
            holder.setImageResource(R.id.sexImg, R.drawable.mypage_girl_l);
        }

        // stateTxt stays empty and is only shown on the viewer's own row.
        String stateMsg, stateTxt = "";
        int stateImg = 0;
        // Set from each bound row; onClick sets it again from the tag, since convert runs for
        // other rows in between.
        state = searchResultUser.hasFollowed;
        switch (state) {
            case STATE_OHTER:
                stateMsg = "陌生人";
                stateImg = R.drawable.add_btn;
                break;
            case STATE_FRIEND:
                stateMsg = "互相关注";
                stateImg = R.drawable.talk_btn;
                break;
            case STATE_FLLOW:
                stateMsg = "已关注";
                stateImg = R.drawable.concern_icon;
                break;
            case STATE_FANS:
                stateMsg = "粉丝";
                stateImg = R.drawable.add_btn;
                break;
            default:
                stateMsg = "陌生人";
                stateImg = R.drawable.add_btn;
                break;
        }

        // The viewer's own row gets blank state text and a hidden icon, so it offers no follow
        // action; other rows show the state in parentheses, e.g. hasFollowed 2 shows the followed
        // label with the concern icon.
        if (AppGlobal.account.uid == searchResultUser.uid) {
            holder.setText(R.id.stateTex, stateTxt);
            holder.setImageResource(R.id.stateImg, stateImg);
            holder.setVisible(R.id.stateImg, false);
        } else {
            holder.setText(R.id.stateTex, "(" + stateMsg + ")");
            holder.setImageResource(R.id.stateImg, stateImg);
            holder.setVisible(R.id.stateImg, true);
        }
        // Remember which row's user each clickable view belongs to
        holder.getView(R.id.stateImg).setTag(searchResultUser);
        holder.getView(R.id.topView).setTag(searchResultUser);
        // The delegate itself listens, and onClick tells the two views apart by id.
        holder.setOnClickListener(R.id.stateImg, this);
        holder.setOnClickListener(R.id.topView, this);
    }

    private void ButtonstateSelectAction(int state, final int uid, String nick) {
        // Strangers and fans (0 and 3) get a follow request, mutual followers (1) open messaging,
        // followed users (2) get an unfollow dialog; other values do nothing.
        switch (state) {
            case STATE_OHTER:
            case STATE_FANS:
                addFllow(uid);
                break;
            case STATE_FRIEND:
                showFriendMsgPan();
                break;
            case STATE_FLLOW:
                showDelDailog(uid, nick);
                break;
        }
    }

    private void onCanel() {

    }

    private void showDelDailog(final int uid, String nick) {
        // Built on AppGlobal.appCurActivity, so a current activity must be set when the icon is
        // tapped.
        AlertDialog.Builder ab = new AlertDialog.Builder(AppGlobal.appCurActivity);
        ab.setTitle(UIUtil.getString(R.string.cancel_follow));
        ab.setMessage("你确定取消关注[" + nick + "]？");

        ab.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // uid is final so this listener can capture it; only the positive button
                        // sends a request.
                        cancelFollow(uid);
                    }
                });

        ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                onCanel();
            }
        });
        ab.show();
    }

    private void cancelFollow(int uid) {
        // Guards the viewer's own uid even though convert hides the icon on that row.
        if (AppGlobal.account.uid == uid) {
            UIUtil.showTips("不能取消关注自已！");
            return;
        }
        MessageSend.getInstance().s15005cmsg_del_follow(uid);
    }

    private void addFllow(int uid) {
        if (AppGlobal.account.uid == uid) {
            UIUtil.showTips("不能关注自已！");
            return;
        }

        // Sends only when RelationInfo holds no follow record for the uid; a locally known follow
        // shows a tip instead of sending again.
        if (RelationInfo.hadFollowInfo(uid) == false) {
            MessageSend.getInstance().s15004cmsg_add_follow(uid);
        } else {
            UIUtil.showTips("此人已关注过！");
        }
    }

    private void addFriend(int uid) {
        if (AppGlobal.account.uid == uid) {
            UIUtil.showTips("不能添加自已为好友！");
            return;
        }

        if (RelationInfo.hadFriendInfo(uid) == false) {
            MessageSend.getInstance().sFriend15006(uid);
            UIUtil.showTips("请求已发出！");
        } else {
            UIUtil.showTips("此人已是您的好友！");
        }
    }

    private void showFmHomePagePan(PlayerInfo playerInfo) {
        LogFile.print("showFmHomePagePan");
        fmHomePageInfo = FmHomePageInfo.newInstance(playerInfo);
        ((FmHomeSearch)supportFragment).hideInput();
        // Throws ClassCastException if the delegate was given any fragment other than
        // FmHomeSearch.
        supportFragment.start(fmHomePageInfo);
    }

    public void showFriendMsgPan() {
        // Relies on state and searchResultUser from the last onClick; the checks also apply when
        // this public method is called without ButtonstateSelectAction.
        if (state != STATE_FRIEND) {
            UIUtil.showTips("此人不是你的不是好友，无法私信，请加好友。");
            return;
        }
        if (AppGlobal.account.uid == searchResultUser.uid) {
            UIUtil.showTips("不能私信自已！");
            return;
        }

        if (fmFriendMsg == null) {
            fmFriendMsg = new FmFriendMsg();
        }

        // A new RelationInfo carries only uid, icon and nick from the search row into the message
        // page.
        RelationInfo relationInfo = new RelationInfo();
        relationInfo.uid = searchResultUser.uid;
        relationInfo.icon = searchResultUser.headUrl;
        relationInfo.nick = searchResultUser.nick;

        fmFriendMsg.setRelationInfo(relationInfo);
        fmFriendMsg.setIsDialog(false);
        supportFragment.start(fmFriendMsg);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // A view without a SearchResultUser tag leaves the fields from the last bind in place.
        if (tag instanceof SearchResultUser) {
            searchResultUser = (SearchResultUser) tag;
            state = searchResultUser.hasFollowed;
        }
        switch (v.getId()) {
            case R.id.topView:
                // Copies the row's fields into a PlayerInfo, with uid going to id, for the home
                // page.
                PlayerInfo playerInfo = new PlayerInfo();
                playerInfo.id = searchResultUser.uid;
                playerInfo.sex = searchResultUser.sex;
                playerInfo.headUrl = searchResultUser.headUrl;
                playerInfo.nick = searchResultUser.nick;
                playerInfo.hasFollowed = searchResultUser.hasFollowed;
                showFmHomePagePan(playerInfo);
                break;
            case R.id.stateImg:
                ButtonstateSelectAction(state, searchResultUser.uid, searchResultUser.nick);
                break;
        }
    }
}
