/*
 * Handles socket login and a full re-login through one shared instance. login clears the room
 * data, registers onLoginBack for the login reply and then sends the login request. A reply code
 * of zero goes on to request user info. reLogin tears down account, socket, game and SDK state,
 * then restarts ActivityMain with the ISRELOGIN extra set.
 */
package com.solvobex.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.solvobex.ActivityMain;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.live.SignalHandler;
import com.solvobex.net.GameSocketMgr;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.LogFile;
import com.solvobex.utils.UIUtil;

public class AppController {

	private static AppController _instance = null;
    public static String ISRELOGIN = "ISRELOGIN";

	public void login() {
		GameRoomDataMgr.getInstance().resetRoomData();
		// The reply handler is registered before s10000Login is sent, so it is already in place
		// when the reply arrives.
		EventMgr.reg(EventMsg.GAME_LOGIN_BACK,this,"onLoginBack",1);
		MessageSend.getInstance().s10000Login();
	}
	private void onLoginBack(int code)
	{
		// Only code 0 counts as success; any other value shows a tip and ends the login flow here.
		if (code == 0) {
			MessageSend.getInstance().s13000GetUserInfo();
		}
		else
		{
			UIUtil.showTips(UIUtil.getString(R.string.abc_tips_login1));
			Log.e("solvobex", "socket 登陆失败！");
		}
		LogFile.print("登陆协议返回：code="+code);
	}

    public void reLogin(Activity act){
        AppGlobal.account.detailInfo = null;
		AppGlobal.killerRoomEntering = false;
        GameSocketMgr.getInstance().stop();
		GameRoomDataMgr.getInstance().resetGameData();
		//清空YY信息
        SignalHandler.AppExitSdkHandler();
        // Reads AppGlobal.appCurActivity, so it must run before that field is set to null further
        // down.
        Glide.with(AppGlobal.appCurActivity).onDestroy();
        Intent intent = new Intent();
        intent.setClass(act, ActivityMain.class);
        intent.putExtra(ISRELOGIN, true);
        act.startActivity(intent);
		AppGlobal.appCurActivity=null;
        act.finish();
    }

	public static AppController getInstance() {
		if (_instance == null) {
			synchronized (AppController.class) {  
				if (_instance == null)
					_instance = new AppController();
			}
		}
		return _instance;
	}

}
