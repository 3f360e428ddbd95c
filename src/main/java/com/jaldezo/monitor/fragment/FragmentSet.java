/*
 * Builds the settings screen: inflation binds the setting rows and two toggles, seeds the toggles
 * from the "Settings" preferences and routes every click to onClick. onClick starts a settings
 * activity, opens a web address, shows the video-style dialog, or writes a toggle's new checked
 * state back to the same preferences store. Toggle states are read only when the view is created,
 * so values written elsewhere appear only after the view is rebuilt.
 */
package com.jaldezo.monitor.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.Constants;
import com.jaldezo.monitor.activity.AboutActivity;
import com.jaldezo.monitor.activity.DataStatisticsActivity;
import com.jaldezo.monitor.activity.HelpActivity;
import com.jaldezo.monitor.activity.PasswordConfigActivity;
import com.jaldezo.monitor.activity.WifiConfigActivity;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.ULog;

import de.greenrobot.event.EventBus;

public class FragmentSet extends FragmentWithListener {

    /**
     * Bound in initView, so these are null until onCreateView has run.
     */
    LinearLayout password_config_layout;
    LinearLayout data_statistics_layout;
    LinearLayout wifi_qr_generate_layout;
    LinearLayout video_style_layout;
    LinearLayout help_layout;
    LinearLayout about_layout;
    TextView txt_get_free_version;
    ToggleButton button_doorbell_vibrator;
    ToggleButton mAutoPlayTB;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        password_config_layout = view.findViewById(R.id.password_config_layout);
        data_statistics_layout = view.findViewById(R.id.data_statistics_layout);
        wifi_qr_generate_layout = view.findViewById(R.id.wifi_qr_generate_layout);
        video_style_layout = view.findViewById(R.id.video_style_layout);
        help_layout = view.findViewById(R.id.help_layout);
        about_layout = view.findViewById(R.id.about_layout);
        txt_get_free_version = view.findViewById(R.id.txt_get_free_version);
        button_doorbell_vibrator = view.findViewById(R.id.button_doorbell_vibrator);
        mAutoPlayTB = view.findViewById(R.id.button_auto_play);
        // Both toggles start from stored values and default to unchecked when no key has been
        // saved; the vibrator toggle mirrors the "needShowDeviceName" key rather than a key of its
        // own name.
        AppPreferences preferences = AppPreferences.getPreferences(getActivity(), "Settings");
        boolean needShowDeviceName = preferences.getBooleanPreferences("needShowDeviceName", false);
        boolean mAutoPlay = preferences.getBooleanPreferences("autoPlay", false);

        button_doorbell_vibrator.setChecked(needShowDeviceName);
        mAutoPlayTB.setChecked(mAutoPlay);


        // All nine views share this fragment as listener, so each needs a matching case in onClick
        // to do anything.
        button_doorbell_vibrator.setOnClickListener(this);
        mAutoPlayTB.setOnClickListener(this);
        password_config_layout.setOnClickListener(this);
        data_statistics_layout.setOnClickListener(this);
        wifi_qr_generate_layout.setOnClickListener(this);
        video_style_layout.setOnClickListener(this);
        help_layout.setOnClickListener(this);
        about_layout.setOnClickListener(this);
        txt_get_free_version.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on view id; an id with no case falls to default and is ignored.
        switch (v.getId()) {
            case R.id.password_config_layout:
                startActivity(new Intent(getActivity(), PasswordConfigActivity.class));
                break;
            case R.id.data_statistics_layout:
                startActivity(new Intent(getActivity(), DataStatisticsActivity.class));
                break;
            case R.id.wifi_qr_generate_layout:
                startActivity(new Intent(getActivity(), WifiConfigActivity.class));
                break;

            case R.id.help_layout:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.about_layout:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.txt_get_free_version:
                // Opens the fixed address through ACTION_VIEW, leaving the choice of handler to
                // the system.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.common.gopro"));
                startActivity(intent);
                break;

            case R.id.video_style_layout:
                setVideoStyle();
                break;
            case R.id.button_doorbell_vibrator:
                // Posts two PlayInfoMessage events on the default EventBus, then stores the
                // toggle's state; a ToggleButton flips before its click listener runs, so
                // isChecked gives the new value.
                EventBus.getDefault().post(new PlayInfoMessage(2));
                EventBus.getDefault().post(new PlayInfoMessage(3));

                AppPreferences.getPreferences(getActivity(), "Settings").saveBooleanPreferences("needShowDeviceName", button_doorbell_vibrator.isChecked());
                ULog.d("FragmentSet", "Constants.needShowDeviceName: === " + Constants.needShowDeviceName);
                break;
            case R.id.button_auto_play:
                // Same pattern: the already-flipped checked state is saved under "autoPlay".
                AppPreferences.getPreferences(getActivity(), "Settings").saveBooleanPreferences("autoPlay", mAutoPlayTB.isChecked());
                break;
            default:
                break;
        }
    }


    /**
     * Only forwards to the base class; hiding or showing the fragment does not reread the toggles.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void setVideoStyle() {
        // regType holds the values stored in preferences and items holds the localized labels;
        // both arrays share indexes, so a choice's index picks the value to save.
        final String[] regType = {"原始比例", "铺满窗口"};
        String[] items = {getString(com.common.gooclient.R.string.original), getString(com.common.gooclient.R.string.fullscreen)};
        final AppPreferences appPreferences = AppPreferences.getPreferences(getActivity(), "Settings");
        // With nothing stored, the default equals regType[0], so the first option is preselected.
        String style = appPreferences.getStringPreferences("Video_Style", "原始比例");
        int MoveCodeType;
        // Finds the stored value's index, e.g. a stored regType[1] leaves MoveCodeType at 1; a
        // value matching neither leaves it at 2, past both entries.
        for (MoveCodeType = 0; MoveCodeType < 2; MoveCodeType++) {
            if (style.equals(regType[MoveCodeType])) {
                break;
            }
        }
        new AlertDialog.Builder(getActivity()).setTitle(getString(com.common.gooclient.R.string.kVideoStyle)).setSingleChoiceItems(items, MoveCodeType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves on the first tap and closes; Cancel closes without saving.
                appPreferences.saveStringPreferences("Video_Style", regType[which]);
                dialog.dismiss();
            }
        }).setNegativeButton(getString(com.common.gooclient.R.string.kCancel), null).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
