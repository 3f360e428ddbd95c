/*
 * Inflates fragment_global once and returns that same root view on later onCreateView calls, so
 * the view tree outlives view recreation. Most other overrides only call super; onDestroy also
 * unregisters the fragment from the default EventBus.
 */
package com.jaldezo.monitor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.DialogUtil;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

public class FragmentGlobal extends FragmentWithListener {

    public View rootView;
    private Context mContext;

    /**
     * A public constant for twelve items per page.
     */
    public static final int ITEM_SIZE_PER_PAGE = 12;
    /*是否第一次加载*/
    private boolean firstLoadData = true;
    private DialogUtil mPdWait;
    private boolean isProccess = false;

    private LinkedList<BeanCollections.GlobalShowBean> tempmInfos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept after the first inflate, so later passes return the earlier view rather
        // than inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_global, container, false);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
