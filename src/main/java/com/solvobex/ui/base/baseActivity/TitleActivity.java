/*
 * Activity base that places a replaceable title bar in the window's custom title area. onCreate
 * requests no title when the activity is embedded in a parent and a custom title otherwise, then
 * sets the frame layout. It then finds the title container and adds the bar returned by
 * onCreateTitleBar, hiding the container if there is none. setTitleBar swaps bars in place, and
 * setTitle routes text to the root activity's bar, so embedded children set the outer screen's
 * title.
 */
package com.solvobex.ui.base.baseActivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.solvobex.R;
import com.solvobex.ui.base.BaseUiUtils;
import com.solvobex.ui.base.fragmentation.SupportActivity;

/**
 * 继承自SupportActivity，新增自定义title
 */
public class TitleActivity extends SupportActivity {
    protected ITitleBar mTitleBar = null;

    private View mCustomTitleView;
    private ViewGroup mCustomTitleViewContainer;

    private View mErrorView;

    protected String mTitleText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent();

        {
            this.setTheme(R.style.Theme);
        }


        /*mux as parent, there is no titlebar*/
        boolean customtitle = false;
        // An embedded activity gets no title feature, so mCustomTitleViewContainer stays null and
        // the show, hide and replace methods below do nothing.
        if (this.getParent() != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            customtitle = true;
        }

        //need be called after requestWindowFeature()/setTheme()
        super.setContentView(R.layout.uif_titlebar_activity);
        View decor = getWindow().getDecorView();

        if (customtitle) {
            // setFeatureInt installs uif_custom_title as the title layout and has to follow
            // setContentView, which builds the window decor that holds it.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.uif_custom_title);

            mCustomTitleView = this.findViewById(R.id.CustomTitleView);
            if (mCustomTitleView != null) {
                mCustomTitleViewContainer = (ViewGroup) mCustomTitleView.getParent();
                // If CustomTitleView sits directly in the decor view, it becomes the container
                // itself; otherwise its parent is used, stretched to full width and wrapped
                // height.
                if (mCustomTitleViewContainer == decor && (mCustomTitleView instanceof ViewGroup)) {
                    mCustomTitleViewContainer = (ViewGroup) mCustomTitleView;
                } else {
                    ViewGroup.LayoutParams lp = mCustomTitleViewContainer.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                // Zero padding lets the added bar fill the container edge to edge.
                mCustomTitleViewContainer.setPadding(0, 0, 0, 0);

                mTitleBar = onCreateTitleBar();
                View titlebar = null;
                if (mTitleBar != null) {
                    // Every installed bar gets android.R.id.title as its view id.
                    mTitleBar.setViewId(android.R.id.title);

                    titlebar = mTitleBar.getTitleBar();
                }
                if (titlebar != null) {
                    ViewGroup.LayoutParams lp = titlebar.getLayoutParams();
                    // A bar without layout params is added at full width and wrapped height.
                    if (lp == null) {
                        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    mCustomTitleViewContainer.addView(titlebar, lp);
                } else {
                    mCustomTitleViewContainer.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Default factory hook; subclasses may return another ITitleBar, or null to hide the title
     * area.
     */
    protected ITitleBar onCreateTitleBar() {
        getIntent();
        return new NormalTitleBar(this);
    }

    @Override
    public void setContentView(View view) {

        super.setContentView(view);
        this.onContentChanged();
    }

    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(layoutResID);
        this.onContentChanged();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onContentChanged();
    }

    public ITitleBar getTitleBar() {
        return mTitleBar;
    }

    public void hideTitleBar() {
        if (null != mCustomTitleViewContainer) {
            mCustomTitleViewContainer.setVisibility(View.GONE);
        }
    }

    public boolean titleBarIsShown() {
        // False when no custom title container exists, as in an embedded activity.
        return (null != mCustomTitleViewContainer) && (View.VISIBLE == mCustomTitleViewContainer.getVisibility());
    }

    public void setTitleBar(ITitleBar titlebar) {
        //mux作为子activity时不改变titlebar
        if (isChild()) return;

        // The old view's index and layout params are reused, so the new bar takes the old one's
        // slot; a null titlebar removes the old bar and hides the container.
        if (null != mCustomTitleViewContainer) {
            int index = 0;
            ViewGroup.LayoutParams lp = null;

            {
                if (mTitleBar != null) {
                    View titlebarView = mTitleBar.getTitleBar();
                    ViewGroup parent = titlebarView == null ? null : (ViewGroup) titlebarView.getParent();
                    if (parent != null) {
                        index = parent.indexOfChild(titlebarView);

                        lp = titlebarView.getLayoutParams();

                        // removeViewInLayout detaches without requesting layout; the following
                        // addView or visibility change requests it.
                        parent.removeViewInLayout(titlebarView);
                    }
                }
            }

            mTitleBar = titlebar;
            {
                if (titlebar == null) {
                    mCustomTitleViewContainer.setVisibility(View.GONE);
                } else {
                    if (lp == null) {
                        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    titlebar.setViewId(android.R.id.title);
                    mCustomTitleViewContainer.addView(titlebar.getTitleBar(), index, lp);
                }
            }
        }
    }

    public void showTitleBar() {
        if (null != mCustomTitleViewContainer) {
            mCustomTitleViewContainer.setVisibility(View.VISIBLE);
        }
    }

    public CharSequence getTitleBarText() {
        return mTitleBar == null ? null : mTitleBar.getTitleText();
    }

    @Override
    public void setTitle(CharSequence text) {
        // Example: a TitleActivity embedded in a TitleActivity parent sets the parent's bar text,
        // while a root that is a plain Activity gets setTitle instead. Null text becomes an empty
        // string.
        Activity root = (BaseUiUtils.getRootActivity(this));

        {
            mTitleText = text != null ? text.toString() : "";
            if (root instanceof TitleActivity) {
                ((TitleActivity) root).setTitleBarText(mTitleText);
            } else {
                root.setTitle(mTitleText);
            }
        }
    }

    protected void setTitleBarText(CharSequence text) {
        // Ignored when no bar is installed or the text is null, and mTitleText is then left
        // unchanged.
        if (mTitleBar != null && text != null) {
            mTitleText = text != null ? text.toString() : "";
            mTitleBar.setTitleText(text.toString());
        }
    }

}
