/*
 * Hosts three tabs in one frame (a channel list, collected channels and collected playback), each
 * shown by a child fragment swapped in with replace. onClick keeps the three radio buttons and
 * their indicator lines in step and creates each child fragment on first use, then reuses those
 * instances. The add button opens one of three add-device screens depending on config, login state
 * and app name. Becoming visible again through onHiddenChanged always returns to the channel list
 * tab.
 */
package com.jaldezo.monitor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.activity.AddMethodActivity;
import com.jaldezo.monitor.activity.ChoiceDeviceTypeToAddActivity;
import com.jaldezo.monitor.activity.EquipmentInfoActivity;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;

public class FragmentEquipment extends FragmentWithListener implements View.OnClickListener {
    private static final String TAG = "FragmentEquipment";

    private View rootView;

    private RadioButton mChannelListRB, mCollectionChannelRB, mCollectionPlayRB;
    private FrameLayout mFrameLayout;
    private LinearLayout mChannelListIndicator, mCollectionChannelIndicator, mCollectionPlayIndicator;

    private FragmentEquipmentCList mFragmentEquipmentCList;
    private FragmentEquipmentChannel mFragmentEquipmentChannel;
    private FragmentCollectionPlay mFragmentCollectionPlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so its fields, including the child fragment
        // references, persist while the view is rebuilt through onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_equipment, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View v) {
        mChannelListRB = v.findViewById(R.id.rb_channel_list);
        mCollectionChannelRB = v.findViewById(R.id.rb_collection_channel);
        mCollectionPlayRB = v.findViewById(R.id.rb_collection_play);

        mChannelListIndicator = v.findViewById(R.id.line_1);
        mCollectionChannelIndicator = v.findViewById(R.id.line_2);
        mCollectionPlayIndicator = v.findViewById(R.id.line_3);

        mFrameLayout = v.findViewById(R.id.frame_layout);

        mChannelListRB.setOnClickListener(this);
        mCollectionChannelRB.setOnClickListener(this);
        mCollectionPlayRB.setOnClickListener(this);

        // Each new view creates a fresh channel list fragment and shows it, making the first tab
        // the default.
        mFragmentEquipmentCList = new FragmentEquipmentCList();
        initFragment(mFragmentEquipmentCList);
    }



    @Override
    public void onClick(View v) {
        // Each tab case checks only its own radio button and shows only its own indicator, then
        // swaps in its fragment, creating it only if the field is still null.
        switch (v.getId()) {
            case R.id.rb_channel_list:
                mChannelListRB.setChecked(true);
                mCollectionChannelRB.setChecked(false);
                mCollectionPlayRB.setChecked(false);
                mChannelListIndicator.setVisibility(View.VISIBLE);
                mCollectionChannelIndicator.setVisibility(View.GONE);
                mCollectionPlayIndicator.setVisibility(View.GONE);
                if (mFragmentEquipmentCList == null)
                    mFragmentEquipmentCList = new FragmentEquipmentCList();
                initFragment(mFragmentEquipmentCList);
                break;
            case R.id.rb_collection_channel:
                mChannelListRB.setChecked(false);
                mCollectionChannelRB.setChecked(true);
                mCollectionPlayRB.setChecked(false);
                mChannelListIndicator.setVisibility(View.GONE);
                mCollectionChannelIndicator.setVisibility(View.VISIBLE);
                mCollectionPlayIndicator.setVisibility(View.GONE);
                if (mFragmentEquipmentChannel == null)
                    mFragmentEquipmentChannel = new FragmentEquipmentChannel();
                initFragment(mFragmentEquipmentChannel);
                break;
            case R.id.rb_collection_play:
                mChannelListRB.setChecked(false);
                mCollectionChannelRB.setChecked(false);
                mCollectionPlayRB.setChecked(true);
                mChannelListIndicator.setVisibility(View.GONE);
                mCollectionChannelIndicator.setVisibility(View.GONE);
                mCollectionPlayIndicator.setVisibility(View.VISIBLE);
                if (mFragmentCollectionPlay == null)
                    mFragmentCollectionPlay = new FragmentCollectionPlay();
                initFragment(mFragmentCollectionPlay);
                break;

            case R.id.action_right_bto:
                // When extra config is needed, the type-choice screen opens regardless of login
                // state.
                if (AppPresenter.CheckIfNeedAddConfig()) {
                    Intent i = new Intent(getActivity(), ChoiceDeviceTypeToAddActivity.class);
                    startActivity(i);
                } else {
                    // 登录状态为2时提示账号未登录
                    if (AppPreferences.getPreferences(getActivity(), "Settings").getLoginState() == 2) {
                        Toast.makeText(getActivity(), getString(R.string.your_app_account_is_not_logged_in), Toast.LENGTH_SHORT).show();
                        // Returns without opening any screen.
                        return;
                    }
                    // Two specific app names get the add-method chooser; every other app name goes
                    // straight to the equipment info screen.
                    if ("Sydefen".equals(AppPresenter.getAppName()) || "N_eye Pro".equals(AppPresenter.getAppName())) {
                        Intent i = new Intent(getActivity(), AddMethodActivity.class);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(getActivity(), EquipmentInfoActivity.class);
                        startActivity(i);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces whatever child is in frame_layout through the child fragment manager, so this
     * fragment owns the tab fragments; commit() schedules the change rather than running it at
     * once.
     */
    private void initFragment(Fragment f) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_layout, f);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        ULog.d(TAG, "onResume  = ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        ULog.d(TAG, "onHiddenChanged hidden = " + hidden);
        super.onHiddenChanged(hidden);
        // On becoming visible, it resets to the first tab and re-creates that tab's fragment only
        // if the field is null.
        if (hidden == false) {
            mChannelListRB.setChecked(true);
            mCollectionChannelRB.setChecked(false);
            mCollectionPlayRB.setChecked(false);
            mChannelListIndicator.setVisibility(View.VISIBLE);
            mCollectionChannelIndicator.setVisibility(View.GONE);
            mCollectionPlayIndicator.setVisibility(View.GONE);
            if (mFragmentEquipmentCList == null)
                mFragmentEquipmentCList = new FragmentEquipmentCList();
            initFragment(mFragmentEquipmentCList);
            // The child's onResume is invoked directly, in addition to whatever lifecycle the
            // committed replace triggers later.
            mFragmentEquipmentCList.onResume();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        ULog.d(TAG, "onHide  = " );
    }

    @Override
    public void onShow() {
        super.onShow();
        ULog.d(TAG, "onShow  = ");
    }
}
