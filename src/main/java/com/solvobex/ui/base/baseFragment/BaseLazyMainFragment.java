package com.solvobex.ui.base.baseFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Base of the home-page tab hosts. initLazyView runs once, when the tab is first shown: at
 * onActivityCreated if the tab is added visible, otherwise at its first onHiddenChanged(false).
 */
public abstract class BaseLazyMainFragment extends BaseFragment {
    private boolean mInited = false;
    private Bundle mSavedInstanceState;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        if (!isHidden() && !mInited) {
            mInited = true;
            initLazyView(savedInstanceState);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !mInited) {
            mInited = true;
            initLazyView(mSavedInstanceState);
        }
    }

    /**
     * Builds the tab's content; savedInstanceState is the one given to onActivityCreated.
     */
    protected abstract void initLazyView(@Nullable Bundle savedInstanceState);
}
