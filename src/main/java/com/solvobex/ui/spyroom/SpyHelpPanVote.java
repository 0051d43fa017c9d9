/*
 * A help tab that lists the spy game's vote history day by day. On resume it subscribes to the
 * vote-records event, draws whatever records the data manager already holds, and asks the server
 * for fresh ones. When the event fires, refreshData rebuilds the list from the manager. Pulling to
 * refresh re-sends the request, and onStop stops the spinner and unsubscribes, so updates are
 * drawn only between resume and stop.
 */
package com.solvobex.ui.spyroom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.spy.SpyDataMgr;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.utils.EventMgr;

public class SpyHelpPanVote extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout voteList;
    /**
     * Text size of each day heading, in sp because setTextSize takes scaled pixels by default.
     */
    private final int TITLE_TXT_SIZE = 16;

    /**
     * Refers to the same array the data manager holds; refreshData reads it without copying.
     */
    private Killer.msg_vote_records[] voteData;

    public SpyHelpPanVote() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.game_room_help_vote, container, false);
        initUI();
        initEvent();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before sending the request means a reply arriving straight afterwards still
        // triggers refreshData.
        addListeners();
        // Draws cached records at once, so the tab is not blank while the request is pending.
        refreshData();
        MessageSend.getInstance().s18005GetVoteRecords();
    }

    @Override
    public void onPause() {
        super.onPause();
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
    public void onStop() {
        super.onStop();
        // Clears a spinner left from a pull that got no reply. Unregistering here pairs with the
        // registration in onResume.
        swipeRefreshLayout.setRefreshing(false);
        removeListners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        MessageSend.getInstance().s18005GetVoteRecords();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void initUI(){
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.helpVoteSwipeRefreshLayout);
        voteList = (LinearLayout)mView.findViewById(R.id.helpVoteList);
    }
    private void initEvent(){
        swipeRefreshLayout.setOnRefreshListener(this);
    }
    /**
     * Invoked by name through EventMgr on SPY_GET_VOTE_REC, so the method name must match the
     * string in addListeners and removeListners. Removing all views first stops days from being
     * added twice on each refresh.
     */
    private void refreshData(){
        swipeRefreshLayout.setRefreshing(false);

        voteData = SpyDataMgr.getInstance().voteRecords;

        voteList.removeAllViews();
        refreshUI();
    }
    private void refreshUI() {
        // A null array leaves the list empty, and an empty array draws nothing.
        if (voteData == null) return;

        int len = voteData.length;
        // Each record adds two children: a green heading carrying the record's day number, then a
        // SpyHelpPanVoteDayList with that day's votes.
        for (int i = 0; i < len; i++) {
            Killer.msg_vote_records voteRec = voteData[i];
            TextView titleTxt = new TextView(getContext());
            titleTxt.setTextColor(getResources().getColor(R.color.colorTipsPanTipGreen));
            titleTxt.setTextSize(TITLE_TXT_SIZE);
            titleTxt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            String titleStr = getResources().getString(R.string.spy_game_votePan_day);
            // The string resource is a format pattern whose placeholder is filled with
            // voteRec.day.
            titleStr = String.format(titleStr , voteRec.day);

            titleTxt.setText(titleStr);
            voteList.addView(titleTxt);

            SpyHelpPanVoteDayList dayVoteList = new SpyHelpPanVoteDayList(getContext());
            dayVoteList.setData(voteRec.allVote);
            voteList.addView(dayVoteList);
        }
    }

    private void addListeners() {
        EventMgr.reg(EventMsg.SPY_GET_VOTE_REC, this, "refreshData");
    }
    private void removeListners() {
        EventMgr.del(EventMsg.SPY_GET_VOTE_REC, this, "refreshData");
    }
}
