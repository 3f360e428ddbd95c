package com.jaldezo.monitor.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One executor shared by the whole app for work that must stay off the main thread (database,
 * HTTP, device commands). Threads are created as needed and reused, so a task that blocks (a
 * network call, a wait) never holds up the others.
 */
public class ThreadPoolUtil
{
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable)
	{
		EXECUTOR.execute(runnable);
	}

	private ThreadPoolUtil() {}
}
