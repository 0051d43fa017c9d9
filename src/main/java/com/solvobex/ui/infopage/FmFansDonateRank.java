/*
 * Shows one player's fans ranked by donation, filled from server replies. The player and a
 * hide-bottom flag come in the fragment arguments; once the activity exists, init binds the list,
 * registers updateList for MSG_FANS_DONATE_RANK and sends the page-1 rank request. updateList
 * unregisters itself on each reply, so a pull-to-refresh clears the rows, registers again and
 * resends. With the hide-bottom flag the page dispatches MAIN_FRAGMENT_SHOW with OTHER on entry
 * and ROOMLIST on back.
 */
package com.solvobex.ui.infopage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.PlayerInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.ui.base.baseFragment.BaseTitleFragment;
import com.solvobex.ui.infopage.adapter.FansContributionListAdapter;
import com.solvobex.ui.infopage.data.FansRankInfo;
import com.solvobex.ui.infopage.data.FansRankInfos;
import com.solvobex.utils.EventMgr;

import java.util.ArrayList;

/**
 * 粉丝贡献榜
 */
public class FmFansDonateRank extends BaseTitleFragment
            implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout msgSRLayout;
    private ListView msgListView;

    /**
     * Set in onActivityCreated and cleared in onDetach; every EventMgr call here uses it as the
     * target, so init must run after it is assigned.
     */
    private FmFansDonateRank self;
    private PlayerInfo playerInfo;
    private FansContributionListAdapter mFansContributionListAdapter;
    private boolean isHideBottom = false;

    public static final String ISHIDEBOTTOM = "isHideBottom";

    /**
     * Rows for the adapter: index 0 is a made-up total row with rank 0, and once there are more
     * than four rows a rank -1 row sits at index 4.
     */
    private final ArrayList<FansRankInfo> fansRankListItem = new ArrayList<FansRankInfo>();

    //创建一个FmFansDonateRank实例，并且设置Bundle
    public static FmFansDonateRank newInstance(PlayerInfo pi) {
        FmFansDonateRank dialogFragment = new FmFansDonateRank();
        Bundle bundle = new Bundle();
        bundle.putParcelable("playerInfo", pi);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Like the one-argument factory but also stores the hide-bottom flag; without it onCreate
     * reads false.
     */
    public static FmFansDonateRank newInstance(PlayerInfo pi, boolean isHide) {
        FmFansDonateRank dialogFragment = new FmFansDonateRank();
        Bundle bundle = new Bundle();
        bundle.putParcelable("playerInfo", pi);
        bundle.putBoolean(ISHIDEBOTTOM, isHide);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    private void init() {
        initUI();
        initData();
        initEvent();
        // Asks for page 1 of this player's ranking; playerInfo must have come in the arguments or
        // this dereference throws.
        MessageSend.getInstance().s17000UserDonateRank(playerInfo.id, 1);
        setTitle("粉丝排行榜");
    }

    private void initUI() {
        msgSRLayout = (SwipeRefreshLayout) mView.findViewById(R.id.msgSRLayout);
        msgListView = (ListView) mView.findViewById(R.id.msgListView);
        msgListView.setDividerHeight(0);  //去除ListView的分割线

        if (mFansContributionListAdapter == null)
            mFansContributionListAdapter = new FansContributionListAdapter(getActivity(), fansRankListItem, self);

        msgListView.setAdapter(mFansContributionListAdapter);
        mFansContributionListAdapter.notifyDataSetChanged();
    }

    private void initData() {
    }

    private void initEvent() {
        EventMgr.reg(EventMsg.MSG_FANS_DONATE_RANK, self, "updateList");
        msgSRLayout.setOnRefreshListener(this);
        if (isHideBottom) {
            EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.OTHER);
        }
    }

    /**
     * Stops the refresh spinner and unregisters before looking at the reply, so further rank
     * replies are dropped until updateMsgListData registers again. A null or empty reply changes
     * no rows but still refreshes the adapter.
     */
    private void updateList(FansRankInfos fri) {
        msgSRLayout.setRefreshing(false);
        EventMgr.del(EventMsg.MSG_FANS_DONATE_RANK, self, "updateList");
        if (fri == null || fri.fansRankListItem.isEmpty()) {
            //无数据操作
        }
        else {
            //列表为空时先添加总贡献行
            if (fansRankListItem.isEmpty()) {
                FansRankInfo fansRankInfo = new FansRankInfo();
                fansRankInfo.rank = 0;
                fansRankInfo.donate = fri.total;
                fansRankListItem.add(fansRankInfo);
            }
            for (int i = 0; i < fri.fansRankListItem.size(); i++) {
                FansRankInfo rankInfo = fri.fansRankListItem.get(i);
                fansRankListItem.add(rankInfo);
            }
            // Example: a total row plus five fans gives six rows with the fourth fan at index 4; a
            // rank -1 row goes in there, so the top three follow the total and the fourth fan
            // moves to index 5. The rank check stops a later reply from adding a second one.
            if (fansRankListItem.size() > 4) {
                if (fansRankListItem.get(4).rank != -1) {
                    FansRankInfo fansRankInfo = new FansRankInfo();
                    fansRankInfo.rank = -1;
                    fansRankListItem.add(4, fansRankInfo);
                }
            }
        }
        mFansContributionListAdapter.notifyDataSetChanged();
    }

    /**
     * Clears first so the next reply rebuilds the total row, and registers again because
     * updateList removed itself; ALWAYS_SCROLL makes the list jump to its last row when rows
     * change.
     */
    private void updateMsgListData() {
        //刷新数据
        fansRankListItem.clear();
        mFansContributionListAdapter.notifyDataSetChanged();
        EventMgr.reg(EventMsg.MSG_FANS_DONATE_RANK, self, "updateList");
        MessageSend.getInstance().s17000UserDonateRank(playerInfo.id, 1);
        msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            playerInfo = b.getParcelable("playerInfo");
            isHideBottom = b.getBoolean(ISHIDEBOTTOM, false);
        }
    }

    @Override
    public int overrideContentView() {
        return R.layout.fragment_fans_contribution_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        self = this;
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back-key handling is active only while this page is resumed.
        EventMgr.reg(EventMsg.KEYCODE_BACK, self, "onKeyCodeBack");
    }

    @Override
    public void onPause() {
        super.onPause();
        EventMgr.del(EventMsg.KEYCODE_BACK, self, "onKeyCodeBack");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes a rank registration still waiting for a reply, then empties the rows so a later
        // attach starts with a fresh total row.
        EventMgr.del(EventMsg.MSG_FANS_DONATE_RANK, self, "updateList");
        self = null;
        //清空数据
        fansRankListItem.clear();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    public void onKeyCodeBack() {
        if (isAdded()) {  // 如果本页显示中
            _mActivity.onBackPressed();  // 返回上一页
        }
    }


    @Override
    public void onRefresh() {
        updateMsgListData();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Pairs with the OTHER dispatch in initEvent when the hide-bottom flag is set.
        if (isHideBottom) {
            EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.ROOMLIST);
        }
        return false;
    }
}
