/*
 * Page base class that wraps subclass content in a shared title bar. onCreateView inflates
 * fragment_title_layout, points its ViewStub at the layout id returned by overrideContentView and
 * inflates it, which fires onStubInflate with the new content view. onActivityCreated then finds
 * the back, title and OK views. The back view runs the activity's back press, and the OK button
 * starts hidden and forwards its clicks to okBtnClick.
 */
package com.solvobex.ui.base.baseFragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvobex.R;

public abstract class BaseTitleFragment extends BaseFragment {

    private ImageView backBtn;
    private TextView titleTv;
    private TextView okBtn;
    private ViewStub mViewStub;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These view fields stay null until this point, so setTitle and setOkBtnVisibility must
        // not be called before onActivityCreated.
        backBtn = (ImageView) mView.findViewById(R.id.backBtn);
        titleTv = (TextView) mView.findViewById(R.id.titleTv);
        okBtn = (TextView) mView.findViewById(R.id.okBtnTxt);

        okBtn.setVisibility(View.GONE);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okBtnClick();
            }
        });
    }

    protected void okBtnClick() {
    }

    public void setTitle(String msg) {
        // A null or empty title leaves the current text unchanged.
        if (!TextUtils.isEmpty(msg)) {
            titleTv.setText(msg);
        }
    }

    protected void setOkBtnVisibility(int visibility) {
        okBtn.setVisibility(visibility);
    }

    public abstract int overrideContentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_title_layout, container, false);
        mViewStub = (ViewStub) mView.findViewById(R.id.viewStub);
        // The listener must be set before inflate() for onStubInflate to run, and that call
        // happens inside onCreateView, before the title-bar fields are found.
        mViewStub.setOnInflateListener(inflateListener);
        int layoutId = overrideContentView();
        mViewStub.setLayoutResource(layoutId);
        mViewStub.inflate();
        return mView;
    }


    private ViewStub.OnInflateListener inflateListener = new ViewStub.OnInflateListener() {
        @Override
        public void onInflate(ViewStub stub, View inflated) {
            onStubInflate(stub, inflated);
        }
    };

    protected void onStubInflate(ViewStub stub, View inflated) {
    }

}
