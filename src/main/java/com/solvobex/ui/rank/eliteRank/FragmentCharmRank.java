/*
 * Shows the charm leaderboard for one career, with a bottom bar giving the current account's own
 * rank, score, avatar and remaining hearts. The career number is passed in through newInstance,
 * read back in onCreate, and used both to request data and to filter replies. init sets up the
 * list and bottom bar, fills the bar from whatever data exists, registers for career rank and
 * heart update events, and sends the first request. getCareerRankInfo merges a matching reply into
 * careerRankMsg through CareerRankMgr, refreshes the list and redraws the bar. A heart update only
 * rewrites the heart count.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.rank.careerRank.CareerRankMgr;
import com.solvobex.data.rank.careerRank.CareerRankMsg;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.recycleview.wrapper.EmptyWrapper;
import com.solvobex.ui.components.adapter.recycleview.wrapper.HeaderAndFooterWrapper;
import com.solvobex.ui.components.adapter.recycleview.wrapper.LoadMoreWrapper;
import android.support.v7.widget.DividerItemDecoration;
import com.solvobex.ui.rank.eliteRank.adapter.FragmentCharmRankAdapter;
import com.solvobex.utils.EventMgr;

public class FragmentCharmRank extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private FragmentCharmRank self;
    private SwipeRefreshLayout msgSRLayout;
    private ProgressBar loadingBar;
    private RecyclerView listView;
    private FragmentCharmRankAdapter fragmentCharmRankAdapter;
    private EmptyWrapper mEmptyWrapper;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private LoadMoreWrapper mLoadMoreWrapper;

    private View bottomBar;
    private TextView heartCountTv;
    private TextView scoreTv;
    private TextView accountNameTv;
    private TextView rankTv;
    private ImageView headImg;

    GuiImageCircleRequest headImageRequest;
    private CareerRankMsg careerRankMsg;

    /**
     * Bundle key under which newInstance stores the career and onCreate reads it back.
     */
    private static final String CAREER_KEY = "career_key";
    /**
     * Career whose ranking this fragment requests and accepts; it stays 0 if no arguments were
     * set.
     */
    private int career;


    public FragmentCharmRank() {
    }

    public static FragmentCharmRank newInstance(int career) {
        Bundle args = new Bundle();
        args.putInt(CAREER_KEY, career);
        FragmentCharmRank fragment = new FragmentCharmRank();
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
            career = getArguments().getInt(CAREER_KEY);
        }

    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_charm_rank_list_layout, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned before init because initEvent registers self for both events.
        self = this;
        init();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes both registrations made in initEvent, using the matching event, target and
        // handler name, before self is cleared.
        EventMgr.del(EventMsg.MSG_CAREER_RANK, self, "getCareerRankInfo");
        EventMgr.del(EventMsg.MSG_CHARM_HEART_UPDATE, self, "charmHeartUpdate");
        self = null;
    }

    /**
     * updateUIData runs after initUI because it writes into the views that initUI looks up. At
     * first it shows account data; it shows the real ranking after a reply arrives.
     */
    private void init() {
        initData();
        initUI();
        updateUIData();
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

        if(careerRankMsg == null){
            careerRankMsg = new CareerRankMsg();
        }
    }


    /**
     * 更新当前数据
     */
    public void updateUIData(){
        if(AppGlobal.account.detailInfo != null){
            // The heart count is appended directly after the fixed prefix, e.g. a charmHeart of 3
            // shows the prefix followed by 3.
            heartCountTv.setText("今日可送心"+AppGlobal.account.detailInfo.charmHeart);
        }

        // Prefers the self entry from the rank reply. A rank of 0 shows the not-ranked text and
        // any other rank shows its number, e.g. rank 7 shows 7, and a score of 120 shows 120分.
        if(careerRankMsg != null &&  careerRankMsg.self !=null){
            accountNameTv.setText(careerRankMsg.self.nick);
            scoreTv.setText(careerRankMsg.self.score + "分");
            //获取头像
            GuiImageRequest.displayImageViewResource(headImageRequest, headImg, careerRankMsg.self.headUrl);
            if( careerRankMsg.self.rank == 0)
                rankTv.setText("未上榜");
            else
                rankTv.setText(""+careerRankMsg.self.rank);
        }else if(AppGlobal.account.detailInfo != null){
            // Without a self entry, falls back to the logged-in account's nick and avatar and
            // blanks score and rank. If neither source exists, the views keep their current text.
            accountNameTv.setText(AppGlobal.account.detailInfo.nick);
            scoreTv.setText("");
            rankTv.setText("");
            //获取头像
            GuiImageRequest.displayImageViewResource(headImageRequest, headImg, AppGlobal.account.detailInfo.headUrl);
        }
    }

    /**
     * 初始化UI相关，这里加载动画，从后台加载完成之后再显示真实数据
     */
    private void initUI() {

        bottomBar = mView.findViewById(R.id.bottomBar);

        loadingBar = (ProgressBar) mView.findViewById(R.id.loadingBar);

        heartCountTv = (TextView) mView.findViewById(R.id.heartCountTv);
        rankTv = (TextView) mView.findViewById(R.id.rankTv);
        headImg = (ImageView)mView.findViewById(R.id.headImg);
        accountNameTv = (TextView) mView.findViewById(R.id.accountNameTv);
        scoreTv = (TextView)mView.findViewById(R.id.scoreTv);

        msgSRLayout = (SwipeRefreshLayout) mView.findViewById(R.id.msgSRLayout);

        listView = (RecyclerView) mView.findViewById(R.id.msgListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppGlobal.appCurActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new DividerItemDecoration(AppGlobal.appCurActivity, 1));

        // The adapter is built once over careerRankMsg.users, so initData must already have
        // created careerRankMsg.
        if (fragmentCharmRankAdapter == null) {
            fragmentCharmRankAdapter = new FragmentCharmRankAdapter(mView.getContext(), R.layout.item_charm_rank_layout, careerRankMsg.users);
        }

        initEmptyView();
        listView.setAdapter(mEmptyWrapper);

        // Loading state: the list and bottom bar stay hidden until the first career rank event
        // arrives.
        loadingBar.setVisibility(View.VISIBLE);
        msgSRLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

    }

    private void initEmptyView() {
        mEmptyWrapper = new EmptyWrapper(fragmentCharmRankAdapter);
        mEmptyWrapper.setEmptyView(LayoutInflater.from(AppGlobal.appCurActivity)
                .inflate(R.layout.fragment_rank_empty_layout, listView, false));
    }

    /**
     * 初始化头
     */
    private void initHeaderAndFooter() {
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(fragmentCharmRankAdapter);

        TextView header1 = new TextView(AppGlobal.appCurActivity);
        header1.setText("Header 1");
        TextView header2 = new TextView(AppGlobal.appCurActivity);
        header2.setText("Header 2");

        mHeaderAndFooterWrapper.addHeaderView(header1);
        mHeaderAndFooterWrapper.addHeaderView(header2);
    }


    private void initEvent() {
        EventMgr.reg(EventMsg.MSG_CAREER_RANK, self, "getCareerRankInfo");
        // Heart updates arrive through a separate event, so the count can change without reloading
        // the ranking.
        EventMgr.reg(EventMsg.MSG_CHARM_HEART_UPDATE, self, "charmHeartUpdate");
        msgSRLayout.setOnRefreshListener(this);
    }

    /*
    * 心更新数量
    * */
    private void charmHeartUpdate(){
        // Reads the current value from the shared account info, since this handler takes no
        // arguments.
        if(AppGlobal.account.detailInfo != null){
            heartCountTv.setText("今日可送心"+AppGlobal.account.detailInfo.charmHeart);
        }
    }

    /*
    * 17001职业魅力信息
    * */
    private void getCareerRankInfo(Killer.smsg_career_rank msg){
        // These visibility switches run for every career rank event, whichever career it carries.
        loadingBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        msgSRLayout.setVisibility(View.VISIBLE);
        // Each instance filters by career. For example, a reply for career 2 reaching a career-1
        // fragment leaves that fragment's spinner, list and bar data untouched.
        if(msg.career == career){
            msgSRLayout.setRefreshing(false);
            CareerRankMgr.getInstance().updateCareerMsg(careerRankMsg,msg,career);
            mEmptyWrapper.notifyDataSetChanged();
            updateUIData();
        }

    }

    @Override
    public void onRefresh() {
        // Requests the ranking for this fragment's career. The reply comes back through
        // MSG_CAREER_RANK and is filtered in getCareerRankInfo.
        MessageSend.getInstance().s17001careerRank(career,1);
    }
}
