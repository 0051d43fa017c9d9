/*
 * Hosts the FragmentMyPage screen as the root child of a tab, using the same layout_game_tab
 * container and loading the child lazily through initLazyView. Hidden-state changes after the
 * first one are handed to each non-null child fragment, so the nested page learns when the tab
 * becomes visible or hidden.
 */
package com.solvobex.ui.homePage.tabfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvobex.R;
import com.solvobex.ui.base.baseFragment.BaseLazyMainFragment;
import com.solvobex.ui.mypage.FragmentMyPage;

import java.util.List;

public class MyPageTabFragment extends BaseLazyMainFragment {
    /**
     * Stays true until the first onHiddenChanged, which only flips it and is not forwarded.
     */
    private boolean isFirst = true;

    public static MyPageTabFragment newInstance() {
        Bundle args = new Bundle();

        MyPageTabFragment fragment = new MyPageTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initLazyView(@Nullable Bundle savedInstanceState) {
        initView(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.layout_game_tab, container,false);
        return mView;
    }

    private void initView(Bundle savedInstanceState) {
        // Only a fresh start loads FragmentMyPage; on restore the saved child fragments are
        // brought back from state.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_game_tab_container, FragmentMyPage.newInstance());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isFirst) {
            isFirst = false;
        } else {
            List<Fragment> ll = getChildFragmentManager().getFragments();
            if (ll != null) {
                // Walks the child list by index and skips null entries.
                for (int i = 0; i < ll.size(); i++) {
                    Fragment fragment = ll.get(i);
                    if (fragment != null) {
                        fragment.onHiddenChanged(hidden);
                    }
                }
            }
        }
    }
}
