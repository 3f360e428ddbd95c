/*
 * Extends WebView with a thin horizontal ProgressBar added as a child view. The view's own
 * WebChromeClient drives the bar from page-load progress and hides it at 100. onScrollChanged
 * moves the bar to the current scroll offset, so it stays at the top of the visible area.
 */
package com.jaldezo.monitor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.common.gooclient.R;

/**
 * 封装打开url的webview(带进度条)
 *
 */
public class ProgressWebView extends WebView {

	private ProgressBar mProgressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mProgressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// The height of 8 is in pixels, not dp.
		mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 8));
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.scan_line);
		mProgressBar.setProgressDrawable(drawable);
		addView(mProgressBar);

		// The bar only updates through this client, so replacing it with another
		// setWebChromeClient call stops progress updates.
		setWebChromeClient(new WebChromeClient());
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				mProgressBar.setVisibility(GONE); // 加载完网页进度条消失
			} else {
				if (mProgressBar.getVisibility() == GONE) {
					mProgressBar.setVisibility(VISIBLE); // 开始加载网页时显示进度条
				}
				mProgressBar.setProgress(newProgress);// 设置进度值
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		LayoutParams lp = (LayoutParams) mProgressBar.getLayoutParams();
		// Content scrolls under the child views, so placing the bar at the scroll offset keeps it
		// pinned to the top of the viewport.
		lp.x = l;
		lp.y = t;
		mProgressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
