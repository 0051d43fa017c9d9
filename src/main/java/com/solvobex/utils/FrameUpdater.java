/*
 * Runs registered no-argument methods on the main thread by reflection at fixed intervals, either
 * forever or a set number of times. Init starts a main-looper callback that calls update and then
 * reposts itself 10 ms later. reg and del only queue entries in addTasks and delTasks. update
 * applies those adds and then those deletes after it has finished iterating runUpater, so
 * callbacks can register or remove entries mid-iteration. updates indexes each live entry by
 * target and method name, and runUpater holds the same entries for iteration.
 */
package com.solvobex.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public final class FrameUpdater {

	public static final int INFINITY = -1;
	private static final int RUN_GRANULARITY = 10;
	private static final HashMap<FrameUpdaterInfo, FrameUpdaterInfo> runUpater = new HashMap<FrameUpdaterInfo, FrameUpdaterInfo>();
	private static final HashMap<Object, HashMap<String, FrameUpdaterInfo>> updates = new HashMap<Object, HashMap<String, FrameUpdaterInfo>>();
	private static final LinkedList<FrameUpdaterInfo> addTasks = new LinkedList<FrameUpdaterInfo>();
	private static final LinkedList<FrameUpdaterInfo> delTasks = new LinkedList<FrameUpdaterInfo>();
	private static final Handler timerHandler = new Handler(Looper.getMainLooper());
	private static Runnable timerRunnable = null;

	/**
	 * Only the first call starts the loop; later calls see timerRunnable set and do nothing. The
	 * delay counts from the end of each update, so ticks are at least 10 ms apart.
	 */
	public static void Init() {
		if (timerRunnable == null) {
			timerRunnable = new Runnable() {
				@Override
				public void run() {
					FrameUpdater.update();
					FrameUpdater.timerHandler.postDelayed(timerRunnable,
							RUN_GRANULARITY);
				}
			};
			timerHandler.post(timerRunnable);
		}
	}

	private static synchronized void update() {
		long curTime = System.currentTimeMillis();

		FrameUpdaterInfo info = null;
		try {
			Iterator<Map.Entry<FrameUpdaterInfo, FrameUpdaterInfo>> itr = runUpater
					.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry<FrameUpdaterInfo, FrameUpdaterInfo> entry = itr.next();
				info = entry.getValue();
				try {
                // An entry is due once runTime ms have passed since its last run or registration;
                // with ticks about 10 ms apart, a runTime of 100 fires at the first tick at or
                // after 100 ms.
                if ((curTime - info.preRunTime) >= info.runTime) {
                    if (info.func != null && info.funcThis != null) {
                        info.func.invoke(info.funcThis);
                        info.preRunTime = System.currentTimeMillis();
                        if (!info.isInfinity) {
                            // Example: runNum 3 runs three times; after the third run it reaches 0
                            // and the entry is queued for removal, which this same tick performs
                            // at its end.
                            info.runNum--;
                            if (info.runNum < 1) {
                                FrameUpdater.del(info.funcThis, info.funcName);
                            }
                        }
                    } else {
                        Log.e("solvobex", "FrameUpdater func("+info.funcName+") is NULL 请检查上层业务逻辑是否有异常");
                        FrameUpdater.del(info);
                    }
                }					
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("solvobex", "e.printStackTrace();已在前面系统打印过 简单报错：FrameUpdater func("+info.funcName+") exception " + e.getMessage());
					// Resetting the timer makes a failing method retry after another runTime
					// rather than on every tick.
					info.preRunTime = System.currentTimeMillis();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("solvobex", "e.printStackTrace();已在前面系统打印过 简单报错：FrameUpdater func("+info.funcName+") exception " + e.getMessage());
		}

		Iterator<FrameUpdaterInfo> itr = addTasks.iterator();
		while (itr.hasNext()) {
			FrameUpdaterInfo info1 = itr.next();
			addFrameUpdaterInfo(info1);
		}
		addTasks.clear();

		itr = delTasks.iterator();
		while (itr.hasNext()) {
			FrameUpdaterInfo info1 = itr.next();
			if (delFrameUpdaterInfo(info1)) {
				info1.clear();
				ObjectPool.Free(info1);
			}
		}
		delTasks.clear();
	}

	public synchronized static void reg(Object funcThis, String funcName,
			int runTime, int runNum) {
		// funcName must be non-null. An entry already active or already queued for the same target
		// and name is kept, and this call does not change its runTime or runNum.
		if (funcThis != null && funcName.length() >= 1) {
			FrameUpdaterInfo info = FrameUpdater.getFrameUpdaterInfo(funcThis,
					funcName);
			// An entry awaiting deletion doesn't count, so a new one is queued; at the tick the
			// new entry is added first, replacing the old one in updates, and the old one is then
			// dropped only from runUpater.
			if (info != null && delTasks.contains(info)) {
				info = null;
			}
			if (info == null) {
				for (FrameUpdaterInfo queued : addTasks) {
					if (funcThis.equals(queued.funcThis) && funcName.equals(queued.funcName)) {
						info = queued;
						break;
					}
				}
			}
			if (info == null) {
				try {
					info = (FrameUpdaterInfo) ObjectPool
							.Malloc(FrameUpdaterInfo.class);
					info.funcThis = funcThis;
					info.funcName = funcName;
					info.runTime = runTime;
					info.runNum = runNum;
					info.isInfinity = runNum == FrameUpdater.INFINITY;
					// reset looks the method up among those declared by funcThis's own class; if
					// none is found, nothing is queued.
					info.reset();
					addTasks.add(info);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public synchronized static void reg(Object funcThis, String funcName,
			int runTime) {
		reg(funcThis, funcName, runTime, FrameUpdater.INFINITY);
	}

	public synchronized static void del(Object funcThis, String funcName) {
		// A registration still queued in addTasks is dropped as well, so reg then del (or del, reg,
		// del) before the next tick leaves nothing running.
		Iterator<FrameUpdaterInfo> queued = addTasks.iterator();
		while (queued.hasNext()) {
			FrameUpdaterInfo q = queued.next();
			if (q.funcThis != null && q.funcThis.equals(funcThis) && q.funcName.equals(funcName)) {
				queued.remove();
				q.clear();
				ObjectPool.Free(q);
			}
		}
		FrameUpdaterInfo info = FrameUpdater.getFrameUpdaterInfo(funcThis, funcName);
		if (info != null) {
			delTasks.add(info);
		}
	}

	public synchronized static void del(FrameUpdaterInfo info) {
		if(info != null) {
			delTasks.add(info);
		}
	}
	
	/**
	 * Sees only active entries: a registration still in addTasks reads false until the next tick,
	 * while one queued for deletion still reads true.
	 */
	public synchronized static boolean isReged(Object funcThis, String funcName) {
		FrameUpdaterInfo info = FrameUpdater.getFrameUpdaterInfo(funcThis,
				funcName);
		return info != null;
	}

	private synchronized static void addFrameUpdaterInfo(FrameUpdaterInfo info) {
		if (info.funcThis != null && info.func != null) {
			runUpater.put(info, info);
			HashMap<String, FrameUpdaterInfo> funcMap = updates
					.get(info.funcThis);
			if (funcMap == null) {
				funcMap = new HashMap<String, FrameUpdaterInfo>();
				updates.put(info.funcThis, funcMap);
			}

			funcMap.put(info.funcName, info);
		}
	}

	private synchronized static boolean delFrameUpdaterInfo(
			FrameUpdaterInfo info) {
		if (info.funcThis != null && info.funcName != null) {
			HashMap<String, FrameUpdaterInfo> funcMap = updates.get(info.funcThis);
			// The identity check leaves a newer entry for the same name in place when an older one
			// is deleted.
			if (funcMap != null && funcMap.get(info.funcName) == info) {
				funcMap.remove(info.funcName);
				if (funcMap.isEmpty()) {
					updates.remove(info.funcThis);
				}
			}

			runUpater.remove(info);
			// True only while the entry still has its target, so update frees it once; an entry
			// queued twice is found cleared on the second pass and not freed again.
			return true;
		} else {
			runUpater.remove(info);
		}

		return false;
	}

	/**
	 * An unknown target is not added to the map.
	 */
	private static synchronized FrameUpdaterInfo getFrameUpdaterInfo(
			Object funcThis, String funcName) {
		HashMap<String, FrameUpdaterInfo> funcMap = updates.get(funcThis);
		FrameUpdaterInfo info = null;
		if (funcMap != null) {
			info = funcMap.get(funcName);
		}

		return info;
	}
}
