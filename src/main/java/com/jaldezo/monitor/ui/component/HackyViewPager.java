package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.jaldezo.monitor.util.ULog;

/**
 * A ViewPager for zoomable PhotoView pages. A multi-touch gesture can make
 * ViewPager.onInterceptTouchEvent throw IllegalArgumentException (pointer index out of range);
 * it is caught here and the event is not intercepted.
 */
public class HackyViewPager extends ViewPager {
    private static final String TAG = "HackyViewPager";

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            ULog.e(TAG, "onInterceptTouchEvent: " + e.getMessage());
            return false;
        }
    }
}
