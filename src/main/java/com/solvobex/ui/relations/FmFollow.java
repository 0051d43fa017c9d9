/*
 * Shows the players the current account follows in a pull-to-refresh list and redraws it when the
 * followings reply event arrives. onActivityCreated stores self and runs init. init binds a
 * FollowListViewAdapter over RelationInfo's follow list, registers for FOLLOW_GET_PLAYER_LIST and
 * sends the first request. A pull clears the shared follow list and asks again, and the reply
 * calls updateListUI to stop the spinner, redraw and restore the scroll offset. Unlike the fans
 * page, no item-click listener is set on the ListView; taps are handled by the adapter's row
 * listeners.
 */
package com.solvobex.ui.relations;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.RelationInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseTitleFragment;
import com.solvobex.utils.EventMgr;


/**
 * 关注列表信息
 */
public class FmFollow extends BaseTitleFragment implements SwipeRefreshLayout.OnRefreshListener {
    private boolean isShow = false;
    private FmFollow self = null;
    private Fragment backFragment;
    private FollowListViewAdapter followListViewAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewGroup followLayout;
    private ListView listView;
    private int listViewScrollY = 0;

    public FmFollow() {
        // Required empty public constructor
    }

    private void init() {
        initData();
        // initUI has to come first, because initEvent attaches the refresh listener to the layout
        // it finds.
        initUI();
        initEvent();

        // Sent after the handler is registered, so the reply has a receiver.
        MessageSend.getInstance().s15001cmsg_followings(AppGlobal.account.uid, 1);
        setTitle("关注");
    }

    private void initData() {
    }

    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        followLayout = (ViewGroup) mView.findViewById(R.id.followLayout);

        listView = (ListView) mView.findViewById(R.id.listView);
        if (followListViewAdapter == null) {
            // Created only once per fragment instance and given self, which onActivityCreated sets
            // before init runs; a recreated view reuses this adapter.
            followListViewAdapter = new FollowListViewAdapter(mView.getContext(), self, R.layout.follow_player_list_item, RelationInfo.getFollowListItems());
        }
        listView.setAdapter(followListViewAdapter);

        //更新UI
        updateListUI();
    }

    private void initEvent() {
        swipeRefreshLayout.setOnRefreshListener(this);

        // The handler is named by a string that must match smsg_followings and the del in
        // onDetach.
        EventMgr.reg(EventMsg.FOLLOW_GET_PLAYER_LIST, self, "smsg_followings");
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.OTHER);
    }

    public void setBackFragment(Fragment backFragment) {
        this.backFragment = backFragment;
    }

    /**
     * 针对下拉刷新，主要数据刷新，刷新后更新UI
     */
    private void updateListData() {
        // Saves the scroll offset, clears the shared follow list and redraws it empty, then
        // requests page 1 again; smsg_followings redraws when the reply arrives.
        listViewScrollY = listView.getScrollY();
        RelationInfo.clearAllFollow();
        this.followListViewAdapter.notifyDataSetChanged();
        MessageSend.getInstance().s15001cmsg_followings(AppGlobal.account.uid, 1);
    }

    /**
     * 更新UI列表
     */
    public void updateListUI() {
        this.swipeRefreshLayout.setRefreshing(false);
        this.followListViewAdapter.notifyDataSetChanged();
        // Puts back the offset captured at the last pull, or 0 if there has been none.
        listView.setScrollY(listViewScrollY);
    }

    /**
     * 点击了列表，目前不做默认的列表点击动作
     */
    private void onListClick(View itemView, int row) {
        if (itemView instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout) itemView;
        }
    }


    /**
     * EventMsg.FOLLOW_GET_PLAYER_LIST
     * 更新列表，处理返回数据
     */
    private void smsg_followings(Killer.smsg_followings msg) {
        updateListUI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int overrideContentView() {
        return R.layout.fragment_follow;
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
        // Mirrors the registration in initEvent; self is nulled after it.
        EventMgr.del(EventMsg.FOLLOW_GET_PLAYER_LIST, self, "smsg_followings");
        self = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // self has to be assigned before init, since the adapter and EventMgr.reg take it.
        this.self = this;
        init();
    }

    @Override
    public void onRefresh() {
        updateListData();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Switches the main screen back to the room list; returning false leaves the back press
        // unconsumed here.
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.ROOMLIST);

        return false;
    }
}
