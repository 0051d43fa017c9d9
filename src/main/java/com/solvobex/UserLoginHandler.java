/*
 * Drives login from socket connection to the home page. tcpCommect registers success and failure
 * handlers on the calling activity and then connects. On user info, enterHomePage drops the
 * failure handler, saves the login data and switches to ActivityHomePage. On a nonzero code,
 * onLoginBack drops the success handler and stops the socket, so only one outcome proceeds.
 */
package com.solvobex;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.net.ErrorCode;
import com.solvobex.net.GameSocketMgr;
import com.solvobex.net.http.HttpCmd;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.utils.AppLoginInfo;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.FileObjUtil;
import com.solvobex.utils.LogFile;
import com.solvobex.utils.UIUtil;

public class UserLoginHandler {
	private static UserLoginHandler instance;
	
	/**
	 * 获取单例
	 * @return
	 */
	public static UserLoginHandler getInstance() {
        if (instance == null) {
			synchronized (UserLoginHandler.class) {
				if (instance == null) {
					instance = new UserLoginHandler();
				}
			}
        }
        return instance;
    }
	
	public void tcpCommect(final Object self) {
		LogFile.print("\n\n\n\n==================================================================================\nAPP开始运行");
		// Both handlers are registered before connect, so a fast reply still finds them.
		EventMgr.reg(EventMsg.GAME_LOGGIN_BACKUSERINFO, self, "enterHomePage", 1);
		EventMgr.reg(EventMsg.GAME_LOGIN_BACK, self, "onLoginBack", 1); // 登录失败提示
		GameSocketMgr.getInstance().connect();
	}
	
	/**
	 * self must be an Activity, since it is cast for saving, starting the intent and finishing.
	 */
	public void enterHomePage(Object self, int roomID, AppLoginInfo ipInfo) {
		EventMgr.del(EventMsg.GAME_LOGIN_BACK, self, "onLoginBack"); //注销连接失败
		AppLoginInfo loginInfo = AppGlobal.appLoginInfo;
		loginInfo.accname = AppGlobal.account.accname;
		loginInfo.uid = AppGlobal.account.uid;
		loginInfo.token = AppGlobal.account.token;
		loginInfo.loginType= ipInfo.loginType;
		loginInfo.isRelease = true;
		// Saves the merged login data to the app's files under this name.
		FileObjUtil.saveObject(((Activity)self).getApplicationContext(), "LoginAccountObject.obj", AppGlobal.appLoginInfo);
		
		Intent intent = new Intent();
		intent.setClass((Activity) self, ActivityHomePage.class);
		((Activity) self).startActivity(intent);
		((Activity) self).finish();
		// Dispatched after finish so other listeners can close their own screens.
		EventMgr.dispatch(EventMsg.ACTIVITY_FINISH);
	}
	public void onLoginBack(Object self, int code) {
		// Code 0 is ignored here, and the success path continues in enterHomePage.
		if( code != 0) {
			EventMgr.del(EventMsg.GAME_LOGGIN_BACKUSERINFO, self, "enterHomePage");
			GameSocketMgr.getInstance().stop();
			String msg = UIUtil.getString(R.string.abc_tips_login1_1);
			// The resource string is formatted with the numeric code and its error text.
			msg = String.format(msg, code, ErrorCode.getErrorString(code) );
			UIUtil.showAlert("", msg, (Activity) self);
		}
	}
	
	public void httpLogin(final Object self, AppLoginInfo ipInfo) {
		Log.d("UserLoginHandler", "Function：httpLogin()");
		// Only the login type from ipInfo is passed to HttpCmd.
		HttpCmd.getInstance().login(self, ipInfo.loginType);
	}
}
