package com.jaldezo.monitor.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves captured frames. The folder of path must exist; callers create it.
 */
public class BitmapUtil
{
	/**
	 * Writes bitmap to path as JPEG and returns whether it was written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path)
	{
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(path);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return ok;
		}
		catch (IOException e)
		{
			ULog.e("BitmapUtil", "saveBitmap " + path + " failed: " + e.getMessage());
			return false;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private BitmapUtil() {}
}
