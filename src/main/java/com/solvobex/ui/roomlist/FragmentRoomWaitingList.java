/*
 * Shows the waiting-room list in a pull-to-refresh ListView and passes a tapped room to an
 * IEnterRoom handler. Pulling down sends a room list request, and the server reply arrives as the
 * GAME_ROOM_LIST_UPATE event, which stops the spinner and redraws the adapter from RoomListInfo's
 * waiting items. The isClickItem flag blocks repeat taps until a pause, hide, detach, socket
 * reconnect, failed entry or nonzero token code clears it. onActivityCreated sets self and then
 * runs init, so the event handlers are registered with a non-null target; onDetach removes them
 * before clearing self.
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
import com.solvobex.ui.roomlist.adapter.WaitingRoomListAdapter;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.MemUtil;

public class FragmentRoomWaitingList extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Target object for the EventMgr registrations; non-null only between onActivityCreated and
     * the end of onDetach.
     */
    private FragmentRoomWaitingList self = null;
    private View mView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageButton backBtn = null;
    private ListView listView;

    /**
     * 列表item处理
     * */
    private boolean isClickItem = false;
    /**
     * Kept across view recreations; it is built only once, on the first initUI.
     */
    private WaitingRoomListAdapter listViewAdapter;

    /**
     * fragment是否显示中
     * */
    private boolean fragmentState = false;
    /**
     * Must be set through setEnterRoomHandler; while it is null, row taps do nothing.
     */
    private IEnterRoom enterRoomHandler = null;


    private int listViewScrollY = 0;

    /**
     * The order matters: initEvent attaches listeners to the views that initUI looks up, and would
     * fail on null views if it ran first.
     */
    private void init(){
        initData();
        initUI();
        initEvent();
    }

    private void rspRoomList(){
        // Nothing is returned here; the reply comes back later as GAME_ROOM_LIST_UPATE, which
        // calls smsg_rooms12025.
        MessageSend.getInstance().s12025cmsg_rooms(1,1,1, 1);
    }


    private void initData(){
    }

    private void initUI(){
        swipeRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
        backBtn = mView.findViewById(R.id.backBtn);
        listView = mView.findViewById(R.id.listView);

        // 如果adapter 为空，则创建一个adapter
        if(listViewAdapter == null){
            listViewAdapter = new WaitingRoomListAdapter(mView.getContext(), RoomListInfo.getWaitingListItems());
        }
        listView.setAdapter(listViewAdapter);
        listViewAdapter.notifyDataSetChanged();
    }

    private void initEvent(){
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListClick(view, position);
            }
        });

        // Handlers are bound by method name string, so these names must match the private methods
        // below exactly or the events are silently lost.
        EventMgr.reg(EventMsg.GAME_ROOM_LIST_UPATE, self,  "smsg_rooms12025");
        EventMgr.reg(EventMsg.SOCKET_CONNECTED, self,  "onSocketConnected");
        EventMgr.reg(EventMsg.GAME_ROOM_ENTER_FAIL, self,  "enterRoomFail");
        EventMgr.reg(EventMsg.GAME_GETED_ROOM_TOKEN, self,  "onTokenGeted");
    }


    private void updateListData() {
        // 记录滚动位置
        listViewScrollY = listView.getScrollY();
        rspRoomList();
    }

    public void updateListUI(){
        // Ends the spinner that the pull gesture started in onRefresh.
        swipeRefreshLayout.setRefreshing(false);
        listViewAdapter.notifyDataSetChanged();
    }

    private void onListClick(final View itemView, int row){
        // A room entry is already in progress, so a second tap is ignored.
        if (isClickItem)
            return;
        if (enterRoomHandler != null && itemView instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) itemView;
            RoomListInfo roomListInfo  = listViewAdapter.getItem(row);
            if (roomListInfo != null) {
                // Set before entering, so further taps are blocked until one of the clearing
                // events arrives.
                isClickItem = true;
                // 获取剩余内存,至少要保证200MB剩余才能直接进房间
                long freeMemMB = MemUtil.getFreeMem(AppGlobal.appCurActivity) / 1024;
                if(freeMemMB < 200)
                    showLowestMemDailog(roomListInfo);
                else
                    enterRoomHandler.enterRoom("" + roomListInfo.roomId,  roomListInfo.roomType);
            }
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_waiting_room_layout, container, false);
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
        // Clears the flag so the list can be tapped again when the fragment comes back.
        isClickItem = false;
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
        // 房间列表页面退出的时候，显示主界面
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.OTHER);

        // Removal uses self, so these calls must come before self is set to null.
        EventMgr.del(EventMsg.GAME_ROOM_LIST_UPATE, self,  "smsg_rooms12025");
        EventMgr.del(EventMsg.GAME_ROOM_INVITE_ENTER_ROOM_SUC, self,  "inviteEnterRoomHandler");
        EventMgr.del(EventMsg.SOCKET_CONNECTED, self,  "onSocketConnected");
        EventMgr.del(EventMsg.GAME_ROOM_ENTER_FAIL, self,  "enterRoomFail");
        EventMgr.del(EventMsg.GAME_GETED_ROOM_TOKEN, self,  "onTokenGeted");
        self = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before init, because initEvent registers self with EventMgr.
        self = this;
        init();
    }



    @Override
    public void onRefresh() {
        updateListData();
    }

    /**
     * 12025协议: 服务器返回的房间列表
     * */
    private void smsg_rooms12025() {
        updateListUI();
    }

    public void setEnterRoomHandler(IEnterRoom h) {
        enterRoomHandler = h;
    }

    /**
     * 发起的邀请进入房间通过监听处理
     */
    private void inviteEnterRoomHandler(Killer.smsg_response_invite msg){
        // The room type is always the killer game type here, whatever list the invite came from.
        if(enterRoomHandler != null){
            enterRoomHandler.enterRoom("" + msg.roomId, GameConst.GameType.killer.getValue());
        }
    }

    /**
     * Clears the click flag after a reconnect, a failed room entry or a refused room token.
     */
    private void onSocketConnected(){
        isClickItem = false;
    }
    private void enterRoomFail(){
        isClickItem = false;
    }
    private void onTokenGeted(int code){
        // A zero code leaves the flag set, so taps stay blocked while the entry goes ahead.
        if (code != 0)
            isClickItem = false;
    }


    /**
     * 提示内存太低提示弹窗
     * */
    private void showLowestMemDailog(final RoomListInfo roomListInfo){
        AlertDialog.Builder ab = new AlertDialog.Builder(AppGlobal.appCurActivity);
        ab.setCancelable(false);   // 点击外面区域不会让dialog消失
        ab.setTitle("内存提示");
        ab.setMessage("当前手机可用内存过低(小于200MB)，为了更好地游戏体验建议关闭一些应用");
        ab.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Because the dialog cannot be cancelled, this button is the only way to close it,
                // and it still enters the chosen room.
                enterRoomHandler.enterRoom("" + roomListInfo.roomId,  roomListInfo.roomType);
            }
        });
        ab.show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clears the flag on both hide and show, so a pending tap never leaves the list locked
        // after a tab switch.
        isClickItem = false;
    }
}
