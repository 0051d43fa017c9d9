/*
 * Hosts the FmCreateRoom screen as the root child of a tab, inflating layout_game_tab and loading
 * that child through initLazyView rather than at view creation. After the first hidden-state
 * change, each change is passed on to every non-null child fragment, so the nested screen is told
 * when this tab is shown or hidden.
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
import com.solvobex.ui.homePage.FmCreateRoom;

import java.util.List;

public class CreateTabFragment extends BaseLazyMainFragment {
    /**
     * Cleared by the first onHiddenChanged call, which is not passed to children; only later calls
     * reach them.
     */
    private boolean isFirst = true;

    public static CreateTabFragment newInstance() {
        Bundle args = new Bundle();

        CreateTabFragment fragment = new CreateTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.layout_game_tab, container,false);
        return mView;
    }


    private void initView(Bundle savedInstanceState) {
        // A new root child is loaded only on a fresh start; after a restore the child fragments
        // come back from the saved state instead.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_game_tab_container, FmCreateRoom.newInstance());
        }

    }

    @Override
    protected void initLazyView(@Nullable Bundle savedInstanceState) {
        initView(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isFirst) {
            isFirst = false;
        } else {
            List<Fragment> ll = getChildFragmentManager().getFragments();
            if (ll != null) {
                for (int i = 0; i < ll.size(); i++) {
                    Fragment fragment = ll.get(i);
                    if (fragment != null) {
                        // Forwards the same hidden flag, e.g. hiding this tab calls
                        // onHiddenChanged(true) on FmCreateRoom.
                        fragment.onHiddenChanged(hidden);
                    }
                }
            }
        }
    }
}
