/*
 * Base activity that starts the GlnkClient singleton on every create, using the application
 * context, fixed init values and an app key from resources, with status auto-update on. A static
 * list holds activities passed to addBackground, and exitListApp finishes all of them and empties
 * the list. Each start hides the system bars in sticky immersive mode, and helper methods show or
 * hide the soft keyboard for a view.
 */
package com.jaldezo.monitor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.util.ULog;

import glnk.client.GlnkClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";
	public GlnkClient gClient;
	public static List<Activity> mListActivity = new ArrayList<Activity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        String key = getResources().getString(R.string.push_sdk_key);
        gClient = GlnkClient.getInstance();
        // With no client or no application object, initialisation is skipped; super.onCreate has
        // already run.
        if(null == gClient || null == this.getApplication()) {
            return;
        }
        gClient.init(this.getApplication(), "examplevendor", "YOUR_APP_ID", "YOUR_APP_SECRET", 101, 1);
        gClient.setStatusAutoUpdate(true);
        gClient.setAppKey(key);
        gClient.start();
	}
	
	/**
	 * 将activity加入后台
	 * @param ac
	 */
	public static void addBackground(Activity ac){
		mListActivity.add(ac);
	}
	/**
	 * 最终函数。退出所有Activity。
	 */
	public static void exitListApp(){
		Activity mAc;
		// Finishes every registered activity, then clears the list so it does not keep references
		// to them. Activities that never called addBackground are not affected.
		for (Iterator iterator = mListActivity.iterator(); iterator.hasNext(); )
	      {
	        mAc = (Activity)iterator.next();
	        mAc.finish();
	   }
	   mListActivity.clear();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Applied on every start so the bars are hidden again whenever the activity becomes
		// visible; with IMMERSIVE_STICKY a swipe shows them only for a moment.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	@Override
	protected void onPause() {
		super.onPause();
		ULog.d(TAG, "onPause this.getClass().getSimpleName() = " + this.getClass().getSimpleName());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void hideSoftKeyboard(View _view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				_view.getWindowToken(), 0);
	}
	
	public void showSoftKeyboard(View _view) {
		// Focus is requested first so the view is the target of the keyboard that SHOW_FORCED
		// opens.
		_view.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(_view,InputMethodManager.SHOW_FORCED);
	}

}
