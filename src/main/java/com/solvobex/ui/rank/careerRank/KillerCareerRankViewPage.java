/*
 * Hosts the leaderboard screen: a title, a TabLayout and a ViewPager with three FragmentCareerRank
 * pages for the police, killer and civilian careers. After the activity exists, init() finds the
 * views and sends MAIN_FRAGMENT_SHOW with OTHER to the main screen. It then builds the pages and
 * sets the title. While resumed, the screen turns KEYCODE_BACK events into a back press; leaving
 * through back dispatches ROOMLIST to the main screen.
 */
package com.solvobex.ui.rank.careerRank;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.rank.careerRank.CareerRankMgr;
import com.solvobex.ui.base.baseFragment.BaseTitleFragment;
import com.solvobex.utils.EventMgr;

public class KillerCareerRankViewPage extends BaseTitleFragment {
    private TabLayout mIndicator;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;

    private KillerCareerRankViewPage self;

    /**
     * Built in initData; the pager adapter indexes this array directly, so its order must match
     * the tab titles.
     */
    private Fragment[] mFragments = null;

    public KillerCareerRankViewPage() {
    }

    public static KillerCareerRankViewPage newInstance() {
        KillerCareerRankViewPage fragment = new KillerCareerRankViewPage();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        self = this;
        init();
    }

    @Override
    public int overrideContentView() {
        return R.layout.fragment_career_rank_viewpage_layout;
    }

    //    -------------------------life cycle-----------------------//
    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts from onResume to onPause, so the page reacts to the back event only
        // while it is resumed.
        EventMgr.reg(EventMsg.KEYCODE_BACK, self, "onKeyCodeBack");
    }

    @Override
    public void onPause() {
        super.onPause();
        EventMgr.del(EventMsg.KEYCODE_BACK, self, "onKeyCodeBack");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventMgr.del(EventMsg.KEYCODE_BACK, self, "onKeyCodeBack");
    }

    public void onKeyCodeBack() {
        // The isAdded check skips the back press when the fragment is not attached to an activity.
        if (isAdded()) {
            _mActivity.onBackPressed();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Tells the main screen to show the room list, then returns false so the press is not
        // consumed here.
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.ROOMLIST);
        return false;
    }

    //    -------------------------custom code-----------------------//
    public void init() {
        // initUI must run before initData, which sets the adapter on the ViewPager and TabLayout
        // that initUI finds.
        initUI();
        initEvent();
        initData();
        setTitle("排行榜");
    }

    public void initUI() {
        mIndicator = (TabLayout) mView.findViewById(R.id.indicator);
        mViewPager = (ViewPager) mView.findViewById(R.id.viewPager);
    }

    public void initEvent() {
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.OTHER);
    }

    public void initData() {
        mFragments = new Fragment[3];
        mFragments[0] = FragmentCareerRank.newInstance(CareerRankMgr.POLICE_CAREER);//警察
        mFragments[1] = FragmentCareerRank.newInstance(CareerRankMgr.KILLER_CAREER);//凶手
        mFragments[2] = FragmentCareerRank.newInstance(CareerRankMgr.CIVY_CAREER);//平民

        // Uses the child fragment manager so the pages are nested in this fragment; getItem
        // returns the prebuilt instances instead of creating new ones.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            // Titles share positions with mFragments, so position 0 is the police page and
            // position 1 is the killer page.
            String[] titles = {"警察", "杀手", "平民"};

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };

        mViewPager.setAdapter(mAdapter);
        // setupWithViewPager creates one tab per page from getPageTitle and keeps tab and page
        // selection in step; the pager then starts on the first page.
        mIndicator.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
    }
}
