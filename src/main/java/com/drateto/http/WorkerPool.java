/*
 * Static thread pool with 5 core threads, up to 50 threads, and a 5-second keep-alive for threads
 * above the core. Its queue depends on DeviceInfo.retryCount: a direct handoff when it is 1,
 * otherwise a queue bounded at 10. Rejected tasks make the submitting thread block instead of
 * throwing.
 */
package com.drateto.http;

import com.drateto.sdk.DeviceInfo;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class WorkerPool {
	private static int corePoolSize = 5;
	private static int maximumPoolSize = 50;
	private static int keepAliveMillis = 5000;
	private static ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCount = new AtomicInteger();

		@Override
		public final Thread newThread(Runnable r) {
			// Thread names carry a counter that starts at 0.
			return new Thread(r, "myThreadPool thread:"
					+ threadCount.getAndIncrement());
		}
	};
	private static ThreadPoolExecutor threadPool;

	static {
		if (DeviceInfo.retryCount == 1) {
			threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
					keepAliveMillis, TimeUnit.MILLISECONDS,
					new SynchronousQueue<Runnable>(), threadFactory,
					new BlockingRejectedHandler());
		} else {
			threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
					keepAliveMillis, TimeUnit.MILLISECONDS,
					new ArrayBlockingQueue<Runnable>(10), threadFactory,
					new BlockingRejectedHandler());
		}
	}

	public static void execute(Runnable t) {
		threadPool.execute(t);

	}

	/**
	 * Only a task still waiting in the queue can be removed; one already running is unaffected.
	 */
	public static void remove(Runnable t) {
		threadPool.remove(t);

	}

	/**
	 * 拒绝处理器，若线程池无法接受新的任务，则进行阻塞。
	 */

	private static final class BlockingRejectedHandler implements
			RejectedExecutionHandler {
		@Override
		public final void rejectedExecution(Runnable r,
				ThreadPoolExecutor executor) {
			try {
				// put waits for queue space. With the handoff queue it waits until a worker takes
				// the task. If the waiting thread is interrupted, the task is dropped.
				executor.getQueue().put(r);
			} catch (InterruptedException e) {
			}
		}
	}
}
