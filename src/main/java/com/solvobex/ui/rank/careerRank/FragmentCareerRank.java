/*
 * Shows one career's leaderboard in a pull-to-refresh list, with a bottom bar for the signed-in
 * player's own rank, nick, score and avatar. After the host activity exists, init() creates an
 * empty CareerRankMsg and shows the list through FragmentCareerRankAdapter inside an EmptyWrapper.
 * It then registers getCareerRankInfo for MSG_CAREER_RANK and sends a rank request. Each reply
 * whose career matches this fragment's is merged into careerRankMsg by CareerRankMgr, and then the
 * list and the bottom bar are redrawn.
 */
package com.solvobex.ui.rank.careerRank;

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
import com.solvobex.ui.rank.careerRank.adapter.FragmentCareerRankAdapter;
import com.solvobex.utils.EventMgr;

public class FragmentCareerRank extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument key under which newInstance stores the career; onCreate reads it back.
     */
    private static final String CAREER_KEY = "career_key";
    /**
     * Career id that this page requests and that replies are matched against; stays 0 if the
     * fragment was created without arguments.
     */
    private int career;

    /**
     * Reference passed to EventMgr when registering and removing the reply handler; set in
     * onActivityCreated and cleared in onDetach.
     */
    private FragmentCareerRank self;
    private SwipeRefreshLayout msgSRLayout;
    private RecyclerView listView;
    private TextView rankTv;
    private ImageView headImg;
    private TextView accountNameTv;
    private TextView scoreTv;
    private ProgressBar loadingBar;
    private View bottomBar;

    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private LoadMoreWrapper mLoadMoreWrapper;
    private EmptyWrapper mEmptyWrapper;
    private FragmentCareerRankAdapter fragmentCareerRankAdapter;

    /**
     * Holds the current ranking data; its users list is handed to the adapter once, and its self
     * entry feeds the bottom bar.
     */
    private CareerRankMsg careerRankMsg;
    GuiImageCircleRequest headImageRequest;


    public FragmentCareerRank() {
        // Required empty public constructor
    }

    /**
     * The career goes into the arguments Bundle rather than a field so the system can restore it
     * when it recreates the fragment through the empty constructor.
     */
    public static FragmentCareerRank newInstance(int career) {
        FragmentCareerRank fragment = new FragmentCareerRank();
        Bundle args = new Bundle();
        args.putInt(CAREER_KEY, career);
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mView is the BaseFragment field that the init methods later search with findViewById, so
        // it must be set here before onActivityCreated runs.
        mView = inflater.inflate(R.layout.fragment_career_rank_list_layout, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        self = this;
        init();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the handler registered in initEvent so replies sent after detach no longer reach
        // this fragment.
        EventMgr.del(EventMsg.MSG_CAREER_RANK, self, "getCareerRankInfo");
        self = null;
    }

    //    -------------------------custom code-----------------------//
    private void init() {
        // Order matters: initData creates careerRankMsg before initUI passes its users list to the
        // adapter, and initUI finds the views that updateUIData writes to. initEvent registers the
        // reply handler before onRefresh sends the first request.
        initData();
        initUI();
        updateUIData();
        initEvent();
        onRefresh();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // The null checks reuse existing objects if init runs again on the same instance.
        if (headImageRequest == null) {
            headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
        }

        if (careerRankMsg == null) {
            careerRankMsg = new CareerRankMsg();
        }
    }

    public void updateUIData() {
        // Prefers the self entry from the server reply; without it, the bar falls back to the
        // account's detail info and blanks score and rank. If neither exists, the bar is left as
        // it was.
        if (careerRankMsg != null && careerRankMsg.self != null) {
            accountNameTv.setText(careerRankMsg.self.nick);
            scoreTv.setText(careerRankMsg.self.score + "分");
            GuiImageRequest.displayImageViewResource(headImageRequest, headImg, careerRankMsg.self.headUrl);
            // A rank of 0 shows a fixed not-listed label instead of the number; for example, rank
            // 12 shows "12".
            if (careerRankMsg.self.rank == 0) {
                rankTv.setText("未上榜");
            } else {
                rankTv.setText(careerRankMsg.self.rank + "");
            }
        } else if (AppGlobal.account.detailInfo != null) {
            accountNameTv.setText(AppGlobal.account.detailInfo.nick);
            scoreTv.setText("");
            rankTv.setText("");
            GuiImageRequest.displayImageViewResource(headImageRequest, headImg, AppGlobal.account.detailInfo.headUrl);
        }

    }

    private void initUI() {
        bottomBar = mView.findViewById(R.id.bottomBar);
        loadingBar = (ProgressBar) mView.findViewById(R.id.loadingBar);
        rankTv = (TextView) mView.findViewById(R.id.rankTv);
        headImg = (ImageView) mView.findViewById(R.id.headImg);
        accountNameTv = (TextView) mView.findViewById(R.id.accountNameTv);
        scoreTv = (TextView) mView.findViewById(R.id.scoreTv);

        msgSRLayout = (SwipeRefreshLayout) mView.findViewById(R.id.msgSRLayout);
        listView = (RecyclerView) mView.findViewById(R.id.msgListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppGlobal.appCurActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        // The second argument 1 equals DividerItemDecoration.VERTICAL, which draws dividers
        // between vertically stacked rows.
        listView.addItemDecoration(new DividerItemDecoration(AppGlobal.appCurActivity, 1));

        // Created only once, over careerRankMsg.users; later redraws show the list that was given
        // here.
        if (fragmentCareerRankAdapter == null) {
            fragmentCareerRankAdapter = new FragmentCareerRankAdapter(mView.getContext(),
                    R.layout.item_career_rank_layout, careerRankMsg.users);
        }

        initEmptyView();

        // The RecyclerView gets the EmptyWrapper rather than the adapter itself, which is why
        // change notifications elsewhere go to mEmptyWrapper.
        listView.setAdapter(mEmptyWrapper);
        mEmptyWrapper.notifyDataSetChanged();

        // Until the first reply arrives only the progress bar shows; getCareerRankInfo switches
        // the list and bottom bar to visible.
        loadingBar.setVisibility(View.VISIBLE);
        msgSRLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    private void initEmptyView() {
        // A new wrapper is built on each call around the same adapter; the empty-state layout is
        // inflated against listView for layout params without attaching it.
        mEmptyWrapper = new EmptyWrapper(fragmentCareerRankAdapter);
        mEmptyWrapper.setEmptyView(LayoutInflater.from(AppGlobal.appCurActivity)
                .inflate(R.layout.fragment_rank_empty_layout, listView, false));
    }

    private void initHeaderAndFooter() {
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(fragmentCareerRankAdapter);
        TextView t1 = new TextView(AppGlobal.appCurActivity);
        t1.setText("Header 1");
        TextView t2 = new TextView(AppGlobal.appCurActivity);
        t2.setText("Header 2");
        mHeaderAndFooterWrapper.addHeaderView(t1);
        mHeaderAndFooterWrapper.addHeaderView(t2);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // The handler is named by its method name, which must match getCareerRankInfo and the
        // string used in onDetach.
        EventMgr.reg(EventMsg.MSG_CAREER_RANK, self, "getCareerRankInfo");
        msgSRLayout.setOnRefreshListener(this);
    }

    /**
     * 返回的职业排行数据
     */
    private void getCareerRankInfo(Killer.smsg_career_rank m) {
        // Every career page receives the same MSG_CAREER_RANK event, so any reply ends the loading
        // state here. Only a reply whose career equals this page's updates the data and stops the
        // refresh spinner; for example, the police page applies only the visibility change for a
        // killer-career reply.
        loadingBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        msgSRLayout.setVisibility(View.VISIBLE);
        if (m.career == career) {
            msgSRLayout.setRefreshing(false);
            // CareerRankMgr merges the reply into careerRankMsg for this career; the wrapper is
            // then notified so the list redraws, and the bottom bar is refreshed from the updated
            // self entry.
            CareerRankMgr.getInstance().updateCareerMsg(careerRankMsg, m, career);
            mEmptyWrapper.notifyDataSetChanged();
            updateUIData();
        }
    }

    @Override
    public void onRefresh() {
        // Runs both on a swipe and once from init; the reply is handled by getCareerRankInfo,
        // which also stops the spinner.
        MessageSend.getInstance().s17001careerRank(career, 1);
    }
}
