package com.solvobex.ui.setup.webview;

import android.webkit.WebViewClient;

/**
 * Web view client of FragmentWebView. With a client set, links open inside the WapWebView instead
 * of a browser, so the page history that back steps through stays in the view.
 */
public class WapWebViewClient extends WebViewClient {

    public WapWebViewClient() {
        super();
    }
}
