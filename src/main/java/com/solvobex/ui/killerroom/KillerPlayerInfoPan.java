/*
 * Shows a game-room player's details in a floating dialog and offers follow, private-message,
 * home-page, custom-role, kick and force-pass actions. setPlayerInfo stores the player, works out
 * the follow state from RelationInfo and asks the server for fresh user info. refreshInfo fills
 * the views only once initUI has built them, and reads shared room data from GameRoomDataMgr to
 * decide which room-creator buttons to show. Requests go out through MessageSend, and replies come
 * back to the smsg_ methods registered with EventMgr just before each request.
 */
package com.solvobex.ui.killerroom;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.KillerGameRoomConst;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.RelationInfo;
import com.solvobex.data.RoomInfo;
import com.solvobex.net.ErrorCode;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.BaseDialogFragment;
import com.solvobex.ui.base.fragmentation.SupportFragment;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.infopage.FmHomePageInfo;
import com.solvobex.ui.msg.FmFriendMsg;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIHandler;
import com.solvobex.utils.UIUtil;
import com.solvobex.yyStorage.BS2Client;

public class KillerPlayerInfoPan extends BaseDialogFragment {


    // 界面引用
    private View myView = null;
    // 玩家信息
    private PlayerInfo playerInfo;
    /**
     * Both flags exist because myView is kept for the life of this instance and onCreateView can
     * run again; they stop the views being looked up twice and the listeners and destroy event
     * being registered twice.
     */
    private boolean isInit = false;
    private boolean isInitEvent = false;
    private TextView nameTxt;
    // 名言txt
    private TextView signTxt;
    // 添加好友按钮
    private Button addFriendBtn;
    // 关注按钮
    private Button followBtn;
    // 关注状态
    private int state;
    // 角色
    private int career;
    /**
     * Only used when career is 0; it is the role chosen by hand for this player and stored in the
     * room data.
     */
    private int customCareer;
    // 角色button
    private ImageView careerImg;
    // 自定义角色
    private final int[] customCareerList = new int[]{0, 2, 3, 1};
    /**
     * Position in customCareerList of the current custom role. refreshInfo resets it, and each
     * role-image click moves it forward by one.
     */
    private int customCareerIdx = 0;
    private ImageView headImg;
    private GuiImageCircleRequest headImageRequest;
    // 踢人button
    private View kitoutBtn;
    // 强制结束发言
    private View forcePassBtn;
    private RoomInfo roomInfo;
    private Button homePageBtn = null;
    private FmFriendMsg fmFriendMsg;
    FmHomePageInfo fmHomePageInfo = null;
    /**
     * Anonymous listeners need a reference to the panel itself, because inside a listener `this`
     * is the listener.
     */
    private KillerPlayerInfoPan self;

    public KillerPlayerInfoPan() {
        self = this;
        state = 0;
        fmHomePageInfo = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 界面只加载一次
        if (myView == null) {
            // Inflated once. Later calls reuse the same view tree, whose listeners are already
            // bound.
            myView = inflater.inflate(R.layout.fm_game_room_player_info, container);
        }
        //如果myView的parent不为空则抛异常，是个坑
        ViewGroup parent = (ViewGroup) myView.getParent();
        if (parent != null) {
            parent.removeView(myView);
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Zero dim and a transparent window background leave the game room behind the panel
        // undimmed, so only the layout's own drawing shows.
        getDialog().getWindow().setDimAmount(0f);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        // initUI ends with refreshInfo, so a player passed to setPlayerInfo before the view
        // existed is shown here.
        initUI();
        initEvent();
        return myView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    // 初始化UI
    private void initUI() {
        if (isInit)
            return;
        isInit = true;
        nameTxt = (TextView) myView.findViewById(R.id.infoPanNameTxt);
        signTxt = (TextView) myView.findViewById(R.id.infoPanSignTxt);
        addFriendBtn = (Button) myView.findViewById(R.id.addFriendBtn);
        followBtn = (Button) myView.findViewById(R.id.followBtn);
        homePageBtn = (Button) myView.findViewById(R.id.homePageBtn);
        careerImg = (ImageView) myView.findViewById(R.id.infoPanCareerBtn);
        headImg = (ImageView) myView.findViewById(R.id.infoPanHeadImg);
        // 踢人按钮
        kitoutBtn = myView.findViewById(R.id.kitOutBtn);
        // Hidden until refreshInfo decides from room data whether the current account may use it.
        kitoutBtn.setVisibility(View.INVISIBLE);
        // 强制结束发言
        forcePassBtn=myView.findViewById(R.id.forcePassBtn);
        forcePassBtn.setVisibility(View.INVISIBLE);
        headImageRequest = new GuiImageCircleRequest(getContext());
        refreshInfo();
    }

    // 初始化事件
    private void initEvent() {
        if (isInitEvent)
            return;
        isInitEvent = true;

        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppGlobal.account.uid == playerInfo.id) {
                    UIUtil.showTips("不能关注自已！");
                    return;
                }
                // States 0 and 3 are the ones where the current account does not yet follow this
                // player. The handler is registered before the request is sent so that a reply has
                // a handler waiting.
                if (playerInfo.hasFollowed == 3 ||
                        playerInfo.hasFollowed == 0) {
                    EventMgr.reg(15004, self, "smsg_add_follow");
                    MessageSend.getInstance().s15004cmsg_add_follow(playerInfo.id);
                } else
                    UIUtil.showTips("此人已关注过！");
            }
        });

        addFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFriendMsgPan();
            }
        });
        homePageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFmHomePagePan();
            }
        });
        careerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 非真实角色，可修改
                if (career == 0) {
                    RoomInfo rinfo = GameRoomDataMgr.getInstance().gameRoomData;
                    customCareerIdx += 1;
                    // customCareerIdx starts at the index of the current custom career, so each
                    // click picks the next entry in the list, and the modulo keeps the index
                    // inside the 4-entry list.
                    int tmpCareer = customCareerList[customCareerIdx % 4];
                    // The guess goes into the shared room data, and the game-room handler is then
                    // told to redraw its player list. For example, from custom role 3 (index 2)
                    // one click gives 1, and the next wraps to 0.
                    rinfo.setCustomPlayerCareer(playerInfo.id, tmpCareer);

                    careerImg.setBackgroundResource(KillerGameRoomConst.getCustomCareerResID(tmpCareer, 2));
                    UIUtil.setViewSizeAutoScale(careerImg, 123, 123);
                    UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_PLAYER_LIST_CHG);
                }
            }
        });
        kitoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomInfo rinfo = GameRoomDataMgr.getInstance().gameRoomData;
                // The status is checked again at click time because it may have changed after
                // refreshInfo showed the button. Only status 0 allows a kick.
                if (rinfo.roomInfo.status != 0) {
                    UIUtil.showTips(UIUtil.getString(R.string.abc_playerinfo_al1));
                    return;
                }
                int pos = playerInfo.pos;
                String nick = playerInfo.nick;
                String str = String.format(UIUtil.getString(R.string.abc_playerinfo_al5), pos, nick);
                // The alert is given this panel and the method name kickOutSB, which is what sends
                // the kick request.
                UIUtil.showAlert("", str, "", "", getContext(), self, "kickOutSB", "");
            }
        });
        forcePassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomInfo rinfo = GameRoomDataMgr.getInstance().gameRoomData;
                // The same check at click time as for kicking: a force-pass applies only while
                // this player is still the current speaker.
                if(rinfo.speakerUID!=playerInfo.id){
                    UIUtil.showTips(UIUtil.getString(R.string.abc_playerinfo_al8));
                    return;
                }
                int pos = playerInfo.pos;
                String nick = playerInfo.nick;
                String str = String.format(UIUtil.getString(R.string.abc_playerinfo_al6), pos, nick);
                UIUtil.showAlert("", str, "", "", getContext(), self, "forcePassSB", "");
            }
        });
        // 注册房间界面销毁事件
        EventMgr.reg(EventMsg.GAME_ROOM_PANEL_DESTROY, this, "onGameRoomPanDestroy");
    }

    // 关注回复
    private void smsg_add_follow(Killer.smsg_add_follow msg) {
        // Removed before the code is checked, so a later 15004 reply does not reach this handler
        // again.
        EventMgr.del(15004, self, "smsg_add_follow");
        if (msg.code == 0) {
            UIUtil.showTips("关注成功！");
            // On success the follow list is queried again, and a fresh user-info request is sent
            // whose reply updates playerInfo.hasFollowed.
            RelationInfo.queryFollow();
            followBtn.setText("已关注");
            EventMgr.reg(13000, self, "smsg_user_info");
            MessageSend.getInstance().s13000GetUserInfo(playerInfo.id);
        } else if (msg.code != 8) {
            UIUtil.showTips("关注失败！");
        }
    }

    // 房间界面销毁时关闭
    private void onGameRoomPanDestroy() {
        dismiss();
    }

    // 踢人
    private void kickOutSB() {
        MessageSend.getInstance().s12034KickOut(playerInfo.id);
    }
    // 强制结束发言
    private void forcePassSB(){
        MessageSend.getInstance().s12035ForcePass(playerInfo.id);
    }

    // 显示好友私信界面
    public void showFriendMsgPan() {
        if (AppGlobal.account.uid == playerInfo.id) {
            UIUtil.showTips("不能私信自已！");
            return;
        }
        // Only state 1, where each side follows the other, allows private messages.
        if (playerInfo.hasFollowed != 1) {
            UIUtil.showTips("此人不是你的不是好友，无法私信。");
            return;
        }
        // The message fragment is created once and reused. The isAdded check keeps it from being
        // started again while it is already added.
        if (fmFriendMsg == null)
            fmFriendMsg = new FmFriendMsg();
        RelationInfo relationInfo = new RelationInfo();
        relationInfo.uid = playerInfo.id;
        relationInfo.icon = playerInfo.headUrl;
        relationInfo.nick = playerInfo.nick;
        fmFriendMsg.setRelationInfo(relationInfo);
        fmFriendMsg.setIsDialog(false);
        if (!fmFriendMsg.isAdded()) {
            dismiss();
            // The dialog is dismissed first. The first fragment in this manager is then taken as
            // the host that pushes the new page.
            SupportFragment fmMain = (SupportFragment) getFragmentManager().getFragments().get(0);
            fmMain.start(fmFriendMsg);
        }
    }

    private void onSendGiftOk() {
        Log.w("solvobex", "----------test onSendGiftOk");
        MessageSend.getInstance().s14001SendGift(playerInfo.id, 1, 10);
    }

    // 显示个人主页
    private void showFmHomePagePan() {
        // A new home-page fragment is built on each click from the current playerInfo.
        fmHomePageInfo = FmHomePageInfo.newInstance(playerInfo);
        if (!fmHomePageInfo.isAdded()) {
            dismiss();
            SupportFragment fmMain = (SupportFragment) getFragmentManager().getFragments().get(0);
            fmMain.start(fmHomePageInfo);
        }
    }

    public void setPlayerInfo(PlayerInfo v, KillerGameRoomConst.OPERA_TYPE operType) {
        playerInfo = v;
        // Mapping: following and fan gives 1, following only gives 2, fan only gives 3, neither
        // gives 0. For example, if hadFollowInfo is true and hadFan is false, state is 2 and the
        // button reads as followed.
        if (RelationInfo.hadFollowInfo(playerInfo.id)) {
            if (RelationInfo.hadFan(playerInfo.id))
                state = 1;
            else
                state = 2;
        } else if (RelationInfo.hadFan(playerInfo.id))
            state = 3;
        else
            state = 0;
        // Written into the shared PlayerInfo so the click handlers can read it. The user-info
        // reply later replaces it with the server's value.
        playerInfo.hasFollowed = state;
        EventMgr.reg(13000, self, "smsg_user_info");
        MessageSend.getInstance().s13000GetUserInfo(playerInfo.id);
        // Returns at once if the views are not built yet. initUI calls it again later.
        refreshInfo();
    }

    // 刷新UI
    private void refreshInfo() {
        if (nameTxt == null)
            return;
        if (playerInfo == null)
            return;
        roomInfo = GameRoomDataMgr.getInstance().gameRoomData;
        // Kick is offered only when the current account created the room, the target is someone
        // else, and the room status is 0.
        if (roomInfo.roomInfo.createUid == AppGlobal.account.uid && playerInfo.id != AppGlobal.account.uid&&
                roomInfo.roomInfo.status == 0) {
            kitoutBtn.setVisibility(View.VISIBLE);
        } else
            kitoutBtn.setVisibility(View.INVISIBLE);
        // Force-pass is offered only to the room creator, for another player who is the current
        // speaker.
        if(roomInfo.roomInfo.createUid == AppGlobal.account.uid && playerInfo.id != AppGlobal.account.uid&&
               roomInfo.speakerUID==playerInfo.id){
            forcePassBtn.setVisibility(View.VISIBLE);
        }else{
            forcePassBtn.setVisibility(View.INVISIBLE);
        }
        String nameStr = playerInfo.pos + "号位:" + playerInfo.nick;
        nameTxt.setText(nameStr);
        signTxt.setText("id: " + playerInfo.id);
        // 头像
        if (!playerInfo.headUrl.equals("")) {
            headImageRequest.loadUrlWithoutCache(
                    headImg, BS2Client.getInstance().getHeadFileUrlByFileName(playerInfo.headUrl));
        } else
            headImg.setImageDrawable(null);
        // 关注
        switch (state) {
            case 0:
                followBtn.setText("未关注");
                break;
            case 1:
                followBtn.setText("已关注");
                break;
            case 3:
                followBtn.setText("未关注");
                break;
            case 2:
                followBtn.setText("已关注");
                break;
        }
        // 角色
        career = roomInfo.getPlayerCareer(playerInfo.id);
        customCareer = roomInfo.getPlayerCustomCareer(playerInfo.id);
        // If customCareer is not in the list the index stays 0. For example, a customCareer of 2
        // gives index 1.
        customCareerIdx = 0;
        for (int i = 0; i < customCareerList.length; i++)
            if (customCareerList[i] == customCareer)
                customCareerIdx = i;
        // A nonzero real career takes priority over the custom one when choosing the image.
        if (career != 0) {
            careerImg.setBackgroundResource(KillerGameRoomConst.getCareerResID(career, 2));
        } else {
            careerImg.setBackgroundResource(KillerGameRoomConst.getCustomCareerResID(customCareer, 2));
        }
        UIUtil.setViewSizeAutoScale(careerImg, 123, 123);
    }

    private void smsg_user_info(final MessageNano msg) {
        Killer.smsg_user_info m = (Killer.smsg_user_info) msg;
        // The handler stays registered when a successful reply is for another uid, so replies for
        // other players do not use it up. It is removed on an error or on the matching reply.
        if (m.code != 0 || playerInfo.id == m.userInfo.uid)
            EventMgr.del(13000, self, "smsg_user_info");
        if (m.code == 0) {
            if (playerInfo.id == m.userInfo.uid) {
                // The server's value replaces the state derived locally, and 1 and 2 both read as
                // followed.
                playerInfo.hasFollowed = m.userInfo.hasFollowed;
                if (playerInfo.hasFollowed == 2 ||
                        playerInfo.hasFollowed == 1) {
                    followBtn.setText("已关注");
                } else {
                    followBtn.setText("未关注");
                }
            }
        } else
            ErrorCode.printError(m.code);
    }

}
