/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves. Written from the callers (MainActivity): a full-window layer that holds the menu
 * ("behind") view. Showing the menu makes the layer visible over the content, with the menu
 * along one edge and the rest of the window, the behind offset wide, dimmed by the fade degree;
 * a tap on that strip closes the menu. No sliding animation and no swipe gestures.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Menu on the left edge. */
    public static final int LEFT = 0;
    /** Swipes on the content do not open the menu. */
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private View mMenu;
    private int mMode = LEFT;
    private int mBehindOffset;
    private int mTouchModeAbove;
    private boolean mMenuShowing;
    private OnOpenListener mOpenListener;
    private OnCloseListener mCloseListener;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
    }

    /** Sets the menu view shown when the menu opens. */
    public void setMenu(View menu) {
        removeAllViews();
        mMenu = menu;
        // taps inside the menu stay in the menu
        mMenu.setClickable(true);
        addView(mMenu);
        updateMenuLayout();
    }

    public void setMode(int mode) {
        mMode = mode;
        updateMenuLayout();
    }

    /** Width of the content strip left uncovered beside the open menu, from a dimension resource. */
    public void setBehindOffsetRes(int resID) {
        mBehindOffset = getResources().getDimensionPixelSize(resID);
        updateMenuLayout();
    }

    /** Dims the uncovered content beside the open menu: 0 none, 1 black. */
    public void setFadeDegree(float f) {
        setBackgroundColor(Color.argb((int) (f * 255), 0, 0, 0));
    }

    public void setTouchModeAbove(int i) {
        mTouchModeAbove = i;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    /** Only a left menu can be set here, so there is never a secondary (right) menu showing. */
    public boolean isSecondaryMenuShowing() {
        return false;
    }

    /** With no secondary menu to open, this lands on the content. */
    public void showSecondaryMenu() {
        showContent();
    }

    public void showMenu() {
        if (mMenuShowing) {
            return;
        }
        mMenuShowing = true;
        setVisibility(VISIBLE);
        bringToFront();
        if (mOpenListener != null) {
            mOpenListener.onOpen();
        }
    }

    public void showContent() {
        if (!mMenuShowing) {
            return;
        }
        mMenuShowing = false;
        setVisibility(GONE);
        if (mCloseListener != null) {
            mCloseListener.onClose();
        }
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void updateMenuLayout() {
        if (mMenu == null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, mMode == LEFT ? Gravity.LEFT : Gravity.RIGHT);
        if (mMode == LEFT) {
            lp.rightMargin = mBehindOffset;
        } else {
            lp.leftMargin = mBehindOffset;
        }
        mMenu.setLayoutParams(lp);
    }
}
