/*
 * Base fragment that caches its root view in mView once the activity is created, and can log the
 * fragment stack through the hosting activity.
 */
package com.solvobex.ui.base.baseFragment;

import android.os.Bundle;
import android.view.View;

import com.solvobex.ui.base.fragmentation.SupportFragment;

public class BaseFragment extends SupportFragment {
    private static final String TAG = "BaseFragment";
    protected View mView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mView = getView();
    }

    protected void showFragmentStack() {
        _mActivity.logFragmentStackHierarchy(TAG);
    }
}
