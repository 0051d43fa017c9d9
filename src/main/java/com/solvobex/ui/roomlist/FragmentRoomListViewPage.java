/*
 * Runs the room-list screen: a two-page ViewPager of room lists, a room-list request repeated
 * every 30000 ms through FrameUpdater while shown, and the flow that enters a game room. Entry
 * goes through enterRoom, either from a child page via the IEnterRoom handler, from an invite, or
 * from a room remembered in the account. enterRoom registers a listener for the room token and
 * asks the controller for the game type to join. When the token arrives with code 0, onTokenGeted
 * starts the matching room fragment chosen by AppGlobal.gameType. onCreateView must run before
 * onActivityCreated, because init registers listeners on views it finds and uses self as the
 * listener key.
 */
package com.solvobex.ui.roomlist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.GameConst;
import com.solvobex.controller.KillerRoomController;
import com.solvobex.controller.KillerSoundController;
import com.solvobex.controller.SpyRoomController;
import com.solvobex.controller.dixitController.DixitRoomController;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.ui.dixitRoom.DixitRoomPan;
import com.solvobex.ui.homesearch.FmHomeSearch;
import com.solvobex.ui.killerroom.KillerRoomPan;
import com.solvobex.ui.mypage.MyinfoSettingNameFm;
import com.solvobex.ui.roomlist.adapter.RoomViewPageFragmentAdapter;
import com.solvobex.ui.spyroom.SpyRoomPan;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.FrameUpdater;

public class FragmentRoomListViewPage extends BaseFragment {
    /**
     * Listener key for every EventMgr and FrameUpdater registration here; null until
     * onActivityCreated.
     */
    private FragmentRoomListViewPage self;
    private TabLayout mTab;
    private ViewPager mViewPager;
    private KillerRoomPan fragmentLive;
    private MyinfoSettingNameFm setNickFm;
    private SpyRoomPan spyRoomPan;

    private RelativeLayout titleLayout;
    private ImageButton roomSearchBtn;
    private TextView titleTv;
    private DixitRoomPan dixitRoomPan;
    private FmHomeSearch fmHomeSearch;
    /**
     * Handed to the pager adapter so that room taps on the child pages all end in this fragment's
     * enterRoom.
     */
    private IEnterRoom enterRoomHandler = null;

    public static FragmentRoomListViewPage newInstance() {
        Bundle args = new Bundle();
        FragmentRoomListViewPage bar = new FragmentRoomListViewPage();
        bar.setArguments(args);
        return bar;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before init, since initEvent registers self and a null key could not be
        // matched when removing.
        self = this;
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_list_viewpage, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The login and token listeners are removed here; polling and the invite and fail
        // listeners are removed in onDetach.
        EventMgr.del(EventMsg.GAME_LOGGIN_BACKUSERINFO, self, "onLoginHasRoom");
        EventMgr.del(EventMsg.GAME_GETED_ROOM_TOKEN, self, "onTokenGeted");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        FrameUpdater.del(self, "updateListData");
        EventMgr.del(EventMsg.GAME_ROOM_INVITE_ENTER_ROOM_SUC, self, "inviteEnterRoomHandler");
        EventMgr.del(EventMsg.GAME_ROOM_ENTER_FAIL, self, "enterRoomFail");

    }

    private void initView(View view) {
        roomSearchBtn = (ImageButton) view.findViewById(R.id.roomSearchBtn);
        titleLayout = (RelativeLayout) view.findViewById(R.id.titleLayout);
        titleTv = (TextView) view.findViewById(R.id.titleTv);
        mTab = (TabLayout) view.findViewById(R.id.tab);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // With only two pages, a limit of 1 keeps both pages alive while either is shown.
        mViewPager.setOffscreenPageLimit(1);
        mTab.addTab(mTab.newTab().setText(R.string.room_state_playing));
        mTab.addTab(mTab.newTab().setText(R.string.room_state_waiting));
        enterRoomHandler = new RoomListEnterRoomHandler();
        // Pages are nested fragments, so they use the child manager rather than the activity's.
        mViewPager.setAdapter(new RoomViewPageFragmentAdapter(getChildFragmentManager(), enterRoomHandler));
        mTab.setupWithViewPager(mViewPager);
        // Index 1 opens on the second page.
        mViewPager.setCurrentItem(1);
    }

    private void init() {
        initData();
        initEvent();
        // Requests the list once right away instead of waiting 30000 ms for the first poll.
        this.rspRoomList();
        // On the first load, a room id above 0 in the account means the user is still in a room,
        // so it is re-entered once. firstGetMyInfo is cleared to stop a later init or login event
        // from entering again. Only when no re-entry happens is the nickname prompt shown, and
        // only once.
        if (AppGlobal.account.detailInfo != null && AppGlobal.account.detailInfo.roomId > 0 && AppGlobal.firstGetMyInfo) {
            AppGlobal.firstGetMyInfo = false;
            this.enterRoom("" + AppGlobal.account.detailInfo.roomId, AppGlobal.account.detailInfo.roomType);
        } else if (AppGlobal.needModNick) {
            AppGlobal.needModNick = false;
            this.showSetNickPan();
        }
    }

    private void rspRoomList() {
        // FragmentRoomPlayingList sends the same four fixed values, so both screens request the
        // same list.
        int sort_type = 1;
        int order_type = 1;
        int status_filter_type = 1;
        int user_filter_type = 1;
        MessageSend.getInstance().s12025cmsg_rooms(sort_type, order_type, status_filter_type, user_filter_type);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {//即fragment的show()与hide()发生改变时调用,hidden=true即hide()
        super.onHiddenChanged(hidden);
        // Each time the screen is shown, the poll is removed and then registered again, so it runs
        // once and not twice. The self check skips this if the change comes before
        // onActivityCreated.
        if (!hidden && self != null) {
            FrameUpdater.del(self, "updateListData");
            FrameUpdater.reg(self, "updateListData", 30000);
        }
        // Child pages are not told when this parent is shown or hidden, so the change is passed
        // on. This lets pages such as FragmentRoomPlayingList reset their tap guard.
        if (getChildFragmentManager().getFragments() != null) {
            for (int i = 0; i < getChildFragmentManager().getFragments().size(); i++) {
                Fragment f = getChildFragmentManager().getFragments().get(i);
                if (f != null) {
                    f.onHiddenChanged(hidden);
                }
            }
        }
    }

    private void initData() {
        KillerSoundController.getInstance().loadConf();
    }

    public void initEvent() {
        EventMgr.reg(EventMsg.GAME_ROOM_INVITE_ENTER_ROOM_SUC, self, "inviteEnterRoomHandler");
        FrameUpdater.reg(self, "updateListData", 30000);
        // onLoginHasRoom removes itself on its first call, so this listener serves a single login
        // result.
        EventMgr.reg(EventMsg.GAME_LOGGIN_BACKUSERINFO, self, "onLoginHasRoom", 1);
        EventMgr.reg(EventMsg.GAME_ROOM_ENTER_FAIL, self, "enterRoomFail");
        roomSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFmHomeSearch();
            }
        });
        mView.findViewById(R.id.homeTitleAppLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void showFmHomeSearch() {
        // One search fragment is created and reused for later taps.
        if (fmHomeSearch == null) {
            fmHomeSearch = FmHomeSearch.newInstance();
        }
        this.start(fmHomeSearch);
    }

    /**
     * Invites always enter as the killer game type.
     */
    private void inviteEnterRoomHandler(Killer.smsg_response_invite msg) {
        if (enterRoomHandler != null) {
            enterRoomHandler.enterRoom("" + msg.roomId, GameConst.GameType.killer.getValue());
        }
    }

    /**
     * roomID only gates the entry; the id and type actually used come from
     * AppGlobal.account.detailInfo. firstGetMyInfo makes sure init and this handler together enter
     * at most once.
     */
    private void onLoginHasRoom(int roomID) {
        EventMgr.del(EventMsg.GAME_LOGGIN_BACKUSERINFO, self, "onLoginHasRoom");
        if (roomID > 0 && AppGlobal.firstGetMyInfo) { //重连登录且有room
            AppGlobal.firstGetMyInfo = false;
            this.enterRoom("" + AppGlobal.account.detailInfo.roomId, AppGlobal.account.detailInfo.roomType);
        }
    }

    private void updateListData() {
        this.rspRoomList();
    }

    private void enterRoom(String roomID, int gameType) {
        // Registered before joining so the token reply cannot arrive first. If gameType matches
        // none of the three types, nothing is joined.
        EventMgr.reg(EventMsg.GAME_GETED_ROOM_TOKEN, self, "onTokenGeted", 1);
        if (GameConst.GameType.killer.getValue() == gameType) {
            this.enterKillerRoom(roomID);
        } else if (GameConst.GameType.spy.getValue() == gameType) {
            this.enterSpyRoom(roomID);
        } else if (GameConst.GameType.dixit.getValue() == gameType) {
            this.enterDixitRoom(roomID);
        }
    }

    private void enterKillerRoom(String roomID) {
        // killerRoomEntering blocks a second killer join until enterRoomFail or showKillerRoom
        // clears it. Setting roomId to 0 stops init and onLoginHasRoom from re-entering the same
        // room later.
        if (!AppGlobal.killerRoomEntering) {
            AppGlobal.killerRoomEntering = true;
            KillerRoomController.getInstance().joinRoom(roomID);
            AppGlobal.account.detailInfo.roomId = 0;
        }
    }

    /**
     * Spy and dixit joins have no entering guard, so each call joins again.
     */
    private void enterSpyRoom(String roomID) {
        SpyRoomController.getInstance().joinRoom(roomID);
        AppGlobal.account.detailInfo.roomId = 0;
    }

    private void enterDixitRoom(String roomID) {
        DixitRoomController.getInstance().joinRoom(roomID);
        AppGlobal.account.detailInfo.roomId = 0;
    }

    /**
     * Code 0 means the token was granted. Any other code goes to enterRoomFail, which clears only
     * the killer guard.
     */
    private void onTokenGeted(int code) {
        EventMgr.del(EventMsg.GAME_GETED_ROOM_TOKEN, self, "onTokenGeted");
        if (code == 0) {
            switch (AppGlobal.gameType) {
                case killer:
                    this.showKillerRoom();
                    break;
                case spy:
                    this.showSpyRoom();
                    break;
                case dixit:
                    this.showDixitRoom();
                    break;
            }
        } else {
            this.enterRoomFail();
        }
    }

    private void enterRoomFail() {
        AppGlobal.killerRoomEntering = false;
    }

    private void showKillerRoom() {
        // If the room fragment is already on screen, only the guard is cleared. Otherwise polling
        // stops while the room is shown, and one instance is created and reused.
        if (this.fragmentLive != null && this.fragmentLive.isAdded()) {
            Log.i("solvobex", "fragmentLive is added!!!!!!");
            AppGlobal.killerRoomEntering = false;
        } else {
            FrameUpdater.del(self, "updateListData");
            if (this.fragmentLive == null) {
                this.fragmentLive = KillerRoomPan.newInstance();
            }
            this.start(this.fragmentLive);
        }
    }

    private void showSpyRoom() {
        if (this.spyRoomPan != null && this.spyRoomPan.isAdded()) {
            // The spy path also clears the killer guard, since killerRoomEntering is the only
            // entering flag.
            Log.e("solvobex", "fragmentLive is added!!!!!!");
            AppGlobal.killerRoomEntering = false;
        } else {
            FrameUpdater.del(self, "updateListData");
            if (this.spyRoomPan == null) {
                this.spyRoomPan = SpyRoomPan.newInstance();
            }
            this.start(this.spyRoomPan);
        }
    }

    /**
     * Unlike killer and spy, dixit is started even if its fragment is already added.
     */
    private void showDixitRoom() {
        FrameUpdater.del(self, "updateListData");
        if (this.dixitRoomPan == null) {
            this.dixitRoomPan = DixitRoomPan.newInstance();
        }
        this.start(this.dixitRoomPan);
    }

    private void showSetNickPan() {
        if (this.setNickFm == null) {
            this.setNickFm = MyinfoSettingNameFm.newInstance();
        }
        this.start(this.setNickFm);
    }

    /**
     * Delegates to self, so it only works after onActivityCreated has set self.
     */
    private class RoomListEnterRoomHandler implements IEnterRoom {
        @Override
        public void enterRoom(String roomid, int gameType) {
            self.enterRoom(roomid, gameType);
        }
    }
}
