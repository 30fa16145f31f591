/*
 * Runs tasks on one shared cached thread pool, which reuses idle threads and starts new ones
 * whenever all threads are busy.
 */
package cn.uc.gamesdk.core.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务执行器：在共享的线程池中执行耗时任务（网络、读配置）
 */
public class BackgroundExecutor {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
