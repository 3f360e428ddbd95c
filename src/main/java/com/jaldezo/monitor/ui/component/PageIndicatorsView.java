package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The page indicator slot of the tool bar. MainToolBar only keeps a reference of this type.
 */
public class PageIndicatorsView extends LinearLayout {

    public PageIndicatorsView(Context context) {
        super(context);
    }

    public PageIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
