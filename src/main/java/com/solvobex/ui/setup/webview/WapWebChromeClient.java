package com.solvobex.ui.setup.webview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.solvobex.ui.setup.FragmentWebView;

/**
 * Chrome client of FragmentWebView. It drives WapWebView's progress bar, hands page titles to
 * WapWebView.setReceivedTitle and shows a page's full-screen video over the whole window until
 * onHideCustomView, which WapWebView.notifyVideoEnd also calls when the page says the video ended.
 */
public class WapWebChromeClient extends WebChromeClient {
    private Activity mActivity;
    private FragmentWebView mFragment;
    private View mCustomView = null;
    private CustomViewCallback mCustomViewCallback = null;

    public WapWebChromeClient(Activity activity, FragmentWebView fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The bar shows only while a page loads.
        WapWebView wapWebView = (WapWebView) view;
        if (newProgress == 100) {
            wapWebView.progressbar.setVisibility(View.GONE);
        } else {
            wapWebView.progressbar.setVisibility(View.VISIBLE);
            wapWebView.progressbar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        ((WapWebView) view).setReceivedTitle(title);
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one full-screen view at a time; a second one is refused at once.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        getFullscreenContainer().addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        // notifyVideoEnd comes for every video end, also when no full-screen view is shown.
        if (mCustomView == null) {
            return;
        }
        getFullscreenContainer().removeView(mCustomView);
        mCustomView = null;
        mCustomViewCallback.onCustomViewHidden();
        mCustomViewCallback = null;
    }

    /**
     * The page sits in the fragment's dialog window, which covers the activity window, so the video
     * goes there. Used as an embedded fragment (no dialog) it goes over the activity window.
     */
    private ViewGroup getFullscreenContainer() {
        Window window;
        if (mFragment.getDialog() != null) {
            window = mFragment.getDialog().getWindow();
        } else {
            window = mActivity.getWindow();
        }
        return (ViewGroup) window.getDecorView();
    }
}
