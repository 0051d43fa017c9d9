/*
 * Shows, as a fragment, the friends of the user whose uid arrives in the arguments, and reports
 * their count to a listener. Once the activity exists, it clears the list, binds an adapter over
 * it, registers for event 15003 and sends a request for that uid. The response handler appends one
 * row per returned user and refreshes the view. The field self is set in onActivityCreated and
 * cleared in onDetach, and registration, navigation and unregistration all rely on it. Picking a
 * friend swaps this fragment for a reused chat fragment.
 */
package com.solvobex.ui.infopage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.controller.ChatMsgCacheFileConrtroller;
import com.solvobex.data.RelationInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.ui.msg.FmFriendMsg;
import com.solvobex.ui.relations.FriendListViewAdapter;
import com.solvobex.utils.EventMgr;

import java.util.ArrayList;

public class FmHPInfoFriend extends BaseFragment {
    public interface FmHpFriendCountListener {
        void getFriendCount(int friendCount);
    }

    private FmHPInfoFriend self = null;
    private FmFriendMsg fmFriendMsg = null;
    private View mView;
    private ListView listView;
    private FriendListViewAdapter friendListViewAdapter;
    private final ArrayList<RelationInfo> friendListItem = new ArrayList<>();
    private int listViewScrollY = 0;
    private int userUid;
    private FmHpFriendCountListener fmHpFriendCountListener;

    public void setFmHpFriendCountListener(FmHpFriendCountListener fmHpFriendCountListener) {
        this.fmHpFriendCountListener = fmHpFriendCountListener;
    }

    /**
     * The uid goes through the argument bundle, read back in onCreate, so it survives recreation;
     * the listener is only a field and is lost if the system recreates the fragment.
     */
    public static FmHPInfoFriend newInstance(int uid, FmHpFriendCountListener friendCountListener) {
        FmHPInfoFriend fragment = new FmHPInfoFriend();
        Bundle args = new Bundle();
        args.putInt("uid", uid);
        fragment.setArguments(args);
        fragment.setFmHpFriendCountListener(friendCountListener);
        return fragment;
    }

    /**
     * Order matters here: the list is emptied before the adapter is bound over it, and the handler
     * is registered before the request is sent so the reply can reach it.
     */
    private void init() {
        initData();
        initUI();
        initEvent();
        MessageSend.getInstance().sFriend15003(userUid,1);
    }
    private void initData()
    {
        friendListItem.clear();
    }
    private void initUI()
    {
        // Finds the ListView that onCreateView built with this id, so mView must already exist.
        listView = (ListView) mView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        if (friendListViewAdapter == null) {
            friendListViewAdapter = new FriendListViewAdapter(mView.getContext(), R.layout.friend_player_list_item, friendListItem, false);
        }
        listView.setAdapter(friendListViewAdapter);
        updateListUI();
    }
    private void initEvent()
    {
        // The handler is named by a string, so renaming smsg_friends means changing this string
        // and both EventMgr.del calls.
        EventMgr.reg(15003,self,"smsg_friends");
    }
    /**
     * 好友列表中选择一名好友
     * @param view
     * @param position
     */
    private void onFriendListClick(View view, int position) {
        if((view instanceof RelativeLayout)){
            RelativeLayout tabView = (RelativeLayout)view;
            // The adapter index is the clicked position minus one.
            RelationInfo relationInfo = friendListViewAdapter.getItem(position - 1);
            showFriendChatPan(relationInfo);
        }
    }

    private void showFriendChatPan(RelationInfo relationInfo) {
        // Does nothing after onDetach, because self is null then.
        if(relationInfo!=null&&self!=null) {
            FragmentManager manager = self.getActivity().getSupportFragmentManager();
            manager.beginTransaction().remove(self).commit();
            // One chat fragment is kept and reused; each pick only resets its back fragment and
            // its relation.
            if(fmFriendMsg == null) {
                fmFriendMsg = new FmFriendMsg();
            }
            fmFriendMsg.setBackFragment(self);
            fmFriendMsg.setRelationInfo(relationInfo);
            if(fmFriendMsg.getParentFragment()==null) {
                manager.beginTransaction().add(R.id.activityHomePage, fmFriendMsg).commit();
            }
        }
    }

    private void updateFriendListData()
    {
        // Saves the scroll offset that updateListUI restores once the new data arrives; before any
        // refresh the offset is 0.
        listViewScrollY = listView.getScrollY();
        MessageSend.getInstance().sFriend15003(userUid, 1);
    }
    public void updateListUI()
    {
        friendListViewAdapter.notifyDataSetChanged();
        listView.setScrollY(listViewScrollY);
        if(fmHpFriendCountListener!=null) {
            // The count is of the friends listed here, those of the user this page shows.
            fmHpFriendCountListener.getFriendCount(friendListItem.size());
        }
    }
    private void smsg_friends(Killer.smsg_friends msg)
    {
        // Unregisters on the first reply, so this handler runs once per registration. Each user in
        // the reply is appended as a row with uid, level, nick and signature.
        EventMgr.del(15003, self, "smsg_friends");
        Log.d("solvobex", "获取好友列表返回15003：" + msg.code );
        for (int i = 0; i < msg.users.length; i++)
        {
            Killer.msg_user user = msg.users[i];
            RelationInfo info = new RelationInfo();
            info.uid = user.uid;
            info.lvl = user.lv;
            info.nick = user.nick;
            info.sign = user.sign;
            friendListItem.add(info);
        }
        updateListUI();
    }
    private void smsg_response_add_friend(Killer.smsg_response_add_friend msg) {
    }
    private void smsg_friend_change_notice(Killer.smsg_friend_change_notice msg)
    {
        Killer.msg_user user = msg.user;

        RelationInfo info = new RelationInfo();
        info.uid = user.uid;
        info.lvl = user.lv;
        info.nick = user.nick;
        // The new friend goes only into the shared RelationInfo store, so this list gets no new
        // row.
        RelationInfo.addFriend(info.uid, info);
        updateListUI();
    }
    // 收到这个消息
    // 1；删除了好友
    // 2；已方的ChatMsgCacheFileConrtroller.getInstance().deleteCacheFile(uid)文件应该清空
    private void smsg_del_friend(Killer.smsg_del_friend msg)
    {
        // Only a code of 0 clears the red spot and the chat cache for that uid; other codes are
        // ignored.
        if(msg.code==0) {
            FmFriendMsg.deleteRedspotStatus(msg.uid);
            ChatMsgCacheFileConrtroller.getInstance().deleteCacheFile(msg.uid);
        }
    }

    public FmHPInfoFriend() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments userUid stays 0, and that 0 is what the friend request sends.
            userUid = getArguments().getInt("uid");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is a ListView built in code from the current activity and given the id that
        // initUI looks up.
        listView = new ListView(AppGlobal.appCurActivity);
        listView.setId(R.id.id_stickynavlayout_innerscrollview);
        mView = listView;
        return mView;
    }
    public void onButtonPressed(Uri uri) {}
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        EventMgr.del(15003, self, "smsg_friends");
        self = null;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // self must be set before init runs, since initEvent registers it for the reply.
        self = this;
        init();
    }


}
