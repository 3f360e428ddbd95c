package com.jaldezo.monitor.util;

/**
 * Debug log for protocol traces. Messages go to the log through ULog.
 */
public class LogToFile
{
	public static void d(String tag, String msg)
	{
		ULog.d(tag, msg);
	}

	private LogToFile() {}
}
