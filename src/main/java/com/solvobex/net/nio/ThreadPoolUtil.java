/*
 * Holds one static ThreadPoolExecutor shared by every getExecutor caller, built once in the static
 * initializer. setExecutor swaps it for all later callers.
 */
package com.solvobex.net.nio;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil
{

	private static ThreadPoolExecutor executor;

	static {
		// 指定有界队列 大小为1
		BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(1);

		// With two core threads busy, a third task fills the one-slot queue and a fourth starts an
		// extra thread, up to 100. Extra threads exit after 500 ms idle.
		executor = new ThreadPoolExecutor(
				2,
				100,
				500,
				TimeUnit.MILLISECONDS, queue);

		//设置拒绝服务Handler
		RejectedExecutionHandler rejected = new RejectedExecutionHandler(){
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
				System.out.println(String.format("======= Task %d rejected.======", r.hashCode()));
			}

		};
		// Rejected tasks are printed and dropped, so execute returns normally instead of throwing.
		executor.setRejectedExecutionHandler(rejected);
	}

	public static ThreadPoolExecutor getExecutor() {
		return executor;
	}

	public static void setExecutor(ThreadPoolExecutor executor) {
		ThreadPoolUtil.executor = executor;
	}
}
