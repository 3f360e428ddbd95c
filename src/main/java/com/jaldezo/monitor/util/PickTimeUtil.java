package com.jaldezo.monitor.util;

import java.util.Calendar;

/**
 * Period starts at 00:00:00.000 local time. offset moves by whole periods: 0 is the current one,
 * -1 the previous one.
 */
public class PickTimeUtil
{
	public static Calendar getDayStart(int offset)
	{
		Calendar c = todayStart();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	/**
	 * The week starts on the locale's first day of the week.
	 */
	public static Calendar getWeekStart(int offset)
	{
		Calendar c = todayStart();
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		c.add(Calendar.WEEK_OF_YEAR, offset);
		return c;
	}

	public static Calendar getMonthStart(int offset)
	{
		Calendar c = todayStart();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, offset);
		return c;
	}

	private static Calendar todayStart()
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private PickTimeUtil() {}
}
