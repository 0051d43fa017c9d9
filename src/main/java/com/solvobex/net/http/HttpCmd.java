/*
 * Sends two login HTTP POSTs, one asking the server to text an auth code and one authenticating
 * the account, each on a ThreadPoolMgr worker rather than the caller's thread. getInstance lazily
 * builds one shared instance. login and getPhoneAuthCode each reuse a single inner task object,
 * setting its fields before queueing it. Both tasks wrap a JSON string in a "data" form field
 * beside a "sign" field, post it through HttpPostRsp.rspJSON and read the integer "code" from the
 * reply. Login results reach the caller only through triggerSyncFunc calls that name a method on
 * loginActObj.
 */
package com.solvobex.net.http;

import android.util.Log;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.GameConst;
import com.solvobex.utils.HttpPostRsp;
import com.solvobex.utils.ThreadPoolMgr;
import com.solvobex.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpCmd {

	//---------------单例
	private static HttpCmd _instance = null;
	public static HttpCmd getInstance()
	{
		// The outer check skips locking once the instance exists; the second check inside the lock
		// stops two threads that both saw null from each building an instance.
		if (null == _instance)
		{
			synchronized (HttpCmd.class) {
				if (null == _instance)
				{
					_instance = new HttpCmd();
				}
			}
		}
		return _instance;
	}
	//---------------单例




	private class GetPhoneAuthCode
	{
		public String phoneNum = "";
		public void getAuthCode()
		{
			// doTask is named by a string here rather than referenced, so the compiler does not
			// catch a rename of it.
			ThreadPoolMgr.addTask(this, "doTask");
		}
		public void doTask()
		{
			String url = AppGlobal.AppServerHttpHost + "/login/captcha";

			// 用户输入经 JSONObject.quote 转义后再拼入 JSON
			String dataStr = "{\"accname\":%s, \"pf\":%d}";
			// quote adds the surrounding quotes and escapes inner ones, so phoneNum ab"c yields
			// {"accname":"ab\"c", "pf":0}.
			dataStr = String.format(dataStr, JSONObject.quote(phoneNum), 0);

			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	        nvps.add(new BasicNameValuePair("data", dataStr));
	        nvps.add(new BasicNameValuePair("sign", "0"));

			HttpPostRsp.Info info = new HttpPostRsp().rspJSON(url, nvps);
			if (info.code == AppGlobal.SUCCESS)
			{
				try {
					// A missing or non-Integer code throws into the catch below, which only prints
					// the trace, so the user sees no alert in that case.
					int errCode = (Integer)info.resultObject.get("code");
					if (errCode == 0)
					{
						UIUtil.showAlert("", "短信请求已发送请耐心等待短信返回", AppGlobal.appCurActivity);
					}
					else
					{
						UIUtil.showAlert("", "短信请求错误，" + getErrCode(errCode) + "errcode:" + errCode, AppGlobal.appCurActivity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				Log.e("solvobex", "http failed code: " + info.code);
				UIUtil.showTips("短信请求错误，http错误:" + info.code);
			}
		}
	}

	private class Login
	{
		private Object loginActObj = null;
		private GameConst.LoginType loginType;
		private void login()
		{
			Log.d("Login", "Function：logins()");
			ThreadPoolMgr.addTask(this, "doTask");
		}

		private void doTask()
		{
			String url = AppGlobal.AppServerHttpHost + "/login/auth";
			String data = "{\"accname\":%s,\"pf\":%d,\"code\":%s,\"channel_id\":\"%s\",\"system_platform\":\"%s\"}";
			data = String.format(data,
					JSONObject.quote(AppGlobal.account.accname),
					loginType.getValue(),
					JSONObject.quote(AppGlobal.phoneAuthNum),
					AppGlobal.platformID,
					"android");
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	        nvps.add(new BasicNameValuePair("sign", "1"));
	        nvps.add(new BasicNameValuePair("data", data));

	        Log.d("doTask", "doTask url: " + url);

			HttpPostRsp.Info info = new HttpPostRsp().rspJSON(url, nvps);
			if (info.code == AppGlobal.SUCCESS)
			{
				try {
					int errCode = (Integer)info.resultObject.get("code");
					if (errCode == 0)
					{
						JSONObject jb = (JSONObject)info.resultObject.get("data");
						// uid and token are stored before tcpCommect is triggered, so the next
						// step can read them from AppGlobal.account.
						AppGlobal.account.uid = (Integer)jb.get("uid");
						AppGlobal.account.token = jb.getString("token");

						AppGlobal.triggerSyncFunc(loginActObj, "tcpCommect");
					}
					else
					{
						UIUtil.showAlert("", "验证用户信息失败，" + getErrCode(errCode) + "errcode:" + errCode, AppGlobal.appCurActivity);
						// A nonzero server code tells the caller stopLogin, an HTTP failure below
						// tells it againLogin, and a parse exception tells it nothing.
						AppGlobal.triggerSyncFunc(loginActObj, "stopLogin");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				Log.e("solvobex", "http failed code: " + info.code);
				AppGlobal.triggerSyncFunc(loginActObj, "againLogin");
			}
		}
	}
	private Login _login = null;
	/**
	 * Each call overwrites the shared Login's fields, and doTask reads them when it runs on the
	 * worker, so it sees whatever the latest call set.
	 */
	public void login(Object loginActObj, GameConst.LoginType loginType)
	{
		Log.d("HttpCmd", "Function：login()");
		if (_login == null)
		{
			_login = new Login();
		}
		_login.loginActObj = loginActObj;
		_login.loginType = loginType;
		_login.login();
	}

	private GetPhoneAuthCode _getPhoneAuthCode = null;
	public void getPhoneAuthCode(String phoneNum)
	{
		if (_getPhoneAuthCode == null)
		{
			_getPhoneAuthCode = new GetPhoneAuthCode();
		}
		_getPhoneAuthCode.phoneNum = phoneNum;
		_getPhoneAuthCode.getAuthCode();
	}




	/**
	 * Maps a server code to its fixed message text. 1002, for example, gives 验证码错误, and any code
	 * other than 0 or 1000 to 1011 falls to the default text.
	 */
	private String getErrCode(int errCode)
	{
		String msg;

		switch (errCode) {
		case 0:
			msg = "成功";
			break;
		case 1000:
			msg = "参数错误";
			break;
		case 1001:
			msg = "Sign错误";
			break;
		case 1002:
			msg = "验证码错误";
			break;
		case 1003:
			msg = "Token超时";
			break;
		case 1004:
			msg = "系统错误";
			break;
		case 1005:
			msg = "物品不存在";
			break;
		case 1006:
			msg = "钱不够";
			break;
		case 1007:
			msg = "同名已经存在";
			break;
		case 1008:
			msg = "非法字符";
			break;
		case 1009:
			msg = "长度不合规范";
			break;
		case 1010:
			msg = "已经存在";
			break;
		case 1011:
			msg = "敏感词";
			break;
		default:
			msg = "其它错误";
			break;
		}

		return msg;
	}
}
