/*
 * Drives the login screen. On creation it either asks the controller to re-login when no saved
 * login info exists, or fills the phone or local account field from that info and wires the
 * buttons. Button handlers check the input, store the account in AppGlobal and go through
 * loginRequest. loginRequest shows the progress bar and sets isLoading, so clicks are ignored
 * until hideLoading clears it. A login is handed to UserLoginHandler, by HTTP or by a TCP connect
 * when isAutoLogin is set, and results return through onLoginBack and enterHomePage. A one-second
 * main-thread countdown limits SMS code requests to one per AUTHCODE_CD seconds.
 */
package com.solvobex.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvobex.CheckVerHandler;
import com.solvobex.R;
import com.solvobex.ShowGameApp;
import com.solvobex.UserLoginHandler;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.GameConst;
import com.solvobex.controller.AppController;
import com.solvobex.net.http.HttpCmd;
import com.solvobex.ui.components.AccidentProofClick;
import com.solvobex.utils.AppLoginInfo;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.FrameUpdater;
import com.solvobex.utils.UIUtil;

import java.util.regex.Pattern;

public class ActivityLogin extends Activity {
    // ============================================================
    // 字段
    private String TAG="ActivityLogin";
    private EditText uidText;
    private EditText uidLocalTxt;
    private EditText authNumTxt;
    private ViewGroup layout;
    private ImageButton loginBackBtn;
    private Button loginBtn;
    private Bitmap headerResource;
    private TextView versionTxt;
    private TextView clauseTxt;
    private ProgressBar loadingBar;
    private View phoneVGrp;
    private View localVGrp;
    //登录状态：true：登录中 false：不在登录中
    private boolean isLoading = false;
    private TextView clauseLab;
    /**
     * Seconds between SMS code requests; getPhoneAuthCode compares it with whole seconds elapsed
     * since phoneAuthCodeTime, and starCd counts down from it.
     */
    private final long AUTHCODE_CD=60;//短信验证码倒计时
    private TextView phoAuthCodeBtnTxt;
    /**
     * Seconds left on the visible countdown, decremented once per second by runnable.
     */
    private long phoneAuthCodeCd=0;
    /**
     * Epoch seconds of the last accepted code request; it starts at 0, so the first request always
     * passes the cooldown check.
     */
    private long phoneAuthCodeTime=0;
    private View sendPhoneCodeBtnView;
    private int uid;
    private ActivityLogin self;
    /**
     * Login info captured in init; the login button reads its loginType, and the HTTP login and
     * home-page entry receive it.
     */
    private AppLoginInfo ipInfo=null;
    /**
     * When set, doLogin connects by TCP instead of HTTP, and setVersionUrl and onGetVerBack start
     * a login on their own; doLogin and stopLogin reset it.
     */
    private boolean isAutoLogin=false;//是否重连

    // ============================================================
    // 核心函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_login);
        init();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The lock is kept while the screen is in the background, so a running login still blocks
        // the buttons when the user returns.
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so runnable stops touching this screen's text view.
        cdTxtHandler.removeCallbacks(runnable);
        isLoading = false;
    }
    private void init() {
        self=this;
        AppGlobal.App = (ShowGameApp)getApplication();
        AppGlobal.appCurActivity=this;
        // 为空输入默认信息
        if(AppGlobal.appLoginInfo==null){
            // On this path no views are looked up and no listeners are set, so every view field
            // stays null.
            AppController.getInstance().reLogin(this);
        }else{
            // 初始化是否需要更改nick
            // uid大于0不需要改
            AppGlobal.needModNick=!(AppGlobal.appLoginInfo.uid>0);
            ipInfo=AppGlobal.appLoginInfo;
            // initUI must run before initData and initEvent, because both use the view fields it
            // fills.
            initUI();
            initData();
            initEvent();
        }

    }

    private void initEvent() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login type picks the handler; a type other than phone or test makes the
                // click do nothing.
                if(!isLoading){
                    if(GameConst.LoginType.phone==ipInfo.loginType){
                        onLoginBtnClickPhone();
                    }else if(GameConst.LoginType.test==ipInfo.loginType){
                        onLoginBtnClickLocal();
                    }
                }
            }
        });
        sendPhoneCodeBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a login is running; the resend cooldown is enforced inside
                // getPhoneAuthCode.
                if (!isLoading)
                getPhoneAuthCode();
            }
        });
        clauseTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading)
                    UIUtil.showAlert("","功能未开放",AppGlobal.appCurActivity);
            }
        });
        // Back finishes the screen even while a login is loading, since its click handler does not
        // check isLoading.
        loginBackBtn.setOnTouchListener(mAccidentProofClick);
        loginBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        AppLoginInfo appLoginInfo = AppGlobal.appLoginInfo;
        if (appLoginInfo == null || appLoginInfo.accname.equals(""))
        {
            //无效uid
            uidLocalTxt.setText("" + (int)(Math.random() * 1000000000) % 2000000000);
            uidText.setText("");

        }
        else {
            //真实手机号
            String regex="^[0-9]+$";
            // With the anchored pattern, find() is true only for a non-empty all-digit string; for
            // example "12345678901" passes, but "1234-567" does not.
            boolean result=Pattern.compile(regex).matcher(appLoginInfo.accname).find();
            // 11位纯数字账号才填入手机号输入框
            if (result&&appLoginInfo.accname.length()==11){
                uidText.setText(appLoginInfo.accname);
            }
            // The local field receives the saved account whether or not it looks like a phone
            // number.
            uidLocalTxt.setText(appLoginInfo.accname);
        }

    }

    /**
     * Reads the server index from the saved info (0 when there is none) and passes that entry's
     * version url to setVersionUrl, which fetches config only when the url differs.
     */
    private void initLastData(){
        AppLoginInfo loginInfo = AppGlobal.appLoginInfo;
        int lastServerSlec=0;
        if(loginInfo!=null){
            lastServerSlec=loginInfo.testServerListSelection;
        }
        // 所选服务器的版本url
        String nowUrl=AppGlobal.appLoginInfos.get(lastServerSlec).verUrl;

        setVersionUrl(nowUrl);
    }

    private void initUI() {
        uidText = (EditText)findViewById(R.id.yyuidText);//真实uid对应的控件
        uidLocalTxt=(EditText)findViewById(R.id.localIDTxt);//本地uid对应多控件
        authNumTxt=(EditText)findViewById(R.id.appKeyText);
        layout=(ViewGroup)findViewById(R.id.activityLoginPage);
        clauseTxt=(TextView) findViewById(R.id.clauseTxt);
        clauseLab=(TextView) findViewById(R.id.clauseLab);
        clauseTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneVGrp=findViewById(R.id.loginPhoneGrp);
        localVGrp=findViewById(R.id.loginLocalGrp);
        phoAuthCodeBtnTxt=(TextView) findViewById(R.id.phoneCodeBtnTxt);
        loadingBar=(ProgressBar)findViewById(R.id.loadingBar);
        // Raises the progress bar above its sibling views so it draws over the form.
        loadingBar.bringToFront();
        loginBtn=(Button)findViewById(R.id.btnLogin);
        sendPhoneCodeBtnView=findViewById(R.id.sendPhoneCodeBtn);
        loginBackBtn=(ImageButton)findViewById(R.id.loginBackBtn);
        if(AppGlobal.appLoginInfo.loginType!=null){
            setLoginViewType(AppGlobal.appLoginInfo.loginType);
        }else{
            setLoginViewType(GameConst.LoginType.phone);
        }
    }
    //真实登陆按钮被点击
    private void onLoginBtnClickPhone() {
        String account = uidText.getText().toString().trim();
        // Both the length and that every character is a digit are checked here.
        if (account.length()!=11||!Pattern.compile("^[0-9]+$").matcher(account).find()){
            UIUtil.showAlert("", "请输入正确的11位数字手机号", AppGlobal.appCurActivity);
        }
        else {

            // The account is stored once the phone check passes but before the code check, so a
            // rejected code still leaves the new account in AppGlobal.
            AppGlobal.account.accname=account;
            String authStr = authNumTxt.getText().toString().trim();
            // Any 4-character code passes; it is stored globally before loginRequest starts.
            if (authStr.length()!=4||authStr.equals("")) {
                UIUtil.showAlert("","请输入正确的4位验证码",AppGlobal.appCurActivity);
            }else {
                AppGlobal.phoneAuthNum = authStr;
                loginRequest();
            }
        }
    }

    //本地登陆按钮被点击
    private void onLoginBtnClickLocal() {
        String accountName = uidLocalTxt.getText().toString().trim();
        // Only non-empty strings of letters and digits pass; for example "abc123" passes, while
        // "abc_1" or an empty field shows the alert.
        String regex="^[a-z0-9A-Z]+$";
        boolean result=Pattern.compile(regex).matcher(accountName).find();
        if (!result) {
            UIUtil.showAlert("账号有误","账号只能为字母与数字，请重新输入。",self);
        }else {
            AppGlobal.account.accname=accountName;
            loginRequest();
        }
    }

    //获取手机验证码

    private void getPhoneAuthCode() {
        String numStr = uidText.getText().toString().trim();
        if (numStr.length()!=11||!Pattern.compile("^[0-9]+$").matcher(numStr).find()) {
            UIUtil.showAlert("","请输入正确的11位数字手机号",AppGlobal.appCurActivity);
        }else{
            long nowTime=System.currentTimeMillis()/1000;
            // Whole seconds: with AUTHCODE_CD at 60, a request accepted at t=1000 makes one at
            // t=1059 do nothing silently, while t=1060 is accepted.
            if (nowTime-phoneAuthCodeTime>=AUTHCODE_CD) {
                //记录短信验证码第一次发送的时间
                phoneAuthCodeTime=nowTime;
                //开始倒计时，时间为AUTHCODE_CD
                starCd((int) AUTHCODE_CD);
                HttpCmd.getInstance().getPhoneAuthCode(numStr);
                authNumTxt.setFocusable(true);
                authNumTxt.requestFocus();//获取焦点
            }

        }
    }


    // ==================================================================><登陆相关
    private void showLoading() {
        // Set before the bar is shown; the login, code and clause click handlers all check it.
        isLoading = true;
        // Looks the bar up again if initUI never filled it.
        if(loadingBar==null){
            loadingBar=(ProgressBar)findViewById(R.id.loadingBar);
        }
        loadingBar.setVisibility(View.VISIBLE);
    }
    private void hideLoading() {
        isLoading = false;

        // Tolerates a bar that was never looked up.
        if(loadingBar!=null)
            loadingBar.setVisibility(View.GONE);
    }
    /**
     * 登陆入口
     */
    private boolean loginRequest() {
        // 锁住所有入口
        showLoading();
        // Always returns true; the value carries no login result.
        doLogin();
        setLoginState(true);
        return true;
    }

    private void doLogin() {
        // isAutoLogin is cleared on both branches, so each time it is set, at most one TCP connect
        // follows.
        if(isAutoLogin){
            isAutoLogin = false;
            this.tcpCommect();
        }else{
            isAutoLogin = false;
            UserLoginHandler.getInstance().httpLogin(this,ipInfo);
        }
    }

    //----------------------------------

    //去请求线路XML
    private void setVersionUrl(String v){
        // Only a changed url triggers a fetch: the new url is stored, the bar locks the screen,
        // and onGetVerBack is registered by its name string for GET_VER_INFO before getVer is
        // called.
        if (!AppGlobal.appLoginInfo.verUrl.equals(v)) {
            AppGlobal.appLoginInfo.verUrl=v;
            // 开始版本号改变
            showLoading();
            EventMgr.reg(EventMsg.GET_VER_INFO,this, "onGetVerBack");
            CheckVerHandler.getInstance().getVer();
        }else{
            // Same url: nothing is fetched, and a login starts here only in auto-login mode.
            if(isAutoLogin)
                loginRequest();
        }
    }
   /**
    * Reached through the name string registered in setVersionUrl. It unregisters itself, so each
    * url change gets one callback, and even on failure it hides loading and may still start an
    * auto-login.
    */
   private void onGetVerBack(final boolean v) {
        if (!v) {
            UIUtil.showTips("获取XML配置失败");
            Log.d("solvobex", "ActivityLogin.onGetVerBack() 获取XML配置失败");
        }
        EventMgr.del(EventMsg.GET_VER_INFO, this, "onGetVerBack");
        hideLoading();
        if (isAutoLogin == true)//XML请求完了，自功返回后的登录
                loginRequest();
    }


    private static synchronized void setLoginState(boolean state) {

    }

    //延迟登陆Loading效果
    private void againLogin() {
        // Registers loginRequest with FrameUpdater by its name string, so the string must match
        // the method name.
        FrameUpdater.reg(self, "loginRequest", 1000, 1);
    }
    /**
     * Releases the loading lock so the buttons respond again, and clears auto-login.
     */
    private void stopLogin(){
        setLoginState(false);
        isAutoLogin=false;
        hideLoading();
    }
    //开始连接
    private void tcpCommect() {
        UserLoginHandler.getInstance().tcpCommect(this);
    }
    //账号或者重连的登陆回调
    private void onLoginBack(int err) {
        // Only failures are handled: UserLoginHandler reports the error, then stopLogin unlocks
        // the screen. For err 0 nothing happens, and loading stays shown until enterHomePage hides
        // it.
        if(err!=0){

            UserLoginHandler.getInstance().onLoginBack(this,err);
            stopLogin();
            return;
        }
    }

    private void enterHomePage(int roomID) {
        // Loading is hidden only after ipInfo has been handed to UserLoginHandler for the given
        // room.
        UserLoginHandler.getInstance().enterHomePage(this, roomID,ipInfo);
        hideLoading();
    }

    /**
     * Touch listener on the back button; the separate click listener still finishes the screen.
     */
    private AccidentProofClick mAccidentProofClick = new AccidentProofClick();

    /**
     * Bound to the main looper, so runnable may update the countdown text directly.
     */
    Handler cdTxtHandler = new Handler(Looper.getMainLooper()); // 刷新时间的定时器
    /**
     * 开启倒计时
     * @param p_sec 秒
     */
    private void starCd(int p_sec){
        phoneAuthCodeCd=p_sec;
        phoAuthCodeBtnTxt.setText(p_sec+"秒");
        // Removing pending posts first keeps only one countdown running if starCd is called again.
        cdTxtHandler.removeCallbacks(runnable);
        cdTxtHandler.postDelayed(runnable, 1000);
    }
    Runnable runnable = new Runnable(){
        @Override
        public void run() {
            // From 60, the first tick one second later shows 59; the sixtieth shows 0 and then
            // restores the button label instead of posting again.
            phoneAuthCodeCd--;
            phoAuthCodeBtnTxt.setText(phoneAuthCodeCd+"秒");
            if(phoneAuthCodeCd>0)
                cdTxtHandler.postDelayed(this, 1000);
            else
                phoAuthCodeBtnTxt.setText(UIUtil.getString(R.string.abc_login_autho));

        }

    };
    /**
     *设置界面类型
     *
     * */
    private void setLoginViewType(GameConst.LoginType p_type){
        localVGrp.setVisibility(View.GONE);
        phoneVGrp.setVisibility(View.VISIBLE);
    }

}
