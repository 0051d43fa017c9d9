/*
 * Runs the in-room screen of a card game. It binds views from the current activity, turns taps on
 * buttons and lists into MessageSend requests, and redraws from the DixitDataMgr singleton
 * whenever an EventMgr event arrives. refreshUI is the hub: it reads gameRoomData.status and sets
 * each control's visibility, list contents and countdown for that phase. Handlers are registered
 * once in onResume, guarded by isInitEvent, and removed in leave() during onDestroy, which also
 * sends the leave-room request and resets the shared room data. Many alert and event callbacks are
 * private methods named only by strings passed to UIUtil.showAlert, EventMgr or FrameUpdater, so
 * each method name must keep matching its string.
 */
package com.solvobex.ui.dixitRoom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.SpyConst;
import com.solvobex.controller.CameraViewController;
import com.solvobex.controller.VideoViewController;
import com.solvobex.controller.dixitController.DixitMediaController;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.data.dixit.DixitRoundResult;
import com.solvobex.data.dixit.MsgCard;
import com.solvobex.data.dixit.MsgDixitUser;
import com.solvobex.live.LiveHandler;
import com.solvobex.live.NetWorkHandler;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.ui.chat.BarrageMgr;
import com.solvobex.ui.chat.ChatPage;
import com.solvobex.ui.chat.GameChatSendPan;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.recycleview.MultiItemTypeAdapter;
import com.solvobex.ui.dixitRoom.adapter.DesktopOpCardListAdapter;
import com.solvobex.ui.dixitRoom.adapter.DixitDestopCardListAdapter;
import com.solvobex.ui.dixitRoom.adapter.DixitHandCardListAdapter;
import com.solvobex.ui.dixitRoom.adapter.DixitPlayerListAdapter;
import com.solvobex.ui.homePage.FmCreateRoom;
import com.solvobex.ui.spyroom.SpyHelpPanel;
import com.solvobex.ui.spyroom.SpyResultPan;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.FrameUpdater;
import com.solvobex.utils.GameUtil;
import com.solvobex.utils.PermisionUtil;
import com.solvobex.utils.SDCardUtil;
import com.solvobex.utils.UIUtil;

/**
 * Views are looked up through AppGlobal.appCurActivity, not through the fragment's own root view.
 * The layout inflated in onCreateView must therefore already be in that activity's hierarchy when
 * initUI runs from onActivityCreated.
 */
public class DixitRoomPan extends BaseFragment {
    /**
     * Arguments key read by setResult with a default of 0, so a fragment made with the no-argument
     * newInstance never matches FmCreateRoom.CREATE_ROOM.
     */
    public static final String CREATE_ROOM_FLAG = "CREATE_ROOM_FLAG";
    private RecyclerView playerList = null;
    /**
     * A three-column grid bound to gameRoomData.cardList. In status 2 refreshUI refills that list
     * from ALLOPCARDLIST, so a grid position also indexes ALLOPCARDLIST in the click handler.
     */
    private RecyclerView desktopCardList = null;
    /**
     * A horizontal list bound to gameRoomData.currentOpCardList, the cards currently on the desk.
     * deskCardNotice refreshes it.
     */
    private RecyclerView desktopChanceCardList = null;
    /**
     * Created on first use in showResultPan and dismissed by hideResultPan both when status 1
     * begins and in onDestroy.
     */
    private SpyResultPan fmResultPanel = null;

    private TextView roomInfoTxt;
    private ImageButton startBtn;
    private ImageButton micBtn;
    private ImageButton backBtn;
    private ImageButton helpBtn;
    private ImageButton takePartInBtn;
    private ImageButton cancelMatchBtn;
    private ImageButton passBtn;
    private ImageButton liveFilterBtn;
    private ImageButton dixitHandCardBtn;
    private ImageButton dixitDesktopCardBtn;
    private TextView chanceCardNum;
    private TextView sendChanceCardNumTv;
    private TextView sendHandCardBtn;
    private DixitHandCardPan dixitHandCardPan;

    private ViewGroup rootLayout;
    private ViewGroup barBottom;
    private ViewGroup micUsedPan;
    private TextView cdText;
    private TextView debugInfoTxt;
    /**
     * Seconds left on the phase countdown; the runnable decreases it by one on each tick.
     */
    private int cdTime = 0;
    private ImageView netSignalStatImg;
    private View gameRptTxtCon;
    private View openChatBtn;

    private TextView gameStateTxt;

    /**
     * Set while an onShowVoteResultEnd timer is pending, so repeated refreshPlayerList calls
     * register only one timer while showVoteResult stays true.
     */
    private boolean isShowingVoteMsg = false;
    /**
     * Limits the network alert to one per phase. onGamePhaseChg clears it, and onNetworkBad or
     * onNetUploadSpeedExceed set it after showing the alert.
     */
    private boolean isReportNetBad = false;
    /**
     * Set by exitRoom just before it calls onBackPressed, so onBackPressedSupport lets that press
     * close the fragment instead of opening the leave dialog again.
     */
    private boolean isBackToHomePage = false;
    /**
     * Set on each SOCKET_CONNECTED event and cleared by onLoginBackUserInfo and leave. It tells
     * the login callback that a reconnect, not the first entry, triggered it.
     */
    private boolean isNewSocket = false;
    /**
     * Keeps onResume from registering the event handlers twice. onDestroy clears it after leave()
     * has removed them.
     */
    private boolean isInitEvent = false;
    /**
     * Makes the draw prompt appear once per stay in status 3. refreshUI clears it whenever status
     * is anything else, so the next status-3 phase can ask again.
     */
    private boolean isLotteryAsked = false;

    private StringBuffer debugInfoStr = new StringBuffer("");

    private TextView roundTv;

    private ImageView dixitBigHandCardImg;
    private RelativeLayout dixitBigHandCardLayout;
    private ImageButton closeBigHandCardBtn;

    private FrameLayout otherPlayerVideoView;
    //自己的摄像头
    private ViewGroup gameCameraView;

    private ChatPage chatPage;

    private GameChatSendPan gameChatPan;
    private SpyHelpPanel spyHelpPanel;

    private RelativeLayout selectChanceCardNumLayout;

    /**
     * Bound to the main looper, so the runnable writes cdText on the UI thread.
     */
    Handler cdTxtHandler = new Handler(Looper.getMainLooper());
    /**
     * Ticks once per second and re-posts itself only while cdTime stays positive. For starCd(3):
     * "3S" at once, then "2S", "1S" and "0S" one second apart, with no further post after 0.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            cdTime--;
            cdText.setText(cdTime + "S");
            if (cdTime > 0) {
                cdTxtHandler.postDelayed(this, 1000);
            }
        }
    };

    private DixitPlayerListAdapter playerListAdapter;
    private DixitDestopCardListAdapter dixitDestopCardListAdapter;
    private DesktopOpCardListAdapter desktopOpCardListAdapter;
    private DixitHandCardListAdapter dixitHandCardListAdapter;

    private MultiItemTypeAdapter.OnItemClickListener onItemClickListener;

    /**
     * Created on the first hand-card tap and reused afterwards. Its placeholder is reset before
     * every load.
     */
    private GuiImageRequest cardRequest;
    /**
     * Alias of this, passed where alerts and EventMgr need the object that owns a named callback
     * method.
     */
    private DixitRoomPan self = this;


    // 创建新的房间
    public static DixitRoomPan newInstance() {
        // Stores an empty Bundle so getArguments() in setResult is non-null; getInt then returns
        // its default of 0.
        DixitRoomPan fragment = new DixitRoomPan();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * code is kept under CREATE_ROOM_FLAG. Passing FmCreateRoom.CREATE_ROOM makes setResult report
     * RESULT_OK when the user backs out to the room list.
     */
    public static DixitRoomPan newInstance(int code) {
        DixitRoomPan fragment = new DixitRoomPan();
        Bundle args = new Bundle();
        args.putInt(CREATE_ROOM_FLAG, code);
        fragment.setArguments(args);
        return fragment;
    }


    public DixitRoomPan() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.dixit_room_pan_fm, container, false);

    }

    /**
     * initUI must come before initEvent. initEvent sets listeners on the adapters, the hand-card
     * panel and the views that initUI creates or finds, and would dereference null fields if the
     * order were swapped.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        initEvent();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onDetach() {
        super.onDetach();

    }


    /**
     * Removes the keep-screen-on flag that onResume adds, so the screen can sleep again while the
     * room is not visible.
     */
    public void onStop() {
        super.onStop();
        AppGlobal.appCurActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void onResume() {
        super.onResume();
        AppGlobal.appCurActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs only on the first resume after creation or after onDestroy. Later resumes skip
        // registration and go straight to playRoom.
        if (!isInitEvent) {
            isInitEvent = true;
            isBackToHomePage = false;
            regEvens();
            regGameEvents();
            EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.OTHER);
        }
        // Runs on every resume, so the media check in onMediaServerConnected and the InGameRoom
        // flag are refreshed each time the screen returns.
        playRoom();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isInitEvent = false;
        // Stops any countdown tick still queued on the main looper, so the runnable does not write
        // to cdText after the view is gone.
        cdTxtHandler.removeCallbacks(runnable);
        Log.d("solvobex", "FmGameRoom onDestroy");
        AppGlobal.InGameRoom = false;
        // leave() runs before playerList is nulled. Anything called after this point meets a null
        // playerList, which refreshPlayerList and initPlayerList already check for.
        leave();
        playerList.removeAllViews();
        playerList = null;
        hideResultPan();
        EventMgr.dispatch(EventMsg.GAME_ROOM_PANEL_DESTROY);
    }

    /**
     * Returns true to consume the press and show the leave flow. Once exitRoom has set
     * isBackToHomePage, it switches the main fragment to the room list, posts the result, and
     * returns false so the activity handles the press.
     */
    @Override
    public boolean onBackPressedSupport() {
        boolean result = false;
        if (!isBackToHomePage) {
            onBackBtnClick();
            result = true;
        } else {
            EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.ROOMLIST);
            setResult();
        }
        return result;
    }

    //返回
    public void setResult() {

        // The default 0 covers fragments created without a code, and those never post a result.
        int createRoom = getArguments().getInt(CREATE_ROOM_FLAG, 0);
        if (createRoom == FmCreateRoom.CREATE_ROOM){
            Bundle bundle = new Bundle();
            setFramgentResult(Activity.RESULT_OK, bundle);
        }

    }

    private void initUI() {
        roundTv = (TextView) AppGlobal.appCurActivity.findViewById(R.id.dixitRoundTxt);
        dixitHandCardBtn = (ImageButton) AppGlobal.appCurActivity.findViewById(R.id.dixitHandCardBtn);
        dixitDesktopCardBtn = (ImageButton) AppGlobal.appCurActivity.findViewById(R.id.dixitDesktopCardBtn);

        selectChanceCardNumLayout = (RelativeLayout) AppGlobal.appCurActivity.findViewById(R.id.selectChanceCardNumLayout);
        chanceCardNum = (TextView) AppGlobal.appCurActivity.findViewById(R.id.chanceCardNum);
        sendChanceCardNumTv = (TextView) AppGlobal.appCurActivity.findViewById(R.id.sendChanceCardNumTv);
        // Created here so initEvent can attach a listener to its hand-card adapter.
        // showHandCardPan creates it again only if this field is null.
        dixitHandCardPan = new DixitHandCardPan();


        rootLayout = (ViewGroup) AppGlobal.appCurActivity.findViewById(R.id.dixitRootLayout);
        netSignalStatImg = (ImageView) AppGlobal.appCurActivity.findViewById(R.id.dixitNetSignalStatImg);
        playerList = (RecyclerView) AppGlobal.appCurActivity.findViewById(R.id.dixitPlayerList);


        // Six player slots per row. Each cell is bound to an entry of userList, where null entries
        // are empty seats.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(AppGlobal.appCurActivity, 6);
        playerList.setLayoutManager(gridLayoutManager);
        // Adapters are kept across initUI calls and always wrap the same lists held by
        // DixitDataMgr. notifyDataSetChanged after a change to those lists is enough to redraw.
        if (playerListAdapter == null) {
            playerListAdapter = new DixitPlayerListAdapter(AppGlobal.appCurActivity, R.layout.layout_dixit_player_item, DixitDataMgr.getInstance().gameRoomData.userList);
        }
        playerList.setAdapter(playerListAdapter);


        desktopCardList = (RecyclerView) AppGlobal.appCurActivity.findViewById(R.id.dixitDesktopCardList);
        GridLayoutManager desttopGridLayoutManager = new GridLayoutManager(AppGlobal.appCurActivity, 3);
        desktopCardList.setLayoutManager(desttopGridLayoutManager);
        if (dixitDestopCardListAdapter == null) {
            dixitDestopCardListAdapter = new DixitDestopCardListAdapter(AppGlobal.appCurActivity, DixitDataMgr.getInstance().gameRoomData.cardList);
        }
        desktopCardList.setAdapter(dixitDestopCardListAdapter);


        desktopChanceCardList = (RecyclerView) AppGlobal.appCurActivity.findViewById(R.id.dixitDesktopChanceCardList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppGlobal.appCurActivity);
        // The chance cards on the desk scroll in one horizontal row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        desktopChanceCardList.setLayoutManager(linearLayoutManager);
        if (desktopOpCardListAdapter == null) {
            desktopOpCardListAdapter = new DesktopOpCardListAdapter(AppGlobal.appCurActivity,R.layout.layout_desktop_op_card_item, DixitDataMgr.getInstance().gameRoomData.currentOpCardList);
        }
        desktopChanceCardList.setAdapter(desktopOpCardListAdapter);

        startBtn = (ImageButton) AppGlobal.appCurActivity.findViewById(R.id.dixitStartBtn);
        micBtn = (ImageButton) AppGlobal.appCurActivity.findViewById(R.id.dixitMicBtn);
        roomInfoTxt = (TextView) AppGlobal.appCurActivity.findViewById(R.id.dixitInfoTxt);
        helpBtn = (ImageButton) AppGlobal.appCurActivity.findViewById(R.id.dixitHelpBtn);
        passBtn = (ImageButton) AppGlobal.appCurActivity.findViewById(R.id.dixitPassBtn);
        backBtn = (ImageButton) AppGlobal.appCurActivity.findViewById(R.id.dixitExitBtn);
        takePartInBtn = (ImageButton) AppGlobal.appCurActivity.findViewById(R.id.dixitTakePartInBtn);
        cancelMatchBtn = (ImageButton) AppGlobal.appCurActivity.findViewById(R.id.dixitCancelMatch);

        barBottom = (ViewGroup) AppGlobal.appCurActivity.findViewById(R.id.dixitBottomBar);

        cdText = (TextView) AppGlobal.appCurActivity.findViewById(R.id.dixitCdText);

        gameRptTxtCon = (ViewGroup) AppGlobal.appCurActivity.findViewById(R.id.dixitRptTxtCon);

        gameStateTxt = (TextView) AppGlobal.appCurActivity.findViewById(R.id.dixitStateTxt);


        micUsedPan = (ViewGroup) AppGlobal.appCurActivity.findViewById(R.id.dixit_micUsedPan);
        // The mic-in-use overlay stays hidden until the mic button receives ACTION_DOWN.
        micUsedPan.setVisibility(View.GONE);

        openChatBtn = AppGlobal.appCurActivity.findViewById(R.id.dixitOpenChatBtn);

        dixitBigHandCardLayout = (RelativeLayout) AppGlobal.appCurActivity.findViewById(R.id.dixitBigHandCardLayout);
        dixitBigHandCardImg = (ImageView) AppGlobal.appCurActivity.findViewById(R.id.dixitBigHandCardImg);
        sendHandCardBtn = (TextView) AppGlobal.appCurActivity.findViewById(R.id.sendHandCardBtn);
        closeBigHandCardBtn = (ImageButton) AppGlobal.appCurActivity.findViewById(R.id.closeBigHandCardBtn);
        //对方的视频
        otherPlayerVideoView = (FrameLayout) AppGlobal.appCurActivity.findViewById(R.id.playerVideoView);
        // The singleton controllers keep these containers, which is why leave() later calls
        // VideoViewController.clear().
        VideoViewController.getInstance().setVideoViewContainer(otherPlayerVideoView);

        gameCameraView = (ViewGroup) AppGlobal.appCurActivity.findViewById(R.id.dixitCameraView);
        // Stays invisible until other code shows it; onHideCamPreviews and onRemoveCamPreviews
        // hide it again.
        gameCameraView.setVisibility(View.INVISIBLE);
        CameraViewController.getInstance().setCameraView(gameCameraView);


        chatPage = new ChatPage(getContext());
        rootLayout.addView(chatPage);
        // Puts the chat strip near the bottom edge: its top sits getPX(190) above
        // AppGlobal.SCEEN_H.
        chatPage.setY(AppGlobal.SCEEN_H - AppGlobal.getPX(190));

        // Uses the chat page's y as the lower bound of the barrage area, so it must follow the
        // setY call above.
        BarrageMgr.Init(rootLayout, 0, (int) chatPage.getY());
        initPlayerList();
        // First draw from whatever room data DixitDataMgr already holds before any event arrives.
        refreshUI();
        refreshPlayerList();
        refreshRoomInfo();

        int color = UIUtil.getColor(R.color.roomBgDay);
        rootLayout.setBackgroundColor(color);

    }

    /**
     * position indexes userList directly, so it must be within that list's size; a null entry is
     * an empty seat. With status 0, the user not seated and an empty seat tapped, the join flow
     * starts. Any other empty-seat tap shows the invite panel to the room creator, a tip with the
     * user's own seat number to other seated users, or a generic tip to spectators. Tapping an
     * occupied seat opens the info alert.
     */
    public void clickPlayerListItem(int position){
        int gamePhase = DixitDataMgr.getInstance().gameRoomData.status;
        boolean isInGame = DixitDataMgr.getInstance().checkInRoomPlay();
        MsgDixitUser itemUseInfo = DixitDataMgr.getInstance().gameRoomData.userList.get(position);
        if (gamePhase == 0 && !isInGame && itemUseInfo == null) {
            takePartInGame();
        } else {
            MsgDixitUser myInfo = DixitDataMgr.getInstance().getMyInfo();
            if (itemUseInfo == null) {
                if (isInGame) {
                    if (myInfo.uid == DixitDataMgr.getInstance().gameRoomData.commonInfo.createUid) {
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
                showInfoPan(SpyConst.OPERA_TYPE.NONE);

            }
        }
    }

    /**
     * operType is not read; every caller gets the same fixed alert.
     */
    private void showInfoPan(SpyConst.OPERA_TYPE operType) {
        UIUtil.showAlert("", "功能暂未开放", AppGlobal.appCurActivity);

    }

    //参与游戏
    private void takePartInGame() {
        // Joining needs both camera and audio permission. Without both, the alert lists only the
        // missing ones. For example, with camera granted and mic denied, it shows the base text,
        // then the mic line, then the closing line.
        boolean camState = PermisionUtil.checkCamPermision();
        boolean micState = PermisionUtil.checkAudioPermision();
        if (camState && micState) {
            String msg = UIUtil.getString(R.string.abc_game_apply_al2);
            // On confirm the alert calls doTakePaartInGame by name, so that method name must stay
            // spelled exactly as in this string.
            UIUtil.showAlert("", msg, "", "", AppGlobal.appCurActivity, this, "doTakePaartInGame", "");
        } else {
            String alertStr = AppGlobal.appCurActivity.getString(R.string.abc_tips_permision_2);
            if (!camState) {
                alertStr += "\n\t" + AppGlobal.appCurActivity.getString(R.string.abc_tips_permision_cam);
            }
            if (!micState) {
                alertStr += "\n\t" + AppGlobal.appCurActivity.getString(R.string.abc_tips_permision_mic);
            }
            alertStr += "\n" + AppGlobal.appCurActivity.getString(R.string.abc_tips_permision_3);
            UIUtil.showAlert("提示", alertStr, AppGlobal.appCurActivity);
        }
    }

    private void doTakePaartInGame() {
        // Joins with the room ID already in gameRoomData. onLoginBackUserInfo sends the same
        // request with a room ID taken from the server.
        MessageSend.getInstance().s19003JoinDixitGame(DixitDataMgr.getInstance().gameRoomData.roomID);
    }

    private void initEvent() {
        dixitHandCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHandCardPan();
            }
        });

        dixitDesktopCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid can be toggled by hand only in statuses 0, 9 and 10. In every other
                // phase refreshUI and deskCardNotice decide its visibility.
                if(DixitDataMgr.getInstance().gameRoomData.status != 0
                        && DixitDataMgr.getInstance().gameRoomData.status != 9
                        && DixitDataMgr.getInstance().gameRoomData.status != 10){
                    return;
                }

                if(desktopCardList.getVisibility() == View.VISIBLE){
                    desktopCardList.setVisibility(View.GONE);
                }else {
                    desktopCardList.setVisibility(View.VISIBLE);
                }

            }
        });





        dixitDestopCardListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Picking cards is allowed only in status 2 and only for seated players; other
                // taps are ignored.
                if (DixitDataMgr.getInstance().gameRoomData.status != 2 || !DixitDataMgr.getInstance().checkInRoomPlay()) {
                    return;
                }

                ImageView img = (ImageView) view.findViewById(R.id.v_selected);
                // The lookup is by grid position in ALLOPCARDLIST, which matches only because
                // status 2 copies that list into cardList, the grid's data.
                MsgCard msgCard = DixitDataMgr.ALLOPCARDLIST.get(position);

                if (DixitDataMgr.getInstance().opCardList.contains(msgCard.cardId)) {
                    img.setSelected(false);
                    // Integer.valueOf makes this List.remove(Object), which removes the card id
                    // itself. Passing a plain int would remove by index instead.
                    DixitDataMgr.getInstance().opCardList.remove(Integer.valueOf(msgCard.cardId));
                } else {
                    // Caps the choice at five. With five chosen, tapping a new card only shows a
                    // tip, while tapping one of the chosen five frees a slot (5 becomes 4).
                    if ( DixitDataMgr.getInstance().opCardList.size() >= 5 ) {
                        UIUtil.showTips("每个玩家最多只能选5个机会卡哦~");
                        return;
                    }
                    img.setSelected(true);
                    DixitDataMgr.getInstance().opCardList.add(msgCard.cardId);
                }

                // The counter is rebuilt from opCardList after each toggle, so it always shows the
                // current count out of five.
                chanceCardNum.setText("请选择5张机会卡进场("+DixitDataMgr.getInstance().opCardList.size() + "/5)");


            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        sendChanceCardNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request takes no arguments here; the grid is hidden right after it is sent.
                MessageSend.getInstance().s19101chooseOpCard();
                desktopCardList.setVisibility(View.GONE);
            }
        });


        playerListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                clickPlayerListItem(position);

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        sendHandCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // usedOpCardId holds the id saved by the last hand-card tap. Status 4 sends it as
                // a chance card with flag 1, and status 7 sends it as a hand card.
                if(4 == DixitDataMgr.getInstance().gameRoomData.status){
                    MessageSend.getInstance().s19103UseOpCard(DixitDataMgr.getInstance().usedOpCardId, 1, null);
                }else if(7 == DixitDataMgr.getInstance().gameRoomData.status){
                    MessageSend.getInstance().s19104UseHandCard(DixitDataMgr.getInstance().usedOpCardId);
                }

                //叙述者出手牌
                if(6 == DixitDataMgr.getInstance().gameRoomData.status && AppGlobal.account.uid == DixitDataMgr.getInstance().gameRoomData.currentSayUid){
                    // In status 6 only the player whose uid equals currentSayUid sends a card. In
                    // every other status, or for other players, the tap just closes the big card
                    // view.
                    MessageSend.getInstance().s19104UseHandCard(DixitDataMgr.getInstance().usedOpCardId);
                }

                dixitBigHandCardLayout.setVisibility(View.GONE);
            }
        });

        closeBigHandCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dixitBigHandCardLayout.setVisibility(View.GONE);

            }
        });


        dixitHandCardPan.getHandCardListAdapter().setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                dixitBigHandCardImg.setVisibility(View.VISIBLE);

                dixitBigHandCardLayout.setVisibility(View.VISIBLE);
                sendHandCardBtn.setVisibility(View.VISIBLE);
                // The tapped id is saved here so the send button below can use it later.
                DixitDataMgr.getInstance().usedOpCardId =  DixitDataMgr.getInstance().dixitHandCard.cardList.get(position);

                if(null == cardRequest){
                    cardRequest = new GuiImageRequest(AppGlobal.appCurActivity);
                }
                cardRequest.placeholderRId = R.drawable.dixit_chance_card;
                // ids above 10000 are picture cards stored on the SD card
                if(DixitDataMgr.getInstance().dixitHandCard.cardList.get(position) > 10000){
                    // The file name is the id minus 10000, so card 10025 loads dixitImgPath +
                    // "25.jpg". Ids of 10000 or less show the chance-card drawable instead.
                    cardRequest.loadUrlCache(dixitBigHandCardImg, SDCardUtil.dixitImgPath + (DixitDataMgr.getInstance().dixitHandCard.cardList.get(position) - 10000)  + ".jpg");
                    sendHandCardBtn.setVisibility(View.VISIBLE);
                }else{
                    dixitBigHandCardImg.setImageResource(R.drawable.dixit_chance_card);
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });



        DixitDataMgr.getInstance();
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts seated players. With two or more the start request is sent; below that,
                // an alert shows the current count.
                int num =  DixitDataMgr.getInstance().checkRoomPlayerCount();
                if (num >= 2) {

                    MessageSend.getInstance().s19002StartDixitGame();

                } else {
                    UIUtil.showAlert("", "当前人数为:" + num + "人\n玩家上座人数必须达到4个或以上才能开局", AppGlobal.appCurActivity);
                }
            }
        });

        micBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // While audio is not connected, touches do nothing and the event is passed on.
                if (!AppGlobal.audioConnected) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    }
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.game_room_voice_btns);

                    micUsedPan.setVisibility(View.VISIBLE);

                    LiveHandler.getInstance().startMic();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.game_room_voice_btn);
                    micUsedPan.setVisibility(View.GONE);

                    LiveHandler.getInstance().stopMic();

                }
                // Returns false, so the button's own touch handling still runs after the mic is
                // toggled.
                return false;
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackBtnClick();
            }
        });


        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpPan();
            }
        });


        passBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a skip-talk request; refreshUI shows this button only to the admin in
                // status 9.
                MessageSend.getInstance().s19014DixitSkipTalk();
            }
        });


        openChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChatPan();
            }
        });


        takePartInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePartInGame();
            }
        });

    }

    private void initPlayerList() {
        if (playerList == null) {
            return;
        }

    }


    /**
     * Returns early when room data or its commonInfo is missing. Otherwise it first resets back,
     * start, pass, mic and the desk-card button to hidden, then each status case shows only what
     * that phase needs. Visibility after a phase change therefore never depends on the previous
     * phase.
     */
    private void refreshUI() {
        DixitDataMgr dixitDataMgr = DixitDataMgr.getInstance();
        MsgDixitUser myPlayerInfo = dixitDataMgr.getMyInfo();
        if (dixitDataMgr.gameRoomData == null || dixitDataMgr.gameRoomData.commonInfo == null) {
            return;
        }
        int state = dixitDataMgr.gameRoomData.status;
        // The round label appears only once day is positive; day 3, for example, fills in the
        // round text with 3.
        if (dixitDataMgr.gameRoomData.day > 0) {
            roundTv.setText("第"+ dixitDataMgr.gameRoomData.day +"轮");
        }else {
            roundTv.setText("");
        }

        selectChanceCardNumLayout.setVisibility(View.GONE);
        desktopChanceCardList.setVisibility(View.VISIBLE);

        backBtn.setVisibility(View.GONE);
        startBtn.setVisibility(View.GONE);
        passBtn.setVisibility(View.INVISIBLE);
        micBtn.setVisibility(View.INVISIBLE);
        dixitDesktopCardBtn.setVisibility(View.GONE);
        if (state != 3) {
            isLotteryAsked = false;
        }

        switch (state) {
            //准备
            case 0:
                if (dixitDataMgr.checkIsAdmin()) {
                    startBtn.setVisibility(View.VISIBLE);
                } else {
                    startBtn.setVisibility(View.INVISIBLE);
                }

                backBtn.setVisibility(View.VISIBLE);
                // The join button is hidden when no seat is free or the user already sits.
                if (dixitDataMgr.checkRoomFull() || dixitDataMgr.checkInRoomPlay()) {
                    takePartInBtn.setVisibility(View.INVISIBLE);
                } else {
                    takePartInBtn.setVisibility(View.VISIBLE);
                }
                // In status 0 the mic is offered to seated players who are not admin.
                if (!dixitDataMgr.checkIsAdmin() && dixitDataMgr.checkInRoomPlay()) {
                    micBtn.setVisibility(View.VISIBLE);
                }

                break;

            //游戏开始
            case 1:
                // Closes the previous game's result panel when a new game begins.
                hideResultPan();

                backBtn.setVisibility(View.INVISIBLE);
                break;
            //选择机会卡
            case 2:

                if (DixitDataMgr.getInstance().checkInRoomPlay() ) {
                    selectChanceCardNumLayout.setVisibility(View.VISIBLE);
                    desktopChanceCardList.setVisibility(View.VISIBLE);
                }else {
                    selectChanceCardNumLayout.setVisibility(View.GONE);
                }

                // Refills the desk grid with the full set of chance cards so players can pick
                // five. The click handler relies on this list matching ALLOPCARDLIST position for
                // position.
                DixitDataMgr.getInstance().gameRoomData.cardList.clear();
                DixitDataMgr.getInstance().gameRoomData.cardList.addAll(DixitDataMgr.ALLOPCARDLIST);
                dixitDestopCardListAdapter.notifyDataSetChanged();
                break;

            case 3:
                desktopCardList.setVisibility(View.GONE);
                // Only the current narrator is asked, and isLotteryAsked stops the dialog from
                // reappearing on every refresh during status 3.
                if(!isLotteryAsked && DixitDataMgr.getInstance().gameRoomData.currentSayUid == AppGlobal.account.uid){
                    isLotteryAsked = true;
                    lotteryOpCardDialog();
                }
                desktopChanceCardList.setVisibility(View.VISIBLE);

                break;
            case 4:
                // Dismisses any alert still held in UIUtil.ad before the status-4 tip and hand
                // panel appear.
                if(null != UIUtil.ad){
                    UIUtil.ad.dismiss();
                }
                UIUtil.showTips("所有玩家选择是否出机会卡");

                showHandCardPan();
                dixitHandCardPan.refreshHandCardData();

                desktopCardList.setVisibility(View.GONE);
                dixitDestopCardListAdapter.notifyDataSetChanged();
                desktopChanceCardList.setVisibility(View.VISIBLE);

                break;
            case 5:
                desktopCardList.setVisibility(View.GONE);
                dixitHandCardPan.getHandCardListAdapter().notifyDataSetChanged();
                break;
            //叙述者叙述
            case 6:
                // In status 6 the narrator's uid becomes the active speaker in both the media
                // controller and the video view.
                DixitMediaController.getInstance().setNowSpeak(DixitDataMgr.getInstance().gameRoomData.currentSayUid);
                VideoViewController.getInstance().onSpeakChg(dixitDataMgr.gameRoomData.currentSayUid,0);
                desktopCardList.setVisibility(View.GONE);

                break;
            case 7:
                dixitDestopCardListAdapter.notifyDataSetChanged();
                desktopCardList.setVisibility(View.VISIBLE);
                break;
            case 8:
                // Status 8 closes the hand panel and shows the desk grid.
                dixitHandCardPan.dismiss();
                desktopCardList.setVisibility(View.VISIBLE);
                dixitDestopCardListAdapter.notifyDataSetChanged();
                break;
            case 9:
                desktopCardList.setVisibility(View.VISIBLE);

                dixitDestopCardListAdapter.notifyDataSetChanged();

                // Only the admin can press pass in status 9.
                if(dixitDataMgr.checkIsAdmin()){
                    passBtn.setVisibility(View.VISIBLE);
                }else{
                    passBtn.setVisibility(View.INVISIBLE);
                }


                dixitDesktopCardBtn.setVisibility(View.VISIBLE);
                if (!dixitDataMgr.checkIsAdmin() && DixitDataMgr.getInstance().checkInRoomPlay()) {
                    micBtn.setVisibility(View.VISIBLE);
                } else {
                    micBtn.setVisibility(View.GONE);
                }


                DixitMediaController.getInstance().setNowSpeak(DixitDataMgr.getInstance().gameRoomData.currentSayUid);
                VideoViewController.getInstance().onSpeakChg(dixitDataMgr.gameRoomData.currentSayUid,0);
                break;
            case 10:
                backBtn.setVisibility(View.VISIBLE);
                dixitDesktopCardBtn.setVisibility(View.VISIBLE);
                passBtn.setVisibility(View.INVISIBLE);
                if (!dixitDataMgr.checkIsAdmin() && DixitDataMgr.getInstance().checkInRoomPlay()) {
                    micBtn.setVisibility(View.VISIBLE);
                } else {
                    micBtn.setVisibility(View.GONE);
                }
                // In status 10 the room creator, not the narrator, becomes the active speaker.
                DixitMediaController.getInstance().setNowSpeak(DixitDataMgr.getInstance().gameRoomData.commonInfo.createUid);
                VideoViewController.getInstance().onSpeakChg(dixitDataMgr.gameRoomData.commonInfo.createUid,0);

                break;
        }

        // Both desk adapters are redrawn after every refresh, whatever the status.
        desktopOpCardListAdapter.notifyDataSetChanged();
        dixitDestopCardListAdapter.notifyDataSetChanged();
        // A user with no seat can always see the back button, even in phases that hid it above.
        if (myPlayerInfo == null) {
            backBtn.setVisibility(View.VISIBLE);
        }

        if (dixitDataMgr.checkPhaseCd()) {
            // Remaining time is the phase deadline minus the server clock, used as seconds by
            // starCd. For example, 1030 minus 1000 gives 30 and shows "30S". When cd is 0 or less,
            // the text and its visibility are left as they were.
            int cd = (int) (dixitDataMgr.gameRoomData.cdTime - AppGlobal.serverTime);
            if (cd > 0) {
                cdText.setVisibility(View.VISIBLE);
                starCd(cd);
            }
        } else {
            cdText.setVisibility(View.INVISIBLE);
        }
        refreshRoomInfoTxt();
    }

    //抽取机会卡
    private void lotteryOpCardDialog(){
        // The yes and no buttons call onLotteryOpCard and onCancelLotteryOpCard by name, which
        // send 1 and 2 respectively.
        UIUtil.showAlert("", "是否抽取系统机会卡", "是", "否", AppGlobal.appCurActivity, this, "onLotteryOpCard", "onCancelLotteryOpCard");
    }

    private void onLotteryOpCard(){
        MessageSend.getInstance().s19102LotteryOpCard(1);
    }

    private void onCancelLotteryOpCard(){
        MessageSend.getInstance().s19102LotteryOpCard(2);
    }


    /**
     * Same rule as status 0 in refreshUI, plus hiding the button in any other status. It runs on
     * every player-list change, where a seat may have filled or freed.
     */
    private void refreshTakePartInBtn() {
        DixitDataMgr dixitDataMgr = DixitDataMgr.getInstance();
        int state = dixitDataMgr.gameRoomData.status;
        if (state != 0 || dixitDataMgr.checkRoomFull() || dixitDataMgr.checkInRoomPlay()) {
            takePartInBtn.setVisibility(View.INVISIBLE);
        } else {
            takePartInBtn.setVisibility(View.VISIBLE);
        }
    }


    private void refreshRoomInfo() {
        DixitDataMgr dixitDataMgr = DixitDataMgr.getInstance();
        // Skipped until commonInfo arrives; the label shows the guest count after "Live:".
        if (dixitDataMgr.gameRoomData.commonInfo != null) {
            String nameStr = "Live:" + dixitDataMgr.gameRoomData.commonInfo.guestCount;
            roomInfoTxt.setText(nameStr);
            refreshRoomInfoTxt();
        }
    }

    private void refreshRoomInfoTxt() {
        DixitDataMgr dixitDataMgr = DixitDataMgr.getInstance();
        // The phase label text comes from DixitDataMgr for the current status code.
        gameStateTxt.setText(
                DixitDataMgr.getInstance().getPhaseStr(dixitDataMgr.gameRoomData.status)
        );
    }

    private void refreshPlayerList() {
        if (playerList == null) {
            return;
        }
        DixitDataMgr dixitDataMgr = DixitDataMgr.getInstance();
        // Starts at most one timer while a vote result is shown. The timer runs
        // onShowVoteResultEnd through FrameUpdater with arguments 20000 and 1, and that callback
        // clears the flags.
        if (!isShowingVoteMsg && dixitDataMgr.showVoteResult) {
            isShowingVoteMsg = true;
            FrameUpdater.reg(this, "onShowVoteResultEnd", 20000, 1);
        }
        if (playerListAdapter != null) {
            playerListAdapter.notifyDataSetChanged();
        }
    }

    //离开位置
    private void leavePos() {
        // Called by name from the leave-seat alert in onBackBtnClick; it gives up the seat but
        // keeps the user in the room.
        MessageSend.getInstance().s19022LeavePos();
    }

    private void deadLeavePos() {
        MessageSend.getInstance().s18033DeadLeavePos();
    }


    private void exitRoom() {
        // Does nothing once the fragment is detached. isBackToHomePage is set before
        // onBackPressed, so onBackPressedSupport takes its exit branch.
        if (isAdded()) {
            isBackToHomePage = true;
            _mActivity.onBackPressed();
        }
    }


    private void starCd(int t) {
        cdTime = t;
        cdText.setText(t + "S");
        // Removes any queued tick before posting a new one. Otherwise a second countdown would add
        // another runnable, and cdTime would fall twice per second.
        cdTxtHandler.removeCallbacks(runnable);
        cdTxtHandler.postDelayed(runnable, 1000);
    }


    private void checkNetSignalStat() {
        int networkStatLvl = NetWorkHandler.getInstance().getKillerNetWorkStatLvl(getContext());
        int signalImg = R.drawable.signal_0;
        // Levels 1 to 3 pick the matching signal drawable, and any other level keeps signal_0.
        // regEvens polls this every 3000 through FrameUpdater.
        switch (networkStatLvl) {
            case 1:
                signalImg = R.drawable.signal_1;
                break;
            case 2:
                signalImg = R.drawable.signal_2;
                break;
            case 3:
                signalImg = R.drawable.signal_3;
                break;
        }
        netSignalStatImg.setBackgroundResource(signalImg);
    }

    private void showChatPan() {
        // Skips when detached or before initUI has found the chat button. The send panel is
        // created once and shown only if it is not already open.
        if (!isAdded() || openChatBtn == null) {
            return;
        }

        if (gameChatPan == null) {
            gameChatPan = new GameChatSendPan(getContext());
        }
        if (!gameChatPan.isShowing()) {
            gameChatPan.show();
        }
    }

    private void showResultPan() {
        if (fmResultPanel == null) {
            fmResultPanel = new SpyResultPan(getContext());
        }
        // A panel that is already open only refreshes its data, so a repeated game-over event does
        // not show it twice.
        if (fmResultPanel.isShowing()) {
            fmResultPanel.refreshInfo();
        } else {
            fmResultPanel.show();
        }
    }

    private void hideResultPan() {
        if (fmResultPanel != null) {
            fmResultPanel.dismiss();
        }
    }

    private void showHelpPan() {
        // Needs the fragment attached and initUI done; the help dialog is created once and reused.
        if (!isAdded() || rootLayout == null) {
            return;
        }

        if (spyHelpPanel == null) {
            spyHelpPanel = new SpyHelpPanel();
        }
        spyHelpPanel.show(getChildFragmentManager(), "SpyHelpPanel", getContext());
    }



    private void showHandCardPan() {

        // Recreates the panel only if it is null, then shows it through the child fragment
        // manager.
        if (dixitHandCardPan == null) {
            dixitHandCardPan = new DixitHandCardPan();
        }
        dixitHandCardPan.show(getChildFragmentManager(), "DixitHandCardPan", getContext());
    }


    private void regEvens() {
        // Every registration here has a matching removal in unRegEvens, except the FrameUpdater
        // poll, which leave() removes by name.
        FrameUpdater.reg(this, "checkNetSignalStat", 3000);
        EventMgr.reg(EventMsg.VIDEO_LINKED, this, "onMediaServerConnected");
        EventMgr.reg(EventMsg.AUDIO_LINKED, this, "onMediaServerConnected");
        EventMgr.reg(EventMsg.LIVE_HIDE_CAM_PREVIEWS, this, "onHideCamPreviews");
        EventMgr.reg(EventMsg.LIVE_REMOVE_CAM_PREVIEWS, this, "onRemoveCamPreviews");

        EventMgr.reg(EventMsg.GAME_NOT_START_MIC, this, "onGameNotStartMic");
        // This registration passes an extra argument of 1 that the other calls here do not; the
        // removal in unRegEvens omits it.
        EventMgr.reg(EventMsg.GAME_LOGGIN_BACKUSERINFO, self, "onLoginBackUserInfo", 1);


        EventMgr.reg(EventMsg.PING, this, "recvPing");

        EventMgr.reg(EventMsg.SPY_REPORT_TXT, this, "onReortTxt");

        EventMgr.reg(EventMsg.GAME_NOW_SPEAK, this, "onNowSpeakChg");

        EventMgr.reg(EventMsg.SOCKET_CONNECTED, this, "onSocketConnected");

        EventMgr.reg(EventMsg.NET_BAD, this, "onNetworkBad");
        EventMgr.reg(EventMsg.NET_UPLOAD_SPEED_EXCEED, this, "onNetUploadSpeedExceed");


    }

    private void unRegEvens() {
        // Event, target and method name must match regEvens exactly for each handler to be
        // removed.
        EventMgr.del(EventMsg.VIDEO_LINKED, this, "onMediaServerConnected");
        EventMgr.del(EventMsg.AUDIO_LINKED, this, "onMediaServerConnected");
        EventMgr.del(EventMsg.LIVE_HIDE_CAM_PREVIEWS, this, "onHideCamPreviews");
        EventMgr.del(EventMsg.LIVE_REMOVE_CAM_PREVIEWS, this, "onRemoveCamPreviews");
        EventMgr.del(EventMsg.GAME_NOT_START_MIC, this, "onGameNotStartMic");
        EventMgr.del(EventMsg.GAME_LOGGIN_BACKUSERINFO, self, "onLoginBackUserInfo");
        EventMgr.del(EventMsg.PING, this, "recvPing");
        EventMgr.del(EventMsg.SPY_REPORT_TXT, this, "onReortTxt");

        EventMgr.del(EventMsg.GAME_NOW_SPEAK, this, "onNowSpeakChg");

        EventMgr.del(EventMsg.SOCKET_CONNECTED, this, "onSocketConnected");

        EventMgr.del(EventMsg.NET_BAD, this, "onNetworkBad");
        EventMgr.del(EventMsg.NET_UPLOAD_SPEED_EXCEED, this, "onNetUploadSpeedExceed");


    }

    private void regGameEvents() {

        // Each game event here names a handler method by string, and delGameEvents removes the
        // same set of pairs.
        EventMgr.reg(EventMsg.DIXIT_ROOM_PLAYERLIST_CHG, this, "onGamePlayerListChg");
        //提示房内阶段变化
        EventMgr.reg(EventMsg.DIXIT_GAME_PHASE_CHG,this,"onGamePhaseChg");
        EventMgr.reg(EventMsg.DIXIT_ROOM_ROOMINFO_CHG, this, "onGameRoomInfoChg");
        //提示有人发言
        EventMgr.reg(EventMsg.DIXIT_GAME_SPEAKER_CHG,this,"onGameSpeakerChg");
        //提示游戏结束
        EventMgr.reg(EventMsg.DIXIT_GAME_OVER,this,"onGameOver");
        //关闭游戏结束界面
        EventMgr.reg(EventMsg.DIXIT_GAME_OVER_RESULTPAN_HIDE,this,"onGameOverResultPanHide");
        EventMgr.reg(EventMsg.DIXIT_FORCE_CLOSE_ROOM_NOREASON,this,"onGameCloseNoreason");
        //房间无效，提示退出房间
        EventMgr.reg(EventMsg.DIXIT_FORCE_CLOSE_ROOM,this,"onGameClose");
        //刷新房内按钮
        EventMgr.reg(EventMsg.DIXIT_UI_BARBOTTOM_REFRESH,this,"refreshBottomLayout");
        //更新手牌
        EventMgr.reg(EventMsg.DIXIT_PLAYER_HANDCARD_UPDATE, this, "updatePlayerHandCardList");
        EventMgr.reg(EventMsg.DIXIT_USE_OP_CARD, this, "useOpCard");

        EventMgr.reg(EventMsg.DIXIT_DESK_CARD_NOTICE, this, "deskCardNotice");
        EventMgr.reg(EventMsg.DIXIT_USER_OP_CARD_RESULT, this, "useOpCardResult");
        EventMgr.reg(EventMsg.DIXIT_ROUND_RESULT_NOTICE, this, "roundResultNotice");
        EventMgr.reg(EventMsg.DIXIT_FINISH_GAME, this, "onFinishGame");





    }

    private void delGameEvents() {
        // Mirrors regGameEvents pair by pair; leave() calls it so events arriving after
        // destruction do not reach this fragment.
        EventMgr.del(EventMsg.DIXIT_ROOM_PLAYERLIST_CHG, this, "onGamePlayerListChg");
        EventMgr.del(EventMsg.DIXIT_GAME_PHASE_CHG,this,"onGamePhaseChg");
        EventMgr.del(EventMsg.DIXIT_ROOM_ROOMINFO_CHG, this, "onGameRoomInfoChg");
        EventMgr.del(EventMsg.DIXIT_GAME_SPEAKER_CHG,this,"onGameSpeakerChg");
        //提示游戏结束
        EventMgr.del(EventMsg.DIXIT_GAME_OVER,this,"onGameOver");
        //关闭游戏结束界面
        EventMgr.del(EventMsg.DIXIT_GAME_OVER_RESULTPAN_HIDE,this,"onGameOverResultPanHide");
        EventMgr.del(EventMsg.DIXIT_FORCE_CLOSE_ROOM_NOREASON,this,"onGameCloseNoreason");
        //房间无效，提示退出房间
        EventMgr.del(EventMsg.DIXIT_FORCE_CLOSE_ROOM,this,"onGameClose");
        //更新手牌
        EventMgr.del(EventMsg.DIXIT_PLAYER_HANDCARD_UPDATE, this, "updatePlayerHandCardList");
        EventMgr.del(EventMsg.DIXIT_UI_BARBOTTOM_REFRESH,this,"refreshBottomLayout");

        EventMgr.del(EventMsg.DIXIT_USE_OP_CARD, this, "useOpCard");
        EventMgr.del(EventMsg.DIXIT_DESK_CARD_NOTICE, this, "deskCardNotice");
        EventMgr.del(EventMsg.DIXIT_USER_OP_CARD_RESULT, this, "useOpCardResult");
        EventMgr.del(EventMsg.DIXIT_ROUND_RESULT_NOTICE, this, "roundResultNotice");
        EventMgr.del(EventMsg.DIXIT_FINISH_GAME, this, "onFinishGame");

    }

    public void onFinishGame(){
        // The room creator gets the start button for a new game. Pass ends up invisible for
        // everyone because the lines below set it again.
        if(AppGlobal.account.uid == DixitDataMgr.getInstance().gameRoomData.commonInfo.createUid){
            passBtn.setVisibility(View.GONE);
            startBtn.setVisibility(View.VISIBLE);
            takePartInBtn.setVisibility(View.GONE);
        }

        passBtn.setVisibility(View.INVISIBLE);
        micBtn.setVisibility(View.INVISIBLE);
        backBtn.setVisibility(View.VISIBLE);

        desktopCardList.setVisibility(View.GONE);
        roundTv.setText("");


        // Empties the shared card and selection lists and clears the vote flag first, so the
        // adapter refreshes below draw empty hands and desks.
        DixitDataMgr.getInstance().gameRoomData.cardList.clear();
        DixitDataMgr.getInstance().opCardList.clear();
        DixitDataMgr.getInstance().isVote = false;
        DixitDataMgr.getInstance().dixitHandCard.cardList.clear();
        dixitDestopCardListAdapter.notifyDataSetChanged();

        dixitHandCardPan.refreshHandCardData();
        desktopOpCardListAdapter.notifyDataSetChanged();


    }

    public void roundResultNotice(){
        // day is 1-based here, so round 1 reads entry 0 of dixitRoundResults. Without a result for
        // that round the method returns without changes.
        DixitRoundResult roundResult = DixitDataMgr.getInstance().dixitRoundResults.get(DixitDataMgr.getInstance().gameRoomData.day-1);
        if(null == roundResult){
            return;
        }

        for(int i=0; i<DixitDataMgr.getInstance().gameRoomData.userList.size(); i++){
            MsgDixitUser msgDixitUser = DixitDataMgr.getInstance().gameRoomData.userList.get(i);
            if(null != msgDixitUser){
                // Adds each player's addPoint to their stored point, matching on uid and stopping
                // at the first match. For example, point 3 with addPoint 2 becomes 5. Points grow
                // in place, so handling the same notice twice adds twice.
                for (int n=0; n<roundResult.list.size(); n++){
                    if(msgDixitUser.uid  == roundResult.list.get(n).userId){
                        int point = msgDixitUser.point;
                        msgDixitUser.point = point + roundResult.list.get(n).addPoint;
                        break;
                    }
                }

            }
        }

        if(null != dixitDestopCardListAdapter){
            dixitDestopCardListAdapter.notifyDataSetChanged();
        }

        refreshPlayerList();
        if(null != dixitHandCardPan){
            dixitHandCardPan.refreshHandCardData();
        }


    }



    public void useOpCardResult(int result){

    }

    private void deskCardNotice(){
         // Creates and binds the adapters if they are missing, then redraws the horizontal desk
         // row.
         if( desktopOpCardListAdapter == null){
             desktopOpCardListAdapter = new DesktopOpCardListAdapter(AppGlobal.appCurActivity, R.layout.layout_desktop_op_card_item,DixitDataMgr.getInstance().gameRoomData.currentOpCardList );
             desktopChanceCardList.setAdapter(desktopOpCardListAdapter);
         }
        desktopChanceCardList.setVisibility(View.VISIBLE);
        desktopOpCardListAdapter.notifyDataSetChanged();



        if(dixitDestopCardListAdapter == null){
            dixitDestopCardListAdapter = new DixitDestopCardListAdapter(AppGlobal.appCurActivity, DixitDataMgr.getInstance().gameRoomData.cardList);
            desktopCardList.setAdapter(dixitDestopCardListAdapter);
        }

        // The desk grid stays hidden while hand or chance cards are being chosen (status 4 and 6)
        // and is shown in all other statuses.
        if (6 == DixitDataMgr.getInstance().gameRoomData.status || 4 == DixitDataMgr.getInstance().gameRoomData.status) {
            desktopCardList.setVisibility(View.GONE);
        }else {
            desktopCardList.setVisibility(View.VISIBLE);
        }
        dixitDestopCardListAdapter.notifyDataSetChanged();

    }

    private void useOpCard() {
       // Sends the saved usedOpCardId with flag 2, while the send button in status 4 sends the
       // same id with flag 1.
       MessageSend.getInstance().s19103UseOpCard(DixitDataMgr.getInstance().usedOpCardId, 2, null);

    }

    private void updatePlayerHandCardList() {
        // Makes sure the panel exists, opens it, then reloads its cards from the shared hand data.
        if (dixitHandCardPan == null) {
            dixitHandCardPan = new DixitHandCardPan();
        }
        showHandCardPan();
        dixitHandCardPan.refreshHandCardData();
    }

    private void refreshBottomLayout(){
        if(null == barBottom){
            return;
        }

    }


    private void onHideCamPreviews() {
        // Hides the camera view but keeps its child views, unlike onRemoveCamPreviews below.
        gameCameraView.setVisibility(View.INVISIBLE);
    }

    private void onRemoveCamPreviews() {
        // Drops the preview views as well as hiding the container.
        gameCameraView.removeAllViews();
        gameCameraView.setVisibility(View.INVISIBLE);
    }

    private void onGameRoomInfoChg() {
        // A room-info change redraws the phase controls, the guest-count label and the player
        // list.
        refreshUI();
        refreshRoomInfo();
        refreshPlayerList();
    }

    private void onGamePlayerListChg() {
        // A seat change can alter both mic eligibility and free seats, so both are rechecked after
        // the list is redrawn.
        refreshPlayerList();
        onGameNotStartMic();
        refreshTakePartInBtn();

    }

    private void onGamePhaseChg() {
        // Clearing the flag lets a network alert appear once in the new phase.
        isReportNetBad = false;
        refreshUI();

        refreshPlayerList();
    }

    private void onGameSpeakerChg() {
        refreshUI();

        refreshPlayerList();
    }

    /**
     * The uid argument is not read; the whole player list is redrawn.
     */
    private void onNowSpeakChg(int uid) {

        DixitDataMgr.getInstance();
        playerListAdapter.notifyDataSetChanged();
    }

    //游戏结束
    private void onGameOver() {
        // Shows or refreshes the result panel, then rechecks the mic button against the new state.
        showResultPan();
        onGameNotStartMic();
    }

    private void onGameOverResultPanHide() {
        refreshUI();
        refreshPlayerList();
        refreshRoomInfo();
    }

    private void onGameCloseNoreason() {
        // Leaves the room at once, with no dialog.
        exitRoom();
    }

    private void onGameClose() {
        // Shows a dialog whose two buttons both lead to exitRoom.
        showQuitRoomPan();
    }

    private void onSocketConnected() {
        isNewSocket = true;
    }

    private void onMediaServerConnected() {
        // Waits until both audio and video report linked. This is called from both link events and
        // from playRoom, so whichever comes last triggers onMediaConnect.
        if (AppGlobal.audioConnected && AppGlobal.videoConnected) {
            DixitMediaController.getInstance().onMediaConnect();
        }
    }

    private void onGameNotStartMic() {
        DixitDataMgr dixitDataMgr = DixitDataMgr.getInstance();
        int state = dixitDataMgr.gameRoomData.status;

        // Only seated non-admin players in status 0 keep the mic button; for them any running mic
        // is stopped first. Everyone else has the button hidden.
        if (dixitDataMgr.checkInRoomPlay() && state == 0 && !dixitDataMgr.checkIsAdmin()) {
            LiveHandler.getInstance().stopMic();
            micBtn.setVisibility(View.VISIBLE);
        } else {
            micBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void onLoginBackUserInfo(int roomID) {
        // After a re-login the server's room ID decides the action: a different positive ID
        // rejoins that room. Otherwise, if a new socket preceded this call, the user leaves; for
        // example, ID 0 after a reconnect exits. Either way, isNewSocket is cleared.
        if (roomID > 0 && DixitDataMgr.getInstance().gameRoomData.roomID != roomID) {
            MessageSend.getInstance().s19003JoinDixitGame(roomID);
        } else if (isNewSocket) {
            exitRoom();
        }
        isNewSocket = false;
    }


    private void recvPing() {
        // Adds the last ping time in milliseconds to the debug info.
        UIUtil.addDebugInfo("当前网络响应时间:" + AppGlobal.pingRecvMS + "ms");
    }

    private void onReortTxt(String msg) {
        // msg must be non-null. An empty string hides the report banner, and any other text is
        // shown in it.
        if (msg.equals("")) {
            gameRptTxtCon.setVisibility(View.GONE);
        } else {
            ((TextView) gameRptTxtCon.findViewById(R.id.dixitRptTxt)).setText(msg);
            gameRptTxtCon.setVisibility(View.VISIBLE);
        }
    }

    //当前网络拥挤
    private void onNetworkBad() {
        // Alerts only when the camera is on and no alert has shown in this phase. The media
        // controller is told about the bad network every time, alert or not.
        if (!isReportNetBad) {
            if (DixitMediaController.getInstance().getCamState()) {
                UIUtil.showAlert("", UIUtil.getString(R.string.killer_game_al1), AppGlobal.appCurActivity);
                isReportNetBad = true;
            }

        }
        DixitMediaController.getInstance().onNetworkBad();
    }

    //上传速度超限
    private void onNetUploadSpeedExceed() {
        // Same rule as onNetworkBad; it also calls the controller's onNetworkBad, with a different
        // alert text.
        if (!isReportNetBad) {
            if (DixitMediaController.getInstance().getCamState()) {
                UIUtil.showAlert("", UIUtil.getString(R.string.killer_game_al2), getActivity());
                isReportNetBad = true;

            }
        }
        DixitMediaController.getInstance().onNetworkBad();
    }


    //投票显示结束
    private void onShowVoteResultEnd() {
        // Ends the vote display in the shared data, then redraws the list before isShowingVoteMsg
        // is cleared.
        DixitDataMgr.getInstance().showVoteResult = false;
        DixitDataMgr.getInstance().voteLastRec = null;
        refreshPlayerList();
        isShowingVoteMsg = false;
    }

    /**
     * A user with no seat is asked to leave the room. A seated user in status 0 or 10 gives up the
     * seat, or exits the room if they are admin and fewer than two players remain. In any other
     * status a two-step confirmation through exitApp1 and exitApp2 closes the app.
     */
    private void onBackBtnClick() {
        DixitDataMgr dixitDataMgr = DixitDataMgr.getInstance();
        MsgDixitUser myKillerInfo = dixitDataMgr.getMyInfo();
        if (myKillerInfo == null) {
            String msg = UIUtil.getString(R.string.abc_game_player_leave_pos_al2);
            UIUtil.showAlert("", msg, "", "", self.getActivity(), self, "exitRoom", "");

        } else {
            if (10 == dixitDataMgr.gameRoomData.status || dixitDataMgr.gameRoomData.status == 0) {
                String msg;
                if (dixitDataMgr.checkIsAdmin() && dixitDataMgr.getPlayerNum() < 2) {
                    msg = UIUtil.getString(R.string.abc_game_player_leave_pos_al4);
                    UIUtil.showAlert("", msg, "", "", self.getActivity(), self, "exitRoom", "");
                } else {
                    msg = UIUtil.getString(R.string.abc_game_player_leave_pos_al1);
                    UIUtil.showAlert("", msg, "", "", self.getActivity(), self, "leavePos", "");
                }
            } else {
                UIUtil.showAlert(UIUtil.getString(R.string.spy_game_al_title), UIUtil.getString(R.string.spy_game_al_5), "", "", this.getContext(), self, "exitApp1", "");
            }
        }
    }

    private void playRoom() {
        // Runs the media check again so a resume after both links came up still starts the media
        // controller.
        onMediaServerConnected();
        AppGlobal.InGameRoom = true;
    }

    private void showQuitRoomPan() {
        UIUtil.showAlert("", "主播已停播，点击退出房间", "", "", getActivity(), this, "exitRoom", "exitRoom");
    }

    private void leave() {
        // The leave request is sent before the room data is reset. Handlers and FrameUpdater
        // timers are then removed so no callback reaches the views that onDestroy nulls next.
        MessageSend.getInstance().s19012LeaveRoom();
        DixitDataMgr.getInstance().resetRoomData();
        unRegEvens();
        delGameEvents();
        FrameUpdater.del(this, "checkNetSignalStat");
        FrameUpdater.del(this, "onShowVoteResultEnd");

        LiveHandler.getInstance().leaveYYClound();

        DixitMediaController.getInstance().resetState();
        if (gameCameraView != null) {
            gameCameraView.removeAllViews();
        }
        // chatPage is used without a null check, so this depends on initUI having run.
        chatPage.clearMsg();
        BarrageMgr.removeAll();
        isNewSocket = false;
        VideoViewController.getInstance().clear();
    }


    /**
     * First of two confirmations; its button calls exitApp2 by name, and only that second step
     * exits the app.
     */
    private void exitApp1() {
        UIUtil.showAlert(UIUtil.getString(R.string.spy_game_al_title1), UIUtil.getString(R.string.spy_game_al_6), "", "", this.getContext(), self, "exitApp2", "");
    }

    private void exitApp2() {
        GameUtil.exitApp();
    }


}
