/*
 * Shows the navigation drawer's menu list and reports picks to the hosting activity. The
 * constructor builds items from parallel title and icon arrays, skipping the first entry unless
 * AppPresenter.CheckIfNeedGGlobalDemo() is true, which offsets list positions from title indexes
 * by one. Items are identified by icon resource id, which selectPos and getMenuPosition turn into
 * positions.
 */
package com.jaldezo.monitor.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.common.gooclient.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.adapter.NavDrawerListAdapter;
import com.jaldezo.monitor.entity.NavDrawerItem;
import com.jaldezo.monitorpresenter.AppPresenter;

import java.util.ArrayList;

public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	// nav drawer title
	private String[] mNavMenuTitles;
	// nav drawer icons
	private TypedArray mNavMenuIconsTypeArray;
	private ListView mDrawerList;
	private NavDrawerListAdapter mAdapter;

    private ArrayList<NavDrawerItem> mNavDrawerItems ;

	/**
	 * List position to mark as checked; -1 means none chosen yet, so findView falls back to the
	 * menu_preview item.
	 */
	private int selected = -1;

	public MenuFragment() {
		mNavMenuTitles = AppPresenter.getStringArrayRes(R.array.nav_drawer_items);
        mNavMenuIconsTypeArray = MonitorApp.AppContext.getResources().obtainTypedArray(R.array.new_nav_drawer_icons);
		mNavDrawerItems = new ArrayList<NavDrawerItem>();
		int firstItem = 1;
		if (AppPresenter.CheckIfNeedGGlobalDemo()) {
			firstItem = 0;
		}
		// Index i pairs title i with icon i; with the first entry skipped, list position 0 holds
		// array index 1.
		for (int i = firstItem; i < mNavMenuTitles.length; i++) {
			mNavDrawerItems.add(new NavDrawerItem(mNavMenuTitles[i],
					mNavMenuIconsTypeArray.getResourceId(i, -1)));
		}
		// Released here, so only the icon ids copied into mNavDrawerItems remain usable.
		mNavMenuIconsTypeArray.recycle();
	}

	public interface SLMenuListOnItemClickListener {
		void selectItem(int icon, String title);
	}

	private SLMenuListOnItemClickListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		try {
			// Attaching throws ClassCastException unless the host implements
			// SLMenuListOnItemClickListener.
			mCallback = (SLMenuListOnItemClickListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnResolveTelsCompletedListener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(com.jaldezo.sydefen5.R.layout.fragment_menu, null);
		findView(view);
		return view;
	}

	private void findView(View v) {
		mDrawerList = v.findViewById(com.jaldezo.sydefen5.R.id.lv_left_menu);
		mAdapter = new NavDrawerListAdapter(getActivity(),
				mNavDrawerItems, AppPresenter.getAppName());
		mDrawerList.setAdapter(mAdapter);
		mDrawerList.setOnItemClickListener(this);

		if(selected == -1){
			selected = getMenuPosition(R.drawable.menu_preview);
			mDrawerList.setItemChecked(selected, true);
			mDrawerList.setSelection(selected);
		}else {
			mDrawerList.setItemChecked(selected, true);
			mDrawerList.setSelection(selected);
		}

    }
	
	/**
	 * Takes an icon id, not a position; the list is updated only once its view exists, otherwise
	 * findView applies the stored position later.
	 */
	public void selectPos(int pos){
		selected = getMenuPosition(pos);
		if(mDrawerList!=null){
			mDrawerList.setItemChecked(selected, true);
			mDrawerList.setSelection(selected);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mDrawerList.setItemChecked(position, true);
		mDrawerList.setSelection(position);
		int menuId = mNavDrawerItems.get(position).getIcon();
		if (mCallback != null) {
			if (!AppPresenter.CheckIfNeedGGlobalDemo()) {
				// Adds one to turn the list position back into a title index when the first title
				// was skipped.
				mCallback.selectItem(menuId, mNavMenuTitles[position + 1]);
			} else {
				mCallback.selectItem(menuId, mNavMenuTitles[position]);
			}
		}
		selected = position;
	}

	/**
	 * Returns the index of the first item with this icon, or the item count when none matches.
	 */
	public int getMenuPosition(int menuId) {
		int n = 0;
		if (mNavDrawerItems == null){
			return n;
		}
		for (NavDrawerItem item : mNavDrawerItems) {
			if (item.getIcon() == menuId) {
				return n;
			}
			n++;
		}
		return n;
	}

	/**
	 * -1 yields the second title whether or not the first entry was skipped.
	 */
	public String getMenuTitles(int menuId) {
		if (menuId == -1) {
			return mNavMenuTitles[1];
		}
		int postion = getMenuPosition(menuId);
		return mNavDrawerItems.get(postion).getTitle();

	}

}
