/*
 * Shows the school leaderboard, with a bottom bar giving the current account's school, total
 * score, rank and avatar. init creates schoolRankMsg, builds the list behind an empty-state
 * wrapper, fills the bottom bar from account data, registers for the school rank event and sends
 * the first request. EliteRankMgr merges each reply into schoolRankMsg, the wrapper is notified,
 * and updateUIData redraws the bar from the reply's self info. A pull-down sends the same request,
 * and onDetach removes the event registration.
 */
package com.solvobex.ui.rank.eliteRank;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.rank.eliteRank.EliteRankMgr;
import com.solvobex.data.rank.eliteRank.SchoolRankMsg;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.ui.components.adapter.recycleview.wrapper.EmptyWrapper;
import com.solvobex.ui.components.adapter.recycleview.wrapper.HeaderAndFooterWrapper;
import com.solvobex.ui.components.adapter.recycleview.wrapper.LoadMoreWrapper;
import android.support.v7.widget.DividerItemDecoration;
import com.solvobex.ui.rank.eliteRank.adapter.FragmentSchoolRankAdapter;
import com.solvobex.utils.EventMgr;

public class FragmentSchoolRank extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private FragmentSchoolRank self;
    private SwipeRefreshLayout msgSRLayout;
    private ProgressBar loadingBar;
    private RecyclerView listView;                   //显示所有的学校
    private FragmentSchoolRankAdapter fragmentSchoolRankAdapter;
    private EmptyWrapper mEmptyWrapper;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private LoadMoreWrapper mLoadMoreWrapper;

    private TextView scoreTv;
    private TextView accountNameTv;
    private TextView rankTv;
    private TextView schoolNameTv;

    private View bottomBar;
    private ImageView headImg;

    GuiImageCircleRequest headImageRequest;
    /**
     * Holds both the school rows shown by the adapter and the account's own entry read by
     * updateUIData.
     */
    private SchoolRankMsg schoolRankMsg;


    public FragmentSchoolRank() {
    }

    public static FragmentSchoolRank newInstance() {
        Bundle args = new Bundle();
        FragmentSchoolRank fragment = new FragmentSchoolRank();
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
        mView = inflater.inflate(R.layout.fragment_school_rank_list_layout, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before init so that initEvent registers a non-null target.
        self = this;
        init();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the registration made in initEvent, using the same event, target and handler
        // name.
        EventMgr.del(EventMsg.MSG_SCHOOL_RANK, self, "getSchoolRankInfo");
        self = null;
    }

    /**
     * updateUIData must follow initUI because it writes into the views that initUI finds. The
     * event is registered before onRefresh sends the request.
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

        if(schoolRankMsg == null){
            schoolRankMsg = new SchoolRankMsg();
        }
    }

    /**
     * Draws the bottom bar. With a self entry from the reply, it shows that entry's nick, avatar
     * and rank; a rank of 0 shows the not-ranked text and any other rank its number, e.g. rank 12
     * shows 12. Without a self entry, the account's nick and avatar are shown, with score, rank
     * and school name blanked.
     */
    public void updateUIData() {
        if (schoolRankMsg != null && schoolRankMsg.selfInfo != null) {
            accountNameTv.setText(schoolRankMsg.selfInfo.nick);

            // Whether a school is bound is judged from the account info, not the reply, so this
            // branch requires AppGlobal.account.detailInfo to be set. Without a school, the two
            // labels and the school name are hidden and the score view shows the no-school text.
            if (!TextUtils.isEmpty(AppGlobal.account.detailInfo.schoolName)) {
                mView.findViewById(R.id.txt1).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.txt2).setVisibility(View.VISIBLE);
                schoolNameTv.setVisibility(View.VISIBLE);
                String shortSchoolName = schoolRankMsg.selfInfo.schoolName;
                // Looks up the short name by matching schoolId against the reply's school id,
                // stopping at the first match. If nothing matches, the full name from the reply
                // stays, e.g. a school id missing from schoolList keeps selfInfo.schoolName.
                for (int i = 0; i < AppGlobal.schoolList.size(); i++) {
                    if (AppGlobal.schoolList.get(i).schoolId == schoolRankMsg.selfInfo.school) {
                        shortSchoolName = AppGlobal.schoolList.get(i).shortName;
                        break;
                    }
                }

                schoolNameTv.setText(shortSchoolName);
                // The score is the total followed by 分, e.g. 350 becomes 350分.
                scoreTv.setText(schoolRankMsg.selfInfo.totalScore + "分");
            } else {
                mView.findViewById(R.id.txt1).setVisibility(View.GONE);
                mView.findViewById(R.id.txt2).setVisibility(View.GONE);
                schoolNameTv.setVisibility(View.GONE);

                scoreTv.setText("未绑定学校");
            }

            GuiImageRequest.displayImageViewResource(headImageRequest,
                    headImg,
                    schoolRankMsg.selfInfo.headUrl);

            if( schoolRankMsg.selfInfo.rank == 0)
                rankTv.setText("未上榜");
            else
                rankTv.setText("" + schoolRankMsg.selfInfo.rank);
        } else if (AppGlobal.account.detailInfo != null) {
            // Reached before the first reply if schoolRankMsg has no self entry yet, and after any
            // reply that lacks one.
            accountNameTv.setText(AppGlobal.account.detailInfo.nick);
            scoreTv.setText("");
            rankTv.setText("");
            schoolNameTv.setText("");
            GuiImageRequest.displayImageViewResource(headImageRequest,
                    headImg,
                    AppGlobal.account.detailInfo.headUrl);
        }
    }

    /**
     * 初始化UI相关，这里加载动画，从后台加载完成之后再显示真实数据
     */
    private void initUI() {

        bottomBar = mView.findViewById(R.id.bottomBar);

        loadingBar = (ProgressBar) mView.findViewById(R.id.loadingBar);

        rankTv = (TextView) mView.findViewById(R.id.rankTv);
        headImg = (ImageView)mView.findViewById(R.id.headImg);
        accountNameTv = (TextView) mView.findViewById(R.id.accountNameTv);
        scoreTv = (TextView)mView.findViewById(R.id.scoreTv);
        schoolNameTv = (TextView)mView.findViewById(R.id.schoolNameTv);

        msgSRLayout = (SwipeRefreshLayout) mView.findViewById(R.id.msgSRLayout);

        listView = (RecyclerView) mView.findViewById(R.id.msgListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppGlobal.appCurActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());

        listView.addItemDecoration(new DividerItemDecoration(AppGlobal.appCurActivity, 1));

        // The adapter is created once over schoolRankMsg.schools, so initData must run before
        // initUI.
        if (fragmentSchoolRankAdapter == null) {
            fragmentSchoolRankAdapter = new FragmentSchoolRankAdapter(mView.getContext(),
                    R.layout.item_school_rank_layout,
                    schoolRankMsg.schools);
        }

        initEmptyView();
        listView.setAdapter(mEmptyWrapper);

        // Loading state: the list and bottom bar stay hidden until getSchoolRankInfo runs.
        loadingBar.setVisibility(View.VISIBLE);
        msgSRLayout.setVisibility(View.GONE);

        bottomBar.setVisibility(View.GONE);

    }

    private void initEmptyView() {
        mEmptyWrapper = new EmptyWrapper(fragmentSchoolRankAdapter);
        mEmptyWrapper.setEmptyView(LayoutInflater.from(AppGlobal.appCurActivity)
                .inflate(R.layout.fragment_rank_empty_layout, listView, false));
    }

    /**
     * 初始化头
     */
    private void initHeaderAndFooter() {
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(fragmentSchoolRankAdapter);

        TextView header1 = new TextView(AppGlobal.appCurActivity);
        header1.setText("Header 1");
        TextView header2 = new TextView(AppGlobal.appCurActivity);
        header2.setText("Header 2");

        mHeaderAndFooterWrapper.addHeaderView(header1);
        mHeaderAndFooterWrapper.addHeaderView(header2);
    }


    private void initEvent() {
        EventMgr.reg(EventMsg.MSG_SCHOOL_RANK, self, "getSchoolRankInfo");
        msgSRLayout.setOnRefreshListener(this);
    }

    /*
    * 17002学校排行信息
    * **/
    private void getSchoolRankInfo(Killer.smsg_school_rank msg){
        // Every school rank reply is handled with no filtering. It ends loading and the refresh
        // spinner, merges the reply into schoolRankMsg, notifies the wrapper that the RecyclerView
        // holds, and redraws the bottom bar from the new self entry.
        loadingBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        msgSRLayout.setVisibility(View.VISIBLE);
        msgSRLayout.setRefreshing(false);

        EliteRankMgr.getInstance().updateSchoolRank(schoolRankMsg,msg );
        mEmptyWrapper.notifyDataSetChanged();
        updateUIData();
    }

    @Override
    public void onRefresh() {
        // Requests the school ranking; the reply arrives through MSG_SCHOOL_RANK and is handled by
        // getSchoolRankInfo.
        MessageSend.getInstance().s17002schoolRank(1);
    }
}
