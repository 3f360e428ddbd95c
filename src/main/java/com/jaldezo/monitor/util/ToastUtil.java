package com.jaldezo.monitor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. Some callers run on SDK callback threads, so a call off the main thread is posted
 * to the main looper.
 */
public class ToastUtil
{
	public static void showToast(final Context context, final String msg)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(Context context, int resId)
	{
		showToast(context, context.getString(resId));
	}

	public ToastUtil() {}
}
