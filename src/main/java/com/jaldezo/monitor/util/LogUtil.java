package com.jaldezo.monitor.util;

/**
 * Logging entry point kept for the callers that use this name; every message goes through ULog,
 * so the same DEBUG switch and LOG_TAG apply.
 */
public class LogUtil
{
	public static void v(String tag, String msg)
	{
		ULog.v(tag, msg);
	}

	public static void d(String tag, String msg)
	{
		ULog.d(tag, msg);
	}

	public static void i(String tag, String msg)
	{
		ULog.i(tag, msg);
	}

	private LogUtil() {}
}
