/*
 * Holds a static table from message number to a handler method found by reflection, and calls that
 * handler with the decoded MessageNano. Registration and dispatch share only this map. Each number
 * holds one handler, so registering the same number again replaces the earlier one.
 */
package com.solvobex.net;

import android.util.Log;

import com.google.protobuf.nano.MessageNano;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class SocketMsgDispatcher {
	private static HashMap<Integer, FuncInfo> msgProcessorMap = new HashMap<Integer, FuncInfo>();	

	private static class FuncInfo {
		Object funcThis = null;
		Method func = null;
		
		public FuncInfo(Object fThis, Method f) {
			funcThis = fThis;
			func = f;
		}
	}
	
	public static void SocketMsgDispatcher() {
		
	}
	
	public static void regMsg(int msgNo, Object funcThis, String funcName) {
		//反射
		Class cl = funcThis.getClass();
	    try {
			// Only a method declared on funcThis's own class, with exactly one MessageNano
			// parameter, is found. If none matches, the stack trace is printed and nothing is
			// registered.
			Method func = cl.getDeclaredMethod(funcName, MessageNano.class);
			
			func.setAccessible(true);
			FuncInfo fVo = new FuncInfo(funcThis, func);
			
			msgProcessorMap.put(new Integer(msgNo), fVo);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}	
	}
	
	public static void removeMsg(int no) {
		msgProcessorMap.remove(new Integer(no));
	}
	
	public static void disPatcherMsg(int no, MessageNano msg) {
		FuncInfo p = msgProcessorMap.get(new Integer(no));
		if (p != null) {
			try {
				// Exceptions thrown inside the handler arrive wrapped in
				// InvocationTargetException; its cause is printed along with the message number.
				p.func.invoke(p.funcThis, msg);
			} catch (IllegalAccessException e) {
				Throwable t = e.getCause();
				t.printStackTrace();
				Log.e("solvobex", "协议回调有误，msg=" + no + ",==>" + p.func);
			}catch (InvocationTargetException e) {
				Throwable t = e.getCause();
				t.printStackTrace();
				Log.e("solvobex", "协议回调有误，msg=" + no + ",==>" + p.func);
			}
		}else {
			Log.e("solvobex", "协议号:" + no + "未注册处理方法");
		}
	}
}
