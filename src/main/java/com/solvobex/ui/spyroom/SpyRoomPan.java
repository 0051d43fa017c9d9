/*
 * Runs the room screen of a multiplayer word game with seats, speaking turns, votes and a
 * countdown, as a fragment that sends player actions to the server through MessageSend and redraws
 * its views from the shared SpyDataMgr state. Room, phase, speaker, player-list and network events
 * arrive through EventMgr, whose handlers are registered by method name in onResume, guarded by
 * isInitEvent, and removed along with timers, media and chat in leave(), which onDestroy calls.
 * Leaving goes through confirmation alerts whose callbacks are also named by string and end in
 * exitRoom. exitRoom sets isBackToHomePage and replays the back press so that onBackPressedSupport
 * lets the fragment close. The screen is kept awake from onResume until onStop.
 */
package com.solvobex.ui.spyroom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.GameConst;
import com.solvobex.consts.SpyConst;
import com.solvobex.controller.CameraViewController;
import com.solvobex.controller.SpyMediaController;
import com.solvobex.controller.VideoViewController;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.spy.SpyDataMgr;
import com.solvobex.live.LiveHandler;
import com.solvobex.live.NetWorkHandler;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.ui.chat.BarrageMgr;
import com.solvobex.ui.chat.ChatPage;
import com.solvobex.ui.chat.GameChatSendPan;
import com.solvobex.ui.homePage.FmCreateRoom;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.FrameUpdater;
import com.solvobex.utils.GameUtil;
import com.solvobex.utils.UIUtil;

public class SpyRoomPan extends BaseFragment {

    /**
     * Argument key read by setResult. newInstance(int) stores the flag under this key, while
     * newInstance() leaves it absent, so getInt falls back to 0.
     */
    public static final String CREATE_ROOM_FLAG = "CREATE_ROOM_FLAG";

    private FrameLayout otherPlayerVideoView;

    //view
    private SpyPlayerListViewG playerList = null;
    private SpyResultPan fmResultPanel = null;
    private ViewGroup rootLayout;
    private ImageView netSignalStatImg;
    private ScrollView playerListSV;
    private ImageButton startBtn;
    private ImageButton micBtn;
    private TextView roomInfoTxt;
    private ImageButton helpBtn;
    private ImageButton passBtn;
    private ImageButton backBtn;
    private ImageButton takePartInBtn;
    private ImageButton cancelMatchBtn;
    private ViewGroup barBottom;
    private ViewGroup myWordCon;
    private TextView myWordTxt;
    private TextView cdText;
    /**
     * Seconds left on the on-screen countdown. starCd sets it and the runnable lowers it by one
     * per tick until it reaches 0.
     */
    private int cdTime = 0;
    private TextView reportTxt;
    private ViewGroup micUsedPan;
    private View openChatBtn;
    private View gameRptTxtCon;
    private ViewGroup gameCameraView;
    private TextView gameStateTxt;
    private TextView debugInfoTxt;

    //chat
    private GameChatSendPan gameChatPan;

    private View rootView;

    /**
     * Limits the bad-network alert to one per phase: set when an alert is shown, cleared in
     * onGamePhaseChg.
     */
    private boolean isReportNetBad = false;
    /**
     * Stays false until exitRoom runs, and decides whether a back press opens the leave dialog or
     * lets the fragment close.
     */
    private boolean isBackToHomePage = false;
    /**
     * Keeps onResume from registering the event handlers more than once. onDestroy clears it.
     */
    private boolean isInitEvent = false;

    private SpyHelpPanel spyHelpPanel;

    StringBuffer debugInfoStr = new StringBuffer("");

    //chat view
    private ChatPage chatPage;

    /**
     * Stores an empty argument bundle, so setResult reads the create-room flag as 0 and sends no
     * result.
     */
    public static SpyRoomPan newInstance() {
        SpyRoomPan fragment = new SpyRoomPan();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When the flag equals FmCreateRoom.CREATE_ROOM, setResult sends RESULT_OK back as the
     * fragment closes.
     */
    public static SpyRoomPan newInstance(int createRoomFlag) {
        SpyRoomPan fragment = new SpyRoomPan();
        Bundle args = new Bundle();
        args.putInt(CREATE_ROOM_FLAG, createRoomFlag);
        fragment.setArguments(args);
        return fragment;
    }

    public SpyRoomPan() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and kept in rootView, so the view fields found by initUI
        // stay valid when the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.spy_room_pan_fm, container, false);
        }
        // A cached view may still hang on its old container. Detaching it first avoids returning a
        // child that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initUI finds the views that initVideoViews, initPlayerList, refreshAll
        // and initEvent use, and refreshAll needs playerList to exist before it refreshes it.
        initUI();
        initVideoViews();
        initPlayerList();
        refreshAll();
        initEvent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with addFlags in onResume, so the screen may sleep again while the room is not
        // visible.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    //当前界面实例
    private SpyRoomPan self = this;

    @Override
    public void onResume() {
        super.onResume();
        // Handlers are registered on the first resume only. onDestroy resets the flag, and leave()
        // removes the handlers again.
        if (!isInitEvent) {
            isInitEvent = true;
            isBackToHomePage = false;
            regEvens();
            regGameEvents();
            EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.OTHER);
        }
        // Runs on every resume: it rechecks the media connection and marks the app as being inside
        // a game room.
        playRoom();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // leave() runs first and unregisters events, stops timers and shuts down media. Only then
        // is the player list view detached and dropped, the result panel dismissed and
        // GAME_ROOM_PANEL_DESTROY dispatched.
        isInitEvent = false;
        Log.d("solvobex", "FmGameRoom onDestroy");
        AppGlobal.InGameRoom = false;
        leave();
        playerList.removeAllViews();
        ViewGroup playerListP = (ViewGroup) playerList.getParent();
        if (playerListP != null) {
            playerListP.removeView(playerList);
        }
        playerList = null;
        hideResultPan();
        EventMgr.dispatch(EventMsg.GAME_ROOM_PANEL_DESTROY);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Works in two passes. While isBackToHomePage is false, the press opens the leave dialog
        // and is consumed. exitRoom sets the flag and calls onBackPressed again, and this time
        // false is returned so the fragment closes after the room list is shown and setResult
        // runs.
        if (!isBackToHomePage) {
            onBackBtnClick();
            return true;
        } else {
            EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.ROOMLIST);
            setResult();
            return false;
        }
    }

    public void setResult() {
        // Only a fragment made with newInstance(FmCreateRoom.CREATE_ROOM) sends RESULT_OK. A
        // missing flag reads as 0, and no result is sent.
        int createRoomFlag = getArguments().getInt(SpyRoomPan.CREATE_ROOM_FLAG, 0);
        if (createRoomFlag == FmCreateRoom.CREATE_ROOM) {
            Bundle bundle = new Bundle();
            setFramgentResult(Activity.RESULT_OK, bundle);
        }
    }

    private void initUI() {
        // Runs once per cached rootView. Without this guard a second call would add another
        // ChatPage and set up BarrageMgr again.
        if (rootLayout == null) {
            rootLayout = (ViewGroup) rootView.findViewById(R.id.spyRootLayout);
            netSignalStatImg = (ImageView) rootView.findViewById(R.id.spyNetSignalStatImg);
            playerListSV = (ScrollView) rootView.findViewById(R.id.spyPlayerListSV);
            startBtn = (ImageButton) rootView.findViewById(R.id.spyStartBtn);
            micBtn = (ImageButton) rootView.findViewById(R.id.spyMicBtn);
            roomInfoTxt = (TextView) rootView.findViewById(R.id.spyInfoTxt);
            helpBtn = (ImageButton) rootView.findViewById(R.id.spyHelpBtn);
            passBtn = (ImageButton) rootView.findViewById(R.id.spyPassBtn);
            backBtn = (ImageButton) rootView.findViewById(R.id.spyExitBtn);
            takePartInBtn = (ImageButton) rootView.findViewById(R.id.spyTakePartInBtn);
            cancelMatchBtn = (ImageButton) rootView.findViewById(R.id.spyCancelMatch);
            barBottom = (ViewGroup) rootView.findViewById(R.id.spyBottomBar);
            cdText = (TextView) rootView.findViewById(R.id.spyCdText);
            reportTxt = (TextView) rootView.findViewById(R.id.spyRptTxt);
            gameRptTxtCon = (ViewGroup) rootView.findViewById(R.id.spyRptTxtCon);
            gameStateTxt = (TextView) rootView.findViewById(R.id.spyStateTxt);
            myWordCon = (ViewGroup) rootView.findViewById(R.id.WordTxtCon);
            myWordTxt = (TextView) rootView.findViewById(R.id.spyWordTxt);
            myWordCon.setVisibility(View.GONE);
            micUsedPan = (ViewGroup) rootView.findViewById(R.id.spy_micUsedPan);
            micUsedPan.setVisibility(View.GONE);
            openChatBtn = rootView.findViewById(R.id.spyOpenChatBtn);
            
            otherPlayerVideoView = (FrameLayout) rootView.findViewById(R.id.playerVideoView);

            // Gives the video controller the container in which other players' video views are
            // placed.
            VideoViewController.getInstance().setVideoViewContainer(otherPlayerVideoView);

            gameCameraView = (ViewGroup) rootView.findViewById(R.id.spyCameraView);
            gameCameraView.setVisibility(View.INVISIBLE);

            //聊天组件
            chatPage = new ChatPage(getContext());
            rootLayout.addView(chatPage);
            // Puts the chat page 190 units, converted by AppGlobal.getPX, above the bottom of the
            // screen. Barrages then use the band from y 0 down to the chat page's top.
            chatPage.setY(AppGlobal.SCEEN_H - AppGlobal.getPX(190));
            BarrageMgr.Init(rootLayout, 0, (int) chatPage.getY());

            rootLayout.setBackgroundColor(UIUtil.getColor(R.color.roomBgDay));
        }
    }

    private void initVideoViews() {

        CameraViewController.getInstance().setCameraView(gameCameraView);
    }

    private void initEvent() {
        // Creates the data manager singleton before any button can send a request.
        SpyDataMgr.getInstance();
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSend.getInstance().s18002StartSpyGame();
            }
        });
        micBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Push-to-talk, active only while audio is connected. Pressing swaps the
                // background, shows the in-use panel and starts the mic. Lifting the finger or a
                // cancelled gesture reverses all three steps.
                if (!AppGlobal.audioConnected) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundResource(R.drawable.game_room_voice_btns);
                        micUsedPan.setVisibility(View.VISIBLE);
                        LiveHandler.getInstance().startMic();

                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        v.setBackgroundResource(R.drawable.game_room_voice_btn);
                        micUsedPan.setVisibility(View.GONE);
                        LiveHandler.getInstance().stopMic();

                    }
                }
                // Returning false leaves the touch unconsumed, so the button's own press handling
                // still runs.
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
                MessageSend.getInstance().s18014SpySkipTalk();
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
                String msg = UIUtil.getString(R.string.abc_game_apply_al2);
                // The confirm callback is given by name as "doTakePartInGame" on self, so that
                // method must keep its name.
                UIUtil.showAlert("", msg, "", "", getActivity(), self, "doTakePartInGame", "");
            }
        });

    }

    private void initPlayerList() {
        if (playerList == null) {
            // Built once and placed in the scroll view. onDestroy detaches it and sets the field
            // back to null, and refreshPlayerList skips work while it is null.
            playerList = new SpyPlayerListViewG(getActivity(), getFragmentManager());
            FrameLayout.LayoutParams listLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            playerList.setLayoutParams(listLp);
            playerListSV.addView(playerList);
        }
    }

    private void refreshUI() {
        SpyDataMgr dataMgr = SpyDataMgr.getInstance();
        PlayerInfo myPlayerInfo = dataMgr.getMyInfo();
        // Nothing is redrawn until room data has arrived.
        if (dataMgr.gameRoomData != null && dataMgr.gameRoomData.roomInfo != null) {
            int state = dataMgr.gameRoomData.roomInfo.status;
            // Start is offered only to the admin, and only while status is 0, the same status in
            // which joining is offered.
            if (state == 0 && dataMgr.checkIsAdmin()) {
                startBtn.setVisibility(View.VISIBLE);
            } else {
                startBtn.setVisibility(View.INVISIBLE);
            }
            if (1 == state) {
                hideResultPan();
            }
            // Back is shown at status 0, when there is no own player info, or when the local
            // player is dead. It is hidden for a living player in a running game.
            if (myPlayerInfo != null && state != 0) {
                if (myPlayerInfo != null && !myPlayerInfo.isAlive) {
                    // 我死了 等待下一盘游戏
                    backBtn.setVisibility(View.VISIBLE);
                } else {
                    // 我还活着
                    backBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                // 等待上盘
                backBtn.setVisibility(View.VISIBLE);
            }
            // Pass appears only for the local player while they are the current speaker and the
            // phase allows passing.
            if (dataMgr.checkPhasePass() && AppGlobal.account.uid == dataMgr.gameRoomData.speakerUID) {
                passBtn.setVisibility(View.VISIBLE);
            } else {
                passBtn.setVisibility(View.INVISIBLE);
            }
            // The own word is shown only while seated and with status neither 0 nor 5.
            // onGameWorkChg fills it in first.
            if (myPlayerInfo != null && state != 0 && 5 != state) {
                onGameWorkChg();
                myWordCon.setVisibility(View.VISIBLE);
            } else {
                myWordCon.setVisibility(View.GONE);
            }

            refreshTakePartInBtn();

            if (dataMgr.checkPhaseCd()) {
                // Derives the remaining countdown from the two values: for example, cdTime 1030
                // and serverTime 1000 give 30, shown as "30S" and counted down. A result of 0 or
                // less leaves the countdown text visibility as it was.
                int cd = (int) (dataMgr.gameRoomData.cdTime - AppGlobal.serverTime);
                if (cd > 0) {
                    cdText.setVisibility(View.VISIBLE);
                    starCd(cd);
                }
            } else {
                cdText.setVisibility(View.INVISIBLE);
            }

            refreshRoomInfoTxt();
        }
    }

    private void refreshAll() {
        refreshUI();
        refreshPlayerList();
        refreshRoomInfo();
    }

    private void refreshRoomInfo() {
        SpyDataMgr dataMgr = SpyDataMgr.getInstance();
        // Shows the guest count: for example, guestCount 12 gives "Live:12". It then refreshes the
        // phase text as well.
        if (dataMgr.gameRoomData.roomInfo != null) {
            String nameStr = "Live:" + dataMgr.gameRoomData.roomInfo.guestCount;
            roomInfoTxt.setText(nameStr);
            refreshRoomInfoTxt();
        }
    }

    private void refreshRoomInfoTxt() {
        SpyDataMgr dataMgr = SpyDataMgr.getInstance();
        // The phase label comes straight from the room status through SpyConst.getPhaseStr.
        gameStateTxt.setText(SpyConst.getPhaseStr(dataMgr.gameRoomData.roomInfo.status));
    }

    private boolean isShowingVoteMsg = false;

    private void refreshPlayerList() {
        if (playerList != null) {
            SpyDataMgr dataMgr = SpyDataMgr.getInstance();
            // When a vote result first appears, onShowVoteResultEnd is scheduled after
            // SpyConst.VOTE_SHOW_TIME. The flag keeps later refreshes from scheduling it again
            // until that callback clears it.
            if (isShowingVoteMsg == false && dataMgr.showVoteResult) {
                isShowingVoteMsg = true;
                FrameUpdater.reg(this, "onShowVoteResultEnd", SpyConst.VOTE_SHOW_TIME, 1);
            }
            playerList.refresh();
        }
    }

    private void refreshBarBottom() {
    }

    private void refreshTakePartInBtn() {
        SpyDataMgr dataMgr = SpyDataMgr.getInstance();
        // 上麦按钮
        int state = dataMgr.gameRoomData.roomInfo.status;
        // Join is offered only at status 0, while the room has a free seat and the local player is
        // not already seated.
        if (state == 0 && !dataMgr.checkRoomFull() && !dataMgr.checkInRoomPlay()) {
            takePartInBtn.setVisibility(View.VISIBLE);
        } else {
            takePartInBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Invoked by name from the leave dialog, so the name must stay as it is.
     */
    private void leavePos() {
        MessageSend.getInstance().s18022LeavePos();
    }

    /**
     * Invoked by name from the dialog shown to a dead player who has not yet left the seat.
     */
    private void deadLeavePos() {
        MessageSend.getInstance().s18033DeadLeavePos();
    }

    /**
     * Skipped when the fragment is not attached. The flag is set before onBackPressed, so
     * onBackPressedSupport returns false and the fragment closes.
     */
    private void exitRoom() {
        if (isAdded()) {
            isBackToHomePage = true;
            _mActivity.onBackPressed();
        }
    }

    private void doTakePartInGame() {
        // Joins using the room ID of the room data already held.
        int roomID = SpyDataMgr.getInstance().gameRoomData.roomID;
        MessageSend.getInstance().s18003JoinSpyGame(roomID);
    }

    Handler cdTxtHandler = new Handler(Looper.getMainLooper());
    /**
     * Ticks once per second on the main thread. Starting from 3, it shows "2S", "1S" and "0S" and
     * then stops reposting.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            cdTime--;
            cdText.setText(cdTime + "S");
            if (cdTime > 0) {
                cdTxtHandler.postDelayed(this, 1000L);
            }
        }
    };

    private void starCd(int time) {
        cdTime = time;
        cdText.setText(time + "S");
        // Drops any pending tick, so restarting the countdown never leaves two chains running.
        cdTxtHandler.removeCallbacks(runnable);
        cdTxtHandler.postDelayed(runnable, 1000L);
    }

    private void checkNetSignalStat() {
        // Levels 1 to 3 pick the matching icon. Any other value, including 0, keeps signal_0.
        int lvl = NetWorkHandler.getInstance().getKillerNetWorkStatLvl(getContext());
        int backResId = R.drawable.signal_0;
        switch (lvl) {
            case 1:
                backResId = R.drawable.signal_1;
                break;
            case 2:
                backResId = R.drawable.signal_2;
                break;
            case 3:
                backResId = R.drawable.signal_3;
                break;
        }
        netSignalStatImg.setBackgroundResource(backResId);
    }

    private void showChatPan() {
        // The chat send panel is created lazily and reused. show is skipped while it is already
        // visible.
        if (isAdded() && openChatBtn != null) {
            if (gameChatPan == null) {
                gameChatPan = new GameChatSendPan(getContext());
            }
            if (!gameChatPan.isShowing()) {
                gameChatPan.show();
            }
        }
    }

    private void showResultPan() {
        // Created lazily and reused. If the panel is already showing, its contents are refreshed
        // instead of showing it again.
        if (fmResultPanel == null) {
            fmResultPanel = new SpyResultPan(getContext());
        }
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
        // The help panel is created once and shown in the child fragment manager, and only while
        // the fragment is attached and its views exist.
        if (isAdded() && rootLayout != null) {
            if (spyHelpPanel == null) {
                spyHelpPanel = new SpyHelpPanel();
            }
            spyHelpPanel.show(getChildFragmentManager(), "SpyHelpPanel", getContext());
        }
    }

    private void regEvens() {
        // Handlers are named by string, so renaming a target method silently disconnects it. Each
        // registration needs a matching del in unRegEvens. The signal check is polled at an
        // interval of 3000 and removed separately in leave.
        FrameUpdater.reg(this, "checkNetSignalStat", 3000);
        EventMgr.reg(EventMsg.VIDEO_LINKED, this, "onMediaServerConnected");
        EventMgr.reg(EventMsg.AUDIO_LINKED, this, "onMediaServerConnected");
        EventMgr.reg(EventMsg.LIVE_HIDE_CAM_PREVIEWS, this, "onHideCamPreviews");
        EventMgr.reg(EventMsg.LIVE_REMOVE_CAM_PREVIEWS, this, "onRemoveCamPreviews");
        EventMgr.reg(EventMsg.GAME_NOT_START_MIC, this, "onGameNotStartMic");
        EventMgr.reg(EventMsg.GAME_LOGGIN_BACKUSERINFO, self, "onLoginBackUserInfo", 1);

        EventMgr.reg(EventMsg.PING, this, "recvPing");
        EventMgr.reg(EventMsg.SPY_REPORT_TXT, this, "onReortTxt");
        EventMgr.reg(EventMsg.GAME_NOW_SPEAK, this, "onNowSpeakChg");
        EventMgr.reg(EventMsg.SOCKET_CONNECTED, this, "onSocketConnected");
        EventMgr.reg(EventMsg.NET_BAD, this, "onNetworkBad");
        EventMgr.reg(EventMsg.NET_UPLOAD_SPEED_EXCEED, this, "onNetUploadSpeedExceed");
    }

    /**
     * Mirrors regEvens and is called only from leave().
     */
    private void unRegEvens() {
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

    /**
     * Game-state handlers. delGameEvents removes each of them in leave().
     */
    private void regGameEvents() {
        EventMgr.reg(EventMsg.SPY_ROOM_PLAYERLIST_CHG, this, "onGamePlayerListChg");
        EventMgr.reg(EventMsg.SPY_GAME_PHASE_CHG, this, "onGamePhaseChg");
        EventMgr.reg(EventMsg.SPY_ROOM_ROOMINFO_CHG, this, "onGameRoomInfoChg");
        EventMgr.reg(EventMsg.SPY_GAME_SPEAKER_CHG, this, "onGameSpeakerChg");
        EventMgr.reg(EventMsg.SPY_GAME_OVER, this, "onGameOver");
        EventMgr.reg(EventMsg.SPY_GAME_OVER_RESULTPAN_HIDE, this, "onGameOverResultPanHide");
        EventMgr.reg(EventMsg.SPY_FORCE_CLOSE_ROOM_NOREASON, this, "onGameCloseNoreason");
        EventMgr.reg(EventMsg.SPY_FORCE_CLOSE_ROOM, this, "onGameClose");
        EventMgr.reg(EventMsg.SPY_GET_MY_WORD, this, "onGameWorkChg");
    }

    private void delGameEvents() {
        EventMgr.del(EventMsg.SPY_ROOM_PLAYERLIST_CHG, this, "onGamePlayerListChg");
        EventMgr.del(EventMsg.SPY_GAME_PHASE_CHG, this, "onGamePhaseChg");
        EventMgr.del(EventMsg.SPY_ROOM_ROOMINFO_CHG, this, "onGameRoomInfoChg");
        EventMgr.del(EventMsg.SPY_GAME_SPEAKER_CHG, this, "onGameSpeakerChg");
        EventMgr.del(EventMsg.SPY_GAME_OVER, this, "onGameOver");
        EventMgr.del(EventMsg.SPY_GAME_OVER_RESULTPAN_HIDE, this, "onGameOverResultPanHide");
        EventMgr.del(EventMsg.SPY_FORCE_CLOSE_ROOM_NOREASON, this, "onGameCloseNoreason");
        EventMgr.del(EventMsg.SPY_FORCE_CLOSE_ROOM, this, "onGameClose");
        EventMgr.del(EventMsg.SPY_GET_MY_WORD, this, "onGameWorkChg");
    }

    private void onHideCamPreviews() {
        // Hides the local camera preview but keeps its child views. onRemoveCamPreviews also
        // removes them.
        gameCameraView.setVisibility(View.INVISIBLE);
    }

    private void onRemoveCamPreviews() {
        gameCameraView.removeAllViews();
        gameCameraView.setVisibility(View.INVISIBLE);
    }

    private void onGameRoomInfoChg() {
        refreshUI();
        refreshRoomInfo();
        refreshPlayerList();
    }

    /**
     * Seats may have changed, so the mic and join buttons are checked again along with the list.
     */
    private void onGamePlayerListChg() {
        refreshPlayerList();
        onGameNotStartMic();
        refreshTakePartInBtn();
    }

    private void onGamePhaseChg() {
        // A new phase allows one more bad-network alert.
        isReportNetBad = false;
        refreshUI();
        refreshPlayerList();
    }

    private void onGameSpeakerChg() {
        refreshUI();
        refreshPlayerList();
    }

    /**
     * The argument is used as a player ID to find the speaker's seat. With roomPlayerNum 8, half
     * is 4, and seat 6 gives (5 % 4) + 1 = 2, so offsetY is two rows of roomPlayerListH.
     */
    private void onNowSpeakChg(int pos) {
        SpyDataMgr gameDataMgr = SpyDataMgr.getInstance();
        int half = gameDataMgr.roomPlayerNum >> 1;
        int playerPos = gameDataMgr.getPlayerInfoByID(pos).pos;
        int lastPos = (playerPos - 1) % (half) + 1;
        int offsetY = lastPos * gameDataMgr.roomPlayerListH;
        int maxY = playerListSV.getHeight();
        if (offsetY > maxY) {
            offsetY = maxY;
        } else {
            offsetY = 0;
        }

        playerListSV.smoothScrollTo(0, offsetY);

    }

    private void onGameWorkChg() {
        // Copies the local player's word from the data manager. It runs both on SPY_GET_MY_WORD
        // and from refreshUI.
        myWordTxt.setText(SpyDataMgr.getInstance().myWord);
    }

    private void onGameOver() {
        // Game over shows or refreshes the result panel and rechecks the mic button, because seats
        // and status change.
        showResultPan();
        onGameNotStartMic();
    }

    private void onGameOverResultPanHide() {
        refreshUI();
        refreshPlayerList();
        refreshRoomInfo();
    }

    private void onGameCloseNoreason() {
        // Leaves without a dialog, through the same back-press path as a confirmed exit.
        exitRoom();
    }

    private void onGameClose() {
        // Both alert buttons of the quit panel call exitRoom, so either choice leaves the room.
        showQuitRoomPan();
    }

    private boolean isNewSocket = false;

    private void onSocketConnected() {
        // Marks a reconnect. onLoginBackUserInfo reads the flag and then clears it.
        isNewSocket = true;
    }

    private void onMediaServerConnected() {
        // Both the audio-linked and video-linked events land here. The media controller is told
        // only once both flags are true, and playRoom calls this again on each resume.
        if (AppGlobal.audioConnected && AppGlobal.videoConnected) {
            SpyMediaController.getInstance().onMediaConnect();
        }
    }

    private void onGameNotStartMic() {
        SpyDataMgr dataMgr = SpyDataMgr.getInstance();
        int state = dataMgr.gameRoomData.roomInfo.status;
        // The mic button is shown, and the mic stopped, only for a seated non-admin at status 0.
        // In every other case the button is hidden without calling stopMic.
        if (dataMgr.checkInRoomPlay() && state == 0 && !dataMgr.checkIsAdmin()) {
            LiveHandler.getInstance().stopMic();
            micBtn.setVisibility(View.VISIBLE);
        } else {
            micBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void onLoginBackUserInfo(int lastRoomID) {
        // After a re-login, a different last room, such as 42 while in room 7, is joined again. A
        // lastRoomID of 0, or the same room, leaves the room only if the socket had reconnected.
        // The flag is cleared in every case.
        if (lastRoomID > 0 && SpyDataMgr.getInstance().gameRoomData.roomID != lastRoomID) {
            MessageSend.getInstance().s18003JoinSpyGame(lastRoomID);
        } else if (isNewSocket) {
            exitRoom();
        }
        isNewSocket = false;
    }

    private void recvPing() {
        UIUtil.addDebugInfo("\u5f53\u524d\u7f51\u7edc\u54cd\u5e94\u65f6\u95f4:" + AppGlobal.pingRecvMS + "ms");
    }

    private void onReortTxt(String reportTxtStr) {
        // An empty string clears the text and hides the report container, and any other text shows
        // it.
        if (reportTxtStr.equals("")) {
            reportTxt.setText("");
            gameRptTxtCon.setVisibility(View.GONE);
        } else {
            reportTxt.setText(reportTxtStr);
            gameRptTxtCon.setVisibility(View.VISIBLE);
        }
    }

    private void onNetworkBad() {
        // The alert appears only while the camera is on, and at most once per phase. The media
        // controller is told about the bad network either way.
        if (!isReportNetBad) {
            boolean isUseCam = SpyMediaController.getInstance().getCamState();
            if (isUseCam) {
                UIUtil.showAlert("", UIUtil.getString(R.string.killer_game_al1), getActivity());
                isReportNetBad = true;
            }
        }
        SpyMediaController.getInstance().onNetworkBad();
    }

    private void onNetUploadSpeedExceed() {
        // Same rule as onNetworkBad, with a different message. Both alerts share isReportNetBad,
        // so only one of them appears per phase.
        if (!isReportNetBad) {
            boolean isUseCam = SpyMediaController.getInstance().getCamState();
            if (isUseCam) {
                UIUtil.showAlert("", UIUtil.getString(R.string.killer_game_al2), getActivity());
                isReportNetBad = true;
            }
        }
        SpyMediaController.getInstance().onNetworkBad();
    }

    private void onShowVoteResultEnd() {
        // Ends the vote display: it clears the shared vote state, redraws the list, and then lets
        // the next vote result be scheduled.
        SpyDataMgr.getInstance().showVoteResult = false;
        SpyDataMgr.getInstance().voteLastRec = null;
        refreshPlayerList();
        isShowingVoteMsg = false;
    }

    private void onBackBtnClick() {
        // Picks the dialog. With no own player info, the player is asked to exit the room. A dead
        // player is asked to exit if isDeadLeave is set, and otherwise to give up the seat. A
        // living player at status 5 or 0 is asked to exit if they are an admin with fewer than 2
        // players, and otherwise to give up the seat. At any other status, an alert chain ends in
        // quitting the app.
        SpyDataMgr dataMgr = SpyDataMgr.getInstance();
        PlayerInfo myKillerInfo = dataMgr.getMyInfo();
        String msg;
        if (myKillerInfo == null) {
            msg = UIUtil.getString(R.string.abc_game_player_leave_pos_al2);
            UIUtil.showAlert("", msg, "", "",
                    self.getActivity(), self, "exitRoom", "");
        } else if (!myKillerInfo.isAlive) {
            // 我死了 等待下一盘游戏
            if (GameConst.GameBoolean.trueV.getValue() == myKillerInfo.isDeadLeave) {
                msg = UIUtil.getString(R.string.abc_game_player_leave_pos_al2);
                UIUtil.showAlert("", msg, "", "",
                        self.getActivity(), self, "exitRoom", "");
            } else {
                msg = UIUtil.getString(R.string.abc_game_player_leave_pos_al3);
                UIUtil.showAlert("", msg, "", "",
                        self.getActivity(), self, "deadLeavePos", "");

            }
        } else {
            // 我还活着 询问是否要离开
            if (5 == dataMgr.gameRoomData.roomInfo.status || dataMgr.gameRoomData.roomInfo.status == 0) {
                if (dataMgr.checkIsAdmin() && dataMgr.getPlayerNum() < 2) {
                        msg = UIUtil.getString(R.string.abc_game_player_leave_pos_al4);
                        UIUtil.showAlert("", msg, "", "",
                                self.getActivity(), self, "exitRoom", "");

                } else {
                    msg = UIUtil.getString(R.string.abc_game_player_leave_pos_al1);
                    UIUtil.showAlert("", msg, "", "",
                            self.getActivity(), self, "leavePos", "");
                }
            }else {
                // Confirming calls exitApp1, which shows a second alert whose confirm calls
                // exitApp2 and GameUtil.exitApp.
                UIUtil.showAlert(UIUtil.getString(R.string.spy_game_al_title), UIUtil.getString(R.string.spy_game_al_5), "", "",
                        getContext(), self, "exitApp1", "");
            }
        }
    }

    private void playRoom() {

        // Retries the media hookup on each resume, in case both links came up while the fragment
        // was paused.
        onMediaServerConnected();
        AppGlobal.InGameRoom = true;
    }

    private void showQuitRoomPan() {
        // Both button callbacks are exitRoom, so the alert always ends with leaving the room.
        UIUtil.showAlert("", "主播已停播，点击退出房间", "", "",
                getActivity(), this, "exitRoom", "exitRoom");
    }

    private void leave() {

        // Tells the server first, then clears shared room data. Events and timers are removed
        // before the live session and media are reset, so no handler redraws the room after its
        // data is gone.
        MessageSend.getInstance().s18012LeaveRoom();
        SpyDataMgr.getInstance().resetRoomData();
        unRegEvens();
        delGameEvents();
        FrameUpdater.del(this, "checkNetSignalStat");
        FrameUpdater.del(this, "onShowVoteResultEnd");
        cdTxtHandler.removeCallbacks(runnable);
        LiveHandler.getInstance().leaveYYClound();

        SpyMediaController.getInstance().resetState();
        if (gameCameraView != null) {
            gameCameraView.removeAllViews();
        }
        // Chat and barrages are cleared, and the reconnect flag is reset, so nothing carries over
        // into the next room.
        chatPage.clearMsg();
        BarrageMgr.removeAll();
        isNewSocket = false;
        VideoViewController.getInstance().clear();
    }

    private void exitApp1() {
        // Second confirmation before the app itself is closed.
        UIUtil.showAlert(UIUtil.getString(R.string.spy_game_al_title1), UIUtil.getString(R.string.spy_game_al_6), "", "",
                getContext(), self, "exitApp2", "");
    }

    private void exitApp2() {
        GameUtil.exitApp();
    }
}
