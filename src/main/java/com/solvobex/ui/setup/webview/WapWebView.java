/*
 * A WebView subclass that turns on JavaScript, disables zoom and saved form data, and overlays a
 * thin horizontal progress bar that follows the scroll position. It keeps the WapWebChromeClient
 * passed to setWebChromeClient so that page script can end a custom view through notifyVideoEnd.
 * That JavaScript interface is registered lazily by every load method. It also stores page titles
 * per URL, lets the back key step through history, and reports no context menu over text fields.
 * It computes its global visible rectangle by walking the parent chain itself.
 */
package com.solvobex.ui.setup.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.solvobex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WapWebView extends WebView {
    /**
     * Only assigned when the client given to setWebChromeClient is a WapWebChromeClient; other
     * clients leave the previous value in place.
     */
    private WapWebChromeClient mWapClient;
    public ProgressBar progressbar;
    private String mOrigTitle = null;
    /**
     * Guards the JavaScript interface so it is added at most once across all loads.
     */
    private boolean addedJavascriptInterface;

    /**
     * Title per page URL; mOrigTitle holds a title received while no URL was loaded.
     */
    private Map<String, String> mReceivedTitles = new HashMap<String, String>();

    public WapWebView(Context context) {
        super(context);
        addedJavascriptInterface = false;
        init(context);
    }

    public WapWebView(Context context,
                      AttributeSet attrs) {
        super(context, attrs);
        addedJavascriptInterface= false;
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);

        // Added as a child at the top-left, spanning the width and 10 px high; onScrollChanged
        // moves it so it stays at the visible top.
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // AbsoluteLayout params are required because onScrollChanged casts to the WebView's own
        // LayoutParams and writes x and y.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 10, 0, 0));
        Drawable drawable = context.getResources().getDrawable(R.drawable.common_progress_bar_states);
        progressbar.setProgressDrawable(drawable);
        addView(progressbar);
    }

    @JavascriptInterface
    public void notifyVideoEnd() {
        // Page script calls interface methods off the main thread, so the hide is posted to the
        // main looper before the chrome client touches views.
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mWapClient != null) {
                    mWapClient.onHideCustomView();
                }
            }
        });
    }
    public WapWebChromeClient getWebChromeClient_2() {
        return this.mWapClient;
    }

    /*
      * 触摸时先获取焦点
      */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!hasFocus()) {
            // An exception from requestFocus is only printed, and the touch is still dispatched
            // below.
            try {
                requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // JavaScript is switched on again here, so it stays enabled whichever client is set later.
        getSettings().setJavaScriptEnabled(true);
        if(client instanceof WapWebChromeClient)
            this.mWapClient = (WapWebChromeClient)client;
        super.setWebChromeClient(client);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean stopBack = false;
        // Back is consumed here only when there is history to return to; otherwise the key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
                stopBack = true;
            }
        }
        if (!stopBack) {
            stopBack = super.onKeyDown(keyCode, event);
        }
        return stopBack;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The cast holds because init gave the bar AbsoluteLayout params. Moving x and y to the
        // new scroll origin pins the bar to the top of the visible area.
        LayoutParams lp = (LayoutParams)progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean showContextMenu() {
        // Reports false, meaning no menu, when the press lands on an editable text field, and true
        // otherwise.
        HitTestResult htr = getHitTestResult();
        boolean bShow = false;
        if(htr != null && htr.getType() == HitTestResult.EDIT_TEXT_TYPE)
        {
            bShow = false;
        }
        else
        {
            bShow = true;
        }

        return bShow;
    }


    @Override
    public boolean getGlobalVisibleRect(Rect r, Point globalOffset) {
        // The rectangle starts as this view's own size, with the offset set to minus its scroll,
        // and is then shifted and clipped through each ancestor. A zero width or height returns
        // false and leaves r untouched.
        boolean result = false;
        int width = getRight() - getLeft();
        int height = getBottom() - getTop();
        if (width > 0 && height > 0) {
            r.set(0, 0, width, height);
            if (globalOffset != null) {
                globalOffset.set(-getScrollX(), -getScrollY());
            }
            // With no parent, the whole own rectangle counts as visible.
            if (getParent() == null) {
                result = true;
            } else {
                result = getChildVisibleRectExt(this, r, globalOffset);
            }
        }
        return result;
    }

    /**
     * 沿父视图链逐级偏移并裁剪矩形，计算可见区域
     */
    private static boolean getChildVisibleRectExt(View child, Rect r, Point offset) {

        // Collects this view and every View ancestor, stopping at the first parent that is not a
        // View, such as the view root.
        List<View> viewstacks = new ArrayList<>();
        viewstacks.add(child);
        ViewParent p = child.getParent();
        while (p != null && p instanceof View) {
            viewstacks.add((View)p);
            p = p.getParent();
        }

        boolean result = true;
        // At each level the rectangle shifts by the child's position minus the parent's scroll,
        // then is clipped to the parent's size. Example: a child at left 20 in a parent scrolled
        // by 5 shifts by 15, so 0..100 becomes 15..115, which a parent 100 wide clips to 15..100.
        for (View v : viewstacks) {
            // The topmost View has no View parent, so the walk ends there without clipping.
            if (!(v.getParent() instanceof View)) {
                break;
            }

            View parent = (View)v.getParent();

            int dx = v.getLeft() - parent.getScrollX();
            int dy = v.getTop() - parent.getScrollY();
            if (offset != null) {
                offset.x += dx;
                offset.y += dy;
            }
            int pw = parent.getRight() - parent.getLeft();
            int ph = parent.getBottom() - parent.getTop();

            r.offset(dx, dy);
            result = r.intersect(0, 0, pw, ph);
            // Once the rectangle falls outside an ancestor it cannot reappear higher up, so the
            // walk stops and reports false.
            if (!result) {
                break;
            }
        }

        return result;
    }

    private void addJavascriptInterface() {
        // Only from API 17, where @JavascriptInterface marks the methods exposed to page script;
        // on older versions no interface is added.
        if (!addedJavascriptInterface && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Exposes this view to page script under the name _VideoEnabledWebView, which is how
            // pages reach notifyVideoEnd.
            addJavascriptInterface(this, "_VideoEnabledWebView");
            addedJavascriptInterface = true;
        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // Each load path registers the interface before loading, so it is present for the page
        // that is about to load.
        addJavascriptInterface();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        addJavascriptInterface();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        addJavascriptInterface();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        addJavascriptInterface();
        super.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * Titles are keyed by the current URL; while no URL is loaded (null or empty), the title goes
     * to mOrigTitle instead.
     */
    public void setReceivedTitle(String title) {
        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            mOrigTitle = title;
        } else {
            mReceivedTitles.put(url, title);
        }
    }

    /**
     * Falls back to mOrigTitle when no URL is loaded or no title was stored for it. An empty URL
     * takes the map path, finds nothing stored under it, and so also returns mOrigTitle.
     */
    public String getReceivedTitle() {
        String url = getUrl();
        if (url == null) {
            return mOrigTitle;
        } else {
            String rt = mReceivedTitles.get(url);
            if (rt == null) {
                rt = mOrigTitle;
            }
            return rt;
        }
    }
}
