/*
 * Shows the activity leaderboard as a pull-to-refresh list. When the host activity is created,
 * init builds the data holder, wires the RecyclerView through an empty-state wrapper, registers
 * for the activity rank event and sends the first request. Until a reply arrives only the loading
 * bar is visible. getActivityRankInfo then hides the loading bar, reveals the list, passes the
 * reply to EliteRankMgr to update activityRankMsg and refreshes the wrapper. Each pull-down
 * repeats the same request, and onDetach removes the event registration.
 */
package com.solvobex.ui.rank.eliteRank;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.rank.eliteRank.ActivityRankMsg;
import com.solvobex.data.rank.eliteRank.EliteRankMgr;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.adapter.recycleview.wrapper.EmptyWrapper;
import com.solvobex.ui.components.adapter.recycleview.wrapper.HeaderAndFooterWrapper;
import com.solvobex.ui.components.adapter.recycleview.wrapper.LoadMoreWrapper;
import android.support.v7.widget.DividerItemDecoration;
import com.solvobex.ui.rank.eliteRank.adapter.FragmentActivityRankAdapter;
import com.solvobex.utils.EventMgr;

public class FragmentActivityRank extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Event target for EventMgr. It is set before registration and cleared only after
     * unregistration, so both calls name the same object.
     */
    private FragmentActivityRank self;
    private SwipeRefreshLayout msgSRLayout;
    private ProgressBar loadingBar;
    private RecyclerView listView;
    private FragmentActivityRankAdapter fragmentActivityRankAdapter;
    private EmptyWrapper mEmptyWrapper;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private LoadMoreWrapper mLoadMoreWrapper;

    GuiImageCircleRequest headImageRequest;

    /**
     * Holds the rank rows the adapter displays. It is created once and passed to EliteRankMgr with
     * every reply to be updated.
     */
    private ActivityRankMsg activityRankMsg;


    public FragmentActivityRank() {
    }

    public static FragmentActivityRank newInstance() {
        Bundle args = new Bundle();
        FragmentActivityRank fragment = new FragmentActivityRank();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }

    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_acitivty_rank_list_layout, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // self must be assigned before init, because initEvent registers self as the event target;
        // running init first would register a null target.
        self = this;
        init();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses the same event, target and handler name that initEvent gave to EventMgr.reg, so
        // that registration is removed; self is cleared only afterwards.
        EventMgr.del(EventMsg.MSG_ACTIVITY_RANK, self, "getActivityRankInfo");
        self = null;
    }

    /**
     * Order matters here. initData creates activityRankMsg before initUI hands its users list to
     * the adapter, and the event is registered before onRefresh sends the request, so the reply
     * has a handler.
     */
    private void init() {
        initData();
        initUI();
        initEvent();
        onRefresh();
    }

    /**
     * 初始化数据
     */
    public void initData(){
        if (headImageRequest == null) {
            headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
        }

        if(activityRankMsg == null){
            activityRankMsg = new ActivityRankMsg();
        }
    }

    /**
     * 初始化UI相关，这里加载动画，从后台加载完成之后再显示真实数据
     */
    private void initUI() {
        loadingBar = (ProgressBar) mView.findViewById(R.id.loadingBar);
        msgSRLayout = (SwipeRefreshLayout) mView.findViewById(R.id.msgSRLayout);

        listView = (RecyclerView) mView.findViewById(R.id.msgListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppGlobal.appCurActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        // Divider orientation 1 is the vertical constant, matching the vertical layout manager
        // above.
        listView.addItemDecoration(new DividerItemDecoration(AppGlobal.appCurActivity, 1));


        // The adapter is kept across view recreation on this instance, but the empty wrapper
        // around it is rebuilt on every initUI call.
        if (fragmentActivityRankAdapter == null) {
            fragmentActivityRankAdapter = new FragmentActivityRankAdapter(mView.getContext(), R.layout.item_activity_rank_layout, activityRankMsg.users);
        }


        initEmptyView();
        listView.setAdapter(mEmptyWrapper);

        // Starts in the loading state: the list stays hidden until getActivityRankInfo receives
        // the first reply.
        loadingBar.setVisibility(View.VISIBLE);
        msgSRLayout.setVisibility(View.GONE);

    }

    private void initEmptyView() {
        mEmptyWrapper = new EmptyWrapper(fragmentActivityRankAdapter);
        mEmptyWrapper.setEmptyView(LayoutInflater.from(AppGlobal.appCurActivity)
                .inflate(R.layout.fragment_rank_empty_layout, listView, false));
    }

    /**
     * 初始化头
     */
    private void initHeaderAndFooter() {
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(fragmentActivityRankAdapter);

        TextView header1 = new TextView(AppGlobal.appCurActivity);
        header1.setText("Header 1");
        TextView header2 = new TextView(AppGlobal.appCurActivity);
        header2.setText("Header 2");

        mHeaderAndFooterWrapper.addHeaderView(header1);
        mHeaderAndFooterWrapper.addHeaderView(header2);
    }


    private void initEvent() {
        EventMgr.reg(EventMsg.MSG_ACTIVITY_RANK, self, "getActivityRankInfo");
        msgSRLayout.setOnRefreshListener(this);
    }

    /*
    *  17003活动排行榜事件
    * */
    private void getActivityRankInfo(Killer.smsg_activity_rank msg){
        // Any activity rank reply, including one triggered by a pull-down, ends loading and stops
        // the refresh spinner. The wrapper is notified rather than the inner adapter, because the
        // wrapper is what the RecyclerView holds.
        loadingBar.setVisibility(View.GONE);
        msgSRLayout.setVisibility(View.VISIBLE);

        msgSRLayout.setRefreshing(false);
        EliteRankMgr.getInstance().updateActivityRank(activityRankMsg,msg);
        mEmptyWrapper.notifyDataSetChanged();

    }


    @Override
    public void onRefresh() {
        // Sends the activity rank request; the reply arrives later through the MSG_ACTIVITY_RANK
        // event, not as a return value. Called by init for the first load and by the swipe layout
        // on each pull-down.
        MessageSend.getInstance().s17003activityRank(1);
    }
}
