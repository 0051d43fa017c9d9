/*
 * A dialog that shows one room player's seat number, nick, id, head image and follow status, with
 * buttons to follow, open a private message, open the home page, kick the player out or force
 * their turn to speak to end. setPlayerInfo stores the player, works out the follow state from
 * RelationInfo, asks the server for fresh user info and refreshes the view, while onCreate builds
 * the views and refreshes again, so the view fills in whichever of the two runs last. Server
 * replies come back through EventMgr handlers named by string, each registered just before its
 * request and removed inside the handler. Kick and force pass first show a confirm alert that
 * calls kickOutSB or forcePassSB by name, and the room-panel-destroy event, registered between
 * onStart and onStop, dismisses the dialog.
 */
package com.solvobex.ui.spyroom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.SpyConst;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.RelationInfo;
import com.solvobex.data.spy.SpyDataMgr;
import com.solvobex.data.spy.SpyRoomInfo;
import com.solvobex.net.ErrorCode;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.fragmentation.SupportFragment;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.infopage.FmHomePageInfo;
import com.solvobex.ui.msg.FmFriendMsg;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;
import com.solvobex.yyStorage.BS2Client;

/**
 * 玩家信息面板
 */
public class SpyPlayerInfoPan extends Dialog {

    private Context context;
    private View myView; // 本身view， 引用the UI
    // components
    private TextView nameTxt, signTxt;
    private Button addFriendBtn = null; // 添加好友按钮
    private Button followBtn = null; // 关注好友
    private Button homePageBtn = null; // 主页
    private ImageView careerImg; // 职业图标

    private GuiImageCircleRequest headImageRequest;
    private ImageView headImg;

    private PlayerInfo playerInfo; // 当前玩家信息

    /**
     * 0 means neither side follows; the value is also copied into playerInfo.hasFollowed and picks
     * the follow button text in refreshInfo.
     */
    private int state = 0; // 1:相互关注 2:已关注 3:被关注(fans)

    /**
     * Kept between clicks so a page that is already added is not started a second time.
     */
    FmHomePageInfo fmHomePageInfo = null;

    public SpyPlayerInfoPan(Context context, FragmentManager fragmentManager) {
        super(context);
        this.context = context;
        this.fragmentManager = fragmentManager;
        dataMgr = SpyDataMgr.getInstance();
        // Kept so the anonymous listeners can hand this dialog, not themselves, to EventMgr and to
        // the confirm alert.
        self = this;
    }

    private FmFriendMsg fmFriendMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A color of 0 is fully transparent, so only the inflated layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        myView = LayoutInflater.from(context).inflate(
                R.layout.fm_game_room_player_info, null);
        setContentView(myView);

        initUI();
        initEvent();

        // Covers the case where setPlayerInfo ran before the dialog was created and refreshInfo
        // returned early because the views did not exist yet.
        refreshInfo();
    }

    private View kitoutBtn; // 踢出
    private View forcePassBtn; // 强制结束发言

    private void initUI() {
        nameTxt = (TextView) myView.findViewById(R.id.infoPanNameTxt);
        signTxt = (TextView) myView.findViewById(R.id.infoPanSignTxt);
        addFriendBtn = (Button) myView.findViewById(R.id.addFriendBtn);
        followBtn = (Button) myView.findViewById(R.id.followBtn);
        homePageBtn = (Button) myView.findViewById(R.id.homePageBtn);

        careerImg = (ImageView) myView.findViewById(R.id.infoPanCareerBtn);
        // The career icon is hidden here and nothing in this class shows it again.
        careerImg.setVisibility(View.GONE);

        headImg = (ImageView) myView.findViewById(R.id.infoPanHeadImg);

        kitoutBtn = myView.findViewById(R.id.kitOutBtn);
        // Both admin buttons start hidden; refreshInfo decides whether they appear.
        kitoutBtn.setVisibility(View.INVISIBLE);
        forcePassBtn = myView.findViewById(R.id.forcePassBtn);
        forcePassBtn.setVisibility(View.INVISIBLE);

        headImageRequest = new GuiImageCircleRequest(context);
    }

    private void initEvent() {

        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppGlobal.account.uid == playerInfo.id) {
                    UIUtil.showTips("不能关注自已！");
                } else {
                    // Only 0 (no relation) and 3 (the player follows you) allow a follow request;
                    // 1 and 2 mean you already follow, so only a tip is shown.
                    if (playerInfo.hasFollowed == 3
                            || playerInfo.hasFollowed == 0) {

                        // The handler is registered before the request is sent so the reply cannot
                        // arrive unhandled; smsg_add_follow removes it again.
                        EventMgr.reg(15004, self,
                                "smsg_add_follow");
                        // 关注
                        MessageSend.getInstance().s15004cmsg_add_follow(
                                playerInfo.id);
                    } else {
                        UIUtil.showTips("此人已关注过！");
                    }
                }
            }
        });

        addFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFriendMsgPan(); // 显示私信面板
            }
        });

        homePageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFmHomePagePan();
            }
        });

        kitoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The room status is checked again at click time, because it can change after
                // refreshInfo decided to show the button.
                if (dataMgr.gameRoomData.roomInfo.status != 0) {
                    UIUtil.showTips(UIUtil.getString(R.string.abc_playerinfo_al1));
                } else {
                    int pos = playerInfo.pos;
                    String nick = playerInfo.nick;
                    // The alert text is filled with the seat number first and then the nick.
                    String alertMsg = String.format(UIUtil.getString(R.string.abc_playerinfo_al5), pos, nick);
                    // 显示confirm 框
                    UIUtil.showAlert("", alertMsg, "", "",
                            getContext(), self, "kickOutSB", "");
                }
            }
        });

        forcePassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current speaker can change while the dialog is open, so this is checked
                // again before the confirm is shown.
                if (dataMgr.gameRoomData.speakerUID != playerInfo.id) {
                    UIUtil.showTips(UIUtil.getString(R.string.abc_playerinfo_al8));
                } else {
                    int pos = playerInfo.pos;
                    String nick = playerInfo.nick;
                    String alertMsg = String.format(UIUtil.getString(R.string.abc_playerinfo_al6), pos, nick);
                    // 显示confirm 框
                    UIUtil.showAlert("", alertMsg, "", "", getContext(), self, "forcePassSB",
                            "");
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // 注册关闭面板函数
        EventMgr.reg(EventMsg.GAME_ROOM_PANEL_DESTROY, this,
                "onGameRoomPanDestroy");
    }

    @Override
    protected void onStop() {
        EventMgr.del(EventMsg.GAME_ROOM_PANEL_DESTROY, this,
                "onGameRoomPanDestroy");
        super.onStop();
    }

    private void smsg_add_follow(Killer.smsg_add_follow msg) {
        // One-shot handler: it unregisters on every reply, so a second follow click registers it
        // again.
        EventMgr.del(15004, self, "smsg_add_follow");

        if (msg.code == 0) {
            UIUtil.showTips("关注成功！");
            // Reloads the viewer's follow list; the user-info request below then updates
            // hasFollowed through smsg_user_info.
            RelationInfo.queryFollow();
            // 改变自己的状态
            followBtn.setText("已关注");

            EventMgr.reg(13000, self, "smsg_user_info");
            MessageSend.getInstance().s13000GetUserInfo(playerInfo.id);

        } else {
            // 8: 已关注过，不提示
            if (msg.code != 8) {
                UIUtil.showTips("关注失败！");
            }
        }
    }

    /**
     * 删除自己
     */
    private void onGameRoomPanDestroy() {
        // Runs when GAME_ROOM_PANEL_DESTROY is posted while the dialog is started.
        this.dismiss();
    }

    /**
     * 踢SB
     */
    private void kickOutSB() {
        // Reached only through the confirm alert opened by the kick button, which names this
        // method.
        MessageSend.getInstance().s18034KickOut(playerInfo.id);
    }

    private void forcePassSB() {
        // Reached through the confirm alert opened by the force-pass button.
        MessageSend.getInstance().s18035ForcePass(playerInfo.id);
    }

    /**
     * 显示好友信息面板
     */
    public void showFriendMsgPan() {
        if (AppGlobal.account.uid == playerInfo.id) {
            UIUtil.showTips("不能私信自已！");
        } else {
            // Only the mutual state 1 allows a private message; 2 and 3 show the tip instead.
            if (playerInfo.hasFollowed == 1) { // 是好友
                if (null == fmFriendMsg) {
                    fmFriendMsg = new FmFriendMsg();
                }
                // FmFriendMsg takes a RelationInfo, so one is built from the player's id, head
                // file name and nick.
                RelationInfo temp = new RelationInfo();
                temp.uid = playerInfo.id;
                temp.icon = playerInfo.headUrl;
                temp.nick = playerInfo.nick;
                fmFriendMsg.setRelationInfo(temp);
                fmFriendMsg.setIsDialog(false);
                // The dialog is dismissed before the message page starts, and nothing happens if
                // that page is already added.
                if (!fmFriendMsg.isAdded()) {
                    this.dismiss();
                    // The first fragment in the manager's list is used as the host, and it must be
                    // a SupportFragment for the cast to succeed.
                    SupportFragment topF = (SupportFragment) fragmentManager.getFragments().get(0);
                    topF.start(fmFriendMsg);
                }
            } else {
                UIUtil.showTips("此人不是你的不是好友，无法私信。");
            }
        }
    }

    private void onSendGiftOk() {
        Log.w("solvobex", "----------test onSendGiftOk");
        // Sends a gift request for this player with the fixed arguments 1 and 10.
        MessageSend.getInstance().s14001SendGift(playerInfo.id, 1, 10);
    }

    private void showFmHomePagePan() {
        // Built from the current player whenever no page is added; an added page is left as is.
        if (fmHomePageInfo == null || !fmHomePageInfo.isAdded()) {
            fmHomePageInfo = FmHomePageInfo.newInstance(playerInfo);
        }
        if (!fmHomePageInfo.isAdded()) {
            this.dismiss();

            SupportFragment topF = (SupportFragment) fragmentManager.getFragments().get(0);
            topF.start(fmHomePageInfo);
        }
    }

    private SpyPlayerInfoPan self;
    private FragmentManager fragmentManager;
    private SpyDataMgr dataMgr;

    public void setPlayerInfo(PlayerInfo v, SpyConst.OPERA_TYPE operType) {
        playerInfo = v;

        // state
        if (RelationInfo.hadFollowInfo(playerInfo.id)) {
            // Example: a player in both the follow list and the fan list gives 1, in the follow
            // list only gives 2, in the fan list only gives 3, and in neither gives 0.
            if (RelationInfo.hadFan(playerInfo.id)) {
                state = 1;
            } else {
                state = 2;
            }
        } else if (RelationInfo.hadFan(playerInfo.id)) {
            state = 3;
        } else {
            state = 0;
        }

        // Gives the click handlers a usable hasFollowed before the server reply replaces it.
        playerInfo.hasFollowed = state;

        // The reply handler smsg_user_info overwrites hasFollowed with the server's value.
        EventMgr.reg(13000, self, "smsg_user_info");
        MessageSend.getInstance().s13000GetUserInfo(playerInfo.id);

        refreshInfo(); // 抛给UI更新
    }

    private void refreshInfo() {

        // Returns early before onCreate, when nameTxt is still null, or before setPlayerInfo has
        // been called.
        if (null == nameTxt || playerInfo == null) {
            return;
        }

        // 踢出按钮的显示与隐藏
        SpyRoomInfo roomInfo = dataMgr.gameRoomData;
        // Kick is shown only when the viewer created the room, the target is not the viewer, and
        // the room status is 0.
        if (roomInfo.roomInfo.createUid == AppGlobal.account.uid
                && playerInfo.id != AppGlobal.account.uid
                && roomInfo.roomInfo.status == 0) {
            kitoutBtn.setVisibility(View.VISIBLE);
        } else {
            kitoutBtn.setVisibility(View.INVISIBLE);
        }

        // 强制结束发言
        if (roomInfo.roomInfo.createUid == AppGlobal.account.uid
                && playerInfo.id != AppGlobal.account.uid
                && roomInfo.speakerUID == playerInfo.id) {
            forcePassBtn.setVisibility(View.VISIBLE);
        } else {
            forcePassBtn.setVisibility(View.INVISIBLE);
        }

        // Example: seat 3 with nick abc shows "3号位:abc".
        String nameStr = playerInfo.pos + "号位:" + playerInfo.nick;

        nameTxt.setText(nameStr);
        signTxt.setText("id: " + playerInfo.id);

        // headUrl holds a file name that BS2Client turns into a full URL; an empty name clears the
        // image.
        if (!playerInfo.headUrl.equals("")) {
            headImageRequest.loadUrlWithoutCache(headImg,
                    BS2Client.getInstance().getHeadFileUrlByFileName(
                            playerInfo.headUrl));
        } else {
            headImg.setImageDrawable(null);
        }

        // States 1 and 2 show followed and states 0 and 3 show not followed, matching the values
        // the follow click accepts.
        switch (state) {
            case 0: /* 未关注 */
                followBtn.setText("未关注");
                break;
            case 1: /* 已关注 */
                followBtn.setText("已关注");
                break;
            case 2: /* 已关注 */
                followBtn.setText("已关注");
                break;
            case 3: /* 被关注 */
                followBtn.setText("未关注");
                break;
        }
    }

    /**
     * 玩家信息回调
     *
     * @param message
     */
    private void smsg_user_info(MessageNano message) {
        Killer.smsg_user_info msg = (Killer.smsg_user_info) message;
        // The handler is removed on an error or when the reply is for this player; replies for
        // other uids leave it registered.
        if (msg.code != 0 || playerInfo.id == msg.userInfo.uid) {
            EventMgr.del(13000, self, "smsg_user_info");
        }

        if (msg.code == 0) {
            if (playerInfo.id == msg.userInfo.uid) { // 是这个人的信息
                playerInfo.hasFollowed = msg.userInfo.hasFollowed;
                // The text is updated from the server value, but the state field is left as it
                // was, so a later refreshInfo shows the text based on state.
                if (playerInfo.hasFollowed == 2 || playerInfo.hasFollowed == 1) {
                    followBtn.setText("已关注");
                } else {
                    followBtn.setText("未关注");
                }
            }
        } else {
            ErrorCode.printError(msg.code);
        }
    }

}
