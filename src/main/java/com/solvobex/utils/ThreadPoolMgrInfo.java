/*
 * Holds a queued task's target and its no-argument method, found by name among the methods
 * declared on the target's own class and made accessible.
 */
package com.solvobex.utils;

import java.lang.reflect.Method;

final class ThreadPoolMgrInfo {
	public Object funcThis;
	public String funcName;
	public Method func;
	public ThreadPoolMgrInfo(Object funcThis, String funcName) throws NoSuchMethodException
	{
		this.funcThis = funcThis;
		this.funcName = funcName;
		func = funcThis.getClass().getDeclaredMethod(funcName);
		func.setAccessible(true);
	}
}
