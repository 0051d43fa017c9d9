/*
 * Draws one seat of a spy-game room as a custom ViewGroup. initUI builds the avatar, frame,
 * badges, speak animation, vote button and vote badges. setData takes the seat's PlayerInfo and
 * refreshes them from the shared SpyDataMgr singleton: room status, speaker, creator and last
 * votes. onLayout puts every child around a fixed square circle box and mirrors the speak
 * animation, triangle, vote button and vote badges to the left or right. The side depends on
 * whether the Integer seat index kept in the view tag lies in the first half of roomPlayerNum.
 * Taps on the seat lead to joining, inviting, a tip or the player info panel; the vote button
 * opens a confirm alert that names voteSB.
 */
package com.solvobex.ui.spyroom;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.KillerGameRoomConst;
import com.solvobex.consts.SpyConst;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.spy.SpyDataMgr;
import com.solvobex.data.spy.SpyRoomInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.ui.components.AnimView;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.PermisionUtil;
import com.solvobex.utils.UIUtil;
import com.solvobex.yyStorage.BS2Client;

import java.util.LinkedList;

public class SpyPlayerView extends ViewGroup {

    /**
     * Seat number drawn under the circle; refreshUI fills it with the player's pos or clears it
     * for an empty seat.
     */
    private TextView posText;//座位号
    private ImageView headImg,killedImg, careerImg, offlineImg;//头像//死亡//角色//离线
    private ImageView circleBgImg, myTriangle;//背景，自己
    private ImageView operateImg, createrImg;//操作，房主
    private View clickView;//点击区域
    private AnimView speakAnim;//讲话动画

    /**
     * Size of one vote badge plus a 5 px gap, set in onMeasure and used as the column and row step
     * when placing badges.
     */
    private int voteItemH, voteItemW;//投票

    /**
     * Set by getOperState and read by refreshUI and the vote button's click handler; VOTE shows
     * the button, anything else hides it.
     */
    private SpyConst.OPERA_TYPE operaType = SpyConst.OPERA_TYPE.NONE;//操作类型
    private SpyPlayerInfoPan fmPlayerInfoPan;//用户详细信息面板

    /**
     * One badge per seat, created in initUI; onLayout reuses them by index, so a badge stays
     * hidden unless a vote points at it.
     */
    private LinkedList<VoteItem> voteList = new LinkedList<VoteItem>();
    /**
     * IDs of the players who voted for this seat, refilled by refreshUI; the empty default means
     * onLayout places no badges.
     */
    private int[] voteIDArr = new int[0];

    private final int headImgW = (int) (120 * AppGlobal.SCREEN_SCALE);
    /**
     * Side of the square circle box that centers the avatar, frame and overlays; with SCREEN_SCALE
     * 1 it is 148 + 6 = 154 px.
     */
    private final int cAlignW = (int) (148 * AppGlobal.SCREEN_SCALE) + 6;
    private final int cAlignH = (int) (148 * AppGlobal.SCREEN_SCALE) + 6;
    /**
     * Left edge of the circle box: 0 on the left half, shifted right past the animation and four
     * badge columns on the right half.
     */
    private int cAlignL = 0;
    private int cAlignT = 0;

    private FragmentManager fragmentManager;
    /**
     * Only this constructor sets fragmentManager; views built from XML need setFragmentManager
     * before showInfoPan can open the panel. Each constructor casts the context to
     * FragmentActivity, so it must be one.
     */
    public SpyPlayerView(Context context, FragmentManager fm) {
        super(context);
        topActivity = (FragmentActivity)context;
        fragmentManager = fm;
        headImageRequest = new GuiImageCircleRequest((FragmentActivity)context);
        self = this;
        myContext = context;
        initUI();
    }


    public SpyPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        topActivity = (FragmentActivity)context;
        headImageRequest = new GuiImageCircleRequest((FragmentActivity)context);
        self = this;
        myContext = context;
        initUI();
    }

    public SpyPlayerView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        topActivity = (FragmentActivity)context;
        headImageRequest = new GuiImageCircleRequest((FragmentActivity)context);
        self = this;
        myContext = context;
        initUI();
    }

    public void setFragmentManager(FragmentManager fm){
        fragmentManager = fm;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every child on detach; voteList and the other fields still point at the removed
        // views.
        this.removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are hidden with INVISIBLE, never GONE, so every child is measured here and
        // keeps a size for onLayout.
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            final View v = getChildAt(i);
            if (v.getVisibility() != View.GONE) {
                measureChild(v, widthMeasureSpec, heightMeasureSpec);
            }
        }

        // Reads the first vote badge, so at least one must exist, which initUI gives only when
        // roomPlayerNum was above zero.
        voteItemH = voteList.getFirst().getMeasuredHeight() + 5;
        voteItemW = voteList.getFirst().getMeasuredWidth() + 5;

        // Width leaves room for the circle, the speak animation and four badge columns, and it
        // ignores the parent's specs. With a 154 px box, a 40 px animation and 30 px badges it is
        // 154 + 40 + 120 = 314.
        int w = cAlignW + speakAnim.getMeasuredWidth() + voteItemW * 4;
        setMeasuredDimension(w, cAlignH);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The tag must be an Integer seat index set before layout. With 8 players halfNum is 4, so
        // seats 0 to 3 lay out leftward and seats 4 to 7 mirror to the right.
        int itemPos = (Integer) getTag();
        //是否靠左
        int halfNum = SpyDataMgr.getInstance().roomPlayerNum >> 1;
        boolean isLeft = itemPos < halfNum ? true : false;
        boolean isCircleLeft = ((Integer) getTag()) < halfNum ? true : false;
        // On the right-hand side the circle box sits after the badge columns and the animation, so
        // its right edge meets the view's right edge.
        cAlignL = isLeft ? 0 : voteItemW * 4 + speakAnim.getMeasuredWidth();
        cAlignT = 0;
        //头像
        setCenterView(headImg, headImgW, headImgW);
        //边框
        setCenterView(circleBgImg);
        //Item自身点击
        setCenterView(clickView);
        //角色
        setViewPos(careerImg, circleBgImg.getLeft() + circleBgImg.getMeasuredWidth() - careerImg.getMeasuredWidth(), circleBgImg.getTop() + circleBgImg.getMeasuredHeight() - careerImg.getMeasuredHeight());
        //座位号
        setViewPos(posText, ((cAlignW - posText.getMeasuredWidth()) >> 1) + cAlignL, cAlignT + cAlignW - posText.getMeasuredHeight());
        //房主
        setViewPos(createrImg, circleBgImg.getLeft(), circleBgImg.getTop() + 2);
        //死亡
        setCenterView(killedImg);
        //离线
        setCenterView(offlineImg);
        //讲话动画、三角形、操作按钮
        if (isCircleLeft) {
            // scaleX 1 or -1 flips the animation and triangle so they point away from the circle
            // on either side.
            speakAnim.setScaleX(1);
            setViewPos(speakAnim, cAlignW, (cAlignH - speakAnim.getMeasuredHeight()) >> 1);
            //三角形
            myTriangle.setScaleX(1);
            setViewPos(myTriangle, cAlignW, (cAlignH - myTriangle.getMeasuredHeight()) >> 1);
            setViewPos(operateImg, cAlignW, (cAlignH - operateImg.getMeasuredHeight()) >> 1);
        } else {
            speakAnim.setScaleX(-1);
            setViewPos(speakAnim, cAlignL - speakAnim.getMeasuredWidth(), (cAlignH - speakAnim.getMeasuredHeight()) >> 1);
            //三角形
            myTriangle.setScaleX(-1);
            setViewPos(myTriangle, cAlignL - myTriangle.getMeasuredWidth(), (cAlignH - myTriangle.getMeasuredHeight()) >> 1);
            setViewPos(operateImg, cAlignL - operateImg.getMeasuredWidth(), (cAlignH - operateImg.getMeasuredHeight()) >> 1);
        }
        //投票结果：少于4个时单行显示，否则两行
        int voteNo = voteIDArr.length;
        boolean voteOneLine = voteNo < 4 ? true : false;
        int[] voteData = voteIDArr;
        int itemLen = voteList.size();
        int voteX, voteY;
        if (isCircleLeft) {
            // Uses speakAnim's right edge as just laid out above, so the animation must be
            // positioned before the badges.
            voteX = speakAnim.getRight() + 3;

            if (voteOneLine) {
                voteY = (cAlignH - voteItemH) >> 1;
            } else {
                voteY = (cAlignH - voteItemH * 2) >> 1;
            }
            for (int i = 0; i < voteNo; ++i) {
                PlayerInfo votePlayerInfo = SpyDataMgr.getInstance().getPlayerInfoByID(voteData[i]);
                // Taking the index modulo the list size wraps onto earlier badges if there are
                // more votes than badges.
                VoteItem vItem = voteList.get(i % itemLen);
                vItem.setVisibility(View.VISIBLE);
                // A voter not found in SpyDataMgr shows seat 0.
                vItem.setPos(votePlayerInfo == null ? 0 : votePlayerInfo.pos);

                int vx = 0, vy = 0;
                if (voteOneLine) {
                    vx = voteX + voteItemW * i;
                    vy = (cAlignH - voteItemH) >> 1;
                } else {
                    // Two-row case: i/2 picks the column and i%2 the row; for i = 4 that is column
                    // 2, row 0, at voteX + 2 * voteItemW.
                    vx = voteX + ((i / 2) * voteItemW);
                    vy = voteY + (i % 2) * voteItemH;
                }
                setViewPos(vItem, vx, vy);
            }

        } else {
            // Mirrored side: badges grow leftward from just left of the animation.
            voteX = speakAnim.getLeft() - 3;
            if (voteOneLine) {
                voteY = (cAlignH - voteItemH) >> 1;
            } else {
                voteY = (cAlignH - voteItemH * 2) >> 1;
            }

            for (int i = 0; i < voteData.length; ++i) {
                PlayerInfo votePlayerInfo = SpyDataMgr.getInstance().getPlayerInfoByID(voteData[i]);
                VoteItem vItem = voteList.get(i % itemLen);
                vItem.setVisibility(View.VISIBLE);
                vItem.setPos(votePlayerInfo == null ? 0 : votePlayerInfo.pos);

                int vx = 0, vy = 0;
                if (voteOneLine) {
                    vx = voteX - (i + 1) * voteItemW;
                    vy = (cAlignH - voteItemH) >> 1;
                } else {
                    // Each column is shifted one extra badge width so a badge's right edge, not
                    // its left, sits at the column line; i = 0 lands at voteX - voteItemW.
                    vx = voteX - ((i / 2 + 1) * voteItemW);
                    vy = voteY + (i % 2) * voteItemH;
                }
                setViewPos(vItem, vx, vy);
            }
        }
    }

    /**
     * 设置子View位置
     *
     * @param v
     */
    private void setCenterView(View v) {
        // Centers v in the circle box by its measured size; with a 154 px box and a 120 px view, l
        // = 17 + cAlignL.
        int vw = v.getMeasuredWidth();
        int vh = v.getMeasuredHeight();
        int l = ((cAlignW - vw) >> 1) + cAlignL;
        int t = ((cAlignH - vh) >> 1) + cAlignT;
        v.layout(l, t, vw + l, vh + t);
    }

    /**
     * Same centering with a given size, used for the avatar so it lays out at headImgW square
     * whatever image has loaded.
     */
    private void setCenterView(View v, int vw, int vh) {
        int l = ((cAlignW - vw) >> 1) + cAlignL;
        int t = ((cAlignH - vh) >> 1) + cAlignT;
        v.layout(l, t, vw + l, vh + t);
    }

    /**
     * Places v at (x, y) with its measured size; margins in its layout params are not read here.
     */
    private void setViewPos(View v, int x, int y) {
        int vw = v.getMeasuredWidth();
        int vh = v.getMeasuredHeight();
        v.layout(x, y, x + vw, y + vh);
    }

    private PlayerInfo itemUseInfo;
    /**
     * Kept so the anonymous click listener can hand this view to UIUtil.showAlert.
     */
    private SpyPlayerView self;
    private Context myContext;
    public FragmentActivity topActivity;
    /**
     * 头像加载
     */
    private GuiImageCircleRequest headImageRequest;

    /**
     * 初始化UI
     */
    private void initUI() {
        // Children are added in this order and drawn in it, so later ones paint over the avatar
        // and click area. The overlays are plain ImageViews, which are not clickable by default,
        // so taps on them reach clickView.
        operateImg = createView(R.drawable.game_room_vote_btn, 0, 0, 0, 0);

        headImg = createView(0, 0, 0, 0, 0);
        //点击事件控件
        clickView = new View(myContext);
        UIUtil.setViewSize(clickView, (int) (140 * AppGlobal.SCREEN_SCALE), (int) (140 * AppGlobal.SCREEN_SCALE));
        addView(clickView);

        circleBgImg = createView(0, 0, 0, 0, 0);
        myTriangle = createView(R.drawable.game_player_me_triangle, 0, 0, 0, 0);
        speakAnim = new AnimView(getContext(), R.drawable.anim_game_player_speak);
        addView(speakAnim);
        offlineImg = createView(R.drawable.game_player_deposit, 0, 0, 0, 0);
        killedImg = createView(R.drawable.game_player_dead, 0, 0, 0, 0);
        careerImg = createView(R.drawable.game_player_killer, 0, 0, 0, 0);

        posText = new TextView(getContext());
        posText.setTextColor(Color.WHITE);
        posText.setTextSize(16);
        posText.setShadowLayer(1f, 2f, 2f, Color.BLACK);
        addView(posText);
        //房主图标
        createrImg = createView(R.drawable.game_player_room_master, 0, 0, 0, 0);
        //投票结果
        for (int i = 0; i < SpyDataMgr.getInstance().roomPlayerNum; ++i) {
            VoteItem vItem = new VoteItem(getContext());
            voteList.push(vItem);
            addView(vItem);
        }

        initEvent();
        invalidate();
    }

    private void initEvent() {
        //点击座位：加入游戏、邀请玩家或显示个人信息
        clickView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SpyDataMgr dataMgr = SpyDataMgr.getInstance();
                int gamePhase = dataMgr.gameRoomData.roomInfo.status;
                PlayerInfo myInfo = dataMgr.getMyInfo();
                // Whether the local user holds a seat, judged only by getMyInfo returning a
                // player.
                boolean isInGame = myInfo != null ? true : false;
                // Join only when the room status is 0, the user has no seat and this seat is
                // empty. Otherwise an empty seat gives the creator the invite event, other seated
                // players a tip with their own seat number, and outsiders a different tip.
                if (gamePhase == 0 && !isInGame && itemUseInfo == null) {
                    takePartInGame();
                } else {
                    //用户信息
                    if (itemUseInfo == null) {
                        if (isInGame) {
                            if (myInfo.id == dataMgr.gameRoomData.roomInfo.createUid) {
                                //邀请玩家加入游戏
                                EventMgr.dispatch(EventMsg.GAME_ROOM_SHOW_INVITE_PAN);
                            } else {
                                int pos = myInfo.pos;
                                String msg = String.format(UIUtil.getString(R.string.abc_game_player_alert_2), pos);
                                UIUtil.showTips(msg);
                            }
                        } else {
                            String msg = UIUtil.getString(R.string.abc_game_player_alert_1);
                            UIUtil.showTips(msg);
                        }
                    } else {
                        // An occupied seat opens the info panel in every case.
                        showInfoPan(SpyConst.OPERA_TYPE.NONE);
                    }
                }
            }
        });

        operateImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg;
                // Stays 0 when the seat is empty, which is what the vote prompt then shows.
                int pos = 0;
                if (itemUseInfo != null) {
                    pos = itemUseInfo.pos;
                }
                switch (operaType) {
                    case VOTE:
                        msg = UIUtil.getString(R.string.abc_game_player_oper_vote);
                        msg = String.format(msg, pos);
                        // The alert gets this view and the name voteSB, the private method below
                        // that sends the vote.
                        UIUtil.showAlert("", msg, "", "", myContext, self, "voteSB", "");
                        break;
                    case NONE:
                        showInfoPan(SpyConst.OPERA_TYPE.NONE);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    private void showInfoPan(SpyConst.OPERA_TYPE operType) {
        // The panel is built on first use and reused after, so the fragmentManager given then
        // stays with it.
        if (fmPlayerInfoPan == null) {
            fmPlayerInfoPan = new SpyPlayerInfoPan(getContext(), fragmentManager);
        }
        // show runs before setPlayerInfo, so the panel gets its data only after being shown.
        fmPlayerInfoPan.show();
        fmPlayerInfoPan.setPlayerInfo(itemUseInfo, operType);
    }

    /**
     * Only dismisses a panel that has been created; otherwise does nothing.
     */
    private void hideInfoPan() {
        if (fmPlayerInfoPan != null) {
            fmPlayerInfoPan.dismiss();
        }
    }

    /**
     * 设置数据
     *
     * @param v
     */
    public void setData(PlayerInfo v) {
        // getOperState must run before refreshUI, since refreshUI reads the operaType field it
        // sets.
        itemUseInfo = v;
        // 操作信息
        getOperState();
        // 刷新UI
        refreshUI();
        //重绘
        invalidate();
    }

    /**
     * 刷新UI信息
     */
    private void refreshUI() {
        // Every overlay is reset first, so a seat that changes player or empties keeps no badge,
        // frame or icon from before.
        clearVoteItems();
        //清理动画
        speakAnim.setVisibility(View.INVISIBLE);
        speakAnim.stop();
        killedImg.setVisibility(INVISIBLE);
        careerImg.setVisibility(INVISIBLE);
        createrImg.setVisibility(INVISIBLE);
        circleBgImg.setVisibility(INVISIBLE);
        myTriangle.setVisibility(INVISIBLE);
        offlineImg.setVisibility(INVISIBLE);
        SpyDataMgr dataMgr = SpyDataMgr.getInstance();
        SpyRoomInfo roomInfo = dataMgr.gameRoomData;
        voteIDArr = new int[0];

        // Clearing the old avatar first keeps a previous player's image off the seat while a new
        // one loads or when the URL is empty.
        headImg.setImageDrawable(null);

        if (itemUseInfo != null) {
            int itemUid = itemUseInfo.id;

            // A player who died and left shows the empty-seat background and no avatar is loaded.
            if (KillerGameRoomConst.DeadLeavState.yes.getState() == itemUseInfo.isDeadLeave) {
                headImg.setBackgroundResource(R.drawable.game_player_empty_seat);
            } else {
                headImg.setBackgroundResource(R.drawable.player_default_small);
                // 头像
                if (!itemUseInfo.headUrl.equals("")){
                    headImageRequest.loadUrlCacheWH(headImg, BS2Client.getInstance().getHeadFileUrlByFileName(itemUseInfo.headUrl), headImgW, headImgW);
                }
            }
            //边框
            circleBgImg.setVisibility(VISIBLE);
            // The local user's seat gets its own frame and the triangle marker.
            if (itemUid == AppGlobal.account.uid) {
                circleBgImg.setImageResource(R.drawable.game_player_me_circle);
                myTriangle.setVisibility(VISIBLE);
            } else {
                circleBgImg.setImageResource(R.drawable.game_player_common);
            }
            //房主
            if (itemUid == roomInfo.roomInfo.createUid) {
                createrImg.setVisibility(VISIBLE);
            }
            // 在线信息
            if(itemUseInfo.isOnline == 0 && itemUseInfo.isAlive) {
                offlineImg.setVisibility(VISIBLE);
            }
            //当前发言者
            if (dataMgr.checkPhasePass() && roomInfo.speakerUID == itemUid) {
                //播放动画
                speakAnim.setVisibility(View.VISIBLE);
                speakAnim.start();
                // The triangle is hidden while the animation plays, since both sit in the same
                // spot beside the circle.
                myTriangle.setVisibility(View.INVISIBLE);
            }
            // 角色
            int itemCareer = itemUseInfo.career;
            // Career values below 1 hide the role badge; others map through
            // SpyConst.getCareerResID with 1 as the second argument.
            if (itemCareer < 1) {
                careerImg.setVisibility(INVISIBLE);
            } else {
                careerImg.setVisibility(VISIBLE);
                int careerResID = SpyConst.getCareerResID(itemCareer, 1);
                careerImg.setImageResource(careerResID);

            }
            //投票结果
            if (dataMgr.showVoteResult) {
                // Votes are shown only while showVoteResult is set; otherwise voteIDArr stays
                // empty from the reset above.
                voteIDArr = dataMgr.getLastVotePlayerIDArr(itemUid);
            }
            //座位号
            String posStr = itemUseInfo.pos + "";
            posText.setText(posStr);
            //死亡图标
            if(itemUseInfo.isAlive) {
                killedImg.setVisibility(INVISIBLE);
                if(headImg.getBackground() != null) {
                    // mutate keeps the alpha change off other views sharing the same drawable
                    // resource; 127 dims the avatar of a dead player to about half.
                    headImg.getBackground().mutate().setAlpha(255);
                }
            }else {
                killedImg.setVisibility(VISIBLE);
                if(headImg.getBackground() != null) {
                    headImg.getBackground().mutate().setAlpha(127);
                }
            }

        } else {
            posText.setText("");
            headImg.setBackgroundResource(R.drawable.game_player_empty_seat);
        }
        //操作显示
        if (SpyConst.OPERA_TYPE.VOTE == operaType) {
            operateImg.setImageResource(R.drawable.game_room_vote_btn);
            operateImg.setVisibility(VISIBLE);
        } else {
            operateImg.setVisibility(INVISIBLE);
        }
    }

    //操作类型
    private SpyConst.OPERA_TYPE getOperState(){
        SpyDataMgr dataMgr = SpyDataMgr.getInstance();
        int gamePhase = dataMgr.gameRoomData.roomInfo.status;
        PlayerInfo myInfo = dataMgr.getMyInfo();
        int nowDay = dataMgr.gameRoomData.day;
        // The vote action needs the local user and this seat's player both present and alive.
        // Example: status 3 and getOperUid for VOTE on the current day returns 0, so operaType
        // becomes VOTE; a result above 0 means a vote is already cast and gives NONE.
        if ( myInfo != null && itemUseInfo != null && myInfo.isAlive && itemUseInfo.isAlive) {
            if(3 == gamePhase) {
                if (dataMgr.getOperUid(SpyConst.OPERA_TYPE.VOTE, nowDay) > 0){
                    operaType = SpyConst.OPERA_TYPE.NONE;
                } else {
                    operaType = SpyConst.OPERA_TYPE.VOTE;
                }
            } else {
                operaType = SpyConst.OPERA_TYPE.NONE;
            }
        } else {
            operaType = SpyConst.OPERA_TYPE.NONE;
        }
        return operaType;
    }

    /**
     * 清除投票信息
     */
    private void clearVoteItems() {
        // Only hides the badges; onLayout makes visible just those with a vote.
        int len = voteList.size();
        for (int i = 0; i < len; ++i) {
            voteList.get(i).setVisibility(View.INVISIBLE);
        }
    }

    private ImageView createView(int resID, int left, int top, int right,
                                 int bottom) {
        ImageView v = new ImageView(getContext());
        MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(left, top, right, bottom);
        v.setLayoutParams(lp);
        // A resID of 0 or less leaves the ImageView without an image, used for views filled later.
        if(resID > 0)
            v.setImageResource(resID);
        addView(v);
        return v;
    }

    /******
     * 投票结果
     ******/
    class VoteItem extends FrameLayout {
        private Context voteContext;
        private View bg;
        private TextView posText;

        /**
         * Inflates the badge layout into this FrameLayout and keeps the seat-number text from it.
         */
        public VoteItem(Context context) {
            super(context);
            voteContext = context;
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.gameroom_playerlist_vote, this);
            bg = findViewById(R.id.voteItemBg);
            posText = (TextView) findViewById(R.id.vote_pos);


        }

        public void setPos(int pos) {
            // Shows the voter's seat number as text.
            posText.setText(pos + "");
        }
    }

    //加入游戏
    private void takePartInGame() {

        boolean camState = PermisionUtil.checkCamPermision();
        boolean micState = PermisionUtil.checkAudioPermision();
        // Asks for join confirmation only when both camera and microphone permissions are granted;
        // the alert names doTakePaartInGame. Otherwise it lists each missing permission on its own
        // line between two fixed messages. If only the microphone is missing, one mic line
        // appears.
        if (camState && micState) {
            String msg = UIUtil.getString(R.string.abc_game_apply_al2);
            UIUtil.showAlert("", msg, "", "", topActivity, this, "doTakePaartInGame", "");
        } else {
            String alertStr = topActivity.getString(R.string.abc_tips_permision_2);
            if(!camState) {
                alertStr += "\n\t" + topActivity.getString(R.string.abc_tips_permision_cam);
            }
            if(!micState) {
                alertStr += "\n\t" + topActivity.getString(R.string.abc_tips_permision_mic);
            }
            alertStr += "\n" + topActivity.getString(R.string.abc_tips_permision_3);
            UIUtil.showAlert("提示", alertStr, topActivity);
        }
    }

    private void doTakePaartInGame() {
        // Sends the join request for the room ID held in SpyDataMgr.
        MessageSend.getInstance().s18003JoinSpyGame(SpyDataMgr.getInstance().gameRoomData.roomID);
    }

    /**
     * Sends the same s12004Vote message with this seat's player ID as checkSB; does nothing for an
     * empty seat.
     */
    private void killSB() {
        if (itemUseInfo != null) {
            MessageSend.getInstance().s12004Vote(itemUseInfo.id);
        }
    }

    private void voteSB() {
        if (itemUseInfo != null) {
            // Sends the spy vote for this seat's player ID; does nothing when the seat is empty.
            MessageSend.getInstance().s18004VoteSpy(itemUseInfo.id);
        }
    }

    private void checkSB() {
        if (itemUseInfo != null) {
            MessageSend.getInstance().s12004Vote(itemUseInfo.id);
        }
    }
}
