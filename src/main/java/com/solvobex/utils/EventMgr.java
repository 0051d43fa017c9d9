package com.solvobex.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solvobex.consts.EventMsg;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static event bus. Handlers are methods found by name on the registered object's class or one of
 * its superclasses, private ones included, and are called with exactly the dispatched arguments.
 * Event ids are EventMsg ids or raw message numbers, which GameSocket dispatches with the decoded
 * message.
 *
 * Handlers always run on the main thread. dispatch called on the main thread calls them before it
 * returns; called on any other thread it posts the delivery to the main looper, and the handlers
 * registered when the delivery runs are the ones called.
 */
public final class EventMgr {

	public static final int INFINITY = -1;

	/**
	 * Handlers per event id, in registration order.
	 */
	private static final HashMap<Integer, ArrayList<EventMgrInfo>> events = new HashMap<Integer, ArrayList<EventMgrInfo>>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final SyncFuncTrigger syncFuncTrigger = new SyncFuncTrigger();

	private static final class EventMgrInfo {
		Object funcThis;
		String funcName;
		Method func;
		int runNum = INFINITY;
		boolean isInfinity = true;
		boolean removed = false;
	}

	/**
	 * Receives APP_SYNC_TRIGGER_FUNC and calls the named method on the main thread.
	 */
	private static final class SyncFuncTrigger {
		private void callFunc(Object funcThis, String funcName, Object[] objs) {
			if (objs == null) {
				objs = new Object[0];
			}
			Method func = findMethod(funcThis.getClass(), funcName, objs);
			if (func == null) {
				Log.e("solvobex", "EventMgr triggerSyncFunc: " + funcThis.getClass().getName() + "." + funcName + " 没有匹配 " + objs.length + " 个参数的方法");
				return;
			}
			invoke(func, funcThis, objs, EventMsg.APP_SYNC_TRIGGER_FUNC);
		}
	}

	private EventMgr() {
		// Do nothing
	}

	/**
	 * Registers the handler that triggerSyncFunc relies on. Calling it again changes nothing.
	 */
	public static void Init() {
		reg(EventMsg.APP_SYNC_TRIGGER_FUNC, syncFuncTrigger, "callFunc");
	}

	public static void reg(int eventId, Object funcThis, String funcName) {
		reg(eventId, funcThis, funcName, INFINITY);
	}

	/**
	 * runNum is how many deliveries the handler gets before it is removed by itself, like
	 * FrameUpdater's runNum; INFINITY keeps it until del. A second registration of the same object
	 * and name for the same id is ignored, and so is a name no method of the class has.
	 */
	public synchronized static void reg(int eventId, Object funcThis, String funcName, int runNum) {
		if (funcThis == null || funcName == null || funcName.length() < 1) {
			Log.e("solvobex", "EventMgr reg(" + eventId + ") 参数为空: " + funcName);
			return;
		}
		if (!hasMethod(funcThis.getClass(), funcName)) {
			Log.e("solvobex", "EventMgr reg(" + eventId + ") " + funcThis.getClass().getName() + " 没有方法 " + funcName);
			return;
		}
		ArrayList<EventMgrInfo> infos = events.get(eventId);
		if (infos == null) {
			infos = new ArrayList<EventMgrInfo>();
			events.put(eventId, infos);
		} else if (findInfo(infos, funcThis, funcName) != null) {
			return;
		}
		EventMgrInfo info = new EventMgrInfo();
		info.funcThis = funcThis;
		info.funcName = funcName;
		info.runNum = runNum;
		info.isInfinity = runNum == INFINITY;
		infos.add(info);
	}

	/**
	 * Takes effect at once, also while a delivery of the same event is running: a removed handler
	 * that has not been called yet is skipped.
	 */
	public synchronized static void del(int eventId, Object funcThis, String funcName) {
		ArrayList<EventMgrInfo> infos = events.get(eventId);
		if (infos != null) {
			EventMgrInfo info = findInfo(infos, funcThis, funcName);
			if (info != null) {
				removeInfo(eventId, infos, info);
			}
		}
	}

	/**
	 * Whether a handler is registered for eventId now.
	 */
	public synchronized static boolean hasListener(int eventId) {
		ArrayList<EventMgrInfo> infos = events.get(eventId);
		return infos != null && !infos.isEmpty();
	}

	public static void dispatch(final int eventId, final Object... objs) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(eventId, objs);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(eventId, objs);
				}
			});
		}
	}

	/**
	 * Calls funcName on funcThis with objs on the main thread, through APP_SYNC_TRIGGER_FUNC, so
	 * Init must have run.
	 */
	public static void triggerSyncFunc(Object funcThis, String funcName, Object[] objs) {
		dispatch(EventMsg.APP_SYNC_TRIGGER_FUNC, funcThis, funcName, objs);
	}

	private static void deliver(int eventId, Object[] objs) {
		if (objs == null) {
			objs = new Object[0];
		}
		EventMgrInfo[] infos;
		synchronized (EventMgr.class) {
			ArrayList<EventMgrInfo> list = events.get(eventId);
			if (list == null) {
				return;
			}
			// A copy, so handlers can reg and del while this loop runs.
			infos = list.toArray(new EventMgrInfo[list.size()]);
		}
		for (EventMgrInfo info : infos) {
			Method func = takeRun(eventId, info, objs);
			if (func != null) {
				invoke(func, info.funcThis, objs, eventId);
			}
		}
	}

	/**
	 * Returns the method to call, or null when the handler was removed or has no method matching
	 * the arguments. A handler with a limited runNum is counted down here, and removed before its
	 * last call, so it can register itself again from inside that call.
	 */
	private synchronized static Method takeRun(int eventId, EventMgrInfo info, Object[] objs) {
		if (info.removed) {
			return null;
		}
		if (info.func == null || !isArgsMatch(info.func.getParameterTypes(), objs)) {
			info.func = findMethod(info.funcThis.getClass(), info.funcName, objs);
			if (info.func == null) {
				Log.e("solvobex", "EventMgr dispatch(" + eventId + "): " + info.funcThis.getClass().getName() + "." + info.funcName + " 没有匹配 " + objs.length + " 个参数的方法");
				return null;
			}
		}
		if (!info.isInfinity) {
			info.runNum--;
			if (info.runNum < 1) {
				removeInfo(eventId, events.get(eventId), info);
			}
		}
		return info.func;
	}

	private static void invoke(Method func, Object funcThis, Object[] objs, int eventId) {
		try {
			func.invoke(funcThis, objs);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			t.printStackTrace();
			Log.e("solvobex", "事件回调有误，event=" + eventId + ",==>" + func + " " + t);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e("solvobex", "事件回调有误，event=" + eventId + ",==>" + func);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("solvobex", "事件回调有误，event=" + eventId + ",==>" + func);
		}
	}

	private static void removeInfo(int eventId, ArrayList<EventMgrInfo> infos, EventMgrInfo info) {
		info.removed = true;
		if (infos != null) {
			infos.remove(info);
			if (infos.isEmpty()) {
				events.remove(eventId);
			}
		}
	}

	private static EventMgrInfo findInfo(ArrayList<EventMgrInfo> infos, Object funcThis, String funcName) {
		for (EventMgrInfo info : infos) {
			if (info.funcThis == funcThis && info.funcName.equals(funcName)) {
				return info;
			}
		}
		return null;
	}

	private static boolean hasMethod(Class<?> cl, String funcName) {
		for (Class<?> c = cl; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(funcName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The target's own class is searched first, then each superclass.
	 */
	private static Method findMethod(Class<?> cl, String funcName, Object[] objs) {
		for (Class<?> c = cl; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(funcName) && isArgsMatch(m.getParameterTypes(), objs)) {
					m.setAccessible(true);
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * Same count, and each argument an instance of its parameter type, or of the wrapper of a
	 * primitive one. null fits any non-primitive parameter.
	 */
	private static boolean isArgsMatch(Class<?>[] types, Object[] objs) {
		if (types.length != objs.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i];
			Object obj = objs[i];
			if (obj == null) {
				if (type.isPrimitive()) {
					return false;
				}
			} else if (!wrap(type).isInstance(obj)) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) return type;
		if (type == int.class) return Integer.class;
		if (type == boolean.class) return Boolean.class;
		if (type == long.class) return Long.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		if (type == float.class) return Float.class;
		if (type == double.class) return Double.class;
		if (type == char.class) return Character.class;
		return type;
	}
}
