/*
 * Lists the pictures and videos directly inside one directory on a background thread, without
 * looking into subdirectories. Each match becomes a GridItem holding the absolute path and the
 * file's modification date as a day string. The finished list goes back through a Handler to the
 * thread that called scanImages, where the callback receives it.
 */
package com.tonicartos.widget.jaldezo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 扫描目录中的图片和视频
 */
public class ImageDirScanner {

	private Context mContext;
	File dir;
	public ImageDirScanner(Context context , File dir) {
		mContext = context;
		this.dir = dir;
	}
	
	public void scanImages(final ScanDirCompleteCallBack callback) {
		// new Handler() binds to the Looper of the thread calling scanImages, so that thread needs
		// a Looper, and scanComplete runs there rather than on the worker.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callback.scanComplete((ArrayList<GridItem>) msg.obj);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<GridItem> items = new ArrayList<GridItem>();
				// A null, missing or non-directory dir, or a failed listFiles, still delivers an
				// empty list, so the callback is always invoked.
				if (null != dir && dir.exists() && dir.isDirectory()) {
					File[] files = dir.listFiles();
					if (null != files) {
						for (File file : files) {
							String path = file.getAbsolutePath();
							if(FileUtil.isPicture(path) || FileUtil.isVideo(path)){
								long lastModifyTime = file.lastModified();
								GridItem item = new GridItem(path , paserTimeToYM(lastModifyTime));
								items.add(item);
							}
						}
					}
				}
				
				Message msg = mHandler.obtainMessage();
				msg.obj = items;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	public static interface ScanDirCompleteCallBack {
		public void scanComplete(ArrayList<GridItem> items);
	}
	public static String paserTimeToYM(long time) {
     	// The format is day-level, "yyyy-MM-dd", and it uses the device's default time zone, so
     	// files modified on the same day share a string.
     	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
     	String times = format.format(new Date(time)); 
     	return times;
	}	
	
	/** 
	 * 获取当前时区 
	 */ 
	public static String getCurrentTimeZone() { 
		TimeZone tz = TimeZone.getDefault(); 
		return tz.getDisplayName(false, TimeZone.SHORT); 
	} 
	private static boolean isZh() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
}
