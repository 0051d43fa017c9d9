/*
 * Runs the in-room screen of a multiplayer game with live audio and video: it shows the seated
 * players, the phase-dependent buttons, a countdown, chat, gifts and a night animation, and it
 * sends the player's actions to the server through MessageSend. Server and media news arrives two
 * ways: EventMgr callbacks registered by method name in onResume, and Message codes sent to
 * msgHandler once it is published as UIHandler.gameRoomHandler. Both routes end in refresh methods
 * that read the shared GameRoomDataMgr room data and set button visibility from the room status,
 * the player's own PlayerInfo and the matching flag. Leaving goes through exitRoom and the
 * back-press override, and onDestroy tears everything down through leave().
 */
package com.solvobex.ui.killerroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.KillerGameRoomConst;
import com.solvobex.controller.CameraViewController;
import com.solvobex.controller.KillerMediaController;
import com.solvobex.controller.KillerRoomController;
import com.solvobex.controller.KillerSoundController;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.RoomInfo;
import com.solvobex.live.LiveHandler;
import com.solvobex.live.NetWorkHandler;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.ui.chat.BarrageMgr;
import com.solvobex.ui.chat.ChatPage;
import com.solvobex.ui.chat.GameChatSendPan;
import com.solvobex.ui.components.AnimView;
import com.solvobex.ui.gift.GiftBarrageMgr;
import com.solvobex.ui.gift.GiftPage;
import com.solvobex.ui.homePage.FmCreateRoom;
import com.solvobex.ui.killerroom.invite.GameInvitePan;
import com.solvobex.ui.msg.RelationMsgPage;
import com.solvobex.utils.AnimUtil;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.FrameUpdater;
import com.solvobex.utils.GameUtil;
import com.solvobex.utils.RandomUtil;
import com.solvobex.utils.UIHandler;
import com.solvobex.utils.UIUtil;

import java.util.LinkedList;
import java.util.List;

public class KillerRoomPan extends BaseFragment {

    ViewGroup micUsedPan;
    /**
     * Holds the single list instance given to the adapter; getPlayerListData refills it in place,
     * so the adapter never needs a new list.
     */
    private LinkedList<PlayerInfo> playerListData = new LinkedList<>();
    private FmGameRoomResult fmResultPanel = null;
    private GameHelpPan fmGmaeHelpPan = null;
    private GameInvitePan gameInvitePan = null;
    /**
     * Seconds left on the on-screen countdown, set by starCd and lowered once a second by
     * runnable.
     */
    private int cdTime=0;

    /**
     * True while a vote-result display is timed, so refreshPlayerList schedules
     * onShowVoteResultEnd only once per display.
     */
    private boolean isShowingVoteMsg = false;
    /**
     * Makes the bad-network alert appear at most once per phase; cleared on UI_EVENT_PHASE_CHG.
     */
    private boolean isReportNetBad = false;

    /**
     * Set by exitRoom just before it triggers a back press, so onBackPressedSupport lets the press
     * through instead of asking the player again.
     */
    private boolean isBackToHomePage =false;
    /**
     * Set when a socket connects and cleared after the next login user-info event, which uses it
     * to decide whether to leave the room.
     */
    private boolean isNewSocket =false;
    /**
     * Keeps onResume from registering the same EventMgr handlers again on every resume; onDestroy
     * clears it.
     */
    private boolean isInitEvent=false;
    /**
     * Rolling text buffer behind debugInfoTxt, capped in the UI_EVENT_DEBUG_INFO case of
     * msgHandler.
     */
    private StringBuffer debugInfoStr = new StringBuffer("");
    public KillerRoomPan() {
        // The field initializer for self runs before this constructor body, so self ends up
        // pointing at this fragment rather than staying null.
        self = this;
    }
    public static KillerRoomPan newInstance() {
        Bundle bundle = new Bundle();
        KillerRoomPan fragment = new KillerRoomPan();
        fragment.setArguments(bundle);
        return fragment;
    }
    public static final String CREATE_ROOM_FLAG = "CREATE_ROOM_FLAG";
    /**
     * The flag is read back by setResult when the room is left; the no-argument newInstance leaves
     * it unset, which getInt turns into 0.
     */
    public static KillerRoomPan newInstance(int flag) {
        Bundle bundle = new Bundle();
        bundle.putInt(CREATE_ROOM_FLAG, flag);
        KillerRoomPan fragment = new KillerRoomPan();
        fragment.setArguments(bundle);
        return fragment;
    }

    private ViewGroup selfViewGroup;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the fields filled by initUI stay
        // valid and initUI can skip its work.
        if (rootView == null) {
            rootView= inflater.inflate(R.layout.fragment_game_room, container, false);
        }
        // A reused root view may still be attached to the previous container, and Android refuses
        // to add a view that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initUI finds the views that initVideoViews, initPlayerList and initEvent
        // use, and refreshAll runs last so every view it touches exists.
        initData();
        initUI();
        initVideoViews();
        initPlayerList();
        initUILayers();
        initUIComponents();
        initEvent();
        refreshAll();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppGlobal.killerRoomEntering = false;
        // Publishing msgHandler here lets other code post UI events to this room; onDestroy sets
        // it back to null, and msgHandler and the show* methods test for that.
        UIHandler.gameRoomHandler = msgHandler;
        // Clears any leftover instruction text each time the screen comes back.
        onOrderTxt("");
        // EventMgr handlers are named by string and must match these private method names exactly;
        // unRegEvens removes the same pairs.
        if(!isInitEvent){
            isInitEvent=true;
            // Polls the network level with the interval value 3000 for the lifetime of the room;
            // leave() removes it.
            FrameUpdater.reg(this,"checkNetSignalStat",3000);
            EventMgr.reg(EventMsg.VIDEO_LINKED,this,"onMediaServerConnected");
            EventMgr.reg(EventMsg.AUDIO_LINKED,this,"onMediaServerConnected");
            EventMgr.reg(EventMsg.LIVE_HIDE_CAM_PREVIEWS,this,"onHideCamPreviews");            // 只隐藏
            EventMgr.reg(EventMsg.LIVE_REMOVE_CAM_PREVIEWS,this,"onRemoveCamPreviews");       // 删除视频
            EventMgr.reg(EventMsg.GAME_NOT_START_MIC,this,"onGameNotStartMic");
            EventMgr.reg(EventMsg.GAME_LOGGIN_BACKUSERINFO,self,"onLoginBackUserInfo",1);
            EventMgr.reg(EventMsg.GAME_ROOM_SHOW_INVITE_PAN,this,"showInvitePan");
            EventMgr.reg(EventMsg.GAME_ROOM_INVITE_ENTER_ROOM_SUC,self,"inviteEnterRoomHandler");


            // IM
            EventMgr.reg(EventMsg.GIFT_GET_MSG,this,"recvGift");
            EventMgr.reg(EventMsg.PING,this,"recvPing");
            EventMgr.reg(EventMsg.GAME_REPORT_TXT,this,"onReortTxt");
            EventMgr.reg(EventMsg.GAME_ORDER_TXT,this,"onOrderTxt");
            EventMgr.reg(EventMsg.GAME_NOW_SPEAK,this,"onNowSpeakChg");
            EventMgr.reg(EventMsg.SOCKET_CONNECTED,this,"onSocketConnected");
            EventMgr.reg(EventMsg.NET_BAD,this,"onNetworkBad");
            EventMgr.reg(EventMsg.NET_UPLOAD_SPEED_EXCEED,this,"onNetUploadSpeedExceed");

            EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.OTHER);
            EventMgr.reg(EventMsg.SOCKET_CLOSED,this,"onSocketClosed");
        }

        // The keep-screen-on flag set just below is cleared again in onStop.
        playRoom();

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        refreshRoomCopKillerNum();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a later onResume on a new instance of the screen registers its handlers
        // again.
        isInitEvent =false;
        Log.d("solvobex", "FmGameRoom onDestroy");
        // Unpublishing the handler first makes msgHandler drop any UI message that arrives during
        // the teardown below.
        UIHandler.gameRoomHandler = null;

        AppGlobal.InGameRoom = false;


        // leave() sends the leave message, resets shared room data and unregisters handlers before
        // the panels are dismissed.
        leave();
        hideHelpPan();
        hideResultPan();
        hideWatchManPan();
        EventMgr.dispatch(EventMsg.GAME_ROOM_PANEL_DESTROY);


    }

    private KillerPlayerAdapter playerListAdapter;
    private RecyclerView playerListRcView;

    private FrameLayout otherPlayerVideoView;
    private SurfaceView surfaceViewOverlap;

    private View takePartInBtn;
    private ImageButton liveFilterBtn;
    private ViewGroup gameCameraView;
    private ImageView topDecorStateImg;

    private FrameLayout animLayout;
    private ImageButton backBtn,helpBtn;

    private TextView roomIDTxt,debugInfoTxt;
    private ImageButton giftBtn, openChatBtn, openMsgBtn, watchManBtn, cancelMatchBtn;
    private View startBtn, suicideBtn, passBtn;
    private View micBtn, micNotSpeakImg;
    private ImageView passBtnMicAni, micSpeakImg;

    private TextView orderText, reportTxt, roomStateText, roomCopNumTxt, roomKillerNumTxt;
    private View gameRptTxtCon;

    private ImageView netSignalStatImg;
    private TextView cdText;
    private ViewGroup barBottom;
    private GiftPage giftPage;

    private GameChatSendPan gameChatPan;
    private ChatPage chatPage;

    // anim
    private AnimView animNight;
    /**
     * Night animation bounds: the two Y values are scaled by AppGlobal.SCREEN_SCALE when used, and
     * the two times are milliseconds between replays.
     */
    private final int NIGHT_ANIM_Y_TOP = 90;
    private final int NIGHT_ANIM_Y_BOTTOM = 700;
    private final int NIGHT_ANIM_T_MIN = 5 * 1000;
    private final int NIGHT_ANIM_T_MAX = 8 * 1000;

    private KillerRoomPan self = null;
    private void initData() {
        isBackToHomePage =false;
    }

    private void initUI() {
        // Runs only on the first pass with this rootView; without the guard a second pass would
        // add a second ChatPage and set up the barrage managers again.
        if (selfViewGroup == null) {
            selfViewGroup = (ViewGroup) rootView.findViewById(R.id.gameRoomLayout);
            playerListRcView = (RecyclerView)rootView. findViewById(R.id.playerListRecyView);

            animLayout = (FrameLayout)rootView.  findViewById(R.id.gameRoomAnimP);
            netSignalStatImg = (ImageView)rootView. findViewById(R.id.netSignalStatImg);
            // mic ui
            micUsedPan = (ViewGroup)rootView. findViewById(R.id.micUsedPan);
            // Stays hidden until the mic button is pressed.
            micUsedPan.setVisibility(View.GONE);

            startBtn = rootView.findViewById(R.id.gameStartBtn);
            micBtn = rootView.findViewById(R.id.micBtn);
            passBtn = rootView.findViewById(R.id.gameRoomPassBtn);
            passBtnMicAni = (ImageView)rootView. findViewById(R.id.gameRoomPassBtnAni);
            micNotSpeakImg = rootView. findViewById(R.id.micNotSpeakImg);
            micSpeakImg = (ImageView)rootView. findViewById(R.id.micSpeakImg);

            backBtn = (ImageButton)rootView. findViewById(R.id.gameRoomBackBtn);
            helpBtn = (ImageButton)rootView. findViewById(R.id.gameRoomHelpBtn);
            takePartInBtn = rootView.findViewById(R.id.gameRoomTakePartInBtn);
            cancelMatchBtn = (ImageButton)rootView. findViewById(R.id.gameRoomCancelMatch);

            suicideBtn = rootView.findViewById(R.id.killerRoomSuicideBtn);


            cdText = (TextView)rootView. findViewById(R.id.gameRoomCdText);
            roomIDTxt = (TextView)rootView. findViewById(R.id.gameRoomIDTxt);
            reportTxt = (TextView)rootView. findViewById(R.id.gameRptTxt);
            gameRptTxtCon = rootView.findViewById(R.id.gameRptTxtCon);
            roomStateText = (TextView)rootView. findViewById(R.id.testRoomStateTxt);
            orderText = (TextView)rootView. findViewById(R.id.killerRoomOrderTxt);

            debugInfoTxt= (TextView)rootView.findViewById(R.id.debugInfoTxt);
            debugInfoTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
            debugInfoTxt.setVisibility(View.GONE);

            roomCopNumTxt = (TextView)rootView. findViewById(R.id.killerRoomCopNumTxt);
            roomKillerNumTxt = (TextView)rootView. findViewById(R.id.killerRoomKillerNumTxt);
            topDecorStateImg = (ImageView)rootView. findViewById(R.id.topDecorStateImg);
            // The night animation view is created stopped and is added to animLayout only while it
            // plays.
            animNight = new AnimView(getContext(),R.drawable.anim_night);
            animNight.stop();

            otherPlayerVideoView =(FrameLayout) selfViewGroup.findViewById(R.id.otherPlayerVideoView);
            gameCameraView = (ViewGroup)rootView. findViewById(R.id.gameCameraView);
            gameCameraView.setVisibility(View.INVISIBLE);

            liveFilterBtn = (ImageButton)rootView. findViewById(R.id.liveFilterBtn);

            surfaceViewOverlap = (SurfaceView)rootView. findViewById(R.id.surfaceViewOverlap);
            // LiveHandler is given the overlap surface so the media layer can draw into this
            // screen.
            LiveHandler.getInstance().setSurfaceViewOverlap(surfaceViewOverlap);

            giftPage=new GiftPage(selfViewGroup);
            giftBtn = (ImageButton)rootView. findViewById(R.id.giftBtn);
            openChatBtn = (ImageButton)rootView. findViewById(R.id.openChatBtn);
            openMsgBtn = (ImageButton)rootView. findViewById(R.id.openMsgBtn);
            watchManBtn = (ImageButton)rootView. findViewById(R.id.openWatchManBtn);

            barBottom = (ViewGroup)rootView. findViewById(R.id.gameRoomBottomBar);
            chatPage = new ChatPage(selfViewGroup.getContext());
            // The chat page is added on top of the room layout and placed getPX(190) above
            // SCEEN_H; BarrageMgr gets the band from 0 down to that chat top, so barrages stay
            // above the chat.
            selfViewGroup.addView(chatPage);
            chatPage.setY(AppGlobal.SCEEN_H-AppGlobal.getPX(190));
            BarrageMgr.Init(selfViewGroup, 0,(int)chatPage.getY());
            //礼物飞屏轨道Y
            GiftBarrageMgr.getInstance().Init(selfViewGroup,AppGlobal.SCEEN_H - AppGlobal.getPX(320));

            // The countdown text stays hidden until refreshUI starts a countdown.
            cdText.setVisibility(View.INVISIBLE);
        }

    }
    private void initVideoViews(){
        // Gives the camera controller the preview container; it starts INVISIBLE and is hidden or
        // emptied again by the LIVE_* preview events.
        CameraViewController.getInstance().setCameraView(gameCameraView);
    }

    private void initUILayers() {
    }

    private void initUIComponents() {
        // Resumed on every onActivityCreated, since the chat page survives view recreation.
        if (chatPage != null) {
            chatPage.resume();
        }
    }

    private void initPlayerList() {
        // Guarded so the item decoration is added only once; adding it on every pass would stack
        // the top spacing.
        if (playerListAdapter == null) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(AppGlobal.appCurActivity, 4);
            playerListRcView.setLayoutManager(gridLayoutManager);

            if (playerListAdapter == null) {
                playerListAdapter = new KillerPlayerAdapter(AppGlobal.appCurActivity, R.layout.killer_player_view, getPlayerListData(),getFragmentManager());
            }
            playerListRcView.setAdapter(playerListAdapter);

            // Four columns, with the dimen spacing applied as top margin on every row after the
            // first.
            int spacingInPixels = UIUtil.getPxFromDimensDp(R.dimen.killer_player_line_space);
            playerListRcView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        }
    }

    /**
     * Called once after setup; later updates go through msgHandler, which calls only the refresh
     * methods each event needs.
     */
    private void refreshAll(){
        refreshUI();
        refreshBgs();
        refreshAnim();
        refreshPlayerList();
        refreshRoomInfo();
        updateLiveFilterBtn();
    }
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Top spacing for every row after the first (4 items per row)
            if(parent.getChildPosition(view) > 3){
                // For example, positions 0 to 3 get no offset and position 4, the first of the
                // second row, gets space on top.
                outRect.top = space;
            }
        }
    }
    private void animCallBackFunc() {
    }

    private void initEvent() {
        // Starting is blocked while a match is already running, and a room that is not full starts
        // matchmaking instead of the game.
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkMatching()) {
                    return;
                }
                // 判断人数是否足够
                if(!GameRoomDataMgr.getInstance().gameRoomData.checkRoomFull()){
                    UIUtil.showTips(UIUtil.getString(R.string.spy_game_al_3));
                    // the match handlers remove themselves when the match starts and ends
                    EventMgr.reg(EventMsg.GAME_MATCH_START,self,"onMatchStart");
                    EventMgr.reg(EventMsg.GAME_MATCH_SUCESS,self,"onMatchGameSucess");
                    EventMgr.reg(EventMsg.GAME_MATCH_FAIL,self,"onMatchGameFail");
                    KillerRoomController.getInstance().matchGame();
                }else{
                    // With a full room the server is asked to start the game directly.
                    MessageSend.getInstance().s12002StartGame();
                }
            }
        });

        suicideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirm dialog that names suicide as the callback to run on this fragment.
                UIUtil.showAlert("", UIUtil.getString(R.string.killer_room_al_suicide), "", "", getContext(), self, "suicide", "");

            }
        });
        micBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Push-to-talk works only once audio is connected; before that the touch does
                // nothing here.
                if(!AppGlobal.audioConnected){
                    return false;
                }
                // Pressing turns the mic on and shows micUsedPan, and lifting or cancelling the
                // touch turns it off again; returning false leaves the event to the view's own
                // handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.game_room_voice_btns);
                    micUsedPan.setVisibility(View.VISIBLE);
                    LiveHandler.getInstance().startMic();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.game_room_voice_btn);
                    micUsedPan.setVisibility(View.GONE);
                    LiveHandler.getInstance().stopMic();
                }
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
                // Confirmed through a dialog whose callback is pass, which sends the skip-talk
                // message.
                UIUtil.showAlert("", UIUtil.getString(R.string.killer_room_al_pass), "", "", getContext(), self, "pass", "");
            }
        });

        giftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGiftPan();
            }
        });
        openChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChatPan();
            }
        });
        openMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMsgBtn();
            }
        });

        watchManBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWatchManPan();
            }
        });
        cancelMatchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the cancel; the button and countdown change when the server's answer
                // refreshes the UI.
                MessageSend.getInstance().s12031CancelMatch();
            }
        });
        takePartInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = UIUtil.getString(R.string.abc_game_apply_al2);
                // On confirm, doTakePartInGame asks the server to seat the player in the current
                // room.
                UIUtil.showAlert("", msg, "", "", getActivity(), self, "doTakePartInGame", "");
            }
        });

        liveFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the beauty setting and then redraws the button icon to match it.
                LiveHandler.getInstance().updateBeauty();
                updateLiveFilterBtn();
            }
        });
        roomIDTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    /**
     * Picks the icon from the current beauty state and pushes the current LiveHandler.beautyType
     * filter to the camera, so icon and filter stay in step.
     */
    private void updateLiveFilterBtn() {
        if (LiveHandler.getInstance().notBeauty()) {
            liveFilterBtn.setImageResource(R.drawable.ic_live_filter_off);
        } else {
            liveFilterBtn.setImageResource(R.drawable.ic_live_filter_on);
        }
        LiveHandler.getInstance().setCameraFilter(LiveHandler.beautyType);
    }

    private RelationMsgPage openMsgPan = null;
    private GameWatchManPan watchManPan = null;
    /**
     * Gift chat messages become an on-screen gift barrage with sender, item and count.
     */
    private void recvGift(Killer.smsg_chat msg){
        Log.e("solvobex","recvGift code: "+msg.code);
        GiftBarrageMgr.getInstance().addGiftAminItem(msg.uid, msg.nick, msg.itemId, msg.itemCount);
    }
    /**
     * Returns true and shows a tip while matchmaking runs; callers use this to block actions that
     * would conflict with a match.
     */
    private boolean checkMatching() {
        if (GameRoomDataMgr.getInstance().isMatching) {
            UIUtil.showTips(getString(R.string.abc_tips_match_alert));
            return true;
        }
        return false;
    }

    private void onLoginBackUserInfo(int liveRoom) {
        // After a reconnect the server reports the room the user is in; if it is a real room other
        // than this one, the client rejoins that room. For example, liveRoom 0 after a new socket
        // leads to exitRoom.
        if (liveRoom > 0 && GameRoomDataMgr.getInstance().gameRoomData.roomID != liveRoom) {
            // 重新登录到房间
            MessageSend.getInstance().s12001JoinRoom(liveRoom);
        }else if(isNewSocket){
            exitRoom();
        }
        // Cleared either way, so only the first user-info event after a socket connects can force
        // an exit.
        isNewSocket =false;
    }

    /**
     * Removes both result handlers, because only one of success or failure arrives per match, then
     * refreshes the buttons and countdown.
     */
    private void onMatchGameSucess(int roomID) {
        EventMgr.del(EventMsg.GAME_MATCH_SUCESS, self, "onMatchGameSucess");
        EventMgr.del(EventMsg.GAME_MATCH_FAIL, self, "onMatchGameFail");
        refreshUI();

    }
    private void onMatchGameFail() {
        // Failure does the same cleanup as success; the room id argument is not used there.
        onMatchGameSucess(0);
    }
    private void onMatchStart(int cd) {
        // Unregisters itself, so each start-button press gets exactly one start notification.
        EventMgr.del(EventMsg.GAME_MATCH_START, self, "onMatchStart");
        refreshUI();
    }
    private void onSocketConnected(){
        // Marks that the next login user-info event follows a fresh connection.
        isNewSocket=true;
    }
    private void onSocketClosed() {
        UIUtil.showTips(UIUtil.getString(R.string.killer_room_tips_socketclose));
    }


    private void leavePos() {
        MessageSend.getInstance().s12022LeavePos();
    }

    private void suicide() {
        MessageSend.getInstance().s12037Suicide();
    }

    private void pass() {
        MessageSend.getInstance().s12014SkipTalk();
    }
    private void deadLeavePos(){
        MessageSend.getInstance().s12033DeadLeave();
    }
    /**
     * Only acts while attached; isBackToHomePage must be set before onBackPressed so
     * onBackPressedSupport takes its leave branch instead of showing a dialog.
     */
    private void exitRoom() {
        if(isAdded()){
            //跳转首页
            isBackToHomePage =true;
            _mActivity.onBackPressed();
        }

    }

    /**
     * First step of a two-dialog chain used when a living player tries to leave mid-game;
     * confirming here opens the second dialog, whose callback exits the app.
     */
    private void exitApp1() {
        UIUtil.showAlert(UIUtil.getString(R.string.spy_game_al_title1), UIUtil.getString(R.string.spy_game_al_6), "", "", getContext(), self, "exitApp2", "");
    }

    private void exitApp2() {
        GameUtil.exitApp();
    }
    /**
     * Hides the bottom bar while the help or gift panel is showing.
     */
    private void refreshBarBottom() {
        // Visible unless either panel is open, checked fresh each time from both panels.
        boolean isShow = true;
        if(fmGmaeHelpPan!=null&&fmGmaeHelpPan.isShowing())
            isShow =false;
        if(giftPage!=null&&giftPage.isShowed())
            isShow =false;
        if (isShow) {
            barBottom.setVisibility(View.VISIBLE);
        } else {
            barBottom.setVisibility(View.GONE);
        }
    }
    private void refreshUI() {
        // Reads everything from the shared room data; AppGlobal.account.uid identifies this player
        // among the seated players.
        RoomInfo roominfo = GameRoomDataMgr.getInstance().gameRoomData;
        int myCareer = roominfo.getPlayerCareer(AppGlobal.account.uid);
        PlayerInfo myPlayerInfo =roominfo.getPlayerInfoByID(AppGlobal.account.uid);
        if (roominfo != null && roominfo.roomInfo != null) {

            int phase = roominfo.roomInfo.status;

            // Start and cancel-match are both limited to status 0 and the room admin and split on
            // the matching flag, so at most one of them shows.
            if (phase == 0 && roominfo.checkIsAdmin() && GameRoomDataMgr.getInstance().isMatching==false) {
                startBtn.setVisibility(View.VISIBLE);
            } else {
                startBtn.setVisibility(View.INVISIBLE);
            }

            if (1==phase) {
                hideResultPan();
            }
            if(phase==0&&roominfo.checkIsAdmin()&&GameRoomDataMgr.getInstance().isMatching) {
                cancelMatchBtn.setVisibility(View.VISIBLE);
            }else{
                cancelMatchBtn.setVisibility(View.INVISIBLE);
            }

            // The back button hides for a living seated player once the game is past status 0, and
            // for everyone during matching unless they are seated and dead; in all other cases it
            // shows.
            if((myPlayerInfo!=null&&phase!=0)||GameRoomDataMgr.getInstance().isMatching==true) {
                if(myPlayerInfo!=null&&!myPlayerInfo.isAlive) {
                    backBtn.setVisibility(View.VISIBLE);
                }
                else{
                    backBtn.setVisibility(View.INVISIBLE);
                }
            }
            else{
                backBtn.setVisibility(View.VISIBLE);
            }


            // pass
            boolean isMypass = false;
            // The pass button, with its mic animation, appears only for the current speaker in a
            // phase that allows passing.
            if (roominfo.phaseCheckPass() && AppGlobal.account.uid == roominfo.speakerUID) {
                passBtn.setVisibility(View.VISIBLE);
                AnimUtil.startAnimationDrawable(passBtnMicAni);
                isMypass = true;
            } else {
                passBtn.setVisibility(View.INVISIBLE);
                AnimUtil.stopAnimationDrawable(passBtnMicAni);
            }

            // 麦克状态
            if (phase == 0 || phase == 1 || isMypass == true) {
                // Reached in status 0 or 1 or while this player holds the pass button; both mic
                // state images are hidden then.
                micSpeakImg.setVisibility(View.INVISIBLE);
                micNotSpeakImg.setVisibility(View.INVISIBLE);
                AnimUtil.stopAnimationDrawable(micSpeakImg);
            } else {
                // In status 2 only players whose career value is 2 or 3 get the animated speaking
                // image; every other case gets the not-speaking image.
                if (2 == phase && (2 == myCareer || 3 == myCareer)) {
                    micNotSpeakImg.setVisibility(View.INVISIBLE);
                    micSpeakImg.setVisibility(View.VISIBLE);
                    AnimUtil.startAnimationDrawable(micSpeakImg);
                } else {
                    micSpeakImg.setVisibility(View.INVISIBLE);
                    micNotSpeakImg.setVisibility(View.VISIBLE);
                    AnimUtil.stopAnimationDrawable(micSpeakImg);
                }
            }

            // suicide allow judgment
            if(2==myCareer&&myPlayerInfo.isAlive&&(5==phase||4==phase||11==phase||8==phase)){
                // Shown only to a living player whose career value is 2, and only in status 4, 5,
                // 8 or 11.
                suicideBtn.setVisibility(View.VISIBLE);
            }else{
                suicideBtn.setVisibility(View.INVISIBLE);
            }

            // The take-part button has its own rules and is also refreshed alone when the player
            // list changes.
            refreshTakePartInBtn();

            // 倒计时逻辑
            if (roominfo.phaseCheckCd()){
                // Seconds left from the server's deadline; for example cdTime 1060 with serverTime
                // 1045 gives 15 and shows "15S".
                int cd = (int)(roominfo.cdTime - AppGlobal.serverTime);
                if(cd>0){
                    cdText.setVisibility(View.VISIBLE);
                    starCd(cd);
                }
            }
            else {
                if(GameRoomDataMgr.getInstance().isMatching){
                    cdText.setVisibility(View.VISIBLE);
                    // The match deadline is kept in seconds, so the current time in milliseconds
                    // is divided by 1000; an expiry of 1000 seen at 990 seconds gives 10.
                    int tCd = (int)(GameRoomDataMgr.getInstance().matchExpireTime-System.currentTimeMillis()/1000);
                    starCd(tCd);
                }
                else{
                    cdText.setVisibility(View.INVISIBLE);
                }
            }
            refreshRoomInfoTxt();
        }
    }
    private void doTakePartInGame(){
        // Callback of the take-part confirm dialog; it sends the current room id.
        MessageSend.getInstance().s12003takepart(GameRoomDataMgr.getInstance().gameRoomData.roomID);
    }
    private void refreshRoomCopKillerNum() {
        int num=0;
        // Cop and killer counts are equal and follow the room size: 8 seats give 2, 12 give 3, 16
        // give 4, and any other size shows 0.
        switch (GameRoomDataMgr.getInstance().roomPlayerNum){
            case 8:
                num=2;
                break;
            case 12:
                num=3;
                break;
            case 16:
                num=4;
                break;
        }
        roomKillerNumTxt.setText(""+num);
        roomCopNumTxt.setText(""+num);
    }
    /**
     * 参与按钮逻辑
     */
    private void refreshTakePartInBtn() {
        RoomInfo roominfo = GameRoomDataMgr.getInstance().gameRoomData;
        int phase = roominfo.roomInfo.status;
        // Offered only in status 0, while the room has a free seat, the player is not already
        // playing, and no match is running.
        if (phase == 0 && !roominfo.checkRoomFull()&&!roominfo.checkInRoomPlay()&&GameRoomDataMgr.getInstance().isMatching==false) {
            takePartInBtn.setVisibility(View.VISIBLE);
        } else {
            takePartInBtn.setVisibility(View.INVISIBLE);
        }
    }
    private void refreshBgs() {
        RoomInfo roominfo = GameRoomDataMgr.getInstance().gameRoomData;
        if (roominfo != null && roominfo.roomInfo != null) {
            int status = roominfo.roomInfo.status;
            // Status 2 selects the night background and top decor; every other status uses the day
            // ones.
            if (2==roominfo.roomInfo.status) {
                selfViewGroup.setBackgroundResource(R.drawable.game_room_night_bg);
                topDecorStateImg.setBackgroundResource(R.drawable.game_room_top_decor_night);
            } else {
                selfViewGroup.setBackgroundResource(R.drawable.game_room_day_bg);
                topDecorStateImg.setBackgroundResource(R.drawable.game_room_top_decor_day);
            }
        }
    }
    private void refreshAnim() {
        RoomInfo roominfo = GameRoomDataMgr.getInstance().gameRoomData;
        if (roominfo != null && roominfo.roomInfo != null) {
            // Status 2 also drives the night animation, started or stopped to match the
            // background.
            if (2==roominfo.roomInfo.status) {
                playNightAnim();
            } else {
                stopNightAnim();
            }
        }
    }

    /**
     * Shared main-thread handler for both the countdown and the night-animation replay; each
     * removeCallbacks names its own runnable, so one timer never cancels the other.
     */
    Handler cdTxtHandler = new Handler(Looper.getMainLooper());
    private void stopNightAnim() {
        // Removed from its parent before stopping, and the pending replay is cancelled so the
        // animation does not come back after the night ends.
        if(animNight.getParent() != null){
            animLayout.removeView(animNight);
        }
        animNight.stop();
        cdTxtHandler.removeCallbacks(nightAnimRunnable);
    }

    private void onNightAnimStop() {
        // Runs when one playback finishes; it removes the view but keeps the scheduled replay, so
        // the next playNightAnim adds it again at a new height.
        if(animNight.getParent() != null){
            animLayout.removeView(animNight);
        }
        animNight.stop();
    }

    /**
     * Replays the night animation; playNightAnim reposts it each time while status stays 2.
     */
    Runnable nightAnimRunnable = new Runnable() {
        @Override
        public void run() {
            playNightAnim();
        }
    };


    private void playNightAnim() {
        // Checks status again because the runnable may fire after the night has ended; then
        // nothing is played or rescheduled.
        if (2 == GameRoomDataMgr.getInstance().gameRoomData.roomInfo.status) {
            int yPos = RandomUtil.random(NIGHT_ANIM_Y_TOP, NIGHT_ANIM_Y_BOTTOM);
            if(animNight.getParent() == null){
                animLayout.addView(animNight);
            }
            // The view has a parent by now, so its layout params exist and come from animLayout, a
            // FrameLayout; the cast relies on that.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) animNight.getLayoutParams();
            // A random Y in 90 to 700 is scaled to screen size; for example yPos 400 with
            // SCREEN_SCALE 1.5 gives a top margin of 600.
            lp.topMargin = (int) (yPos * AppGlobal.SCREEN_SCALE);
            lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;


            animNight.startOnce(this, "onNightAnimStop");                                                     // 播放
            // The next playback is scheduled 5 to 8 seconds later, replacing any replay already
            // pending.
            int delay = RandomUtil.random(NIGHT_ANIM_T_MIN, NIGHT_ANIM_T_MAX);
            cdTxtHandler.removeCallbacks(nightAnimRunnable);
            cdTxtHandler.postDelayed(nightAnimRunnable, delay);
        }
    }

    private void refreshRoomInfo() {

        Killer.msg_room msgRoom = GameRoomDataMgr.getInstance().gameRoomData.roomInfo;
        if (msgRoom != null) {
            // Shows the guest count, for example 37 as "Live:37".
            String nameStr = "Live:"+msgRoom.guestCount;
            roomIDTxt.setText(nameStr);
            refreshRoomInfoTxt();
        }
    }


    private void refreshRoomInfoTxt(){
        // While matching, a match label replaces the phase name from
        // KillerGameRoomConst.getPhaseStr.
        if(GameRoomDataMgr.getInstance().isMatching) {
            roomStateText.setText(getString(R.string.abc_lb_match));
        }else{
            roomStateText.setText(KillerGameRoomConst.getPhaseStr(GameRoomDataMgr.getInstance().gameRoomData.roomInfo.status));
        }
    }

    private void refreshRoomPlayerNumTxt() {
        int roomPlayerNum = GameRoomDataMgr.getInstance().roomPlayerNum;
        int maxPlayerNum = GameRoomDataMgr.getInstance().gameRoomData.getPlayerNum();
    }

    // playerList
    private void refreshPlayerList() {

        // When the room data flags a vote result, onShowVoteResultEnd is scheduled once after
        // VOTE_SHOW_TIME to clear it.
        if (!isShowingVoteMsg && GameRoomDataMgr.getInstance().gameRoomData.showVoteResult) {
            isShowingVoteMsg = true;
            FrameUpdater.reg(this, "onShowVoteResultEnd", KillerGameRoomConst.VOTE_SHOW_TIME, 1);
        }
        RoomInfo roominfoData = GameRoomDataMgr.getInstance().gameRoomData;

        if (playerListAdapter != null) {
            // Refills the list instance the adapter already holds, so notifyDataSetChanged sees
            // the new players without replacing the adapter's data.
            getPlayerListData();
            playerListAdapter.notifyDataSetChanged();

        }
    }

    private void showHelpPan() {
        // All show* methods require the fragment to be attached and the room handler published, so
        // panels do not open during teardown or after the room is left.
        if (isAdded() && UIHandler.gameRoomHandler!=null) {
            if (fmGmaeHelpPan == null) {
                fmGmaeHelpPan = new GameHelpPan(getContext());
            }
              fmGmaeHelpPan.show();
        }
    }

    private void hideHelpPan() {
        isShowingResultPan = false;
        if (fmGmaeHelpPan != null) {
            fmGmaeHelpPan.dismiss();
        }
    }

    private void showGiftPan() {
        if (isAdded() && UIHandler.gameRoomHandler!=null) {
            // GiftPage is created once in initUI and shown as a dialog through the fragment
            // manager.
            giftPage.showDialog(getFragmentManager(), "GiftPageDialog");
        }
    }

    private void showInvitePan() {
        if (isAdded() && UIHandler.gameRoomHandler!=null) {
            if (gameInvitePan == null) {
                gameInvitePan = new GameInvitePan();
            }
            // The same DialogFragment instance is reused, and showing it while already added would
            // fail, so it is shown only when not already added.
            if (!gameInvitePan.isAdded()) {
                gameInvitePan.show(getFragmentManager(), "GameInvitePan");
            }
        }
    }

    private void showChatPan() {
        if (isAdded() && UIHandler.gameRoomHandler!=null) {
            if (gameChatPan == null) {
                gameChatPan = new GameChatSendPan(getContext());
            }
            // Created on first use and shown only when not already visible.
            if (!gameChatPan.isShowing()) {
                gameChatPan.show();
            }
        }
    }

    private void showMsgBtn() {
        if (isAdded() && UIHandler.gameRoomHandler!=null) {
            if (openMsgPan == null) {
                openMsgPan = new RelationMsgPage();
            }
            // The message page is pushed as a fragment on top of the room only when it is not
            // already added.
            if(!openMsgPan.isAdded()){
                start(openMsgPan,false);
            }

        }
    }

    private void showWatchManPan() {
        if (isAdded() && UIHandler.gameRoomHandler!=null) {
            // Created lazily and reused; hideWatchManPan dismisses it when the room is destroyed.
            if (watchManPan == null) {
                watchManPan = new GameWatchManPan(getContext());
            }

            watchManPan.show();
        }
    }
    private void hideWatchManPan(){
        if (watchManPan != null) {
            watchManPan.dismiss();
        }
    }
    private boolean isShowingResultPan = false;

    private void showResultPan() {
        // A second game-over while the result is still showing is logged to the debug info and
        // ignored; the flag is cleared by hideResultPan, hideHelpPan, UI_EVENT_GAME_OVER_1 and
        // leave().
        if(isShowingResultPan){
            UIUtil.addDebugInfo("结束面板重复显示!!");
            return;
        }
        if (isAdded() && UIHandler.gameRoomHandler!=null) {
            isShowingResultPan = true;
            if (fmResultPanel == null) {
                fmResultPanel = new FmGameRoomResult(getContext());
            }
            // If the panel is still up while the flag was cleared, its content is refreshed
            // instead of showing it twice.
            if(fmResultPanel.isShowing()){
                fmResultPanel.refreshInfo();
            }
            else{
                fmResultPanel.show();
            }
        }
    }

    private void hideResultPan() {
        isShowingResultPan = false;
        if (fmResultPanel != null) {
            fmResultPanel.dismiss();
        }
    }
    private void showQuitRoomPan() {
        // The OK button does nothing itself; any way of closing the dialog, button or back key,
        // runs the dismiss listener, which leaves the room.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("主播已停播，点击退出房间")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    exitRoom();
                }
            }).show();
    }



    ///////////////////////////////////////////////////////////////////////////
    // ui function
    ///////////////////////////////////////////////////////////////////////////
    private void onHideCamPreviews() {
        // Only hides the preview container and keeps its children, so previews can be shown again.
        gameCameraView.setVisibility(View.INVISIBLE);
    }

    private void onRemoveCamPreviews() {
        // Removes the preview views as well, unlike onHideCamPreviews.
        gameCameraView.removeAllViews();
        gameCameraView.setVisibility(View.INVISIBLE);
    }

    private void onShowVoteResultEnd() {
        // Clears the vote result on the shared room data, so every other reader of gameRoomData
        // also stops showing it, then redraws the list.
        GameRoomDataMgr.getInstance().gameRoomData.showVoteResult = false;
        GameRoomDataMgr.getInstance().gameRoomData.voteLastRec = null;
        refreshPlayerList();
        isShowingVoteMsg = false;
    }
    /**
     * Empty text hides the container gameRptTxtCon, and non-empty text shows it.
     */
    private void onReortTxt(String msg){
        // msg must not be null, since equals is called on it.
        if(msg.equals("")) {
            reportTxt.setText("");
            gameRptTxtCon.setVisibility(View.GONE);
        }
        else{
            reportTxt.setText(msg);
            gameRptTxtCon.setVisibility(View.VISIBLE);
        }
    }
    private void onOrderTxt(String msg){
        // Same empty-or-not rule as onReortTxt, applied to the order text view itself; onResume
        // calls it with "" to hide it.
        if(msg.equals("")){
            orderText.setText("");
            orderText.setVisibility(View.GONE);
        }
        else{
            orderText.setText(msg);
            orderText.setVisibility(View.VISIBLE);
        }
    }
    private void onNowSpeakChg(int uid) {
    }

    private void starCd(int t){
        // Restarts the countdown from t: any running tick is removed first, so two countdowns
        // never run at once. With t 3 the text goes 3S, 2S, 1S, 0S and then stops.
        cdTime = t;
        cdText.setText(t+"S");
        cdTxtHandler.removeCallbacks(runnable);
        cdTxtHandler.postDelayed(runnable, 1000);
    }
    Runnable runnable=new Runnable(){
        @Override
        public void run() {
            // Ticks once a second and reposts itself only while time is left.
            cdTime--;
            cdText.setText(cdTime+"S");
            if(cdTime>0)
                cdTxtHandler.postDelayed(this, 1000);
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // server function
    ///////////////////////////////////////////////////////////////////////////
    private void playRoom() {
        // Called directly because the audio link may already be up before the LINKED events were
        // registered, in which case those events would not come again.
        onMediaServerConnected();
        AppGlobal.InGameRoom = true;
    }

    private void onMediaServerConnected() {


        // Both VIDEO_LINKED and AUDIO_LINKED land here, but the media controller is notified only
        // once audio is connected.
        if (AppGlobal.audioConnected) {
            KillerMediaController.getInstance().onMediaConnect();
        }
    }


    private void onGameNotStartMic() {
        RoomInfo roominfo = GameRoomDataMgr.getInstance().gameRoomData;
        int phase = roominfo.roomInfo.status;
        // Before the game starts, the mic button is offered to seated players who are not the
        // admin, and their mic is turned off first; everyone else loses the button.
        if (roominfo.checkInRoomPlay()  &&  phase == 0  &&  !roominfo.checkIsAdmin()) {
            LiveHandler.getInstance().stopMic();
            micBtn.setVisibility(View.VISIBLE);
        }
        else{
            micBtn.setVisibility(View.INVISIBLE);
        }

    }
    private void onNetworkBad(){
        // The alert appears only while the camera state is on and at most once per phase; the
        // media controller is told about every report.
        if(!isReportNetBad&&KillerMediaController.getInstance().getCamState()){
            UIUtil.showAlert("", UIUtil.getString(R.string.killer_game_al1), getActivity());
            isReportNetBad = true;
        }
        KillerMediaController.getInstance().onNetworkBad();
    }
    private void onNetUploadSpeedExceed(){
        // Same once-per-phase alert as onNetworkBad with a different text, and the same media
        // response.
        if(!isReportNetBad&&KillerMediaController.getInstance().getCamState()){
            UIUtil.showAlert("", UIUtil.getString(R.string.killer_game_al2), getActivity());
            isReportNetBad = true;
        }
        KillerMediaController.getInstance().onNetworkBad();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Normal back presses go through the confirm dialogs of onBackBtnClick and are consumed;
        // only the press started by exitRoom reaches the else branch.
        if(!isBackToHomePage)
        onBackBtnClick();
        else{
            EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW,AppGlobal.fragmentType.ROOMLIST);
            setResult();
            // Returning false leaves the press unconsumed, so it is handled further up after the
            // room list is shown and the result is set.
            return false;
        }
        return true;
    }
    public void setResult() {
        // Only a room opened with FmCreateRoom.CREATE_ROOM reports RESULT_OK, with an empty
        // bundle, to the fragment that opened it.
        int requestCode = getArguments().getInt(CREATE_ROOM_FLAG,0);
        if(requestCode== FmCreateRoom.CREATE_ROOM){
            Bundle bundle = new Bundle();
            setFramgentResult(Activity.RESULT_OK, bundle);
        }
    }
    private void onBackBtnClick() {
        // While matching, back only shows the matching tip.
        if (checkMatching()) {
            return;
        }

        RoomInfo roomInfo = GameRoomDataMgr.getInstance().gameRoomData;
        PlayerInfo myKillerInfo = roomInfo.getMyInfo();
        // A user with no seat is an observer and is only offered leaving the room.
        if (null == myKillerInfo) {
            /**
             * 观察者
             *   退出房间
             */
            String msg = UIUtil.getString(R.string.abc_game_player_leave_pos_al2);
            UIUtil.showAlert("", msg, "", "", self.getActivity(), self, "exitRoom", "");
        }
        else{
            if(!myKillerInfo.isAlive){
                // A dead player who has already left the seat may leave the room; otherwise the
                // dialog offers deadLeavePos first.
                if(KillerGameRoomConst.DeadLeavState.yes.getState()== myKillerInfo.isDeadLeave){
                    String msg = UIUtil.getString(R.string.abc_game_player_leave_pos_al2);
                    UIUtil.showAlert("", msg, "", "", self.getActivity(), self, "exitRoom", "");
                }else {
                    String msg = UIUtil.getString(R.string.abc_game_player_leave_pos_al3);
                    UIUtil.showAlert("", msg, "", "", self.getActivity(), self, "deadLeavePos", "");
                }
                return;
            }else if(12 == roomInfo.roomInfo.status || roomInfo.roomInfo.status == 0){
               String msg;
                if(roomInfo.checkIsAdmin()&&roomInfo.getPlayerNum()<2){
                    msg = UIUtil.getString(R.string.abc_game_player_leave_pos_al4);
                    UIUtil.showAlert("", msg, "", "", self.getActivity(), self, "exitRoom", "");
                }else {
                    msg = UIUtil.getString(R.string.abc_game_player_leave_pos_al1);
                    UIUtil.showAlert("", msg, "", "", self.getActivity(), self, "leavePos", "");
                }
            }else {
                // Any other status means a living player is mid-game; leaving is then routed
                // through the exitApp1 and exitApp2 dialog chain.
                UIUtil.showAlert(UIUtil.getString(R.string.spy_game_al_title), UIUtil.getString(R.string.spy_game_al_5), "", "", getContext(), self, "exitApp1", "");
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // data
    ///////////////////////////////////////////////////////////////////////////
    private LinkedList<PlayerInfo> getPlayerListData() {
        // Copies every player after index 0; for example 5 entries give len 4 and copy indices 1
        // to 4. An empty list gives len -1, so nothing is copied.
        playerListData.clear();
        List<PlayerInfo> ll = GameRoomDataMgr.getInstance().gameRoomData.playerList;
        for (int i = 0, len = ll.size() - 1; i < len; i++) {
            playerListData.add(ll.get(i + 1));
        }
        return playerListData;
    }

    ///////////////////////////////////////////////////////////////////////////
    // function
    ///////////////////////////////////////////////////////////////////////////
    private void hideFragmentDialog(DialogFragment df) {
        // Does nothing for null or not-added dialogs, so callers need no checks of their own.
        if (df != null && df.isAdded()) {
            df.dismiss();
        }
    }

    private  void unRegEvens(){
        // Must mirror every registration in onResume and in the start button, with the same event,
        // target and method name; the match handlers are removed too in case the room is left
        // mid-match.
        EventMgr.del(EventMsg.VIDEO_LINKED,this,"onMediaServerConnected");
        EventMgr.del(EventMsg.AUDIO_LINKED,this,"onMediaServerConnected");
        EventMgr.del(EventMsg.LIVE_HIDE_CAM_PREVIEWS,this,"onHideCamPreviews");            // 只隐藏
        EventMgr.del(EventMsg.LIVE_REMOVE_CAM_PREVIEWS,this,"onRemoveCamPreviews");       // 删除视频
        EventMgr.del(EventMsg.GAME_NOT_START_MIC,this,"onGameNotStartMic");
        EventMgr.del(EventMsg.GAME_LOGGIN_BACKUSERINFO,self,"onLoginBackUserInfo");
        EventMgr.del(EventMsg.GAME_ROOM_SHOW_INVITE_PAN,this,"showInvitePan");
        EventMgr.del(EventMsg.GAME_ROOM_INVITE_ENTER_ROOM_SUC,self,"inviteEnterRoomHandler");
        EventMgr.del(EventMsg.GAME_MATCH_START,self,"onMatchStart");
        EventMgr.del(EventMsg.GAME_MATCH_SUCESS,self,"onMatchGameSucess");
        EventMgr.del(EventMsg.GAME_MATCH_FAIL,self,"onMatchGameFail");

        // IM
        EventMgr.del(EventMsg.GIFT_GET_MSG,this,"recvGift");
        EventMgr.del(EventMsg.PING,this,"recvPing");
        EventMgr.del(EventMsg.GAME_REPORT_TXT,this,"onReortTxt");
        EventMgr.del(EventMsg.GAME_ORDER_TXT,this,"onOrderTxt");
        EventMgr.del(EventMsg.GAME_NOW_SPEAK,this,"onNowSpeakChg");
        EventMgr.del(EventMsg.SOCKET_CONNECTED,this,"onSocketConnected");
        EventMgr.del(EventMsg.NET_BAD,this,"onNetworkBad");
        EventMgr.del(EventMsg.NET_UPLOAD_SPEED_EXCEED,this,"onNetUploadSpeedExceed");
        EventMgr.del(EventMsg.SOCKET_CLOSED,this,"onSocketClosed");
    }
    private void leave() {
        // The server is told first and the shared room data reset, so later refreshes see an empty
        // room.
        MessageSend.getInstance().s12012LeaveRoom();
        GameRoomDataMgr.getInstance().resetRoomData();
        // event 取消注册
        unRegEvens();
        // Stops the polling, the vote-result timer and both handler runnables, so no callback
        // touches views after destroy.
        FrameUpdater.del(this, "checkNetSignalStat");
        FrameUpdater.del(this, "onShowVoteResultEnd");
        cdTxtHandler.removeCallbacks(runnable);
        cdTxtHandler.removeCallbacks(nightAnimRunnable);
        // media
        LiveHandler.getInstance().leaveYYClound();
        KillerMediaController.getInstance().resetState();

        if(gameCameraView!=null)
            gameCameraView.removeAllViews();
        // ui
        chatPage.clearMsg();
        // Clears chat and barrage state and resets the panel and socket flags, so a later room
        // starts clean.
        BarrageMgr.removeAll();
        isShowingResultPan =false;
        isNewSocket=false;
        orderText.setText("");
        GiftBarrageMgr.getInstance().release();
        KillerSoundController.getInstance().stopAndClear();
    }
    private void checkNetSignalStat(){
        // Maps level 1 to 3 to their signal icons; any other level, 0 included, shows signal_0.
        int lvl = NetWorkHandler.getInstance().getKillerNetWorkStatLvl(self.selfViewGroup.getContext());
        int signalResId = R.drawable.signal_0;
        switch (lvl){
            case 1:
                signalResId = R.drawable.signal_1;
                break;
            case 2:
                signalResId = R.drawable.signal_2;
                break;
            case 3:
                signalResId = R.drawable.signal_3;
                break;
        }
        netSignalStatImg.setBackgroundResource(signalResId);
    }
    private void recvPing(){
        // Each ping reply is written to the debug info with its response time in milliseconds.
        UIUtil.addDebugInfo("当前网络响应时间:"+AppGlobal.pingRecvMS+"ms");
    }

    private void inviteEnterRoomHandler(Killer.smsg_response_invite msg) {
        // An invite into a different room stores its id in KillerRoomController.ChangeRoomId and
        // leaves this room; an invite to the current room is ignored.
        if (msg.roomId != GameRoomDataMgr.getInstance().gameRoomData.roomID) {
            KillerRoomController.ChangeRoomId = msg.roomId;
            exitRoom();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // ui msgHandle
    ///////////////////////////////////////////////////////////////////////////
    Handler msgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages can still arrive after the room is left or the fragment is detached; they
            // are dropped here so no view is touched.
            if ((self != null && (!self.isAdded() || self.getActivity() == null)) || UIHandler.gameRoomHandler==null) {
                Log.e("solvobex", "killer房间已退出收到消息");
                    // 退出房间了, 无需继续执行
                    return;
            }
            switch (msg.what) {
                case KillerGameRoomConst.UI_EVENT_PLAYER_LIST_CHG:         // 房间数据回来
                    // A player list change also refreshes the mic button and the take-part button,
                    // which both depend on seating.
                    refreshPlayerList();
                    onGameNotStartMic();
                    refreshTakePartInBtn();
                    refreshRoomPlayerNumTxt();
                    break;
                case KillerGameRoomConst.UI_EVENT_PHASE_CHG:         // 房间信息回来; 连接音视频服务器
                    // A new phase resets the once-per-phase network alert and redraws buttons,
                    // players, animation and background.
                    isReportNetBad =false;
                    refreshUI();
                    refreshPlayerList();
                    refreshAnim();
                    refreshBgs();
                    break;
                case KillerGameRoomConst.UI_EVENT_ROOM_INFO_CHG://邀请等游戏状态
                    refreshUI();
                    refreshRoomInfo();
                    refreshPlayerList();
                    break;
                case KillerGameRoomConst.UI_EVENT_ROOM_SPEAKER_CHANGE:             // 位置变化
                    refreshUI();
                    refreshPlayerList();
                    break;
                case KillerGameRoomConst.UI_EVENT_GAME_OVER:             // 显示结算结果
                    showResultPan();
                    onGameNotStartMic();
                    break;
                case KillerGameRoomConst.UI_EVENT_GAME_OVER_1:             // 重置房间
                    // Clearing the flag lets the next game-over show the result panel again.
                    isShowingResultPan =false;
                    refreshUI();
                    refreshPlayerList();
                    refreshRoomInfo();
                    break;
                case KillerGameRoomConst.UI_EVENT_FORCE_CLOSE_ROOM:             // 主播关闭直播
                    // A forced close asks the user first; NOREASON below leaves at once.
                    showQuitRoomPan();
                    break;
                case KillerGameRoomConst.UI_EVENT_FORCE_CLOSE_ROOM_NOREASON:                 // 返回大厅
                    exitRoom();
                    break;
                case KillerGameRoomConst.UI_EVENT_DEBUG_INFO:
                    String recvMsg=(String)msg.obj;
                    // Keeps the buffer near 4096 characters by dropping the oldest 64 first; a
                    // 4100-character buffer becomes 4036 before the new line is added.
                    if(debugInfoStr.length()>4096)
                        debugInfoStr.delete(0,64);
                    debugInfoStr.append(recvMsg+"\n");
                    debugInfoTxt.setText(debugInfoStr.toString());
                    // Scrolls so the newest lines show at the bottom of a getPX(190)-high window;
                    // for example 30 lines of 40 pixels scroll to 1200 minus that height.
                    debugInfoTxt.scrollTo(0,(debugInfoTxt.getLineCount()*debugInfoTxt.getLineHeight()-AppGlobal.getPX(190)));
                    break;
                case KillerGameRoomConst.UI_EVENT_BARBOTTOM_REFRESH:
                    refreshBarBottom();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
