/*
 * Shows one page of the room list: a ListView inside a SwipeRefreshLayout, backed by
 * RoomListInfo.getListItems(). Pulling to refresh sends the room-list request, and the
 * GAME_ROOM_LIST_UPATE event then redraws the list and stops the spinner. Row taps go to the
 * IEnterRoom handler supplied from outside. isClickItem blocks more taps until pause, show/hide,
 * detach, socket reconnect, entry failure or a refused token clears it. Views come from
 * onCreateView, and listeners are registered in onActivityCreated and removed in onDetach.
 */
package com.solvobex.ui.roomlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.GameConst;
import com.solvobex.data.RoomListInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.ui.roomlist.adapter.PlayingRoomListAdapter;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.MemUtil;

public class FragmentRoomPlayingList extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private FragmentRoomPlayingList self = null;
    private ImageButton backBtn = null;
    private View mView;
    /**
     * Set when a row tap starts room entry. Cleared on pause, hide, detach, socket reconnect, entry failure
     * and a refused room token.
     */
    private boolean isClickItem = false;
    private ListView listView;
    private PlayingRoomListAdapter listViewAdapter;
    private IEnterRoom enterRoomHandler = null;
    private int listViewScrollY = 0;
    /**
     * True after onResume, false after onDetach.
     */
    private boolean fragmentState = false;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void init() {
        this.initData();
        this.initUI();
        this.initEvent();
    }

    private void rspRoomList() {
        int sort_type = 1;
        int order_type = 1;
        int status_filter_type = 1;
        int user_filter_type = 1;
        MessageSend.getInstance().s12025cmsg_rooms(sort_type, order_type, status_filter_type, user_filter_type);
    }

    private void initData() {

    }

    private void initUI() {
        this.swipeRefreshLayout = (SwipeRefreshLayout) this.mView.findViewById(R.id.swipeRefreshLayout);
        this.backBtn = (ImageButton) this.mView.findViewById(R.id.backBtn);
        this.listView = (ListView) this.mView.findViewById(R.id.listView);
        // The adapter is created once and kept across view recreation; only the ListView binding
        // is redone.
        if (this.listViewAdapter == null)
            this.listViewAdapter = new PlayingRoomListAdapter(this.mView.getContext(), RoomListInfo.getListItems());
        this.listView.setAdapter(this.listViewAdapter);
        this.listViewAdapter.notifyDataSetChanged();
    }

    private void initEvent() {
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentRoomPlayingList.this.onListClick(view, position);
            }
        });
        // Handlers are given by name as strings matching the private methods below, so a renamed
        // method must be renamed here and in onDetach too.
        EventMgr.reg(EventMsg.GAME_ROOM_LIST_UPATE, self, "smsg_rooms12025");
        EventMgr.reg(EventMsg.SOCKET_CONNECTED, self, "onSocketConnected");
        EventMgr.reg(EventMsg.GAME_ROOM_ENTER_FAIL, self, "enterRoomFail");
        EventMgr.reg(EventMsg.GAME_GETED_ROOM_TOKEN, self, "onTokenGeted");
    }

    private void updateListData() {

        this.listViewScrollY = this.listView.getScrollY();
        this.rspRoomList();
    }

    public void updateListUI() {
        // Called when new list data arrives, so the refresh spinner stops on the server reply
        // rather than on the pull.
        this.swipeRefreshLayout.setRefreshing(false);
        this.listViewAdapter.notifyDataSetChanged();
    }

    private void onListClick(View itemView, int row) {
        if (this.isClickItem)
            return;
        // Taps on rows whose view is not a RelativeLayout, or taps with no handler set, are
        // ignored.
        if (this.enterRoomHandler != null && itemView instanceof RelativeLayout) {
            RelativeLayout parentView = (RelativeLayout) itemView;
            RoomListInfo roomListInfo = this.listViewAdapter.getItem(row);
            //If mem free size less than 200MB
            if (roomListInfo != null) {
                // The guard is set before either branch, so the low-memory dialog also blocks
                // further taps.
                this.isClickItem = true;
                // Integer division: a free value of 150000 gives 146, below 200, so the dialog is
                // shown; 250000 gives 244 and enters directly.
                if (MemUtil.getFreeMem(AppGlobal.appCurActivity) / 1024 < 200) {
                    this.showLowestMemDailog(roomListInfo);
                } else {
                    this.enterRoomHandler.enterRoom("" + roomListInfo.roomId, roomListInfo.roomType);
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mView = inflater.inflate(R.layout.fragment_playing_room, container, false);
        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();
        fragmentState = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isClickItem = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentState = false;
        isClickItem = false;
        // Tells listeners that the main fragment is now OTHER.
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.OTHER);
        EventMgr.del(EventMsg.GAME_ROOM_LIST_UPATE, self, "smsg_rooms12025");
        EventMgr.del(EventMsg.GAME_ROOM_INVITE_ENTER_ROOM_SUC, self, "inviteEnterRoomHandler");
        EventMgr.del(EventMsg.SOCKET_CONNECTED, self, "onSocketConnected");
        EventMgr.del(EventMsg.GAME_ROOM_ENTER_FAIL, self, "enterRoomFail");
        EventMgr.del(EventMsg.GAME_GETED_ROOM_TOKEN, self, "onTokenGeted");
        // self is cleared only after every removal, since removals find the registration by self.
        self = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // self must be set before init registers it as the listener key.
        self = this;
        this.init();
    }

    @Override
    public void onRefresh() {
        this.updateListData();
    }

    private void smsg_rooms12025() {
        this.updateListUI();
    }

    /**
     * Without a handler, row taps and invites do nothing.
     */
    public void setEnterRoomHandler(IEnterRoom h) {
        this.enterRoomHandler = h;
    }

    private void inviteEnterRoomHandler(Killer.smsg_response_invite msg) {
        if (this.enterRoomHandler != null) {
            this.enterRoomHandler.enterRoom("" + msg.roomId, GameConst.GameType.killer.getValue());
        }
    }

    private void onSocketConnected() {
        this.isClickItem = false;
    }

    private void enterRoomFail() {
        this.isClickItem = false;
    }

    /**
     * A refused token ends the entry with no room shown (no hide follows), so rows can be tapped again.
     */
    private void onTokenGeted(int code) {
        if (code != 0)
            this.isClickItem = false;
    }

    private void showLowestMemDailog(final RoomListInfo roomListInfo){
        AlertDialog.Builder ab = new AlertDialog.Builder(AppGlobal.appCurActivity);
        // The dialog cannot be dismissed by back or outside taps, so its single button is the only
        // way out.
        ab.setCancelable(false);
        ab.setTitle("内存提示");
        ab.setMessage("当前手机可用内存过低(小于200MB)，为了更好地游戏体验建议关闭一些应用");
        // This single button always continues entry; the warning never stops the user entering the
        // room.
        ab.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentRoomPlayingList.this.enterRoomHandler.enterRoom("" + roomListInfo.roomId, roomListInfo.roomType);
            }
        });
        ab.show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {//即fragment的show()与hide()发生改变时调用,hidden=true即hide()
        super.onHiddenChanged(hidden);
        // Any show or hide clears the guard, including the hide that follows a room fragment
        // starting.
        this.isClickItem = false;
    }
}
