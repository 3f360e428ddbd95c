/*
 * Queries every external-storage image from MediaStore on a background thread and hands the
 * resulting Cursor to a callback on the thread that called scanImages, through a Handler bound to
 * that thread's Looper.
 */
package com.tonicartos.widget.jaldezo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

/**
 * 扫描
 */
public class ImageScanner {

	private Context mContext;
	
	public ImageScanner(Context context) {
		mContext = context;
	}
	
	public void scanImages(final ScanCompleteCallBack callback) {
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callback.scanComplete((Cursor) msg.obj);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; 
				// A null projection, selection and sort order returns all columns of all rows in
				// the provider's default order. The cursor may be null, and once it is passed to
				// the callback the receiver is responsible for closing it.
				Cursor cursor =  mContext.getContentResolver().query(imgUri, null, null, null, null);
				
				Message msg = mHandler.obtainMessage();
				msg.obj = cursor;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	
	public static interface ScanCompleteCallBack {
		public void scanComplete(Cursor cursor);
	}
}
