/*
 * A help tab fragment that only inflates a static tips layout into the base class's mView field,
 * with no logic or state of its own.
 */
package com.solvobex.ui.spyroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvobex.R;
import com.solvobex.ui.base.baseFragment.BaseFragment;

public class SpyHelpPanTips extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_spy_help_pan_tips, container, false);
        return mView;
    }
}
