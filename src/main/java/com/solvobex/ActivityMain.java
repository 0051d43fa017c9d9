/*
 * Acts as the app's launch and login screen. It records device, version and channel data in shared
 * globals and loads any saved login info. It then fetches the version configuration and, when that
 * returns, either logs in at once with saved credentials or waits for a phone or WeChat login tap.
 * Handlers are registered with EventMgr and FrameUpdater by method name string, and each name must
 * match a private method here and its removal in onDestroy. The isLoading flag, set and cleared
 * only by showLoading and hideLoading, makes the buttons ignore taps while a request is pending.
 */
package com.solvobex;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.GameConst;
import com.solvobex.consts.PhoneConst;
import com.solvobex.controller.AppController;
import com.solvobex.data.ItemInfo;
import com.solvobex.ui.ActivityLogin;
import com.solvobex.ui.BindWxReceive;
import com.solvobex.ui.components.AccidentProofClick;
import com.solvobex.utils.ApkUpdater;
import com.solvobex.utils.AppLoginInfo;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.FileObjUtil;
import com.solvobex.utils.FrameUpdater;
import com.solvobex.utils.MemUtil;
import com.solvobex.utils.UIUtil;
import com.solvobex.utils.VersionUtil;
import com.solvobex.utils.WXUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on the login buttons and receives WeChat bind results through updateBindWxStatus.
 * Both that callback and the ACTIVITY_THIRD_PART_LOGIN event end in onLoginBtnClickWX.
 */
public class ActivityMain extends FragmentActivity implements View.OnClickListener, BindWxReceive.UpdateBindWxStatusListener {
	private ImageView weibo_btn;// 微博登录按钮
	private ImageView weixin_btn;// 微信登录按钮
	private ImageView qq_btn;// qq登录按钮
	private ImageView phone_btn;// 手机登录按钮
	private TextView clauseTxt;
	/**
	 * Starts as true, so every button ignores taps until backGetAppConf clears it.
	 */
	private boolean isLoading = true;// 是否在启动登录
	/**
	 * Set by checkAutoLogin. Cleared when checkVersion fails or when doLogin consumes it, so a
	 * later login falls back to HTTP.
	 */
	private boolean isAutoLogin = false;// 是否自动登录
	private ProgressBar loadingBar;
	private ViewGroup layout;
	/**
	 * One touch listener instance is shared by all five clickable views in initEvent.
	 */
	private AccidentProofClick mAccidentProofClick = new AccidentProofClick();
	/**
	 * Login info passed to the HTTP login. It is set by the server spinner or, in the WeChat path,
	 * to AppGlobal.appLoginInfo.
	 */
	private AppLoginInfo ipInfo = null;
	private TextView versionTxt;

	private Bitmap headerResource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Both globals are set before init so helpers given AppGlobal.appCurActivity, such as the
		// alerts and WeChat calls, refer to this activity.
		AppGlobal.App = (ShowGameApp)getApplication();
		AppGlobal.appCurActivity = this;
		init();
		setThread();
	}
	
	/**
	 * 非任务栈根且由桌面图标启动时，关闭当前页面
	 */
	private void setThread()
	{
				// A launcher start while the app already has a task finishes this extra instance.
				// Intents that carry ISRELOGIN set to true are kept.
				if (!isTaskRoot()) {
					Intent intent = getIntent();
					if (intent != null) {
						String action = intent.getAction();
						if (!getIntent().getBooleanExtra(AppController.ISRELOGIN,
								false)
								&& intent.hasCategory(Intent.CATEGORY_LAUNCHER)
								&& Intent.ACTION_MAIN.equals(action))
						{
							finish();
						}
						
					}
					
				}
	}
	
	/**
	 * 切换界面监听
	 */
	@Override
	protected void onPause() {

		super.onPause();
		// hideLoading also clears isLoading, so the buttons respond again when the user comes
		// back.
		hideLoading();

	}
   /**
    * 退出页面时注销事件
    */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removes the same method names that were registered. Both GET_VER_INFO handlers normally
		// remove themselves when called, and these calls cover replies that never arrived.
		EventMgr.del(EventMsg.ACTIVITY_THIRD_PART_LOGIN, this, "onLoginBtnClickWX");
		EventMgr.del(EventMsg.ACTIVITY_FINISH, this, "activityFinish");
		EventMgr.del(EventMsg.GET_VER_INFO, this, "backGetAppConf");
		EventMgr.del(EventMsg.GET_VER_INFO, this, "onGetVerBack");
	}

	/**
	 * 点击监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.clauseTxt:// 条款
			// Every case is gated on isLoading, so taps during the startup fetch or a running
			// login do nothing.
			if (!isLoading) {
				UIUtil.showAlert("", "功能未开放",
						AppGlobal.appCurActivity);
			}
			break;
		case R.id.sina_btn:// 新浪微博登录

			if (!isLoading) {
			}
			break;
		case R.id.weixin_btn:// 微信登录
			if (!isLoading) {
				// A null result is treated as WeChat not being installed, and the break leaves
				// before LOGINTYPE is set.
				if (null == WXUtils
						.checkWxTimelineApiSupported(AppGlobal.appCurActivity,
								false)) {
					UIUtil.showTips("你尚未安装微信应用");
					break;
				}
				// The values follow loginAction's cases: 0 auto, 1 phone, 2 WeChat.
				LOGINTYPE = 2;
				// checkVersion may show an upgrade or rollback dialog and return false, and then
				// the tap has no further effect.
				if (checkVersion(VersionCheckBackOperType.getPhoneAuth)) {
					showLoading();
					// The WeChat result arrives later in onLoginBtnClickWX, which hides the
					// loading bar again on error.
					WXUtils.bindwx(AppGlobal.appCurActivity);
				}
			}
			break;
		case R.id.qq_btn:// qq
			if (!isLoading) {
			}
			break;
		case R.id.phone_btn:// Phone
			if (!isLoading) {
				LOGINTYPE = 1;
				if (checkVersion(VersionCheckBackOperType.getPhoneAuth)) {
					// The phone path shows no loading bar, because the input happens in the
					// separate ActivityLogin screen.
					showLoginAct();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 登录请求
	 * 
	 * @param type
	 *            登录类型
	 */
	private void loginAction(int type) {

		showLoading();
		switch (type) {

		case 0:// 自动登录
			isAutoLogin = false;
			tcpCommect();
			break;
		case 1:// PHONE验证
			showLoginAct();
			break;
		case 2:// 微信验证
			WXUtils.bindwx(AppGlobal.appCurActivity);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 初始化
	 */
	private void init() {

		// Registration comes first so later WeChat calls from the buttons have an API to use.
		WXUtils.initIWXAPI(this);// //注册到微信平台
		initGlobalData();

		// Saved login info is used only when isRelease is set. Otherwise a default release entry
		// with phone login and the default version URL replaces it.
		AppLoginInfo appLoginInfo = (AppLoginInfo) FileObjUtil
				.getObject(getApplicationContext(), "LoginAccountObject.obj");
		if (appLoginInfo != null && appLoginInfo.isRelease) {
			AppGlobal.appLoginInfo = appLoginInfo;
		} else {
			AppGlobal.appLoginInfo = new AppLoginInfo();
			AppGlobal.appLoginInfo.isRelease = true;
			AppGlobal.appLoginInfo.loginType = GameConst.LoginType.phone;
			AppGlobal.appLoginInfo.verUrl = "http://cdn.gameapp.example/app_release/ver.xml";
		}

		// initGlobalData must run before initUI, which shows AppVersionStr. initUI must run before
		// initEvent, which attaches listeners to the views it finds. getAppConf runs last.
		initData();
		initUI();
		initEvent();
        getAppConf();
    }

	/**
	 * 
	 * 初始化全局数据
	 */
	private void initGlobalData() {
		AppGlobal.appCurActivity = this;

		ApplicationInfo appInfo = null;
		PackageInfo packInfo = null;
		try {
			PackageManager pm = this.getPackageManager();
			appInfo = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			packInfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The channel comes from the UMENG_CHANNEL meta-data. A missing or empty value becomes
		// "YYMOBILE".
		AppGlobal.platformID = appInfo != null && appInfo.metaData != null ? appInfo.metaData
				.getString("UMENG_CHANNEL") : "YYMOBILE";
		AppGlobal.platformID = TextUtils.isEmpty(AppGlobal.platformID) ? "YYMOBILE"
				: AppGlobal.platformID;
		AppGlobal.AppVersionStr = packInfo.versionName;

		// This numeric form is what checkVersion compares with AppLowestVer, AppLastVer and
		// AppRollBackVer.
		AppGlobal.AppVersion = VersionUtil
				.getVerValue(AppGlobal.AppVersionStr);

		Log.d("solvobex",
				"平台ID: "
						+ (TextUtils.isEmpty(AppGlobal.platformID) ? "空"
								: AppGlobal.platformID));
		Log.d("solvobex", "版本号: " + AppGlobal.AppVersionStr);
	}

	/**
	 * 
	 * 初始化事件
	 */
	private void initEvent() {

		// Handlers are named by string, so renaming onLoginBtnClickWX or activityFinish also needs
		// the matching change here and in onDestroy.
		EventMgr.reg(EventMsg.ACTIVITY_THIRD_PART_LOGIN, this,
				"onLoginBtnClickWX");
		EventMgr.reg(EventMsg.ACTIVITY_FINISH, this, "activityFinish");
		weibo_btn.setOnTouchListener(mAccidentProofClick);
		weixin_btn.setOnTouchListener(mAccidentProofClick);
		qq_btn.setOnTouchListener(mAccidentProofClick);
		phone_btn.setOnTouchListener(mAccidentProofClick);
		clauseTxt.setOnTouchListener(mAccidentProofClick);

		weibo_btn.setOnClickListener(this);

		weixin_btn.setOnClickListener(this);

		qq_btn.setOnClickListener(this);

		phone_btn.setOnClickListener(this);

		clauseTxt.setOnClickListener(this);

	}

	/**
	 * 
	 * 初始化数据
	 */
	private void initData() {

		// Build.VERSION.SDK holds the API level as a string, so it is parsed to an int.
		PhoneConst.ANDROID_API_LEVEL = Integer.valueOf(Build.VERSION.SDK);
		PhoneConst.density = getResources().getDisplayMetrics().density;// 缩放倍数
		PhoneConst.densityDpi = getResources().getDisplayMetrics().densityDpi;// 缩放密度
		// Both memory values are divided by 1024, so they are stored one unit larger than MemUtil
		// returns them.
		PhoneConst.totalMemory = MemUtil.getTotalMem() / 1024;// 总内存
		PhoneConst.freeMemory = MemUtil.getFreeMem(this) / 1024;// 空闲内存

		// 屏幕宽度和高度，高度不含状态栏
		AppGlobal.SCEEN_W = getResources().getDisplayMetrics().widthPixels;
		// The status bar height from getStatusBarHeight is subtracted, and it is 0 when that
		// resource is not found.
		AppGlobal.SCEEN_H = getResources().getDisplayMetrics().heightPixels
				- getStatusBarHeight();
		// 相对1080x1920的缩放比例
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The scale is relative to a 1080x1920 design, and the smaller factor is kept. For
		// example, 720x1280 gives 0.667 for both, and 1080x2400 gives 1.0 and 1.25, so
		// SCREEN_SCALE is 1.0. These metrics include the status bar height.
		AppGlobal.SCREEN_SCALE_W = dm.widthPixels / 1080.0f;
		AppGlobal.SCREEN_SCALE_H = dm.heightPixels / 1920.0f;
		AppGlobal.SCREEN_SCALE = AppGlobal.SCREEN_SCALE_W < AppGlobal.SCREEN_SCALE_H ? AppGlobal.SCREEN_SCALE_W
				: AppGlobal.SCREEN_SCALE_H;

		AppGlobal.FACE_PREVIEW_WIDTH = 640;// 预览窗口的宽度
		AppGlobal.FACE_PREVIEW_HEIGHT = 480;// 预览窗口的高度

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		PhoneConst.openGLVer = info.reqGlEsVersion;
		PhoneConst.openGLVerName = info.getGlEsVersion();

		// EventMgr.Init runs here, before initEvent and getAppConf call EventMgr.reg.
		ItemInfo.Init();
		FrameUpdater.Init();
		EventMgr.Init();
	}

	/**
	 * 
	 * 初始化ui
	 */
	private void initUI() {
		weibo_btn = (ImageView) this.findViewById(R.id.sina_btn);// 微博登录按钮
		weixin_btn = (ImageView) this.findViewById(R.id.weixin_btn);// 微信登录按钮
		qq_btn = (ImageView) this.findViewById(R.id.qq_btn);// qq登录按钮
		phone_btn = (ImageView) this.findViewById(R.id.phone_btn);// 手机登录按钮
		clauseTxt = (TextView) this.findViewById(R.id.clauseTxt);
		layout = (ViewGroup) this.findViewById(R.id.activityLoginPage);
		loadingBar = (ProgressBar) this.findViewById(R.id.loadingBar);

		versionTxt = (TextView) this.findViewById(R.id.versionTxt);
		versionTxt.setText("" + AppGlobal.AppVersionStr);
		// The bar stays visible from startup until backGetAppConf hides it.
		showLoading();
	}

	/**
	 * Reached through the ACTIVITY_FINISH event registered in initEvent.
	 */
	private void activityFinish() {
		finish();
	}

	/**
	 * 获取app配置信息
	 */
	private void getAppConf() {

		// The handler is registered before the request so an early reply is not missed.
		EventMgr.reg(EventMsg.GET_VER_INFO, this, "backGetAppConf");
		CheckVerHandler.getInstance().getVer();
	}

	/**
	 * 获取app配置信息返回<br>
	 * 
	 * @param ret
	 *            true成功 false失败
	 */
	private void backGetAppConf(boolean ret) {

		// It removes itself so later GET_VER_INFO events, such as those from setVersionUrl, do not
		// rerun the startup logic.
		hideLoading();
		EventMgr.del(EventMsg.GET_VER_INFO, this, "backGetAppConf");

		if (!ret) {
			// The failure dialog calls onGetConfFailBackCanel, which closes this screen, or
			// onGetConfFailBackOk, which retries getAppConf and registers this handler again.
			UIUtil.showAlert("", UIUtil.getString(R.string.abc_login_al1),
					UIUtil.getString(R.string.abc_login_btn_cancel), "", this,
					this, "onGetConfFailBackCanel", "onGetConfFailBackOk");
		} else {
			checkAutoLogin();
			if (isAutoLogin) {
				LOGINTYPE = 0;
			}
			// isLoading is cleared before the auto login, and loginRequest's showLoading sets it
			// back to true while that login runs.
			isLoading = false;
			// If checkVersion fails, it shows a dialog and clears isAutoLogin, and the user must
			// then start a login by tapping.
			if (isAutoLogin && checkVersion(VersionCheckBackOperType.login)) {
				loginRequest();
				
			}
		}
	}

	private void onGetConfFailBackCanel() {
		finish();
	}

	private void onGetConfFailBackOk() {
		getAppConf();
	}

	/** 点击PHONE按钮，打开手机登录页 */
	private void showLoginAct() {

		// Makes sure global login info exists before ActivityLogin opens, and forces the login
		// type to phone.
		if (AppGlobal.appLoginInfo == null) {
			AppGlobal.appLoginInfo = new AppLoginInfo();
			AppGlobal.appLoginInfo.isRelease = true;
			AppGlobal.appLoginInfo.loginType = GameConst.LoginType.phone;
			AppGlobal.appLoginInfo.verUrl = "http://cdn.gameapp.example/app_release/ver.xml";
		} else {
			AppGlobal.appLoginInfo.loginType = GameConst.LoginType.phone;

		}
		Intent i = new Intent();
		i.setClass(this, ActivityLogin.class);
		startActivity(i);
	}
    /**
     * Looks up the framework "status_bar_height" dimension. It returns 0 when the identifier is
     * not found, so the screen height is left unchanged.
     */
    public int getStatusBarHeight(){
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
	/**
	 * Also registered by name with FrameUpdater in againLogin. The return value is true in every
	 * case.
	 */
	private boolean loginRequest() {
		Log.d("ActivityMain", "Function：loginRequest()");
		showLoading();

		doLogin();

		return true;
	}

	private void doLogin() {
		Log.d("ActivityMain", "Function：doLogin()");
		// An auto login goes straight to the TCP connection, using the account data copied by
		// checkAutoLogin. Any other login posts the HTTP login with ipInfo. The flag is false
		// after either branch.
		if (isAutoLogin) {
			isAutoLogin = false;
			tcpCommect();
		} else {
			isAutoLogin = false;
			UserLoginHandler.getInstance().httpLogin(this, ipInfo);
		}
	}

	/**
	 * 
	 * 连接服务器
	 */
	private void tcpCommect() {

		// 连接服务器
		UserLoginHandler.getInstance().tcpCommect(this);
	}

	/**
	 * 
	 * 停止登录
	 */
	private void stopLogin() {

		// 停止正在登录操作
		isAutoLogin = false;
		hideLoading();
	}

	/**
	 * 
	 * 间隔1000毫秒继续登录
	 */
	private void againLogin() {

		// Registers loginRequest by name. The 1000 matches the one-second interval in the comment
		// above.
		FrameUpdater.reg(this, "loginRequest", 1000, 1);
	}

	/**
	 * 
	 * 登录完成，进入主页面
	 */
	private void enterHomePage(int roomID) {
		// 跳到首页
		UserLoginHandler.getInstance().enterHomePage(this, roomID, AppGlobal.appLoginInfo);
		hideLoading();
	}

	/**
	 * 
	 * 登录后返回
	 * 
	 * @param code
	 *            登录返回的错误信息
	 */
	private void onLoginBack(int code) {

		// Code 0 leaves everything as it is here. Any other code goes to UserLoginHandler and then
		// hides the loading bar.
		if (code != 0) {
			UserLoginHandler.getInstance().onLoginBack(this, code);
			stopLogin();
		}
	}

	/**
	 * Index of the selected spinner entry, mirrored in appLoginInfo.testServerListSelection so it
	 * can be restored.
	 */
	private int	   testServerListSelection = 0; // 内网服务器列表索引

	/**
	 * Builds a server-choice spinner over AppGlobal.appLoginInfos and places it at the bottom
	 * right of the page layout.
	 */
	private void addTestSelectIpSpinner() {
		// 初始化适配器
		BaseAdapter ipSpAd = new BaseAdapter() {

			AppLoginInfo	loginInfo = null;

			@Override
			public int getCount() {
				return AppGlobal.appLoginInfos.size();
			}

			@Override
			public Object getItem(int position) {
				return AppGlobal.appLoginInfos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new TextView is built on every call, and convertView is not reused.
				loginInfo = (AppLoginInfo) getItem(position);
				TextView tv = new TextView(ActivityMain.this);
				tv.setText(loginInfo.ipName);
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundColor(0xff222222);
				tv.setGravity(Gravity.CENTER);
				return tv;
			}

		};

		final Spinner sp = new Spinner(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		 rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		 rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		layout.addView(sp, rlp);
		sp.setAdapter(ipSpAd);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the login type into the global info, stores the index, and refetches the
				// configuration when the version URL differs.
				ipInfo = (AppLoginInfo) sp.getSelectedItem();
				AppGlobal.appLoginInfo.loginType = ipInfo.loginType;
				AppGlobal.appLoginInfo.testServerListSelection = testServerListSelection = position;
				setVersionUrl(ipInfo.verUrl);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		if (AppGlobal.appLoginInfo == null) {
			testServerListSelection = 0;
		} else {
			testServerListSelection = AppGlobal.appLoginInfo.testServerListSelection;
		}

		sp.setSelection(testServerListSelection);

	}

	/**
	 * Reads JSON shaped as {"ipList":[{"name","verUrl","loginType"}]}. A random query suffix makes
	 * each request URL different.
	 */
	private void requestIpListFile() {
		URL url;
		StringBuffer sb = new StringBuffer();
		ArrayList<AppLoginInfo> ipInfos = new ArrayList<AppLoginInfo>();

		try {
			url = new URL(AppGlobal.AppIPListJsonUrl + "?"
					+ Math.random());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			InputStream input = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}

			JSONObject jb = new JSONObject(sb.toString());

			JSONArray jarr = jb.getJSONArray("ipList");
			JSONObject tempJson;

			for (int i = 0; i < jarr.length(); i++) {
				tempJson = jarr.optJSONObject(i);
				AppLoginInfo ipInfo = new AppLoginInfo();

				ipInfo.ipName = tempJson.getString("name");
				ipInfo.verUrl = tempJson.getString("verUrl");
				ipInfo.loginType = GameConst.getLoginTypeByValue(tempJson
						.getInt("loginType"));
				ipInfos.add(ipInfo);

			}

			// The list is replaced only after the whole array parses. On any exception an alert is
			// shown, the previous list stays, and afterGetTestIpInfos still runs.
			AppGlobal.appLoginInfos = ipInfos;

		} catch (Exception e) {
			e.printStackTrace();
			UIUtil.showAlert("", AppGlobal.AppIPListJsonUrl
					+ "文件下载失败", this);
		}
		afterGetTestIpInfos();
	}

	private void afterGetTestIpInfos() {
		// 没有登录信息时，用测试ip列表的第一项构造
		if (AppGlobal.appLoginInfo == null) {
			AppGlobal.appLoginInfo = new AppLoginInfo();
			// With no login info yet, the first list entry supplies the login type and version
			// URL, and the info is marked as not a release entry.
			AppLoginInfo info = AppGlobal.appLoginInfos.get(0);
			AppGlobal.appLoginInfo.isRelease = false;
			AppGlobal.appLoginInfo.loginType = info.loginType;
			AppGlobal.appLoginInfo.verUrl = info.verUrl;
		}
		CheckVerHandler.getInstance().getVer();
	}

	/**
	 * Restores the saved spinner index, defaulting to 0 when there is no login info.
	 */
	private void initLastData() {
		// 用于管理上次用户输入的值
		AppLoginInfo appLoginInfo = AppGlobal.appLoginInfo;

		if (appLoginInfo == null) {
			testServerListSelection = 0;
		} else {
			testServerListSelection = appLoginInfo.testServerListSelection;
		}
	}

	private void setVersionUrl(String v) {
		// The configuration is fetched again only when the URL changes, with onGetVerBack
		// registered to take that reply.
		if (!AppGlobal.appLoginInfo.verUrl.equals(v)) {
			AppGlobal.appLoginInfo.verUrl = v;
			EventMgr.reg(EventMsg.GET_VER_INFO, this, "onGetVerBack");
			CheckVerHandler.getInstance().getVer();
		} else if (isAutoLogin) {
		}

	}

	/**
	 * It removes itself after one reply, and a failed fetch shows a tip.
	 */
	private void onGetVerBack(boolean v) {
		hideLoading();
		if (!v) {
			UIUtil.showTips("获取XML配置失败");
			Log.d("solvobex", "ActivityLogin.onGetVerBack() 获取XML配置失败");
		}
		EventMgr.del(EventMsg.GET_VER_INFO, this, "onGetVerBack");
		if (isAutoLogin)
		{

		}
	}

	/***
	 * 
	 * 检测是否自动登录
	 * 
	 * @return true 自动登录 false 不自动登录
	 */
	private boolean checkAutoLogin() {
		// The local shadows the field, so both are set to keep the return value and
		// this.isAutoLogin equal.
		boolean isAutoLogin = false;

		if (getIntent().getBooleanExtra(AppController.ISRELOGIN, false)) {
			this.isAutoLogin = false;
			isAutoLogin = false;
		} else {
			AppLoginInfo appLoginInfo = AppGlobal.appLoginInfo;
			// Auto login needs a uid of at least 1, a phone or WeChat login type, and a non-empty
			// token. Those values are copied into AppGlobal.account for the TCP login.
			if (appLoginInfo != null
					&& appLoginInfo.uid >= 1
					&& (GameConst.LoginType.phone == appLoginInfo.loginType || GameConst.LoginType.weixin == appLoginInfo.loginType)
					&& !appLoginInfo.token.equals("")) {
				AppGlobal.account.accname = appLoginInfo.accname;
				AppGlobal.account.uid = appLoginInfo.uid;
				AppGlobal.account.token = appLoginInfo.token;
				this.isAutoLogin = true;
				isAutoLogin = true;
			}
		}

		return isAutoLogin;
	}

	/**
	 * The flag changes at once on the calling thread, while the visibility change is posted to the
	 * UI thread.
	 */
	private void showLoading() {
		isLoading = true;
		if (loadingBar == null)
			loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingBar.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * When the bar was never found, only the flag is cleared.
	 */
	private void hideLoading() {
		isLoading = false;
		if (loadingBar != null)
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingBar.setVisibility(View.GONE);
				}
			});
	}
	
	private int	uid;		// 用户id
	private BindWxReceive	mBindWxReceive;
	/**
	 * Set to 0, 1 or 2 to match loginAction's cases. It starts at -1.
	 */
	private int	LOGINTYPE	= -1;		// 登入方式，默认为-1
	
	/**
	 * 微信登录完成发送回code
	 * 
	 * @param errorCode
	 *            返回错误码，0:微信登录成功
	 * @param retcode
	 *            微信返回的code
	 */
	@Override
	public void updateBindWxStatus(int errorCode, String retcode)
	{
		Log.d("ActivityMain", "Function：updateBindWxStatus()");
		// Takes the same path as the ACTIVITY_THIRD_PART_LOGIN event.
		onLoginBtnClickWX(errorCode, retcode);
	}
	private void onLoginBtnClickWX(int errorCode, String code)
	{
		Log.d("ActivityMain", "Function：onLoginBtnClickWX()" + errorCode);
		if(errorCode != 0)
		{
			hideLoading();
		}
		else
		{
			// The WeChat code is stored as AppGlobal.phoneAuthNum and the login type becomes
			// weixin. Then loginRequest runs the HTTP login in doLogin while isAutoLogin is false.
			AppGlobal.phoneAuthNum = code;
			AppGlobal.account.accname = "";
			AppGlobal.appLoginInfo.loginType = GameConst.LoginType.weixin;
			ipInfo = AppGlobal.appLoginInfo;
			loginRequest();
		}
	}

	/**
	 * 版本检查后要继续的操作类型
	 */
	enum VersionCheckBackOperType {
		login,
		getPhoneAuth,

	};

	VersionCheckBackOperType	vesionCheckBackOperType	= null;

	/**
	 * Outside rollback mode, the check fails if AppVersion is below AppLowestVer or AppLastVer.
	 * For example, with version 105, lowest 110 shows the lowest-version dialog, and lowest 100
	 * with last 106 shows the latest-version dialog. In rollback mode the version must equal
	 * AppRollBackVer exactly.
	 */
	private boolean checkVersion(VersionCheckBackOperType operType) {
		vesionCheckBackOperType = operType;
		boolean ret = false;

		if (!AppGlobal.AppNeedRollBackVer)
		{
			if (AppGlobal.AppLowestVer > AppGlobal.AppVersion)
			{
				CheckVerHandler.getInstance().showLowestVerDailog();
				ret = false;
				isAutoLogin = false;
			}
			else if (AppGlobal.AppLastVer > AppGlobal.AppVersion)
			{
				showLastVerDailog();
				ret = false;
				isAutoLogin = false;
			}
			else
			{
				ret = true;
			}
		}
		else
		{
			if (AppGlobal.AppRollBackVer == AppGlobal.AppVersion)
			{
				ret = true;
			}
			else
			{
				CheckVerHandler.getInstance().showRollBackVerDailog();
				ret = false;
				isAutoLogin = false;
			}
		}

		return ret;
	}

	/**
	 * 显示最新体验版本对话框。
	 */
	private void showLastVerDailog() {
		// The dialog cannot be cancelled. "下载体验" downloads AppLastVerStr, "下次吧" only closes it,
		// and neither button resumes the login.
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setCancelable(false);
		ab.setTitle("版本提示");
		ab.setMessage("发现有最新体验版本："
				+ AppGlobal.AppLastVerStr);
		ab.setPositiveButton("下载体验",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApkUpdater apkUpdaterLast = new ApkUpdater(
								AppGlobal.AppLastVerStr);
						apkUpdaterLast.downLoadApk();
					}
				});
		ab.setNegativeButton("下次吧",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		ab.show();
	}
	
/**
 * 点击返回
 */
	private boolean isBackClick = false;
	/**
	 * Time of the last back press, in milliseconds, that showed the exit tip.
	 */
	private long lastBackClickTime = 0;
	@Override
	public void onBackPressed() {
		
		onKeyCodeBack();
	}
	private void onKeyCodeBack() {
		// Two presses within 2000 ms exit the app. For example, a second press 1500 ms after the
		// first exits, while one after 2500 ms shows the tip again and resets the timer.
		if (isBackClick && System.currentTimeMillis() - lastBackClickTime < 2000) {
			AppGlobal.appCurActivity = null;
			finish();
			// After finish, the process itself is killed, so the whole app ends rather than just
			// this screen.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} else {
			isBackClick = true;
			lastBackClickTime = System.currentTimeMillis();
			UIUtil.showTips(getString(R.string.abc_al_back),
					Gravity.TOP, 0, 0);
		}
	}
}
