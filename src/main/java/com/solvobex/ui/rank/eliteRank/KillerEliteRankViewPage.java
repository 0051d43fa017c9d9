/*
 * Hosts three ranking pages (charm, school, and an activity ranking fed by score stats) in a
 * ViewPager, with a TabLayout whose tabs come from the pager adapter's titles. When the activity
 * is created, `init` looks up the views, tells the main screen to switch to the "other" mode,
 * builds the pager and sets the title. The fragment listens for the back-key event only while
 * resumed and forwards it to the activity. Leaving through back tells the main screen to show the
 * room list.
 */
package com.solvobex.ui.rank.eliteRank;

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

public class KillerEliteRankViewPage extends BaseTitleFragment {

    /**
     * Set in onActivityCreated and passed as the listener to EventMgr. Registration and removal
     * must use the same reference for `del` to match `reg`.
     */
    private KillerEliteRankViewPage self;
    private Fragment[] mFragments = null;
    private PagerAdapter mAdapter;
    private TabLayout mIndicator;
    private ViewPager mViewPager;

    public static KillerEliteRankViewPage newInstance() {
        Bundle args = new Bundle();
        KillerEliteRankViewPage fragment = new KillerEliteRankViewPage();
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
        // Assigned before `init` and before onResume registers with it, so EventMgr never receives
        // a null listener from this fragment.
        self = this;
        init();
    }

    @Override
    public int overrideContentView() {
        return R.layout.fragment_career_rank_viewpage_layout;
    }

    public void onResume() {
        super.onResume();
        // Registers by method name, so the string must match the public method `onKeyCodeBack`.
        // onPause removes it, so only a resumed page reacts to the back key.
        EventMgr.reg(EventMsg.KEYCODE_BACK, self, "onKeyCodeBack");
    }

    public void onPause() {
        super.onPause();
        EventMgr.del(EventMsg.KEYCODE_BACK, self, "onKeyCodeBack");
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the listener a second time when the fragment is detached.
        EventMgr.del(EventMsg.KEYCODE_BACK, self, "onKeyCodeBack");
    }

    // 侦听返回键
    public void onKeyCodeBack() {
        // Forwards the key only while the fragment is attached to its activity.
        if (this.isAdded()) {
            _mActivity.onBackPressed();
        }
    }

    public boolean onBackPressedSupport() {
        // Switches the main screen back to the room-list mode. The method returns false and does
        // not consume the back press itself.
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.ROOMLIST);
        return false;
    }

    //初始化
    public void init() {
        // Order matters: initData uses mViewPager and mIndicator, which initUI looks up.
        initUI();
        initEvent();
        initData();
        setTitle("精英赛(第一期)");
    }

    //初始化UI
    public void initUI() {
        mIndicator = (TabLayout) mView.findViewById(R.id.indicator);
        mViewPager = (ViewPager) mView.findViewById(R.id.viewPager);
    }

    //初始化事件
    public void initEvent() {
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.OTHER);
    }

    // 初始化数据
    public void initData() {
        // Array order fixes tab order, and each index must line up with the same index in
        // `titles`.
        mFragments = new Fragment[3];
        mFragments[0] = FragmentCharmRank.newInstance(CareerRankMgr.ELITE_RANK);
        mFragments[1] = FragmentSchoolRank.newInstance();
        mFragments[2] = FragmentActivityRank.newInstance();
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            // Indexed by adapter position, so it needs at least mFragments.length entries.
            String[] titles = new String[]{"魅力榜", "学校赛", "精英赛"};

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
        // Tabs are built from the adapter's getPageTitle, so the adapter must be set on the pager
        // before this call.
        mIndicator.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
    }
}
