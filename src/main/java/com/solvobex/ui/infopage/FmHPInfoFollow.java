/*
 * Lists the users one uid follows inside a parent page, filled from server message 15001, built
 * like the fans page but with a one-shot handler. The uid comes from the arguments and newInstance
 * sets the count listener on the instance. init empties the rows, binds an EmptyWrapper around the
 * adapter, registers get_smsg_followings and sends the request; the handler unregisters on its
 * first reply and passes it to updateListUI. updateListUI rebuilds the rows, reports their count
 * and reapplies the scroll offset last saved by updateListData.
 */
package com.solvobex.ui.infopage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.RelationInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.ui.base.fragmentation.SupportFragment;
import com.solvobex.ui.components.ViewPagerIndicator;
import com.solvobex.ui.components.adapter.recycleview.wrapper.EmptyWrapper;
import com.solvobex.ui.components.adapter.recycleview.wrapper.LoadMoreWrapper;
import com.solvobex.ui.infopage.adapter.FollowListRecycleViewAdapter;
import com.solvobex.utils.EventMgr;

import java.util.ArrayList;

public class FmHPInfoFollow extends BaseFragment {

    private View mView;

    private RecyclerView listView;

    private int userUid;
    private boolean isShow = false;
    /**
     * Offset saved by updateListData; it stays 0 until then, so updateListUI sets a scroll of 0.
     */
    private int listViewScrollY = 0;

    /**
     * Event target set in onActivityCreated before init and cleared in onDetach.
     */
    private FmHPInfoFollow self = null;

    private FmHpFollowCountListener fmHpFollowCountListener;
    private FollowListRecycleViewAdapter followListViewAdapter;
    /**
     * Rows backing the adapter; updateListUI clears and refills them in place.
     */
    private final ArrayList<RelationInfo> followListItem = new ArrayList<RelationInfo>();

    private LoadMoreWrapper mLoadMoreWrapper;
    private EmptyWrapper mEmptyWrapper;

    public FmHPInfoFollow() {
        // Required empty public constructor
    }

    public void setFmHpFollowCountListener(FmHpFollowCountListener listener) {
        this.fmHpFollowCountListener = listener;
    }

    //创建一个FmHPInfoFollow实例
    public static FmHPInfoFollow newInstance(int uid, FmHpFollowCountListener listener) {
        FmHPInfoFollow dialogFragment = new FmHPInfoFollow();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        dialogFragment.setArguments(bundle);
        dialogFragment.setFmHpFollowCountListener(listener);
        return dialogFragment;
    }

    private void init() {
        initData();
        initUI();
        initEvent();
        // Page 1 of the users this uid follows; get_smsg_followings handles the reply once.
        MessageSend.getInstance().s15001cmsg_followings(userUid, 1);
    }

    private void initData() {
        followListItem.clear();
    }

    private void setTitle() {
        ViewPagerIndicator viewPagerIndicator = (ViewPagerIndicator)getActivity().findViewById(R.id.id_stickynavlayout_indicator);
        viewPagerIndicator.setTitle(2, "TEST");
    }

    private void initUI() {
        if (followListViewAdapter == null) {
            // The parent fragment is cast to SupportFragment, so this page must sit inside one.
            followListViewAdapter = new FollowListRecycleViewAdapter(mView.getContext(), (SupportFragment) getParentFragment(),
                    R.layout.follow_player_list_item, followListItem, false);
        }
        initEmptyView();  //初始列表数据为null时view提示消息

        // The list is bound to the wrapper, so changes are announced through mEmptyWrapper.
        listView.setAdapter(mEmptyWrapper);
    }

    private void initEvent() {
        // Unlike the fans page, the handler removes this registration itself, so only the first
        // 15001 reply after init is handled.
        EventMgr.reg(15001, self, "get_smsg_followings");
    }

    private void initEmptyView() {
        mEmptyWrapper = new EmptyWrapper(followListViewAdapter);
        // Inflated against listView with attach false, so it gets the list's layout params without
        // being added to it.
        mEmptyWrapper.setEmptyView(LayoutInflater.from(AppGlobal.appCurActivity)
                .inflate(R.layout.empty_view, listView, false));
    }

    /**
     * Saves the current scroll so the next updateListUI can restore it; it sends no request.
     */
    private void updateListData(){
        //save scroll y
        listViewScrollY = listView.getScrollY();
    }

    /**
     * Replies for another uid change nothing. Otherwise the rows are rebuilt from scratch, so a
     * reply with no users empties the list; lv and headUrl become lvl and icon, and the listener
     * gets followListItem.size().
     */
    public void updateListUI(Killer.smsg_followings followings) {
        if (followings.uid == userUid) {
            followListItem.clear();
            for (int i = 0; i < followings.users.length; i++) {
                Killer.msg_user user = followings.users[i];
                RelationInfo friends = new RelationInfo();
                friends.uid = user.uid;
                friends.lvl = user.lv;
                friends.nick = user.nick;
                friends.sign = user.sign;
                friends.icon = user.headUrl;
                followListItem.add(friends);
            }
            mEmptyWrapper.notifyDataSetChanged();  //数据变化后刷新列表
            if (fmHpFollowCountListener != null) {
                fmHpFollowCountListener.getFolloCount(followListItem.size());
            }
            // Reapplied after the rows change, using whatever updateListData last saved.
            listView.setScrollY(listViewScrollY);
        }
    }



    private void onListClick(View itemView, int row) {
        if (itemView instanceof RelativeLayout) {
            RelativeLayout itemContent = (RelativeLayout) itemView;
        }
    }

    private void get_smsg_followings(Killer.smsg_followings followings) {
        // Unregisters first, making this a one-shot handler.
        EventMgr.del(15001, self, "get_smsg_followings");
        updateListUI(followings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userUid = getArguments().getInt("uid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new RecyclerView(AppGlobal.appCurActivity);
        // Built in code from the current activity with the same id the fans page uses; divider
        // orientation 1 is vertical.
        listView.setId(R.id.id_stickynavlayout_innerscrollview);
        listView.setLayoutManager(new LinearLayoutManager(AppGlobal.appCurActivity));
        listView.addItemDecoration(new DividerItemDecoration(AppGlobal.appCurActivity, 1));
        mView = listView;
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
        // Covers a detach before the first reply arrived.
        EventMgr.del(15001, self, "get_smsg_followings");
        self = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        self = this;
        init();
    }

    /**
     * Lets the host learn how many followed users were loaded.
     */
    public interface FmHpFollowCountListener {
        void getFolloCount(int count);
    }


}
