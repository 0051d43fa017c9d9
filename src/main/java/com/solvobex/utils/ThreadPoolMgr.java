/*
 * Runs no-argument methods, named at call time and found by reflection, on a two-thread pool.
 * addTask queues the method and posts a main-looper runnable, which starts a thread that hands one
 * toTask job to the pool; each toTask pops and invokes the oldest queued task. The class lock
 * guards the shared queue.
 */
package com.solvobex.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final public class ThreadPoolMgr {
	private static ExecutorService es;
	private static final LinkedList<ThreadPoolMgrInfo> tasks = new LinkedList<>();
	private static android.os.Handler timerHandler = new android.os.Handler(
			Looper.getMainLooper());
	private static Runnable timerRunnable = null;

	private static ThreadPoolMgr instance = null;

	private ThreadPoolMgr() {
		init();
	}

	private static void init() {
		es = Executors.newFixedThreadPool(2);
		timerRunnable = new Runnable() {
			public void run() {
				try {
					new Thread() {
						public void run() {
							ThreadPoolMgr.update();
						}
					}.start();
				} catch (Exception e) {
          Log.d("solvobex", "update ThreadPoolMgr exception "+ e.getMessage());
				}
			}
		};

		timerHandler.post(timerRunnable);
	}

	synchronized private static void update() {
		if (!tasks.isEmpty()) {
			es.execute(new Runnable() {
				public void run() {
					toTask();
				}
			});
		}
	}

	/**
	 * The first call builds the pool, and its init posts one extra trigger, so one task may yield
	 * two toTask jobs where the second finds an empty queue and does nothing.
	 */
	synchronized static public void addTask(Object funcThis, String funcName) {
		if (instance == null) {
			instance = new ThreadPoolMgr();
		}

		try {
			// An unknown method name throws here and the task is dropped after its trace is
			// printed.
			ThreadPoolMgrInfo task = new ThreadPoolMgrInfo(funcThis, funcName);

			tasks.add(task);
			timerHandler.post(timerRunnable);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	static public void toTask() {
		ThreadPoolMgrInfo task = null;
		synchronized (ThreadPoolMgr.class) {
			if (!tasks.isEmpty()) {
				task = tasks.pop();
			}
		}
		if (task != null) {
			try {
				// The method runs outside the class lock, so pool threads run tasks in parallel
				// and addTask does not wait for them.
				task.func.invoke(task.funcThis);
			} catch (IllegalThreadStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
