/*
 * Base fragment supplying do-nothing click, onShow and onHide hooks for subclasses to override.
 */
package com.jaldezo.monitor.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public class FragmentWithListener extends Fragment implements View.OnClickListener {
	
	@Override
	public void onClick(View view) {
		
	}
	
	public void onShow(){
		
	}

	public void onHide(){
		
	}

}
