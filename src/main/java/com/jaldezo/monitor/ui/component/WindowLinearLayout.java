/*
 * Keeps a selected flag for a window cell and reports each change to one optional
 * ViewSelectedListener.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class WindowLinearLayout extends RelativeLayout {
	private boolean selected = false;
	private boolean replaced = false;
	private int count;
	private int index;

	public WindowLinearLayout(Context context) {
		super(context);
	}

	public WindowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WindowLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final boolean isViewSelected() {
		return selected;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * 窗口选择事件
	 */
	private ViewSelectedListener selectedListener;

	/**
	 * Only one listener is held; a new one replaces it and null stops notifications.
	 */
	public void setOnViewSelectedListener(ViewSelectedListener listener) {
		selectedListener = listener;
	}

	public void setViewReplaced(boolean replace) {
		replaced = replace;
	}

	/**
	 * 窗口选中状态设置
	 * 
	 * @param filled
	 */
	public void setViewSelected(boolean filled) {
		// The listener hears every call, even when the value is unchanged, and invalidate makes
		// the view redraw.
		selected = filled;
		if (selectedListener != null) {
			selectedListener.onViewSelected(filled);
		}
		invalidate();
	}

}
