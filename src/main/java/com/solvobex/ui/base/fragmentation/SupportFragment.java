package com.solvobex.ui.base.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment that navigates through its SupportActivity's page stack. Pages started from here are
 * added over the current page and popped with pop() or the back key.
 */
public class SupportFragment extends Fragment implements ISupport {
    /**
     * The host activity, set in onAttach, so it is available from onCreate on.
     */
    protected SupportActivity _mActivity;

    /**
     * Set by startForResult on the started page: where its result goes when it is popped.
     */
    private SupportFragment mResultTarget;
    private int mRequestCode;
    private int mResultCode = Activity.RESULT_CANCELED;
    private Bundle mResultData;

    @Override
    public void onAttach(Context context) {
        _mActivity = (SupportActivity) context;
        super.onAttach(context);
    }

    @Override
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        getChildFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName())
                .commit();
    }

    @Override
    public void start(SupportFragment toFragment) {
        start(toFragment, true);
    }

    @Override
    public void start(SupportFragment toFragment, boolean hideCurrent) {
        // Page instances are reused, so a plain start drops a result target left from an earlier
        // startForResult.
        toFragment.mResultTarget = null;
        _mActivity.start(this, toFragment, hideCurrent);
    }

    @Override
    public void startForResult(SupportFragment toFragment, int requestCode) {
        toFragment.mResultTarget = this;
        toFragment.mRequestCode = requestCode;
        toFragment.mResultCode = Activity.RESULT_CANCELED;
        toFragment.mResultData = null;
        _mActivity.start(this, toFragment, true);
    }

    @Override
    public void pop() {
        _mActivity.pop();
    }

    /**
     * Sets the result that goes to the starter's onFragmentResult when this page is popped. It
     * stays RESULT_CANCELED with null data unless this is called. (The name is spelt as the
     * callers spell it.)
     */
    public void setFramgentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    /**
     * Receives the result of a page started with startForResult, after that page is popped.
     */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Called by the activity once this page has been popped.
     */
    void deliverFragmentResult() {
        if (mResultTarget != null) {
            SupportFragment target = mResultTarget;
            mResultTarget = null;
            target.onFragmentResult(mRequestCode, mResultCode, mResultData);
        }
    }
}
