/*
 * Maps the integer result codes returned by the game server to short Chinese descriptions and can
 * log them. printError looks up the text through getErrorString, logs it as a warning under the
 * "solvobex" tag with the numeric code, and returns the same text for display. getErrorString is a
 * plain switch with no shared state: codes 0 and 2 to 31 have their own text, and every other
 * value falls to a generic one.
 */
package com.solvobex.net;

import android.util.Log;

//错误代码
public class ErrorCode {

	/**
	 * The returned text is exactly what getErrorString gives, so callers can log and display in
	 * one call.
	 */
	public static String printError(int code) {
		String msg = getErrorString(code);
		Log.w("solvobex", "协议返回码: code=" + code + ", " + msg);
		return msg;
	}
	
	public static String getErrorString(int code) {
		String code_descr="";
		switch (code) {
			case 0:
				code_descr = "成功";
				break;
			case 2:
				code_descr = "ID错误";
				break;
			case 3:
				code_descr = "房间号错误";
				break;
			case 4:
				code_descr = "房间已经关闭";
				break;
			case 5:
				code_descr = "token验证失败";
				break;
			case 6:
				code_descr = "没有权限";
				break;
			case 7:
				code_descr = "等级不够";
				break;
			case 8:
				code_descr = "估计存在";
				break;
			case 9:
				code_descr = "不存在";
				break;
			case 10:
				code_descr = "已经满人";
				break;
			case 11:
				code_descr = "没有空房间";
				break;
			case 12:
				code_descr = "警察不能验证警察";
				break;
			case 13:
				code_descr = "自己已死,没有权限";
				break;
			case 14:
				code_descr = "目标已死";
				break;
			case 15:
				code_descr = "杀手不能杀其他杀手";
				break;
			case 16:
				code_descr = "物品ID错误";
				break;
			case 17:
				code_descr = "不够钱";
				break;
			case 18:
				code_descr = "超时";
				break;
			case 19:
				code_descr = "状态不匹配";
				break;
			case 20:
				code_descr = "不在线";
				break;
			case 21:
				code_descr = "已经离开房间";
				break;
			case 22:
				code_descr = "房间人员未满";
				break;
			case 23:
				code_descr = "已经在房间";
				break;
			case 24:
				code_descr = "已经游戏中";
				break;
			case 25:
				code_descr = "已经守护中";
				break;
			case 26:
				code_descr = "参数错误";
				break;
			case 27:
				code_descr = "非法字符";
				break;
			case 28:
				code_descr = "字符长度不正确";
				break;
			case 29:
				code_descr = "有敏感词";
				break;
			case 30:
				code_descr = "帐号被封";
				break;
			case 31:
				code_descr = "被房主踢下座后1分钟内不能再上座";
				break;
			// Any code without its own case gets this fallback text, including 1 and negative
			// values, so the result is never an empty string.
			default:
				code_descr = "其它错误";
				break;
		}
		return code_descr;
	}
}
