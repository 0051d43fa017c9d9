/*
 * Shows the signed-in player's score breakdown: total games and total score, plus wins over games
 * and the score for the killer, police and common roles, read once from
 * AppGlobal.account.detailInfo when the activity is created. On entry it tells the main screen
 * through MAIN_FRAGMENT_SHOW that another page is on top, and on back it asks it to show the room
 * list. The hardware back key arrives as a KEYCODE_BACK event, listened to only between onResume
 * and onPause, and is turned into the activity's back press.
 */
package com.solvobex.ui.mypage;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.ui.base.baseFragment.BaseTitleFragment;
import com.solvobex.utils.EventMgr;

public class FragmentMyScore extends BaseTitleFragment {

    /**
     * Set in onActivityCreated and used as the receiver for the EventMgr registrations.
     */
    private FragmentMyScore self;

    private TextView totalCountTv,totalScoreTv,killerCountTv,killerScoreTv,policeCountTv,policeScoreTv,commonCountTv,commonScoreTv;


    public static FragmentMyScore newInstance() {
        Bundle args = new Bundle();
        FragmentMyScore fragment = new FragmentMyScore();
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


    /**
     * Supplies the layout for the title base fragment; initUI then looks up its views in mView.
     */
    @Override
    public int overrideContentView() {
        return R.layout.fragment_my_score_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        self = this;
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventMgr.reg(EventMsg.KEYCODE_BACK,   self, "onKeyCodeBack");
    }

    @Override
    public void onPause() {
        super.onPause();
        EventMgr.del(EventMsg.KEYCODE_BACK,   self, "onKeyCodeBack");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        self = null;
        EventMgr.del(EventMsg.KEYCODE_BACK,   self, "onKeyCodeBack" );

    }

    /**
     * The isAdded check drops a back event that arrives after the fragment has left its activity.
     */
    public void onKeyCodeBack() {
        if (this.isAdded())
        {
            _mActivity.onBackPressed();
        }
    }
    //返回
    @Override
    public boolean onBackPressedSupport() {
        // Returning false leaves the back press unconsumed, so normal back handling still runs
        // after the dispatch.
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW ,  AppGlobal.fragmentType.ROOMLIST);
        return false;
    }

    private void init() {
        initUI();
        initEvent();
        initData();
        setTitle("我的积分");
    }

    private void initUI(){
        totalCountTv = (TextView) mView.findViewById(R.id.totalCountTv);
        totalScoreTv = (TextView) mView.findViewById(R.id.totalScoreTv);
        killerCountTv = (TextView) mView.findViewById(R.id.killerCountTv);
        killerScoreTv = (TextView) mView.findViewById(R.id.killerScoreTv);
        policeCountTv = (TextView) mView.findViewById(R.id.policeCountTv);
        policeScoreTv = (TextView) mView.findViewById(R.id.policeScoreTv);
        commonCountTv = (TextView) mView.findViewById(R.id.commonCountTv);
        commonScoreTv = (TextView) mView.findViewById(R.id.commonScoreTv);
    }

    private void initEvent(){
        // Only announces that a non-room-list page is showing; no listeners are registered here.
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.OTHER);
    }

    private void initData(){
        if(AppGlobal.account.detailInfo != null) {
            // The total is the sum of the three role totals, e.g. 4 + 3 + 5 gives 12, and each
            // role line reads wins/total, e.g. 2 wins in 4 games shows as 2/4.
            int countNum = (AppGlobal.account.detailInfo.killerTotalTimes +AppGlobal.account.detailInfo.policeTotalTimes +AppGlobal.account.detailInfo.commonTotalTimes);
            totalCountTv.setText(countNum+"");
            totalScoreTv.setText(AppGlobal.account.detailInfo.totalScore+"");
            killerScoreTv.setText(AppGlobal.account.detailInfo.killerScore+"");
            killerCountTv.setText(AppGlobal.account.detailInfo.killerWinTimes+"/"+AppGlobal.account.detailInfo.killerTotalTimes);
            policeCountTv.setText(AppGlobal.account.detailInfo.policeWinTimes+"/"+AppGlobal.account.detailInfo.policeTotalTimes);
            policeScoreTv.setText(AppGlobal.account.detailInfo.policeScore+"");
            commonCountTv.setText(AppGlobal.account.detailInfo.commonWinTimes+"/"+AppGlobal.account.detailInfo.commonTotalTimes);
            commonScoreTv.setText(AppGlobal.account.detailInfo.commonScore+"");
        }
    }
}
