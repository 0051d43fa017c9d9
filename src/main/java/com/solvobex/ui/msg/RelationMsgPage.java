/*
 * Shows the friend message list in a pull-to-refresh list laid out as a fixed-height panel along
 * the bottom of the screen. Once the activity is created it builds the adapter over the shared
 * list from RelationMsgInfo and requests friend messages. Replies arrive as EventMgr events that
 * refresh the adapter. Handlers are registered in onResume and removed in onStop. A swipe clears
 * the cached messages before asking again, and one FmFriendMsg chat fragment is created lazily and
 * reused.
 */
package com.solvobex.ui.msg;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.RelationInfo;
import com.solvobex.data.RelationMsgInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseTitleFragment;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIHandler;

/**
 * 消息页面
 */
public class RelationMsgPage extends BaseTitleFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView msgListView;
    private boolean isShow = false;
    private RelationMsgListViewAdapter relationMsgListViewAdapter;
    private Fragment backFragment;
    /**
     * Event target handed to EventMgr; it is set in onActivityCreated, which runs before onResume,
     * so registration gets this instance rather than null.
     */
    private RelationMsgPage self = null;
    /**
     * Chat fragment built on first use and shared by showFriendChatDialog and showFriendChatPan,
     * so both work on the same instance.
     */
    private FmFriendMsg fmFriendMsg = null;

    public RelationMsgPage() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment RelationMsgPage.
     */
    public static RelationMsgPage newInstance() {
        RelationMsgPage fragment = new RelationMsgPage();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int overrideContentView() {
        return R.layout.fragment_relation_msg_page;
    }

    private void init() {
        initData();
        initUI();
        // Requests friend messages for the current account's uid; the same call is repeated on
        // every pull-to-refresh.
        MessageSend.getInstance().sFriend15003(AppGlobal.account.uid, 1);
        setTitle("消息");
    }

    private void initData() {

    }

    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        msgListView = (ListView) mView.findViewById(R.id.msgListView);
        msgListView.setDividerHeight(0);
        // The adapter is kept across view recreation and only rebound to the new ListView; it
        // starts from the shared list returned by RelationMsgInfo.getFriendMsgsList().
        if (relationMsgListViewAdapter == null) {
            relationMsgListViewAdapter = new RelationMsgListViewAdapter(getContext(), getFragmentManager(), R.layout.relation_msg_list_item, RelationMsgInfo.getFriendMsgsList());
        }
        msgListView.setAdapter(relationMsgListViewAdapter);
        relationMsgListViewAdapter.notifyDataSetChanged();
    }

    private void initEvent() {
        // Handlers are named by string and match the private methods back, updateMsg and
        // smsg_friends, so renaming a method means changing its string here and in onStop.
        EventMgr.reg(EventMsg.KEYCODE_BACK, self, "back", 1);
        EventMgr.reg(EventMsg.FRIEND_GET_CHAT_MSG, self, "updateMsg");
        EventMgr.reg(EventMsg.FRIEND_GET_PLAYER_LIST, self, "smsg_friends");
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * A null status map is skipped, but the red-spot flag is reset either way.
     */
    public void clearAllMsgStatus() {
        if (AppGlobal.msgStatus != null) {
            AppGlobal.msgStatus.clear();
        }
        hideRedspot();
    }

    public void hideRedspot() {
        AppGlobal.isMsgRedspotShow = false;
    }


    public void setBackFragment(Fragment backFragment) {
        this.backFragment = backFragment;
    }


    /**
     * Handler for FRIEND_GET_CHAT_MSG: stops the spinner and gives the adapter the current shared
     * list, so messages added to RelationMsgInfo since the last call appear after
     * notifyDataSetChanged.
     */
    private void updateMsg(Object obj) {
        swipeRefreshLayout.setRefreshing(false);
        relationMsgListViewAdapter.setData(RelationMsgInfo.getFriendMsgsList());
        relationMsgListViewAdapter.notifyDataSetChanged();
    }


    /**
     * Only clicks whose view is a RelativeLayout count as row taps, and a null RelationInfo at
     * that position is ignored.
     */
    private void onMsgItemClick(View view, int position) {
        if (view instanceof RelativeLayout) {
            RelationInfo relationInfo = relationMsgListViewAdapter.getItemMsg(position);
            if (relationInfo != null) {
                showFriendChatPan(relationInfo);
            }
        }
    }

    /**
     * Does nothing unless this fragment is added and UIHandler.gameRoomHandler exists; the
     * relation is handed over only while the chat fragment is not attached, so an open chat keeps
     * its current partner.
     */
    public void showFriendChatDialog(RelationInfo relationInfo) {
        if (isAdded()) {
            if (UIHandler.gameRoomHandler != null) {

                if (fmFriendMsg == null) {
                    fmFriendMsg = new FmFriendMsg();
                }
                if (!fmFriendMsg.isAdded()) {
                    fmFriendMsg.setRelationInfo(relationInfo);
                }
            }
        }
    }

    /**
     * Reuses the cached chat fragment, creating it through newInstance on the first call, and
     * pushes it with start.
     */
    private void showFriendChatPan(RelationInfo relationInfo) {
        if (fmFriendMsg == null) {
            fmFriendMsg = FmFriendMsg.newInstance();
        }
        start(fmFriendMsg);
    }


    /**
     * 滑动屏幕从新更新消息
     */
    private void updateMsgListData() {
        // The spinner stops at once rather than on reply; ALWAYS_SCROLL makes the list jump to its
        // last row when data changes, and the cache is cleared before the request is sent again so
        // the list refills from the reply.
        swipeRefreshLayout.setRefreshing(false);
        msgListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        RelationMsgInfo.cleanAllFriendMsg();
        MessageSend.getInstance().sFriend15003(AppGlobal.account.uid, 1);
    }

    private void back() {
        _mActivity.onBackPressed();
    }


    /**
     * Handler for FRIEND_GET_PLAYER_LIST; it only ends the refresh spinner and ignores the message
     * contents.
     */
    private void smsg_friends(final Killer.smsg_friends msg) {
        swipeRefreshLayout.setRefreshing(false);

    }


    @Override
    public void onStart() {
        super.onStart();
        // Sizes the page as a bottom panel: full display width and the game_room_help_pan_height
        // dimension. The cast requires FrameLayout params or none; missing params are created, and
        // width, height and gravity are overwritten either way.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(dm.widthPixels,
                    getResources().getDimensionPixelOffset(R.dimen.game_room_help_pan_height));
        }
        layoutParams.width = dm.widthPixels;
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.game_room_help_pan_height);
        layoutParams.gravity = Gravity.BOTTOM;
        mView.setLayoutParams(layoutParams);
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
    }

    @Override
    public void onResume() {
        super.onResume();
        initEvent();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the three handlers under the same names used in initEvent; the next onResume
        // registers them again.
        EventMgr.del(EventMsg.KEYCODE_BACK, self, "back");
        EventMgr.del(EventMsg.FRIEND_GET_CHAT_MSG, self, "updateMsg");
        EventMgr.del(EventMsg.FRIEND_GET_PLAYER_LIST, self, "smsg_friends");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // self must be assigned before init and before onResume, since it is the target passed to
        // EventMgr.
        self = this;
        init();
    }

    @Override
    public void onRefresh() {
        updateMsgListData();
    }
}
