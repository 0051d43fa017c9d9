/*
 * Holds app-wide static state that the rest of the app reads and writes directly: fixed app
 * constants, version and update fields, server endpoints, connection flags for signalling, video
 * and audio, screen and keyboard metrics, network figures, the current account and game choice,
 * and the live media handlers. Most mutable fields start at placeholders (empty string, -1, 0,
 * null or false) until other code assigns them. It also offers a dp-to-pixel helper built on
 * PhoneConst.density and a pass-through to EventMgr.
 */
package com.solvobex.consts;

import android.app.Activity;

import com.solvobex.ShowGameApp;
import com.solvobex.data.AccountInfo;
import com.solvobex.data.BaseSchoolMsg;
import com.solvobex.live.MediaHandler;
import com.solvobex.live.SignalHandler;
import com.solvobex.live.VideoHandler;
import com.solvobex.utils.AppLoginInfo;
import com.solvobex.utils.EventMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class AppGlobal{
	public static final int PROFILE_RENDER_WIDTH = 1080;
	public static final int PROFILE_RENDER_HEIGHT = 1080;
	public static final String APK_NAME = "solvobex";
	public static final boolean IsDebug = true;
	// true--release ver false--develop ver
	public static final boolean isRelease = true;
	// 发布版本地址
	public static final String AppReleaseVerUrl = "http://update.example/killer_app_release/ver.xml";

	public static String ApkUrl = "";
	public static String AppVersionStr = "";
	/**
	 * -1 marks a version that is not yet known. Each numeric version field has its own string
	 * partner (AppVersionStr, AppLastVerStr, AppLowestVerStr, AppRollBackVerStr), and nothing here
	 * keeps a pair in step, so set both together.
	 */
	public static long AppVersion = -1;
	public static String AppOperaVersion = "0.1";
	public static long AppLastVer = -1;// 上次的版本号
	public static String AppLastVerStr = "";// 上次的版本号
	public static long AppLowestVer = -1;// 最低版本号
	public static String AppLowestVerStr = "";// 最低版本号
	public static long AppRollBackVer = -1;
	public static String AppRollBackVerStr = "";
	public static boolean AppNeedRollBackVer = false;
	public static final String AppSecret= "APP_SECRET_PLACEHOLDER";
	public static final int AppKey=0;
	public static final String TAG = "solvobex";
	public static ShowGameApp App;
	public static Activity appCurActivity;
	public static String platformID = null;

	public static boolean needModNick = false;

	public static AppLoginInfo appLoginInfo = null;
	/**
	 * The map reference is final but its contents are not, so entries can be added or replaced at
	 * any time; it starts empty.
	 */
	public static final Map<String, String> deviceInfos = new HashMap<>();

	public static String AppServerHttpHost = "";
	public static String AppServerSockIP = "";
	public static int AppServerSockPort = 0;
	public static String AppLogUpLoadUrl = "http://logs.example";
	public static String AppIPListJsonUrl = "http://update.example/killer_app_test/test_ip_list_in.json";
	/**
	 * Both appLoginInfo and appLoginInfos stay null until assigned, so readers must check for
	 * null.
	 */
	public static ArrayList<AppLoginInfo> appLoginInfos = null;
	public static int SDKVersion = 4;
	public static long TerminalType = 131073;


	//连接状态维护
	public static boolean signalLoginSucess = false;//是否登录信令接入层成功 true：成功
	public static boolean isSignalReqing = false;//是否在向信令接入层发送请求 true表示正在发送
	public static boolean isTokenGeted = false;//是否已经成功获取token true表示已经成功获取
	public static boolean videoConnected = false;//是否视频已经连接 true是已经连接
	public static boolean videoPublished = false;//是否视频已经发布

	public static boolean cameraStarted = false;

	public static boolean audioConnected = false;//音频已链接成功
	public static boolean audioStarted = false;//音频已启动

	public static boolean InGameRoom = false;//是否进过游戏房间

	public static int SCEEN_W = 0;
	public static int SCEEN_H = 0;

	public static int FACE_PREVIEW_WIDTH = 0;//图片识别宽度
	public static int FACE_PREVIEW_HEIGHT = 0;//图片识别高度

	public static float SCREEN_SCALE = 1.0f;
	public static float SCREEN_SCALE_W = 1.0f;
	public static float SCREEN_SCALE_H = 1.0f;

	public static boolean KEY_SOFT_SHOW = false;
	public static int KEY_SOFT_PAN_H = 0;

	public static int telephonySignal = 0;

	public static long pingSentMS = -1;
	public static long pingRecvMS = -1;

	public static float videoDownlinkPlr = 0;
	public static int serverTime = 0;

	public static int netServerPing = 400;
	public static int netUpLoadSpeed = 250;
	public static int netUpLoadPlr = 15;
	public static int netUpLoadRtt = 600;
	public static int netDownLoadPlr = 15;

	/**
	 * Built eagerly, so account and schoolList are never null unless reassigned; reads before
	 * login see a freshly constructed AccountInfo and an empty list.
	 */
	public static AccountInfo account = new AccountInfo();
	public static ArrayList<BaseSchoolMsg> schoolList = new ArrayList<>();

	public static boolean firstGetMyInfo = false;

	public static String tokenStorage = "";//网盘地址

	/**
	 * No initializer, so this is null until a game type is chosen; the three handlers below are
	 * also null until assigned.
	 */
	public static GameConst.GameType gameType;//用户选择的当前要进入的游戏类型

	public static MediaHandler mediaHandler;

	public static SignalHandler signalHandler;

	public static VideoHandler videoHandler;

	public static boolean killerRoomEntering = false;

	public static String phoneAuthNum = null;//本次登陆使用的一键登陆手机号

	public static boolean isMsgRedspotShow = false;//缓存消息红点的显示状态

	public enum fragmentType{
		ROOMLIST,//房间列表
		MYPAGE,//个人中心
		OTHER
	}

	/**
	 * Rounds density times dp to the nearest pixel by adding 0.5 before the int cast truncates.
	 * With density 2.75 and 10 dp, 27.5 + 0.5 = 28.0 gives 28. While PhoneConst.density is still
	 * its initial 0, every input returns 0.
	 */
	public static final int getPX(int vdp) {
		return (int)(PhoneConst.density * vdp + 0.5f);
	}

	/**
	 * Hands the target object, method name and varargs array to EventMgr.triggerSyncFunc
	 * unchanged.
	 */
	public static final void triggerSyncFunc(Object funcThis, String funcName, Object... objs) {
		EventMgr.triggerSyncFunc(funcThis, funcName, objs);
	}

	public static final int FAIL = 0;
	public static final int SUCCESS = 1;

	//头像需要下载的规定尺寸
	public static final int IMG_SIZE_SMALL = 200;
	public static final int IMG_SIZE_BIG = 1080;

	/**
	 * Keyed by user id; the map is created once and only its contents change.
	 */
	public static final HashMap<Long,Boolean> msgStatus = new HashMap<>();//处于私聊聊天页面的用户id
}
