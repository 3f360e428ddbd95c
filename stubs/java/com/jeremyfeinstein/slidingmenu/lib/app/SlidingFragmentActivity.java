/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, which no registry serves.
 * Written from the callers (MainActivity): a FragmentActivity (no AppCompat, so the framework
 * action bar stays) whose behind view is added to the window's content frame on top of the
 * activity's own content, so findViewById reaches the menu's views (e.g. a fragment container).
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    /** Replaces the content and keeps the menu layer, which the replace removed, on top of it. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        attachMenu();
    }

    /** Inflates the menu layout into the sliding menu and puts the menu into the window. */
    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(LayoutInflater.from(this).inflate(layoutResID, null));
        attachMenu();
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /** Opens the menu when the content is showing, else shows the content. */
    public void toggle() {
        mSlidingMenu.toggle();
    }

    private void attachMenu() {
        if (mSlidingMenu != null && mSlidingMenu.getChildCount() > 0 && mSlidingMenu.getParent() == null) {
            addContentView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
