/*
 * Sends debug messages to android.util.Log under one fixed tag. It drops everything while DEBUG is
 * false and skips empty or null text, since TextUtils.isEmpty treats null as empty. The
 * two-argument methods put the caller's tag into the message rather than using it as the log tag,
 * joined by two spaces, so i("Net", "up") logs "Net  up" at info level.
 */
package com.jaldezo.monitor.util;

import android.text.TextUtils;
import android.util.Log;

public class ULog
{
	/**
	 * Checked at the start of every method; setting it to false silences the whole class.
	 */
	private static boolean DEBUG = true;
	
	public static void error(String error)
	{
		if (!DEBUG)
		{
			return;
		}
		
		if (!TextUtils.isEmpty(error))
		{
			Log.e(LOG_TAG, String.valueOf(error));
		}
	}
	
	public static void log(String str)
	{
		if (!DEBUG)
		{
			return;
		}
		
		if (!TextUtils.isEmpty(str))
		{
			Log.i(LOG_TAG, str);
		}
	}
	
	public static void log(String tag, String str)
	{
		if (!DEBUG)
		{
			return;
		}
		
		// Both parts must be non-empty, so an empty tag drops the message even when the text is
		// set.
		if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(str))
		{
			Log.i(LOG_TAG, tag + "  " + str);
		}
	}
	
	public static void d(String tag, String str)
	{
		if (!DEBUG)
		{
			return;
		}
		
		if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(str))
		{
			Log.d(LOG_TAG, tag + "  " + str);
		}
	}
	
	public static void e(String tag, String str)
	{
		if (!DEBUG)
		{
			return;
		}
		
		if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(str))
		{
			Log.e(LOG_TAG, tag + "  " + str);
		}
	}
	
	public static void i(String tag, String str)
	{
		if (!DEBUG)
		{
			return;
		}
		
		if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(str))
		{
			Log.i(LOG_TAG, tag + "  " + str);
		}
	}
	
	public static void w(String tag, String str)
	{
		if (!DEBUG)
		{
			return;
		}
		
		if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(str))
		{
			Log.w(LOG_TAG, tag + "  " + str);
		}
	}
	
	public static void v(String tag, String str)
	{
		if (!DEBUG)
		{
			return;
		}
		
		if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(str))
		{
			Log.v(LOG_TAG, tag + "  " + str);
		}
	}

	private static final String LOG_TAG = "FreecamPro";
	
	private ULog() {}
	
}
