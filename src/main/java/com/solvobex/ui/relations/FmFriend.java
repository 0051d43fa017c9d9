/*
 * Shows the current account's friends, keeps the list in step with server events, and swaps itself
 * for a chat page when a friend is tapped. Unlike the fans and follow pages, it is a plain
 * Fragment that inflates its own layout in onCreateView, so mView exists by the time
 * onActivityCreated stores self and runs init. init binds a FriendListViewAdapter over
 * RelationInfo's friend list, registers handlers for the back key, the list reply, the add reply,
 * the removal reply and the friend change notice, and then requests the list. Tapping a row
 * replaces this fragment with a new FmFriendMsg on the back stack, and onDetach unregisters every
 * handler.
 */
package com.solvobex.ui.relations;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.controller.ChatMsgCacheFileConrtroller;
import com.solvobex.data.RelationInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.msg.FmFriendMsg;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;

/**
 * 好友列表信息
 */
public class FmFriend extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private boolean isShow = false;
    private View mView;
    private FmFriend self = null;
    private FmFriendMsg fmFriendMsg = null;
    private Fragment backFragment;
    private ImageButton backBtn = null;
    private Button friendThroughBtn = null;
    private FriendListViewAdapter friendListViewAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewGroup friendLayout;
    private ListView listView;
    private int listViewScrollY = 0;

    private EditText uidTxt = null;

    public FmFriend() {
        // Required empty public constructor
    }

    private void init() {
        initData();
        initUI();
        initEvent();

        // Sent last, once the FRIEND_GET_PLAYER_LIST handler is registered.
        MessageSend.getInstance().sFriend15003(AppGlobal.account.uid, 1);
    }

    private void initData() {
    }

    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        friendLayout = (ViewGroup) mView.findViewById(R.id.friendLayout);

        backBtn = (ImageButton) mView.findViewById(R.id.backBtn);
        friendThroughBtn = (Button) mView.findViewById(R.id.friendThroughBtn);

        listView = (ListView) mView.findViewById(R.id.listView);
        if (friendListViewAdapter == null) {
            // Built once per fragment instance; when the view is rebuilt, the same adapter is set
            // on the new ListView.
            friendListViewAdapter = new FriendListViewAdapter(mView.getContext(), R.layout.friend_player_list_item, RelationInfo.getFriendListItems());
        }
        listView.setAdapter(friendListViewAdapter);

        //更新UI
        updateListUI();
    }

    private void initEvent() {

        // The back-key registration is dropped while a chat is open, in showFriendChatPan, and
        // again in onDetach.
        EventMgr.reg(EventMsg.KEYCODE_BACK, self, "back", 1);

        EventMgr.reg(EventMsg.FRIEND_GET_PLAYER_LIST, self, "smsg_friends"); //好友列表返回
        EventMgr.reg(EventMsg.FRIEND_ADD_RET, self, "smsg_response_add_friend"); // 添加好友回调
        EventMgr.reg(EventMsg.FRIEND_REMOVE_RET, self, "smsg_del_friend"); // 好友列表删除好友回调
        EventMgr.reg(EventMsg.FRIEND_PLAYER_CHANG, self, "smsg_friend_change_notice"); // 好友状态变化通知

        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFriendListClick(view, position);
            }
        });

        // The on-screen back button and the back-key event both end in back, which pops the
        // fragment back stack.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        friendThroughBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.showAlert("", "功能未开放", AppGlobal.appCurActivity);
            }
        });
    }

    public void setBackFragment(Fragment backFragment) {
        this.backFragment = backFragment;
    }

    private void back() {
        // Popping reverses the most recent back-stack entry on this fragment's manager, such as
        // the swap added by showFriendChatPan.
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    /**
     * 点击了列表项，打开与该好友的聊天界面
     */
    private void onFriendListClick(View itemView, int row) {
        if (itemView instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout) itemView;
            // The friend is read from the adapter by the clicked position, not from the row view.
            RelationInfo relationInfo = this.friendListViewAdapter.getItem(row);
            showFriendChatPan(relationInfo);
        }
    }

    /**
     * 移除好友列表，显示与该好友的聊天界面
     */
    private void showFriendChatPan(RelationInfo relationInfo) {
        // self is null after onDetach, so a click arriving then does nothing; a null entry is
        // ignored as well.
        if (relationInfo == null || self == null) {
            return;
        }

        FragmentManager fm = self.getActivity().getSupportFragmentManager();
        // One back-stack entry, so the chat's popBackStack shows this list again. Until then its back key is the chat's.
        FragmentTransaction ft = fm.beginTransaction().remove(self);
        EventMgr.del(EventMsg.KEYCODE_BACK, self, "back");

        // A new chat each time: a chat keeps the message list of the friend it was first opened with.
        this.fmFriendMsg = new FmFriendMsg();
        this.fmFriendMsg.setBackFragment(self);
        this.fmFriendMsg.setRelationInfo(relationInfo); //根据选择的好友刷新聊天界面
        if (this.fmFriendMsg.getParentFragment() == null) {
            ft.add(R.id.homePgFragmentLayout, this.fmFriendMsg, FmFriendMsg.class.getName());
        }
        // commit is asynchronous, so the swap takes effect when the fragment manager next runs its
        // pending transactions.
        ft.addToBackStack(FmFriendMsg.class.getName()).commit();
    }

    /**
     * 针对下拉刷新，主要数据刷新，刷新后更新UI
     */
    private void updateFriendListData() {
        // Saves the scroll offset, empties the shared friend list and redraws it, then requests
        // page 1 again; smsg_friends fills the list and restores the offset.
        listViewScrollY = listView.getScrollY();
        RelationInfo.clearAllFriend();
        this.friendListViewAdapter.notifyDataSetChanged();
        MessageSend.getInstance().sFriend15003(AppGlobal.account.uid, 1);
    }

    /**
     * 更新UI列表
     */
    public void updateListUI() {
        this.swipeRefreshLayout.setRefreshing(false);
        this.friendListViewAdapter.notifyDataSetChanged();
        // Restores the offset from the last pull, or 0 before the first one; friend change notices
        // reuse this same value.
        listView.setScrollY(listViewScrollY);
    }

    /**
     * EventMsg.FRIEND_GET_PLAYER_LIST
     * 更新好友列表，处理返回数据
     */
    private void smsg_friends(Killer.smsg_friends msg) {
        updateListUI();
    }

    /**
     * EventMsg.FRIEND_ADD_RET
     * 添加好友请求返回，目前不做处理
     */
    private void smsg_response_add_friend(Killer.smsg_response_add_friend msg) {
    }

    /**
     * EventMsg.FRIEND_PLAYER_CHANG
     * 更新好友列表，处理通知的好友状态变化（主要是新增的好友）
     */
    private void smsg_friend_change_notice(Killer.smsg_friend_change_notice msg) {
        Killer.msg_user user = msg.user;

        RelationInfo userInfo = new RelationInfo();
        // Only uid, lv (kept as lvl) and nick are copied from the notice; every other RelationInfo
        // field keeps its default value.
        userInfo.uid = user.uid;
        userInfo.lvl = user.lv;
        userInfo.nick = user.nick;

        // Stored under the friend's uid and redrawn at once, with no new request to the server.
        RelationInfo.addFriend(userInfo.uid, userInfo);
        updateListUI();
    }

    /**
     * EventMsg.FRIEND_REMOVE_RET
     * 处理删除好友的返回
     */
    private void smsg_del_friend(Killer.smsg_del_friend msg) {
        // Only code 0 is acted on: the red spot and the cached chat file for msg.uid are deleted,
        // and any other code leaves both in place. The list entry itself is not touched in this
        // handler.
        if (msg.code == 0) {
            //删除红点
            FmFriendMsg.deleteRedspotStatus(msg.uid);
            //删除聊天内容
            ChatMsgCacheFileConrtroller.getInstance().deleteCacheFile(msg.uid);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container attaches the view, so it is inflated unattached. init, run later from
        // onActivityCreated, looks up every view through mView, so it must be set here.
        mView = inflater.inflate(R.layout.fragment_friend, container, false);

        return mView;
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each del mirrors a reg in initEvent with the same handler name; showFriendChatPan may
        // already have dropped the back-key registration.
        EventMgr.del(EventMsg.FRIEND_GET_PLAYER_LIST, self, "smsg_friends"); //好友列表返回
        EventMgr.del(EventMsg.FRIEND_ADD_RET, self, "smsg_response_add_friend"); //添加好友请求返回
        EventMgr.del(EventMsg.FRIEND_REMOVE_RET, self, "smsg_del_friend"); //删除好友请求返回
        EventMgr.del(EventMsg.FRIEND_PLAYER_CHANG, self, "smsg_friend_change_notice"); // 好友状态变化通知
        EventMgr.del(EventMsg.KEYCODE_BACK, self, "back");
        this.self = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // self is needed by the event registrations and by showFriendChatPan, so it is set before
        // init.
        this.self = this;
        init();
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh gesture ends here and reloads the friend list from the server.
        updateFriendListData();
    }
}
