/*
 * Typed shortcuts for findViewById, one per widget class, each in two overloads: one searches
 * under a given root view and the other searches an activity's window. findViewById is generic, so
 * the return type of each helper fixes the widget class and callers get it without a cast. dip2px
 * converts density-independent units to physical pixels for the device's display.
 */
package com.jaldezo.monitor.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class ViewUtil
{
	/**
	 * View.findViewById checks the root itself and then its descendants and returns null when
	 * nothing matches. A match of a different class throws ClassCastException at this return, not
	 * at the caller, because the cast is inserted here.
	 */
	public static CheckBox getCheckBoxById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	public static RadioButton getRadioButtonById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	public static Button getButtonById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	public static ImageButton getImageButtonById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	public static TextView getTextViewById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	public static LinearLayout getLinearLayoutById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	public static RelativeLayout getRelativeLayoutById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	public static EditText getEditTextById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	public static Spinner getSpinnerById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	public static ImageView getImageViewById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	public static ListView getListViewById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	public static AutoCompleteTextView getAutoCompleteTextViewById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	/**
	 * ViewPager comes from AndroidX, not the platform widget package, so the layout has to declare
	 * the AndroidX class for this cast to succeed.
	 */
	public static ViewPager getViewPagerById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	public static GridView getGridViewById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	public static HorizontalScrollView getHorizontalScrollViewById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	public static RadioGroup getRadioGroupById(View rootView, int id)
	{
		return rootView.findViewById(id);
	}
	
	/**
	 * The Activity overloads search the activity's window, so they return null until the activity
	 * has set its content view, or when the id is not in it.
	 */
	public static CheckBox getCheckBoxById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	public static RadioButton getRadioButtonById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	public static Button getButtonById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	public static ImageButton getImageButtonById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	public static TextView getTextViewById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	public static LinearLayout getLinearLayoutById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	public static RelativeLayout getRelativeLayoutById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	public static EditText getEditTextById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	public static Spinner getSpinnerById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	public static ImageView getImageViewById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	public static ListView getListViewById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	public static AutoCompleteTextView getAutoCompleteTextViewById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	public static ViewPager getViewPagerById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	public static GridView getGridViewById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	public static HorizontalScrollView getHorizontalScrollViewById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	public static RadioGroup getRadioGroupById(Activity activity, int id)
	{
		return activity.findViewById(id);
	}
	
	/**
	 * 单位转换
	 */
	public static int dip2px(Context context, float dipValue)
	{
		// density is the display's scale factor relative to a 160 dpi baseline, for example 2.0 on
		// a 320 dpi screen.
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive input: 1.5 dip
		// at density 2.0 gives 3.0 + 0.5 = 3.5, truncated to 3, and 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5. The cast truncates toward zero, so negative input does not round the same
		// way: -1.2 gives -0.7, which becomes 0.
		return (int) (dipValue * scale + 0.5f);
	}
	
}
