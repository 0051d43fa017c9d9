/*
 * Shows a full-screen, untitled dialog that loads a URL into a WapWebView, taking the address from
 * the fragment arguments that newInstance sets. onCreate reads the URL. onCreateView inflates the
 * layout, wires the view and chrome clients, and starts loading. onStart then stretches the dialog
 * window to the whole screen. The back button steps back through page history and closes the
 * dialog once no history is left, while the close button dismisses it at once.
 */
package com.solvobex.ui.setup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.ui.setup.webview.WapWebChromeClient;
import com.solvobex.ui.setup.webview.WapWebView;
import com.solvobex.ui.setup.webview.WapWebViewClient;

public class FragmentWebView extends DialogFragment implements View.OnClickListener {
    /**
     * Argument key under which newInstance stores the URL and onCreate reads it back.
     */
    public final static String WEB_URL = "web_url";
    private View myView;

    /**
     * Set in onActivityCreated and used by onBackPressed and onClick to dismiss; it is null before
     * that callback runs.
     */
    private FragmentWebView self;

    private ImageButton backBtn;
    private TextView titleTv;
    private TextView closeBtn;
    private WapWebView mWebView;
    public WapWebViewClient mWebViewClient = null;
    private WapWebChromeClient mWebChromeClient = null;

    //传入参数
    private String mWebUrl;

    /**
     * Passing the URL through arguments rather than a field lets it survive fragment re-creation,
     * because onCreate reads it from the bundle each time.
     */
    public static FragmentWebView newInstance(String url) {
        FragmentWebView dialogFragment = new FragmentWebView();

        Bundle bundle = new Bundle();
        bundle.putString(WEB_URL, url);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }
    /**
     * Runs from onCreateView after inflation, so myView is set and mWebUrl has already been read
     * in onCreate. The chrome client gets both the activity and this fragment.
     */
    private void initUI(){
        backBtn = (ImageButton) myView.findViewById(R.id.backBtn);
        titleTv = (TextView) myView.findViewById(R.id.titleTv);
        closeBtn = (TextView) myView.findViewById(R.id.closeBtn);
        mWebView = (WapWebView) myView.findViewById(R.id.fm_webview);
        mWebViewClient = new WapWebViewClient();
        mWebChromeClient = new WapWebChromeClient(getActivity(),this);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        // WapWebView.loadUrl registers its JavaScript interface before it loads, so the page can
        // call back from its first load.
        mWebView.loadUrl(mWebUrl);
    }
    private void initEvent(){
        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments, mWebUrl stays null and that null is what loadUrl receives.
            mWebUrl = bundle.getString(WEB_URL);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        self = this;
    }
    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is embedded rather than shown as a dialog, so the
        // window calls are skipped. Sizing in onStart happens after the dialog window exists,
        // which makes it fill the screen.
        if (getDialog() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(getDialog() != null){
            // The no-title feature must be requested before the dialog's content is set, and that
            // only happens after onCreateView returns. Zero dim and a fully transparent background
            // leave the layout to draw its own backdrop.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setDimAmount(0.0f);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        myView = inflater.inflate(R.layout.fragment_webview_layout, container, false);
        initUI();
        initEvent();
        return myView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Back first walks the web history and only closes the dialog once the first page is reached.
     */
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }else
            self.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.closeBtn:{
                self.dismiss();
                break;
            }
            case R.id.backBtn:{
                onBackPressed();
                break;
            }
        }
    }
}
