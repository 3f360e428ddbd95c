package com.jaldezo.monitor.util;

public class IsDigit
{
	/**
	 * True for a non-empty string of decimal digits only, e.g. a channel count "16".
	 */
	public static boolean isNumeric(String str)
	{
		if (str == null || str.length() == 0)
		{
			return false;
		}
		for (int i = 0; i < str.length(); i++)
		{
			if (!Character.isDigit(str.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}

	private IsDigit() {}
}
