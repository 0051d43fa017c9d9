/*
 * Shows the player's friends with an invite button per row and reloads them on demand.
 * onActivityCreated builds the views and adapter, registers a periodic countdown tick and the
 * friends-list event, then requests the friends list. The reply event reloads the rows from
 * RelationInfo.getFriendListItems() and stops the refresh spinner. Pull-to-refresh resends the
 * same request, and the registrations last until onDetach.
 */
package com.solvobex.ui.killerroom.invite;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.RelationInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.FrameUpdater;

public class GameInviteTabFm extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    private ListView listView;
    private View myView;
    private GameInviteTabFm self;
    private InviteFriendListViewAdapter inviteFriendListViewAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    public GameInviteTabFm() {
        myView = null;
        self = null;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set here so that initEvent, which runs after onCreateView, and onDetach pass this
        // instance to EventMgr and FrameUpdater.
        self = this;
        myView = inflater.inflate(R.layout.game_room_invite_tab_invite_fm, container, false);
        return myView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This undoes the registrations made in initEvent.
        EventMgr.del(EventMsg.FRIEND_GET_PLAYER_LIST,self,"smsg_friends");
        FrameUpdater.del(self, "updateWait");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    private void init() {
        initUI();
        initData();
        initEvent();

        // Sent after initEvent, so the FRIEND_GET_PLAYER_LIST handler is registered before the
        // request goes out; until a reply arrives, the adapter shows whatever RelationInfo already
        // holds.
        MessageSend.getInstance().sFriend15003(AppGlobal.account.uid, 1);
    }
    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) myView.findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) myView.findViewById(R.id.inviteListView);
    }
    private void initData(){
        // An existing adapter only takes the current friend list; the ListView is recreated with
        // the view, so setAdapter is needed in both cases.
        if (inviteFriendListViewAdapter == null)
            inviteFriendListViewAdapter = new InviteFriendListViewAdapter(myView.getContext(), R.layout.invite_player_list_item, RelationInfo.getFriendListItems());
        else
            inviteFriendListViewAdapter.setData(RelationInfo.getFriendListItems());

        listView.setAdapter(inviteFriendListViewAdapter);
        inviteFriendListViewAdapter.notifyDataSetChanged();
    }
    private void initEvent() {
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listOnItemClick(view, position);
            }
        });
        // Drives updateWait, which moves every pending invite countdown one step per call.
        FrameUpdater.reg(this, "updateWait", 1000);
        EventMgr.reg(EventMsg.FRIEND_GET_PLAYER_LIST, self, "smsg_friends");
    }
    private void listOnItemClick(View v, int position) {

    }
    private void updateWait() {
        inviteFriendListViewAdapter.upateWait();
    }
    private void updateListData() {
        // With ALWAYS_SCROLL, the list scrolls to its last row when the refreshed data is applied;
        // the mode stays set afterwards.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        MessageSend.getInstance().sFriend15003(AppGlobal.account.uid, 1);
    }

    private void smsg_friends(Killer.smsg_friends msg) {
        // The rows are rebuilt from RelationInfo, not from the message object.
        swipeRefreshLayout.setRefreshing(false);

        inviteFriendListViewAdapter.setData(RelationInfo.getFriendListItems());

        inviteFriendListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        updateListData();
    }


}
