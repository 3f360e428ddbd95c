package com.jaldezo.monitor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Expiry checks for the cloud-service dates the VIP server sends.
 */
public class TimeUtils
{
	private static final long ONE_DAY_MS = 24L * 60 * 60 * 1000;

	/**
	 * True when exp ("yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd" meaning the start of that day) is less
	 * than 24 hours from now. A date already past also counts.
	 */
	public static boolean lessOneDay(String exp) throws ParseException
	{
		String pattern = exp.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		Date expDate = new SimpleDateFormat(pattern, Locale.US).parse(exp.trim());
		return expDate.getTime() - System.currentTimeMillis() < ONE_DAY_MS;
	}

	private TimeUtils() {}
}
