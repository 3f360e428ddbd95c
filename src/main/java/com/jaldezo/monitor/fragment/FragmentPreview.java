/*
 * Runs the live-preview screen: a paged grid of video windows (LivePagedDropGridAdapter over
 * PagedDragDropGrid), a MainToolBar of controls, a side panel of child fragments and popups that
 * add the selected channel to a named group. onConfigurationChanged inflates a fresh layout into
 * rootLayout and calls init, which rewires the toolbar, grid and listeners; the adapter is created
 * once and kept, so play state and currentChooseItem carry over. Every toolbar action works on
 * gridAdapter.currentChooseItem, the selected window. Grid page events and page-chooser changes go
 * through handler as delayed messages, so quick bursts collapse into one. EventBus events come in
 * between onCreateView and onDestroyView, and collections go to the server on a pool thread when
 * AppPresenter.loginInstance is set, else to AppPreferences as Gson JSON.
 */
package com.jaldezo.monitor.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.CompanyVersion;
import com.jaldezo.monitor.Configure;
import com.jaldezo.monitor.Constants;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.AddMethodActivity;
import com.jaldezo.monitor.activity.CheckCloudActivity;
import com.jaldezo.monitor.activity.ChoiceDeviceTypeToAddActivity;
import com.jaldezo.monitor.activity.EquipmentInfoActivity;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.event.CollectionChange;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.pagerdraggrid.OnPageChangedListener;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.pagerdraggrid.example.LivePagedDropGridAdapter;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.ui.component.TouchInterceptLayout;
import com.jaldezo.monitor.ui.component.wheel.NumberPicker;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitor.util.ViewUtil;
import com.jaldezo.monitor.widget.MainToolBar;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.db.LocalLastPlay;
import com.jaldezo.monitorpresenter.db.PwdLastPlay;

import de.greenrobot.event.EventBus;

import glnk.media.AViewRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 多窗口播放fragment
 *
 */
public class FragmentPreview extends FragmentWithListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Values for msg.what in handler. The handler also uses the literal codes 0 and 1 to hide or
     * show the bars, so any new code must differ from those two and from these five.
     */
    private static final int EVENT_STOP_PLAY_BACK = 100;
    private static final int onTalkingStatueChange = 101;
    private static final int onPageChanged = 102;
    private static final int onPageSizeChanged = 103;
    private static final int PageChooserCheckedChanged = 104;
    private static final String TAG = "FragmentPreview";
    /**
     * Set in onAttach and used as the Context for inflating views. Several paths cast it to
     * MainActivity, so they rely on the host activity being that class.
     */
    private Context mActivity;
    /**
     * Set from the orientation in onConfigurationChanged: true for landscape, false for portrait.
     * Many branches use it to choose which toolbar rows are shown and how zoom sizes are worked
     * out.
     */
    boolean isLand = true;
    ImageButton ptz_pop_aperture_add, ptz_pop_aperture_subtract;
    ImageButton ptz_pop_focal_length_add, ptz_pop_focal_length_subtract;
    ImageButton ptz_pop_focus_add, ptz_pop_focus_subtract;
    CheckBox ptz_auto, ptz_focal_length, ptz_focus, ptz_aperture, ptz_preset_point;
    LinearLayout ptz_pop_focal_length_frame, ptz_pop_focus_frame, ptz_pop_aperture_frame, ptz_pop_preset_frame;
    NumberPicker hundred_picker_view, ten_picker_view, one_picker_view;
    Button ptz_pop_preset_set, ptz_pop_preset_del, ptz_pop_preset_get;

    /**
     * Wraps the grid and decides whether touches drive zoom, manual PTZ movement or auto movement,
     * through its setInterceptZoom, setInterceptMove and setAutoMove flags.
     */
    TouchInterceptLayout gridview_container;
    LinearLayout rootLayout;

    MainToolBar bottomToolBar;
    /**
     * The state showBar last applied. Tapping the selected window in landscape inverts it.
     */
    boolean isBarShowing = true;

    /**
     * Both are replaced or retargeted on each rebuild in init. The grid view is new each time, but
     * the adapter object is kept once it exists.
     */
    PagedDragDropGrid gridview;
    LivePagedDropGridAdapter gridAdapter;

    /**
     * isPlay is set in onStop when the streams were stopped, and onResume replays only when it is
     * true, then clears it. isHidden is set to true in onHiddenChanged when the fragment is shown
     * and to false when it is hidden. The EVENT_STOP_PLAY_BACK message checks it.
     */
    boolean recordVideo = false, isPlay = false, isHidden = false;

    /**
     * Static, and set in the constructor, so it points at the fragment built last. isDevicePlaying
     * reads it.
     */
    private static FragmentPreview instance;
    private String mContent = "true";
    long time = 0, lastTime = 0;

    /**
     * Set when the fragment is hidden while windows are playing, and read when it is shown again
     * to restore the selected window. An ActionType 2 PlayInfoMessage clears it.
     */
    private boolean isOnPlay = false;

    /**
     * Follows the stop-all box. While it is true, onCurrentWinTrackStatue unchecks the track box
     * instead of starting tracking.
     */
    private boolean stopAll = false;
    private boolean stopStreamsOnStop = true;
    /**
     * Layout index last picked in the page chooser, from 0 (one window) to 3 (sixteen windows).
     */
    private int pageMode = 1;

    // 预置点编号超过256时回到256
    NumberPicker.OnSelectListener onSelectListener = new NumberPicker.OnSelectListener() {

        // Joins the three picker texts into one number. For example "2", "9", "9" parses to 299,
        // which is above 256, so the tens and ones pickers are set with setDefault(5) and
        // setDefault(6) and the hundreds picker is left alone.
        @Override
        public void endSelect(int id, String text) {
            if (Integer.parseInt(hundred_picker_view.getSelectedText() + ten_picker_view.getSelectedText() + one_picker_view.getSelectedText()) > 256) {
                ten_picker_view.setDefault(5);
                one_picker_view.setDefault(6);
            }
        }

        @Override
        public void selecting(int id, String text) {

        }
    };

    /**
     * Fragments are built by the framework as well as by code, so instance follows whichever
     * object was built last.
     */
    public FragmentPreview() {
        instance = this;
    }

    /**
     * mSelectIndex holds the selected window index, saved in onStop and when hidden and restored
     * in onResume and onShow; the restore paths in onResume and onHiddenChanged map -1 to 0.
     * isSwitchStreamMode is saved in onStop from the selected window and written back to the
     * quality box on resume. playStop is static and goes to child fragments as the "isStop"
     * argument.
     */
    private int mSelectIndex;
    private boolean isSwitchStreamMode;
    private static boolean playStop = true;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        this.mActivity = activity;
        super.onAttach(activity);
    }

    /**
     * Masks the screen-size bits of screenLayout and compares them with LARGE. The size constants
     * rise from small to xlarge, so both large and xlarge screens count as tablets.
     */
    private boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Static lookup through instance. It compares gid with getDevno of each window the adapter
     * reports as playing. A null list gives false, and so does any exception, including one from a
     * null instance, after the stack trace is printed.
     */
    public static boolean isDevicePlaying(String gid) {
        try {
            ArrayList<DeviceInfo> list = instance.getCurrentPlayChildren();
            if (list == null) return false;
            for (DeviceInfo deviceInfo : list) {
                if (gid.equals(deviceInfo.getDevno())) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null until init has created the adapter, so callers must handle null.
     */
    public ArrayList<DeviceInfo> getCurrentPlayChildren() {
        if (gridAdapter != null) {
            return gridAdapter.getCurrentPlayChildren();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * rootLayout must exist before onConfigurationChanged runs, because that method does nothing
     * while rootLayout is null. The method inflates the real layout into rootLayout and calls
     * init, which creates gridview and gridAdapter. Only after that can the first window be
     * picked.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new LinearLayout(mActivity);
        EventBus.getDefault().register(this);
        onConfigurationChanged(getResources().getConfiguration());
        // On a first build no window is selected yet, so the window at page 0, item 0 becomes the
        // current one and is shown as checked.
        if (gridAdapter.currentChooseItem == null) {
            gridAdapter.currentChooseItem = (PlayItemContainer) gridview.getView(0, 0);
            gridAdapter.currentChooseItem.setChecked(true);
        }
        return rootLayout;
    }

    private CheckBox mStopSingleCheckBox;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Restores what onStop saved. In portrait it resets the page-box drawable, checks the
     * stop-single box and restores the selected index, with -1 meaning 0. On tablets this happens
     * whenever a window is selected, and on phones only when isPlay is true. Whenever isPlay is
     * true the streams restart with rePlay, and the track box is synced unless the window status
     * is -2.
     */
    @Override
    public void onResume() {
        super.onResume();
        lastTime = System.currentTimeMillis();
        if (isTabletDevice(this.getActivity())) {
            if (!isLand) {
                // Returns when the portrait toolbar is not built yet. This also skips the isPlay
                // and stopStreamsOnStop resets at the end of the method.
                if (bottomToolBar == null || bottomToolBar.getUpBarPageChooser() == null) return;
                setButtonDrawable(bottomToolBar.getUpBarPageChooser().getCheckedRadioButtonId());
                View view = bottomToolBar.getTopControlBar();
                if (view != null) {
                    mStopSingleCheckBox = view.findViewById(R.id.ckBoxStopSingle);
                }
                if (gridAdapter.currentChooseItem != null) {
                    mStopSingleCheckBox.setChecked(true);
                    int index = mSelectIndex;
                    if (index == -1) {
                        gridview.setSelectIndex(0);
                    } else {
                        gridview.setSelectIndex(index);
                    }
                    // Sets the toolbar value keyed by liveview_stop_selector to unchecked.
                    bottomToolBar.setCheckValue(R.id.liveview_stop_selector, false);
                    bottomToolBar.getQualityCkb().setChecked(isSwitchStreamMode);
                }

                // isPlay is true only when onStop actually stopped the streams, so a resume after
                // a stop that kept the streams running does not call rePlay again.
                if (isPlay) {
                    gridAdapter.rePlay();
                    gridview.notifyDataSetChanged();
                    CheckBox cBox = bottomToolBar.getTrackCkb();
                    // A device status of -2 is the case in which tracking and talking are turned
                    // off throughout this class. The DeviceStatus handler stops both when a device
                    // reports it.
                    if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.getItem().getStatus() != -2) {
                        gridAdapter.currentChooseItem.setTrackChecked(cBox, gridAdapter.currentChooseItem.getItem().isTrack());
                    }
                    resetToolBar();
                }
            } else {
                if (isPlay) {
                    gridAdapter.rePlay();
                    gridview.notifyDataSetChanged();
                    CheckBox cBox = bottomToolBar.getTrackCkb();
                    if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.getItem().getStatus() != -2) {
                        gridAdapter.currentChooseItem.setTrackChecked(cBox, gridAdapter.currentChooseItem.getItem().isTrack());
                    }
                    resetToolBar();
                }
            }
        } else {
            if (!isLand) {
                if (bottomToolBar == null || bottomToolBar.getUpBarPageChooser() == null) return;
                setButtonDrawable(bottomToolBar.getUpBarPageChooser().getCheckedRadioButtonId());
                View view = bottomToolBar.getTopControlBar();
                // Unlike the tablet branch, the top control bar is used here without a null check,
                // so the phone layout must provide it.
                mStopSingleCheckBox = view.findViewById(R.id.ckBoxStopSingle);
                if (isPlay) {
                    if (gridAdapter.currentChooseItem != null) {
                        mStopSingleCheckBox.setChecked(true);
                        int index = mSelectIndex;
                        if (index == -1) {
                            gridview.setSelectIndex(0);
                        } else {
                            gridview.setSelectIndex(index);
                        }
                    }
                    gridAdapter.rePlay();
                    gridview.notifyDataSetChanged();
                    CheckBox cBox = bottomToolBar.getTrackCkb();
                    if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.getItem().getStatus() != -2) {
                        gridAdapter.currentChooseItem.setTrackChecked(cBox, gridAdapter.currentChooseItem.getItem().isTrack());
                    }
                    resetToolBar();
                }
                bottomToolBar.getQualityCkb().setChecked(isSwitchStreamMode);
            } else {
                if (isPlay) {
                    gridAdapter.rePlay();
                    gridview.notifyDataSetChanged();
                    CheckBox cBox = bottomToolBar.getTrackCkb();
                    if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.getItem().getStatus() != -2) {
                        gridAdapter.currentChooseItem.setTrackChecked(cBox, gridAdapter.currentChooseItem.getItem().isTrack());
                    }
                    resetToolBar();
                    bottomToolBar.getQualityCkb().setChecked(isSwitchStreamMode);
                }
            }
        }
        // Cleared so a later resume without a stopping onStop does not replay.
        isPlay = false;

        // When onStop kept the streams running, the tracking state of the selected window is only
        // re-applied. The 200 ms delay lets the toolbar settle first. The task checks again that
        // the toolbar, adapter and window still exist, because they can change before it runs.
        if (!stopStreamsOnStop) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bottomToolBar == null || gridAdapter == null
                            || gridAdapter.currentChooseItem == null || gridAdapter.currentChooseItem.getItem().getStatus() == -2)
                        return;
                    CheckBox cBox = bottomToolBar.getTrackCkb();
                    if (cBox != null) {
                        cBox.setChecked(gridAdapter.currentChooseItem.getItem().isTrack());
                        gridAdapter.currentChooseItem.doTrack(cBox);
                    }
                }
            }, 200);
        }
        // stopStreamsOnStop is reset here and in onHiddenChanged. It therefore only covers the single
        // navigation that set it to false.
        stopStreamsOnStop = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Recording on the selected window is stopped on every onStop, even when the streams keep
        // running. This line needs currentChooseItem to be set.
        if (gridAdapter.currentChooseItem.isRecording()) {
            gridAdapter.currentChooseItem.stopRecord();
        }
        // Playback is stopped on leaving only when stopStreamsOnStop is true. It is false after opening
        // the side channel list or tapping an empty window, so navigating from there keeps the
        // streams. The selection and stream mode are saved so onResume can restore them.
        if (gridAdapter.isPlaying() && stopStreamsOnStop) {
            // Saved before stopping, because stopping and redrawing can change the selection and
            // the stream mode.
            mSelectIndex = gridview.getSelectIndex();
            isSwitchStreamMode = gridAdapter.currentChooseItem.isSwitchStreamMode();
            // Stops the streams but keeps which device sits in which window. rePlay in onResume
            // restarts from that layout.
            gridAdapter.stopPlayKeepWindowStates();
            gridview.notifyDataSetChanged();
            // The collection, PTZ popups, PTZ box and PTZ row are all closed, so no control for a
            // stopped stream is left open.
            bottomToolBar.getUpBarCollectionBtn().setVisibility(View.GONE);
            resetPtzGone();
            if (bottomToolBar.getPtzCkb() != null) {
                bottomToolBar.getPtzCkb().setChecked(false);
            }
            bottomToolBar.getUpBarPtz().setVisibility(View.GONE);
            resetToolBar();
            // Tells onResume that it stopped the streams and must restart them.
            isPlay = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register call in onCreateView. Events sent after this no longer reach the
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The orientation can change while the fragment is hidden, so the layout is rebuilt for the
     * current configuration first. When windows are playing, the saved selection is restored and
     * the stop-all box is unchecked; otherwise the first window is selected. Nothing happens below
     * the rebuild if the adapter or the selected window is missing.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (getActivity() != null && rootLayout != null) {
            onConfigurationChanged(getResources().getConfiguration());
            rootLayout.requestLayout();
        }
        if (gridAdapter == null || gridAdapter.currentChooseItem == null) return;
        if (bottomToolBar != null) {
            if (gridAdapter.isPlaying()) {
                bottomToolBar.getCkSingleStop().setChecked(true);
                gridview.setSelectIndex(mSelectIndex);
                bottomToolBar.getStopAllCkb().setChecked(false);
            } else {
                selectFirstWindow();
            }
        }
    }

    /**
     * On hide, any pending EVENT_STOP_PLAY_BACK is dropped, and whether windows were playing is
     * saved with the selected index. On show, onShow runs, the toolbar is refreshed, the selection
     * is restored if isOnPlay is set, and a PlayInfoMessage with ActionType 3 is posted. This
     * class's own PlayInfoMessage handler acts only on types 1 and 2.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            handler.removeMessages(EVENT_STOP_PLAY_BACK);
            isHidden = false;
            if (gridAdapter != null && gridAdapter.isPlaying()) {
                isOnPlay = true;
                mSelectIndex = gridview.getSelectIndex();
            }
            onHide();
        } else {
            isHidden = true;
            onShow();
            if (bottomToolBar != null && bottomToolBar.getUpBarPageChooser() != null) {
                setButtonDrawable(bottomToolBar.getUpBarPageChooser().getCheckedRadioButtonId());
            }
            if (bottomToolBar != null) {
                bottomToolBar.requestLayout();
            }
            if (isOnPlay) {
                isOnPlay = false;
                if (gridAdapter.currentChooseItem != null) {
                    bottomToolBar.getCkSingleStop().setChecked(true);
                    int index = mSelectIndex;
                    if (index == -1) {
                        gridview.setSelectIndex(0);
                    } else {
                        gridview.setSelectIndex(index);
                    }
                    bottomToolBar.getStopAllCkb().setChecked(false);
                }
                resetToolBar();
            }
            EventBus.getDefault().post(new PlayInfoMessage(3));

            // With nothing playing the first window is selected. Otherwise the track box is set
            // from the selected window's isTrackFlag, which needs bottomToolBar and
            // currentChooseItem to be set.
            if (gridAdapter != null) {
                if (!gridAdapter.isPlaying()) {
                    selectFirstWindow();
                } else {
                    bottomToolBar.getTrackCkb().setChecked(gridAdapter.currentChooseItem.isTrackFlag);
                }
            }
        }
        // Reset on both hide and show, so a false value set before a navigation lasts only for
        // that one navigation.
        stopStreamsOnStop = true;
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the
     * fragment. Every case below therefore runs on that thread, and it touches views, so that
     * thread must be the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Code 0 is sent 4 s after a landscape rebuild. In landscape, with no zoom and
                    // no PTZ drag going on, it hides the bars; in any other case it shows them.
                    // Example: landscape with zoom off and no PTZ movement gives showBar(false).
                    showBar(isLand && (!gridview_container.isInterceptZoom()) && (!gridview_container.isPtzMove()) ? false : true);
                    break;
                case 1:
                    showBar(true);
                    break;
                // Posts PlayInfoMessage(3) only while isHidden is true.
                case EVENT_STOP_PLAY_BACK:
                    if (isHidden) EventBus.getDefault().post(new PlayInfoMessage(3));
                    break;
                // arg1 carries the talking status from the adapter callback. Status 1 while a talk
                // session is open keeps the talk row visible. Any other status stops tracking on
                // the selected window and unchecks the talk and track boxes.
                case onTalkingStatueChange: {
                    int status = msg.arg1;
                    if (status == 1 && isTalking) {
                        bottomToolBar.setBarVisibleKeepQuality(2);
                        break;
                    }
                    gridAdapter.currentChooseItem.stopTrack();
                    if (bottomToolBar.getTalkCkb() != null)
                        bottomToolBar.getTalkCkb().setChecked(false);
                    CheckBox cBox = bottomToolBar.getTrackCkb();
                    if (cBox != null) cBox.setChecked(false);
                    break;
                }
                case onPageChanged: {
                    // The sender already removes pending copies before its 100 ms delay. Removing
                    // again here drops any copy queued after this one, so a burst of page changes
                    // is handled once.
                    removeMessages(onPageChanged);
                    int page = msg.arg1;
                    // Only a page different from the last one handled is processed. lastPage
                    // starts at 0, so a change to page 0 is ignored until another page has been
                    // handled.
                    if (lastPage != page) {
                        lastPage = page;
                        int index = 0;
                        // windowChange is true right after a layout-mode change. The selected
                        // index is then reduced to its slot within a page, so the new page
                        // highlights the same slot. Example: 4 windows per page and index 6 gives
                        // slot 2. Without a mode change the slot is 0.
                        if (windowChange) {
                            index = gridview.getSelectIndex();
                            if (index < 0) index = 0;
                            if (gridAdapter.pages.size() > 1)//计算index是第几页的第几个;
                                index %= gridAdapter.pages.get(0).getItems().size();
                            windowChange = false;
                        }
                        int selectIndex = index;
                        // Converts page and slot into a flat window index. With one window per
                        // page it is the page itself; otherwise it is windowsPerPage * page +
                        // slot. Example: 4 per page, page 2, slot 1 gives 9.
                        int playItemIndex = gridAdapter.pages.get(0).getItems().size() == 1 ? page : gridAdapter.pages.get(0).getItems().size() * page + index;

                        // Acts only when the page exists and holds the slot. The old selection and
                        // the track and stop-single boxes are cleared, and the slot is
                        // highlighted.
                        if (gridAdapter.pages.size() > page && gridAdapter.pages.get(page).getItems().size() > selectIndex) {
                            final DeviceInfo deviceInfo = (DeviceInfo) gridAdapter.pages.get(page).getItems().get(selectIndex);
                            gridAdapter.currentChooseItem.setChecked(false);
                            CheckBox cBox = bottomToolBar.getTrackCkb();
                            if (cBox != null) cBox.setChecked(false);

                            CheckBox cCheck = bottomToolBar.getCkSingleStop();
                            if (cCheck != null) cCheck.setChecked(false);
                            selectFirstWindow(page, index);
                            // Finds the playing window that shows the same DeviceInfo object. If
                            // that device plays on its own, that window becomes the selected one,
                            // the toolbar and quality group are refreshed, and tracking restarts
                            // when it is connected and its status is not -2.
                            for (PlayItemContainer container : gridAdapter.currentPlayItems) {
                                if (container.getItem() == deviceInfo) {
                                    if (deviceInfo.isSinglePlay()) {
                                        gridAdapter.currentChooseItem = container;
                                        resetToolBar();
                                        resetQualityCheck();
                                        gridview.setSelectIndex(playItemIndex);
                                        gridAdapter.currentChooseItem.setChecked(true);

                                        if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected() &&
                                                gridAdapter.currentChooseItem.getItem().getStatus() != -2) {
                                            cBox.setChecked(gridAdapter.currentChooseItem.getItem().isTrack());
                                            gridAdapter.currentChooseItem.doTrack(cBox);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                // Shows "page/total" when there is more than one page. Example: first page of 3
                // shows "1/3". An open PTZ row is closed because the windows have been laid out
                // again.
                case onPageSizeChanged: {
                    if (gridAdapter.pageCount() > 1) {
                        needShowIndicatorsView = true;
                        bottomToolBar.getIndicatorsViewTv().setVisibility(View.VISIBLE);
                        bottomToolBar.getIndicatorsViewTv().setText(gridview.currentPage() + 1 + "/" + gridAdapter.pageCount());
                    } else {
                        needShowIndicatorsView = false;
                        bottomToolBar.getIndicatorsViewTv().setVisibility(View.GONE);
                    }
                    if (bottomToolBar.getUpBarPtz().getVisibility() == View.VISIBLE) {
                        resetPtzBar();
                        resetPtzGone();
                        if (bottomToolBar.getPtzCkb() != null)
                            bottomToolBar.getPtzCkb().setChecked(false);
                        bottomToolBar.getUpBarPtz().setVisibility(View.GONE);
                        if (!isLand) {
                            bottomToolBar.getUpBarBaseBtn().setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                case PageChooserCheckedChanged: {
                    removeMessages(PageChooserCheckedChanged);
                    ULog.d(TAG, "onPageChanged start === ");
                    int checkedId = msg.arg1;
                    // Makes the next onPageChanged keep the selected slot within its page.
                    windowChange = true;
                    int mode = 0;
                    // Maps the chooser button to a mode index: 0 one, 1 four, 2 nine, 3 sixteen.
                    // An unknown id falls back to four windows.
                    switch (checkedId) {
                        case R.id.liveview_page_one_img:
                            mode = 0;
                            break;
                        case R.id.liveview_page_four_img:
                            mode = 1;
                            break;
                        case R.id.liveview_page_nine_img:
                            mode = 2;
                            break;
                        case R.id.liveview_page_sixteen_img:
                            mode = 3;
                            break;
                        default:
                            mode = 1;
                            break;
                    }
                    pageMode = mode;
                    gridAdapter.resetPages(mode + 1);//1四格  2九格　3十六格 0单格
                    // In portrait the page box shows the drawable for the new mode.
                    // pageSelectorArray is indexed by the same mode value.
                    if (!isLand) {
                        if (bottomToolBar.getPageCkb() != null)
                            bottomToolBar.getPageCkb().setButtonDrawable(pageSelectorArray[mode]);
                    }

                    CheckBox btn = bottomToolBar.getZoomCkb();
                    // The selected index is rounded down after dividing by the new window count, and
                    // the result goes to restoreCurrentPage. For example, 5 in four-window mode
                    // gives 1, 8 gives 2 and 0 gives 0. In single-window mode the index is passed
                    // unchanged.
                    int index = gridview.getSelectIndex();
                    if (index < 0) index = 0;
                    //尽量保留选中窗口在同一页，不能保证窗在同行同列;
                    switch (mode) {
                        case 0://单个窗口
                            break;
                        case 1://四个窗口
                            if (index % 4 == 0) {
                                index = index / 4;
                            } else {
                                index = index / 4;
                            }
                            break;
                        case 2://九个窗口
                            if (index % 9 == 0) {
                                index = index / 9;
                            } else {
                                index = index / 9;
                            }
                            break;
                        case 3://十六个窗口
                            if (index % 16 == 0) {
                                index = index / 16;
                            } else {
                                index = index / 16;
                            }
                            break;
                        default:
                            index = 0;
                            break;
                    }
                    gridview.restoreCurrentPage(index);
                    gridview.notifyDataSetChanged();
                    // Same indicator rule as the page-size case, run again because changing the
                    // mode changes the page count.
                    if (gridAdapter.pageCount() > 1) {
                        needShowIndicatorsView = true;
                        bottomToolBar.getIndicatorsViewTv().setVisibility(View.VISIBLE);
                        bottomToolBar.getIndicatorsViewTv().setText(gridview.currentPage() + 1 + "/" + gridAdapter.pageCount());
                    } else {
                        needShowIndicatorsView = false;
                        bottomToolBar.getIndicatorsViewTv().setVisibility(View.GONE);
                    }
                    // An open PTZ row is closed after the layout change. In portrait the base
                    // button row comes back in its place.
                    if (bottomToolBar.getUpBarPtz().getVisibility() == View.VISIBLE) {
                        resetPtzBar();
                        resetPtzGone();
                        if (bottomToolBar.getPtzCkb() != null)
                            bottomToolBar.getPtzCkb().setChecked(false);
                        bottomToolBar.getUpBarPtz().setVisibility(View.GONE);
                        if (!isLand) {
                            bottomToolBar.getUpBarBaseBtn().setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The top control bar and the toolbar are shown or hidden together, and isBarShowing records
     * the result for the tap toggle.
     */
    private void showBar(boolean isShow) {
        if (isShow) {
            bottomToolBar.getTopControlBar().setVisibility(View.VISIBLE);
            bottomToolBar.setVisibility(View.VISIBLE);
        } else {
            bottomToolBar.getTopControlBar().setVisibility(View.GONE);
            bottomToolBar.setVisibility(View.GONE);
        }
        isBarShowing = isShow;
    }

    /**
     * Maps a chooser radio id to the matching page-box drawable. An unknown id leaves the drawable
     * as it is. Does nothing when the toolbar or its page box is missing.
     */
    private void setButtonDrawable(int id) {
        if (bottomToolBar == null || bottomToolBar.getPageCkb() == null) return;
        switch (id) {
            case R.id.liveview_page_one_img:
                bottomToolBar.getPageCkb().setButtonDrawable(pageSelectorArray[0]);
                break;
            case R.id.liveview_page_four_img:
                bottomToolBar.getPageCkb().setButtonDrawable(pageSelectorArray[1]);
                break;
            case R.id.liveview_page_nine_img:
                bottomToolBar.getPageCkb().setButtonDrawable(pageSelectorArray[2]);
                break;
            case R.id.liveview_page_sixteen_img:
                bottomToolBar.getPageCkb().setButtonDrawable(pageSelectorArray[3]);
                break;
        }
    }

    /**
     * 在Configuration Changed下实现初始化
     */
    private void init(View v, boolean isLandscape) {
        // Wires everything to the freshly inflated view v. The field bottomToolBar still points at
        // the previous toolbar here, or is null on the first build, until it is replaced a few
        // lines below.
        MainToolBar toolBar = v.findViewById(R.id.bottomToolBar);
        toolBar.setClickListener(toolBarListener, toolBarLongListener);
        initRightBar(v);
        toolBar.initToolBarView(v);
        // initStatus receives the previous toolbar before the field is replaced on the next line.
        // Swapping these two lines would hand the new toolbar to itself.
        toolBar.initStatus(bottomToolBar);
        bottomToolBar = toolBar;
        gridview_container = v.findViewById(R.id.gridview_container);
        showBar(true);
        // initPtz and initCollection look up boxes through bottomToolBar, so they must run after
        // it has been replaced.
        initPtz(v);
        initCollection(v);
        // If the new toolbar's PTZ box is already checked, move interception is turned on again
        // and pointed at the selected window.
        if (bottomToolBar.getPtzCkb().isChecked()) {
            gridview_container.setInterceptMove(true);
            gridview_container.setItemContainer(gridAdapter.currentChooseItem);
        }

        bottomToolBar.setTalkTouchListener(talkTouchListener);
        boolean isZoom = false;
        if (gridview_container != null)
            isZoom = gridview_container.isInterceptZoom();
        // Detaches the old grid's child views before the field points at the new grid. A View that
        // still has a parent cannot be added to another one.
        if (gridview != null) gridview.removeAllViews();
        gridview = v.findViewById(R.id.gridview);
        // The adapter is built only once. Later rebuilds only attach it to the new grid, so the
        // windows, what they play and the selected window carry over from the old grid to the new
        // one.
        if (gridAdapter == null) {
            gridAdapter = new LivePagedDropGridAdapter(mActivity, gridview);
        } else {
            gridAdapter.setGridView(gridview);
        }
        // When a window is deleted, that window becomes the selected one and is stopped through
        // stopSingleWin with the stop-single box unchecked. Its flat index is windowsPerPage *
        // page + item; for example 4 per page, page 1, item 2 gives 6. After 100 ms the same slot
        // is highlighted again.
        gridAdapter.setDeleteItemListener(new LivePagedDropGridAdapter.deleteItemListener() {
            @Override
            public void deleteItem(PlayItemContainer playItem, int page, int item) {
                bottomToolBar.setBarVisible(0);
                gridAdapter.currentChooseItem.setChecked(false);
                int currentIndex = gridAdapter.pages.get(0).getItems().size() * page + item;
                gridview.setSelectIndex(currentIndex);
                gridAdapter.currentChooseItem = playItem;
                CheckBox cBox = bottomToolBar.getCkSingleStop();
                cBox.setChecked(false);
                gridAdapter.stopSingleWin(cBox);
                gridAdapter.currentChooseItem.setChecked(false);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        selectFirstWindow(page, item);
                    }
                }, 100);
                resetToolBar();
            }
        });
        gridview.setAdapter(gridAdapter);
        gridview.setClickListener(this);
        gridview.setBackgroundColor(Color.LTGRAY);
        // Updates the page indicator and closes an open PTZ row at once. The heavier selection
        // work goes to handler with a 100 ms delay, and an older pending message is removed first,
        // so quick swipes handle only the last page.
        gridview.setOnPageChangedListener(new OnPageChangedListener() {

            @Override
            public void onPageChanged(PagedDragDropGrid dragDropGrid, int page) {
                if (gridAdapter.pageCount() > 1) {
                    needShowIndicatorsView = true;
                    bottomToolBar.getIndicatorsViewTv().setVisibility(View.VISIBLE);
                    bottomToolBar.getIndicatorsViewTv().setText(page + 1 + "/" + gridAdapter.pageCount());
                } else {
                    needShowIndicatorsView = false;
                    bottomToolBar.getIndicatorsViewTv().setVisibility(View.GONE);
                }

                if (bottomToolBar.getUpBarPtz().getVisibility() == View.VISIBLE) {
                    resetPtzBar();
                    resetPtzGone();
                    if (bottomToolBar.getPtzCkb() != null)
                        bottomToolBar.getPtzCkb().setChecked(false);
                    bottomToolBar.getUpBarPtz().setVisibility(View.GONE);
                    if (!isLand) {
                        bottomToolBar.getUpBarBaseBtn().setVisibility(View.VISIBLE);
                    }
                }
                handler.removeMessages(onPageChanged);
                Message msg = new Message();
                msg.arg1 = page;
                msg.what = onPageChanged;
                handler.sendMessageDelayed(msg, 100);
            }

            @Override
            public void onPageSizeChanged(PagedDragDropGrid dragDropGrid, int pages) {
                handler.removeMessages(onPageSizeChanged);
                handler.sendEmptyMessage(onPageSizeChanged);
            }
        });
        if (gridAdapter != null) {
            // getCubeColumn is used as an index into pageSelectorArray. The length check stops an
            // out-of-range value from throwing.
            int lastPageMode = gridAdapter.getCubeColumn();
            if (!isLand && bottomToolBar.getPageCkb() != null && pageSelectorArray.length > lastPageMode) {
                bottomToolBar.getPageCkb().setButtonDrawable(pageSelectorArray[lastPageMode]);
                if (bottomToolBar != null && bottomToolBar.getUpBarPageChooser() != null)
                    setButtonDrawable(bottomToolBar.getUpBarPageChooser().getCheckedRadioButtonId());
            }
        }

        // The chooser change is delayed 100 ms and any older pending change is removed first, so
        // only the last choice in a burst is applied. The super call keeps MainToolBar's own
        // handling.
        bottomToolBar.setUpBarPageChooserListener(new MainToolBar.PageChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                handler.removeMessages(PageChooserCheckedChanged);
                Message msg = new Message();
                msg.arg1 = checkedId;
                msg.what = PageChooserCheckedChanged;
                handler.sendMessageDelayed(msg, 100);
                super.onCheckedChanged(group, checkedId);
            }
        });
        // Built only once and reused across rebuilds. resetQualityCheck takes it off and puts it
        // back, so a check set by code does not ask for a stream switch.
        if (qualityCheckListener == null) {
            qualityCheckListener = new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    closeZoom();
                    resetPtzBar();
                    resetPtzGone();
                    closeCollection();
                    int videoMode = 0;
                    // Maps the quality button to a video mode: clear 6, high 7, fluent 5, low 4.
                    // An unknown id leaves 0.
                    switch (checkedId) {
                        case R.id.quality_clear:
                            videoMode = 6;
                            break;
                        case R.id.quality_high:
                            videoMode = 7;
                            break;
                        case R.id.quality_fluent:
                            videoMode = 5;//流畅
                            break;
                        case R.id.quality_low:
                            videoMode = 4;
                            break;
                        default:
                            break;
                    }
                    // Only a connected window can switch. If its current mode is enabled the new
                    // mode is sent; otherwise, when the requested mode differs, the group goes
                    // back to the window's mode. With no connected window, clear is checked. If
                    // clear was not already checked this runs the listener once more with mode 6,
                    // and that call checks clear again, which fires nothing further.
                    if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
                        ToastUtil.showToast(getActivity(), com.common.gooclient.R.string.kSwitchingStream);
                        if (gridAdapter.currentChooseItem.isCurrentVideoModeEnable()) {
                            gridAdapter.currentChooseItem.setVideoMode(videoMode);
                        } else {
                            if (gridAdapter.currentChooseItem.getCurrentVideoMode() != videoMode) {
                                resetQualityCheck();
                            }
                        }
                    } else {
                        bottomToolBar.getUpBarQuality().check(R.id.quality_clear);
                    }
                }
            };
        }
        // onPlayChange mirrors the window's play state in the stop-single box.
        // onCurrentWinStreamStatue mirrors its HD state in the quality box.
        gridAdapter.setWinStatueListener(new PlayItemContainer.OnWinStatueCheckListener() {

            @Override
            public void onPlayChange(boolean isPlay) {
                CheckBox cBox = bottomToolBar.getCkSingleStop();
                if (cBox != null) {
                    cBox.setChecked(isPlay);
                }
            }

            @Override
            public void onCurrentWinTrackStatue(boolean isTracking) {
                CheckBox cBox = bottomToolBar.getTrackCkb();
                CheckBox talkCheckBox = bottomToolBar.getTalkCkb();
                // In landscape, an active talk forces tracking on. Tracking then starts only when
                // a window is selected and stop-all is off; otherwise the track box is unchecked.
                if (isLand && talkCheckBox != null && cBox != null && talkCheckBox.isChecked()) {
                    cBox.setChecked(true);
                    isTracking = true;
                } else {
                    if (cBox != null) cBox.setChecked(isTracking);
                }
                if (isTracking && gridAdapter.currentChooseItem != null && cBox != null && !stopAll) {
                    gridAdapter.currentChooseItem.doTrack(cBox);
                } else {
                    if (cBox != null) cBox.setChecked(false);
                }
            }

            @Override
            public void onCurrentWinStreamStatue(boolean isHD) {
                CheckBox cBox = bottomToolBar.getQualityCkb();
                if (cBox != null) {
                    cBox.setChecked(isHD);
                }
            }

        });
        gridAdapter.setIoControlListener(new PlayItemContainer.OnIOControlListener() {
            @Override
            public void onIOSucceed(int ioType) {
                // TLV_T_VIDEOMODE_RSP is the answer to the stream-switch request. On success the
                // quality box toggles, and on failure or timeout only a toast is shown.
                if (ioType == PlayItemContainer.TLV_T_VIDEOMODE_RSP) {//切换码流
                    if (bottomToolBar.getQualityCkb() != null) {
                        bottomToolBar.getQualityCkb().setChecked(!bottomToolBar.getQualityCkb().isChecked());
                    }
                }
            }

            @Override
            public void onIOFailed(int ioType) {
                if (ioType == PlayItemContainer.TLV_T_VIDEOMODE_RSP) {//切换码流
                    ToastUtil.showToast(getActivity(), com.common.gooclient.R.string.kSwitchingStreamFailed);
                }
            }

            @Override
            public void onIOTimeOut(int ioType) {
                if (ioType == PlayItemContainer.TLV_T_VIDEOMODE_RSP) {//切换码流
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ToastUtil.showToast(activity, com.common.gooclient.R.string.kSwitchingStreamTimeOut);
                    }
                }
            }
        });
        // The callback goes through handler, so the toolbar changes run on the handler's thread
        // whatever thread the callback comes from.
        gridAdapter.setOnTalkingStatueChangeListener(new PlayItemContainer.onTalkingStatueChangeListener() {

            @Override
            public void onTalkingStatueChange(int type) {
                Message msg = new Message();
                msg.arg1 = type;
                msg.what = onTalkingStatueChange;
                handler.sendMessage(msg);
            }
        });

        gridAdapter.setSearchListener(new PlayItemContainer.OnRemoteSearchListener() {
            @Override
            public void onSearchResult(int type) {
                // A result of zero or less shows a toast that there is no recording.
                if (type <= 0) {
                    ToastUtil.showToast(getActivity(), com.common.gooclient.R.string.kErrorPlaybackNoRecording);
                }
            }
        });

        bottomToolBar.setUpBarQualityListener(qualityCheckListener);
        // The stop-all box is handed to the adapter with setEmptyIndicator.
        gridAdapter.setEmptyIndicator(bottomToolBar.getStopAllCkb());
        // If zoom was on before the rebuild, the zoom box is unchecked after 500 ms and clicked.
        // The click turns it back to checked and runs its click handling, so zoom is set up again
        // for the new layout.
        if (isZoom) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CheckBox zoomCbx = bottomToolBar.getZoomCkb();
                    if (zoomCbx != null) {
                        zoomCbx.setChecked(false);
                        zoomCbx.performClick();
                    }
                }
            }, 500);
        }

        // The quality box shows the second drawable variant only while the selected window is
        // connected.
        if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
            bottomToolBar.getQualityCkb().setButtonDrawable(R.drawable.liveview_quality_selector_two);
        } else {
            bottomToolBar.getQualityCkb().setButtonDrawable(R.drawable.liveview_quality_selector);
        }

        // When the collection box comes up checked, the PTZ row is reset and the channel-favourite
        // box is set from the selected window.
        if (bottomToolBar.getCollectionCkb().isChecked()) {
            resetPtzBar();
            resetPtzGone();
            if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
                mCollectionChannelCb.setChecked(gridAdapter.currentChooseItem.isCollection());
            }
        }
    }

    /**
     * Turns zoom off: its row and box are reset and the container's matrix is cleared. The quality
     * row is hidden too, but only in landscape.
     */
    private void closeZoom() {
        if (isLand) {
            bottomToolBar.getUpBarQuality().setVisibility(View.GONE);
        }
        bottomToolBar.getUpBarPtz().setVisibility(View.GONE);
        bottomToolBar.getZoomCkb().setChecked(false);
        gridview_container.setInterceptZoom(false);
        gridview_container.clearMatrix();
    }

    private void closeCollection() {
        bottomToolBar.getUpBarCollectionBtn().setVisibility(View.GONE);
    }

    /**
     * Push-to-talk: pressing starts talking and lifting or cancelling stops it, with the look of
     * the button changed to match. Returning true takes the whole gesture; a listener that
     * returned false on ACTION_DOWN would not get the later ACTION_UP.
     */
    private View.OnTouchListener talkTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            TextView textView = v.findViewById(R.id.tv_talking);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    gridAdapter.currentChooseItem.setPressTalk(true);
                    if (!isLand) {
                        textView.setText(getResources().getString(com.common.gooclient.R.string.btnTalking));
                        if (bottomToolBar != null && bottomToolBar.getUpBarTalkBtn() != null) {
                            bottomToolBar.getUpBarTalkBtn().
                                    setBackgroundColor(Color.parseColor("#7D2972DC"));
                        }
                    } else {
                        v.setBackground(getResources().getDrawable(R.drawable.land_speaking_click));
                    }
                    bottomToolBar.setCheckValue(R.drawable.liveview_sound_selector, false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    gridAdapter.currentChooseItem.setPressTalk(false);
                    if (!isLand) {
                        textView.setText(getResources().getString(com.common.gooclient.R.string.btnTalkPrompt));
                        if (bottomToolBar != null && bottomToolBar.getUpBarTalkBtn() != null) {
                            bottomToolBar.getUpBarTalkBtn().
                                    setBackgroundColor(Color.parseColor("#2972DC"));
                        }
                    } else {
                        v.setBackground(getResources().getDrawable(R.drawable.land_speaking_no_click));
                    }
                    bottomToolBar.setCheckValue(R.drawable.liveview_sound_selector, true);
                    break;
            }
            return true;
        }
    };


    private MainToolBar.ToolBarClickListener toolBarListener = new MainToolBar.ToolBarClickListener() {

        @Override
        public void onPageClick(CheckBox canvas) {
            resetPtzBar();
            resetPtzGone();
        }

        // Only for a connected window. Plays the raw shutter sound through RingtoneManager, then
        // saves a capture under the app's save cache directory.
        @Override
        public void onCapturePicClick(CheckBox cBox) {
            if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
                Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.glnk_shutter_sound);
                Ringtone rt = RingtoneManager.getRingtone(getActivity().getApplicationContext(), uri);
                rt.play();
                gridAdapter.currentChooseItem.doCapture(AppPresenter.getSaveCacheDir(getActivity()).toString());
            }
        }

        @Override
        public void onRecordClick(CheckBox btn) {
            // With no selected window the record box is unchecked at once and recordVideo is
            // cleared.
            if (gridAdapter.currentChooseItem != null) {
                recordVideo = true;
                gridAdapter.currentChooseItem.doRecord(btn, AppPresenter.getSaveCacheDir(getActivity()).toString());
            } else {
                btn.setChecked(false);
                recordVideo = false;
            }
        }

        // The chosen tracking state is stored in DeviceInfo.setTrack. Other paths read it back
        // with isTrack when the window is selected again or the fragment resumes. A window that is
        // missing, offline or at status -2 gets tracking cleared.
        @Override
        public void onTrackBarClick(CheckBox cBox) {
            if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()
                    && gridAdapter.currentChooseItem.getItem().getStatus() != -2) {
                gridAdapter.currentChooseItem.doTrack(cBox);
                gridAdapter.currentChooseItem.getItem().setTrack(cBox.isChecked());
            } else {
                cBox.setChecked(false);
                if (gridAdapter.currentChooseItem != null) {
                    gridAdapter.currentChooseItem.getItem().setTrack(false);
                }
            }
        }

        @Override
        public void onZoomBarClick(CheckBox cBox) {
            zoomBarView(cBox);
        }

        // Returns true when a connected window handles the click. Checking the box turns on move
        // interception for that window, saves the column count, and switches to single-window
        // layout through the chooser, whose change is applied by the delayed message. Returns
        // false after resetting the PTZ boxes when no window is connected.
        @Override
        public boolean onPTZBarClick(CheckBox canvas) {
            if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
                if (canvas.isChecked()) {
                    gridview_container.setItemContainer(gridAdapter.currentChooseItem);
                    gridview_container.setInterceptMove(true);
                    currentCheckedMode = gridAdapter.columnCount();
                    bottomToolBar.getUpBarPageChooser().check(R.id.liveview_page_one_img);
                } else {
                    gridview_container.setInterceptMove(false);
                    resetPtzBar();
                    resetPtzGone();
                }
                return true;
            } else {
                resetPtzBar();
                resetPtzGone();
                return false;
            }
        }

        @Override
        public boolean onCollectionClick(CheckBox canvas) {
            if (canvas.isChecked()) {
                resetPtzBar();
                resetPtzGone();
            }
            // Returns false when the selected window is missing or offline. Otherwise the
            // channel-favourite box is set from the window's isCollection.
            if (gridAdapter.currentChooseItem == null || !gridAdapter.currentChooseItem.isConnected())
                return false;
            mCollectionChannelCb.setChecked(gridAdapter.currentChooseItem.isCollection());
            return true;
        }

        @Override
        public void onQualityBarClick(CheckBox cBox) {
            // Talk and tracking stop before the quality row opens, except when
            // Configure.COMPANY_VERSION equals CompanyVersion.JALDEZO. The PTZ row is reset in
            // every case.
            if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
                if (!CompanyVersion.JALDEZO.equals(Configure.COMPANY_VERSION))
                    gridAdapter.currentChooseItem.stopTalkAndTrack(bottomToolBar.getTalkCkb(), bottomToolBar.getTrackCkb());
                bottomToolBar.setBarVisible(4);
            }
            resetPtzBar();
            resetPtzGone();
        }

        @Override
        public void onStopBarClick(CheckBox cBox) {
            // A second click within 1 s puts the box back and shows a toast. Example: clicks at 0
            // ms and 600 ms, and the second is undone. lastClickTimeMills is shared with the
            // double-tap check on windows, so a window tap also starts this 1 s window.
            if (System.currentTimeMillis() - lastClickTimeMills < 1000) {
                if (cBox.isChecked()) {
                    cBox.setChecked(false);
                } else {
                    cBox.setChecked(true);
                }
                ToastUtil.showToast(getActivity(), getResources().getString(com.common.gooclient.R.string.kToast_Noquick));
                return;
            }
            lastClickTimeMills = System.currentTimeMillis();
            // Checked stops every window and sets playStop. Unchecked clears stopAll and restarts
            // the windows with rePlay. Both end by reselecting the first window and turning off
            // move interception.
            if (cBox.isChecked()) {
                stopAll = true;
                gridAdapter.stopPlay();
                selectFirstWindow();
                gridview.notifyDataSetChanged();
                bottomToolBar.getIndicatorsViewTv().setVisibility(View.GONE);
                playStop = true;
                bottomToolBar.getQualityCkb().setButtonDrawable(R.drawable.liveview_quality_selector);
            } else {
                stopAll = false;
                gridAdapter.rePlay();
                gridview.notifyDataSetChanged();
                bottomToolBar.getIndicatorsViewTv().setVisibility(View.GONE);
                playStop = false;
                bottomToolBar.getQualityCkb().setButtonDrawable(R.drawable.liveview_quality_selector_two);
            }
            resetToolBar();
            selectFirstWindow();
            gridview_container.setInterceptMove(false);
        }

        @Override
        public void onStopSingleBarClick(CheckBox cBox) {
            // Does nothing but uncheck the box when no window is selected. Otherwise checked
            // restarts the selected window and unchecked stops it, and Constants.reSinglePlay
            // records the choice globally.
            if (gridAdapter.currentChooseItem == null) {
                cBox.setChecked(false);
                return;
            }
            if (cBox.isChecked()) {
                Constants.reSinglePlay = true;
                gridAdapter.replaySingleWin(cBox);
                bottomToolBar.getQualityCkb().setButtonDrawable(R.drawable.liveview_quality_selector_two);
            } else {
                Constants.reSinglePlay = false;
                gridAdapter.stopSingleWin(cBox);
                bottomToolBar.getQualityCkb().setButtonDrawable(R.drawable.liveview_quality_selector);
            }
            gridAdapter.currentChooseItem.setChecked(true);
            resetToolBar();
        }

        @Override
        public void onScreenTypeBarClick(CheckBox cBox) {
            // Saves one of two fixed values under "Video_Style" in the "Settings" preferences,
            // then redraws the grid.
            AppPreferences settings = AppPreferences.getPreferences(getActivity(), "Settings");
            ULog.d(TAG, "cBox.isChecked(): === " + cBox.isChecked());
            if (cBox.isChecked()) {
                settings.saveStringPreferences("Video_Style", "铺满窗口");
            } else {
                settings.saveStringPreferences("Video_Style", "原始比例");
            }
            gridview.notifyDataSetChanged();
        }

        @Override
        public boolean onTalkBarClick(CheckBox cBox) {
            // Returns false and unchecks the box when the window is missing, offline or at status
            // -2. It does the same when RECORD_AUDIO is not granted, after asking for it with
            // request code 1.
            if (gridAdapter.currentChooseItem == null || !gridAdapter.currentChooseItem.isConnected()
                    || gridAdapter.currentChooseItem.getItem().getStatus() == -2) {
                cBox.setChecked(false);
                return false;
            }
            int checkPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
            // 如果没有权限，就去申请获得录音权限
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                cBox.setChecked(false);
                return false;
            }
            if (cBox.isChecked()) {
                resetPtzBar();
                resetPtzGone();
            }
            boolean isTalkSuccess = gridAdapter.currentChooseItem.doTalk(cBox, bottomToolBar.getTrackCkb());
            // Read by the talking-status message, which keeps the talk row open only while this is
            // true.
            isTalking = isTalkSuccess;
            if (!isTalkSuccess) {
                ToastUtil.showToast(mActivity, com.common.gooclient.R.string.kErrorStartIntercomFail);
            }
            return true;
        }
    };

    private boolean isTalking = false;

    /**
     * Long presses on toolbar boxes are accepted and ignored.
     */
    private MainToolBar.ToolBarLongClickListener toolBarLongListener = new MainToolBar.ToolBarLongClickListener() {

        @Override
        public void onToolBarLongClick(CheckBox canvas) {
        }
    };

    private int lastPage = 0;

    /**
     * Indexed by layout mode: 0 one, 1 four, 2 nine, 3 sixteen windows.
     */
    private int[] pageSelectorArray = new int[]{R.drawable.liveview_split_one_selector,
            R.drawable.liveview_split_four_selector, R.drawable.liveview_split_nine_selector,
            R.drawable.liveview_split_sixteen_selector};

    /**
     * Shared by the stop-all 1 s guard and the 500 ms window double-tap check. lastClickedView is
     * the last window tapped, for the double-tap check.
     */
    private long lastClickTimeMills = 0;
    private View lastClickedView;
    /**
     * These use the getUpBarCheckId scale, where 1 is one window, 3 nine, 4 sixteen and any other
     * value four. currentCheckedMode is also set from gridAdapter.columnCount().
     */
    private int lastCheckedMode = 2;//default is four screen
    private int currentCheckedMode = 2;

    /**
     * Id of the existing group picked from the list popup, sent to the server as jaldezoPackage1.
     * It is cleared when a new group name is confirmed, and the server path then makes a new id.
     */
    private String jaldezoPackage = "";

    /**
     * Set when the layout mode changes, and cleared by the first onPageChanged message that sees a
     * new page.
     */
    private boolean windowChange = false;

    /**
     * Remembers whether the page indicator should show, so onConfigurationChanged can apply it to
     * the new toolbar.
     */
    private boolean needShowIndicatorsView = false;

    RadioGroup.OnCheckedChangeListener qualityCheckListener;

    /**
     * Handles clicks from the side panel, the collection and PTZ rows, and the grid windows.
     * Windows arrive in the default branch, because init registers this fragment as the grid's
     * click listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_right_bto:
                // Opening the side panel keeps the streams running if the fragment then stops.
                // Windows that are recording stop recording, and those windows also stop talking
                // and tracking.
                stopStreamsOnStop = false;
                for (PlayItemContainer item : gridAdapter.getCurrentPlayItems()) {
                    if (item.isRecording()) {
                        item.stopRecord();
                        item.stopTalk();
                        item.stopTrack();
                    }
                }
                resetToolBar();
                if (mRightLl.getVisibility() == View.VISIBLE) {
                    mRightLl.setVisibility(View.GONE);
                } else {
                    mRightLl.setVisibility(View.VISIBLE);
                    bottomToolBar.getUpBarCollectionBtn().setVisibility(View.GONE);
                    bottomToolBar.getCollectionCkb().setChecked(false);
                }
                mChannelListRB.setChecked(true);
                mCollectionChannelRB.setChecked(false);
                mCollectionPlayRB.setChecked(false);

                mChannelListIndicator.setVisibility(View.VISIBLE);
                mCollectionChannelIndicator.setVisibility(View.GONE);
                mCollectionPlayIndicator.setVisibility(View.GONE);
                // A new FragmentChannelList is made each time, so it gets fresh arguments from
                // initFragment.
                if (mChannelList != null) {
                    mChannelList = null;
                    mChannelList = new FragmentChannelList();
                } else {
                    mChannelList = new FragmentChannelList();
                }
                initFragment(mChannelList);

                break;
            case R.id.new_device:
                mRightLl.setVisibility(View.GONE);
                // When AppPresenter.CheckIfNeedAddConfig() is true the device-type chooser opens.
                // Otherwise login state 2 shows a not-logged-in toast and stops, and any other
                // state opens AddMethodActivity or EquipmentInfoActivity depending on
                // AppPresenter.getAppName().
                if (AppPresenter.CheckIfNeedAddConfig()) {
                    Intent intent = new Intent(getActivity(), ChoiceDeviceTypeToAddActivity.class);
                    startActivity(intent);
                } else {
                    AppPreferences settings = AppPreferences.getPreferences(getActivity(), "Settings");
                    int type = settings.getLoginState();
                    if (type == 2) {
                        Toast.makeText(getActivity(), getString(R.string.your_app_account_is_not_logged_in), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if ("Sydefen".equals(AppPresenter.getAppName()) || "N_eye Pro".equals(AppPresenter.getAppName())) {
                        startActivity(new Intent(getActivity(), AddMethodActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), EquipmentInfoActivity.class));
                    }
                }
                break;
            case R.id.rb_channel_list:
                mCollectionChannelRB.setChecked(false);
                mCollectionPlayRB.setChecked(false);

                mChannelListIndicator.setVisibility(View.VISIBLE);
                mCollectionChannelIndicator.setVisibility(View.GONE);
                mCollectionPlayIndicator.setVisibility(View.GONE);
                if (mChannelList != null) {
                    mChannelList = null;
                    mChannelList = new FragmentChannelList();
                } else {
                    mChannelList = new FragmentChannelList();
                }
                initFragment(mChannelList);
                break;
            case R.id.rb_collection_channel:
                mChannelListRB.setChecked(false);
                mCollectionPlayRB.setChecked(false);

                mChannelListIndicator.setVisibility(View.GONE);
                mCollectionChannelIndicator.setVisibility(View.VISIBLE);
                mCollectionPlayIndicator.setVisibility(View.GONE);
                // The two collection fragments are built once and reused, unlike the channel list,
                // which is made again for every switch.
                if (mCollectionChannel == null) {
                    mCollectionChannel = new FragmentCollectionChannel();
                }
                initFragment(mCollectionChannel);
                break;
            case R.id.rb_collection_play:
                mCollectionChannelRB.setChecked(false);
                mChannelListRB.setChecked(false);

                mChannelListIndicator.setVisibility(View.GONE);
                mCollectionChannelIndicator.setVisibility(View.GONE);
                mCollectionPlayIndicator.setVisibility(View.VISIBLE);
                if (mCollectionPlay == null) {
                    mCollectionPlay = new FragmentCollectionPlay();
                }
                initFragment(mCollectionPlay);
                break;
            case R.id.view_left:
                mRightLl.setVisibility(View.GONE);
                break;
            case R.id.cb_collection_channel:
                setCollectionChannel(mCollectionChannelCb.isChecked());
                break;
            // Closes the collection row, unchecks its box and opens the group popup. In portrait
            // the base button row comes back.
            case R.id.cb_collection_play:
                bottomToolBar.getUpBarCollectionBtn().setVisibility(View.GONE);
                if (!isLand) {
                    bottomToolBar.getUpBarBaseBtn().setVisibility(View.VISIBLE);
                }
                bottomToolBar.getCollectionCkb().setChecked(false);
                initPopupWindow();
                break;
            // Each lens button sends one fixed PTZ command to the selected window, with 4 as the
            // second argument. The preset buttons below pass getPresetNumber() instead. These
            // lines need a selected window.
            case R.id.ptz_pop_focal_length_subtract:
                gridAdapter.currentChooseItem.sentPtzCMD(5, 4);
                break;
            case R.id.ptz_pop_focal_length_add:
                gridAdapter.currentChooseItem.sentPtzCMD(6, 4);
                break;
            case R.id.ptz_pop_focus_subtract:
                gridAdapter.currentChooseItem.sentPtzCMD(8, 4);
                break;
            case R.id.ptz_pop_focus_add:
                gridAdapter.currentChooseItem.sentPtzCMD(7, 4);

                break;
            case R.id.ptz_pop_aperture_subtract:
                gridAdapter.currentChooseItem.sentPtzCMD(14, 4);
                break;
            case R.id.ptz_pop_aperture_add:
                gridAdapter.currentChooseItem.sentPtzCMD(13, 4);
                break;

            case R.id.ptz_pop_preset_set:
                gridAdapter.currentChooseItem.sentPtzCMD(17, getPresetNumber());
                break;
            case R.id.ptz_pop_preset_del:
                gridAdapter.currentChooseItem.sentPtzCMD(18, getPresetNumber());
                break;
            case R.id.ptz_pop_preset_get:
                gridAdapter.currentChooseItem.sentPtzCMD(16, getPresetNumber());
                break;
            default:
                if(v instanceof PlayItemContainer) {
                    PlayItemContainer playChooser = (PlayItemContainer) v;
                    // 双击窗口在单窗口与上次的多窗口模式间切换
                    if (lastClickedView == playChooser
                            && (System.currentTimeMillis() - lastClickTimeMills) < 500) {
                        lastCheckedMode = currentCheckedMode;
                        int current = gridAdapter.columnCount();
                        currentCheckedMode = current;
                        windowChange = true;
                        if (current != 1) {
                            bottomToolBar.getUpBarPageChooser().check(R.id.liveview_page_one_img);
                        } else {
                            bottomToolBar.getUpBarPageChooser().check(getUpBarCheckId(lastCheckedMode));
                        }
                    } else {
                        lastClickTimeMills = System.currentTimeMillis();
                        lastClickedView = playChooser;
                    }
                    // Choosing a different window moves the checked state, refreshes the toolbar
                    // and quality group, and closes the collection row. For a connected window
                    // with status other than -2, tracking is re-applied after 200 ms.
                    if (playChooser != gridAdapter.currentChooseItem) {
                        gridAdapter.currentChooseItem.setChecked(false);

                        gridAdapter.currentChooseItem = playChooser;
                        resetToolBar();
                        resetQualityCheck();
                        bottomToolBar.getCollectionCkb().setChecked(false);
                        bottomToolBar.getUpBarCollectionBtn().setVisibility(View.GONE);
                        final CheckBox cBox = bottomToolBar.getTrackCkb();
                        if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected() &&
                                gridAdapter.currentChooseItem.getItem().getStatus() != -2) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cBox.setChecked(gridAdapter.currentChooseItem.getItem().isTrack());
                                    gridAdapter.currentChooseItem.doTrack(cBox);
                                }
                            }, 200);
                        }

                        if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected())
                            bottomToolBar.getQualityCkb().setButtonDrawable(R.drawable.liveview_quality_selector_two);
                        else
                            bottomToolBar.getQualityCkb().setButtonDrawable(R.drawable.liveview_quality_selector);
                    } else {
                        // Tapping the already selected window in landscape toggles the bars.
                        if (isLand) {
                            showBar(!isBarShowing);
                        }
                    }
                    DeviceInfo deviceInfo = gridAdapter.currentChooseItem.getItem();
                    // An empty window, or one whose device is not playing on its own, opens or
                    // closes the channel list so something can be picked. The streams are kept
                    // running if the fragment then stops.
                    if (deviceInfo == null || deviceInfo.isEmpty() || !deviceInfo.isSinglePlay()) {
                        stopStreamsOnStop = false;
                        if (mRightLl.getVisibility() == View.VISIBLE) {
                            mRightLl.setVisibility(View.GONE);
                        } else {
                            mRightLl.setVisibility(View.VISIBLE);
                            bottomToolBar.getCollectionCkb().setChecked(false);
                        }
                        mChannelListRB.setChecked(true);
                        mCollectionChannelRB.setChecked(false);
                        mCollectionPlayRB.setChecked(false);

                        mChannelListIndicator.setVisibility(View.VISIBLE);
                        mCollectionChannelIndicator.setVisibility(View.GONE);
                        mCollectionPlayIndicator.setVisibility(View.GONE);
                        if (mChannelList != null) {
                            mChannelList = null;
                            mChannelList = new FragmentChannelList();
                        } else {
                            mChannelList = new FragmentChannelList();
                        }
                        initFragment(mChannelList);
                    }
                    final CheckBox cBox = bottomToolBar.getTrackCkb();
                    // 100 ms later, tracking is re-applied only when the window is connected and
                    // its status is above 0.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected() && gridAdapter.currentChooseItem.getItem().getStatus() > 0) {
                                if (cBox != null) {
                                    cBox.setChecked(gridAdapter.currentChooseItem.getItem().isTrack());
                                    gridAdapter.currentChooseItem.doTrack(cBox);
                                }
                            }
                        }
                    }, 100);
                    // The window gets the click with the activity. The stop-single box then shows
                    // whether that window has started playing.
                    gridAdapter.currentChooseItem.click(mActivity);
                    CheckBox ckSingleStop = bottomToolBar.getCkSingleStop();
                    if (ckSingleStop != null) {
                        ckSingleStop.setChecked(gridAdapter.currentChooseItem.isStartPlay());
                    }
                }
        }
    }

    /**
     * Runs on every rebuild. If the old PTZ boxes exist, resetPtzBar clears them first. The
     * hundreds picker offers only 0 to 2, which caps the three-digit preset at 299 before the 256
     * clamp.
     */
    private void initPtz(View v) {
        if (ptz_auto != null) {
            resetPtzBar();
        }
        ptz_pop_focal_length_frame = v.findViewById(R.id.ptz_pop_focal_length_frame);
        ptz_pop_focus_frame = v.findViewById(R.id.ptz_pop_focus_frame);
        ptz_pop_aperture_frame = v.findViewById(R.id.ptz_pop_aperture_frame);
        ptz_pop_preset_frame = v.findViewById(R.id.ptz_pop_preset_frame);
        ptz_pop_focal_length_add = v.findViewById(R.id.ptz_pop_focal_length_add);
        ptz_pop_focal_length_subtract = v.findViewById(R.id.ptz_pop_focal_length_subtract);
        ptz_pop_focus_add = v.findViewById(R.id.ptz_pop_focus_add);
        ptz_pop_focus_subtract = v.findViewById(R.id.ptz_pop_focus_subtract);
        ptz_pop_aperture_add = v.findViewById(R.id.ptz_pop_aperture_add);
        ptz_pop_aperture_subtract = v.findViewById(R.id.ptz_pop_aperture_subtract);
        ptz_pop_focal_length_add.setOnClickListener(this);
        ptz_pop_focal_length_subtract.setOnClickListener(this);
        ptz_pop_focus_add.setOnClickListener(this);
        ptz_pop_focus_subtract.setOnClickListener(this);
        ptz_pop_aperture_add.setOnClickListener(this);
        ptz_pop_aperture_subtract.setOnClickListener(this);
        hundred_picker_view = v.findViewById(R.id.hundred_picker_view);
        ten_picker_view = v.findViewById(R.id.ten_picker_view);
        one_picker_view = v.findViewById(R.id.one_picker_view);
        ArrayList<String> data1 = new ArrayList<>();
        data1.add("0");
        data1.add("1");
        data1.add("2");
        hundred_picker_view.setData(data1);
        hundred_picker_view.setOnSelectListener(onSelectListener);
        ten_picker_view.setOnSelectListener(onSelectListener);
        one_picker_view.setOnSelectListener(onSelectListener);
        ptz_pop_preset_set = v.findViewById(R.id.ptz_pop_preset_set);
        ptz_pop_preset_del = v.findViewById(R.id.ptz_pop_preset_del);
        ptz_pop_preset_get = v.findViewById(R.id.ptz_pop_preset_get);

        ptz_pop_preset_set.setOnClickListener(this);
        ptz_pop_preset_del.setOnClickListener(this);
        ptz_pop_preset_get.setOnClickListener(this);

        ptz_auto = bottomToolBar.findUpBarPtzCbx(R.id.ptz_auto);
        ptz_focal_length = bottomToolBar.findUpBarPtzCbx(R.id.ptz_focal_length);
        ptz_focus = bottomToolBar.findUpBarPtzCbx(R.id.ptz_focus);
        ptz_aperture = bottomToolBar.findUpBarPtzCbx(R.id.ptz_aperture);
        ptz_preset_point = bottomToolBar.findUpBarPtzCbx(R.id.ptz_preset_point);
        ptz_auto.setOnCheckedChangeListener(this);
        ptz_focal_length.setOnCheckedChangeListener(this);
        ptz_focus.setOnCheckedChangeListener(this);
        ptz_aperture.setOnCheckedChangeListener(this);
        ptz_preset_point.setOnCheckedChangeListener(this);
    }

    /**
     * Joins the three picker digits. Example: "1", "0", "7" gives 107; "2", "7", "0" gives 270,
     * which becomes 256 and also moves the tens and ones pickers. No lower bound is applied, so
     * all zeros gives 0.
     */
    private int getPresetNumber() {
        int targetNo = Integer.parseInt(hundred_picker_view.getSelectedText() + ten_picker_view.getSelectedText() + one_picker_view.getSelectedText());
        if (targetNo > 256) {
            ten_picker_view.setDefault(5);
            one_picker_view.setDefault(6);
            targetNo = 256;
        }
        return targetNo;
    }

    /**
     * Unchecks the zoom, track and talk boxes. The collection box follows whether the collection
     * row is visible, and the record and quality boxes follow the selected window, so those two
     * lines need currentChooseItem to be set.
     */
    private void resetBasicBar() {
        if (bottomToolBar == null) return;
        CheckBox cBox = bottomToolBar.getZoomCkb();
        if (cBox != null) {
            bottomToolBar.getZoomCkb().setChecked(false);
        }
        if (bottomToolBar.getTrackCkb() != null) bottomToolBar.getTrackCkb().setChecked(false);

        if (bottomToolBar.getTalkCkb() != null) bottomToolBar.getTalkCkb().setChecked(false);

        if (bottomToolBar.getCollectionCkb() != null) {
            bottomToolBar.getCollectionCkb()
                    .setChecked(bottomToolBar.getUpBarCollectionBtn().getVisibility() == View.VISIBLE);
        }

        if (bottomToolBar.getCkRecord() != null) {
            bottomToolBar.getCkRecord().setChecked(gridAdapter.currentChooseItem.isRecording());
        }
        if (bottomToolBar.getQualityCkb() != null) {
            bottomToolBar.getQualityCkb().setChecked(gridAdapter.currentChooseItem.isSwitchStreamMode());
        }
        if (gridAdapter.currentChooseItem != null && bottomToolBar.getUpBarCollectionBtn() != null &&
                bottomToolBar.getUpBarCollectionBtn().getVisibility() == View.VISIBLE) {
            mCollectionChannelCb.setChecked(gridAdapter.currentChooseItem.isCollection());
        }
    }

    /**
     * The listeners come off before unchecking and go back on after. Without this, each uncheck
     * would run onCheckedChanged, whose final block turns move interception back on and switches
     * to single-window layout.
     */
    private void resetPtzBar() {
        gridview_container.setInterceptMove(false);
        ptz_auto.setOnCheckedChangeListener(null);
        ptz_focal_length.setOnCheckedChangeListener(null);
        ptz_focus.setOnCheckedChangeListener(null);
        ptz_aperture.setOnCheckedChangeListener(null);
        ptz_preset_point.setOnCheckedChangeListener(null);

        ptz_auto.setChecked(false);
        ptz_focal_length.setChecked(false);
        ptz_focus.setChecked(false);
        ptz_aperture.setChecked(false);
        ptz_preset_point.setChecked(false);

        ptz_auto.setOnCheckedChangeListener(this);
        ptz_focal_length.setOnCheckedChangeListener(this);
        ptz_focus.setOnCheckedChangeListener(this);
        ptz_aperture.setOnCheckedChangeListener(this);
        ptz_preset_point.setOnCheckedChangeListener(this);
    }

    /**
     * Hides the four PTZ popup frames: focal length, focus, aperture and preset.
     */
    private void resetPtzGone() {
        ptz_pop_focal_length_frame.setVisibility(View.GONE);
        ptz_pop_focus_frame.setVisibility(View.GONE);
        ptz_pop_aperture_frame.setVisibility(View.GONE);
        ptz_pop_preset_frame.setVisibility(View.GONE);
    }

    /**
     * Keeps the five PTZ boxes exclusive: checking one unchecks any other that is checked. Each of
     * those unchecks runs this method again with false, and the outer call finishes last.
     * setChecked fires only on a real change, so boxes already unchecked cause no call.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            case R.id.ptz_auto:
                if (isChecked) {
                    // With no connected window the box unchecks itself at once, which re-enters
                    // this method with false. The rest of this branch is then skipped.
                    if (gridAdapter.currentChooseItem == null || !gridAdapter.currentChooseItem.isConnected()) {
                        ptz_auto.setChecked(false);
                        break;
                    }
                    ptz_focal_length.setChecked(false);
                    ptz_focus.setChecked(false);
                    ptz_aperture.setChecked(false);
                    ptz_preset_point.setChecked(false);
                    gridview_container.setAutoMove(true);
                    gridview_container.setItemContainer(gridAdapter.currentChooseItem);
                } else {
                    gridview_container.setAutoMove(false);
                }
                break;
            case R.id.ptz_focal_length:
                if (isChecked) {
                    ptz_pop_focal_length_frame.setVisibility(View.VISIBLE);
                    ptz_auto.setChecked(false);
                    ptz_focus.setChecked(false);
                    ptz_aperture.setChecked(false);
                    ptz_preset_point.setChecked(false);
                } else {
                    ptz_pop_focal_length_frame.setVisibility(View.GONE);
                }
                break;
            case R.id.ptz_focus:
                if (isChecked) {
                    ptz_pop_focus_frame.setVisibility(View.VISIBLE);
                    ptz_auto.setChecked(false);
                    ptz_focal_length.setChecked(false);
                    ptz_aperture.setChecked(false);
                    ptz_preset_point.setChecked(false);
                } else {
                    ptz_pop_focus_frame.setVisibility(View.GONE);
                }
                break;
            case R.id.ptz_aperture:
                if (isChecked) {
                    ptz_pop_aperture_frame.setVisibility(View.VISIBLE);
                    ptz_auto.setChecked(false);
                    ptz_focal_length.setChecked(false);
                    ptz_focus.setChecked(false);
                    ptz_preset_point.setChecked(false);
                } else {
                    ptz_pop_aperture_frame.setVisibility(View.GONE);
                }

                break;
            case R.id.ptz_preset_point:
                if (isChecked) {
                    ptz_pop_preset_frame.setVisibility(View.VISIBLE);
                    ptz_auto.setChecked(false);
                    ptz_focal_length.setChecked(false);
                    ptz_focus.setChecked(false);
                    ptz_aperture.setChecked(false);
                } else {
                    ptz_pop_preset_frame.setVisibility(View.GONE);
                }
                break;
        }

        // Every uncheck, including the ones set off above, points interception at the selected
        // window, turns on manual move and asks for single-window layout. A check turns manual
        // move off. Example: checking focus while aperture is checked runs the false branch for
        // aperture first, then the outer call turns move interception off.
        if (!isChecked) {
            gridview_container.setItemContainer(gridAdapter.currentChooseItem);
            gridview_container.setInterceptMove(true);
            currentCheckedMode = gridAdapter.columnCount();
            bottomToolBar.getUpBarPageChooser().check(R.id.liveview_page_one_img);
        } else {
            gridview_container.setInterceptMove(false);
        }
    }

    /**
     * Public way to stop every window. It sets playStop, so child fragments opened later get
     * "isStop" true.
     */
    public void stopPlay() {
        gridAdapter.stopPlay();
        gridview.notifyDataSetChanged();
        bottomToolBar.getIndicatorsViewTv().setVisibility(View.GONE);
        playStop = true;
        resetToolBar();
    }

    /**
     * The listener is taken off while the group is checked from code, so no stream switch is sent.
     * A connected window's mode 4, 5, 6 or 7 picks low, fluent, clear or high; any other mode
     * leaves the group unchanged. With no connected window, clear is checked.
     */
    private void resetQualityCheck() {
        bottomToolBar.setUpBarQualityListener(null);
        RadioGroup quality = bottomToolBar.getUpBarQuality();
        if (gridAdapter.currentChooseItem != null) {
            boolean isOnline = gridAdapter.currentChooseItem.isConnected();
        }
        if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
            int videoMode = gridAdapter.currentChooseItem.getCurrentVideoMode();
            switch (videoMode) {
                case 4:
                    quality.check(R.id.quality_low);
                    break;
                case 5:
                    quality.check(R.id.quality_fluent);
                    break;
                case 6:
                    quality.check(R.id.quality_clear);
                    break;
                case 7:
                    quality.check(R.id.quality_high);
                    break;
                default:
                    break;
            }
        } else {
            quality.check(R.id.quality_clear);
        }
        bottomToolBar.setUpBarQualityListener(qualityCheckListener);
    }

    private LinearLayout mChannelListIndicator;
    private LinearLayout mCollectionChannelIndicator;
    private LinearLayout mCollectionPlayIndicator;
    private FrameLayout mFrameLayout;
    private FragmentChannelList mChannelList;
    private FragmentCollectionChannel mCollectionChannel;
    private FragmentCollectionPlay mCollectionPlay;
    private TextView mPlayViewTv;
    private TextView mNewDevice;
    private RadioButton mChannelListRB, mCollectionChannelRB, mCollectionPlayRB;
    private View mView;
    /**
     * The side panel holding the channel and collection fragments. Clicks on view_left or
     * new_device hide it.
     */
    private LinearLayout mRightLl;
    private CheckBox mCollectionPlayCb;
    private CheckBox mCollectionChannelCb;
    private PopupWindow mPopupWindow;
    private PopupWindow mPopupWindowList;
    private TextView mCannelTv;
    private TextView mConfirmTv;
    private ImageButton mNewViewBack;
    private TextView mViewTypeTv;
    private EditText mPlayNewViewNameEdt;
    private LinearLayout mCollectionLl;
    private LinearLayout mPlayAddViewLl;
    private ImageButton mPlayMoreIb;
    private PackageChooseAdapter mAdapter;
    /**
     * True means confirm makes a new group from the typed name; false means the channel is added
     * to the group picked from the list. packageName is the picked or typed name and is reset to
     * null each time the popup view is built.
     */
    private boolean isAddView = false;
    private String packageName;

    /**
     * Finds the side-panel views and sends their clicks to onClick.
     */
    private void initRightBar(View v) {
        mRightLl = v.findViewById(R.id.right_linear_layout);
        mView = v.findViewById(R.id.view_left);
        mNewDevice = v.findViewById(R.id.new_device);
        mChannelListRB = v.findViewById(R.id.rb_channel_list);
        mCollectionChannelRB = v.findViewById(R.id.rb_collection_channel);
        mCollectionPlayRB = v.findViewById(R.id.rb_collection_play);
        mChannelListIndicator = v.findViewById(R.id.line_1);
        mCollectionChannelIndicator = v.findViewById(R.id.line_2);
        mCollectionPlayIndicator = v.findViewById(R.id.line_3);
        mFrameLayout = v.findViewById(R.id.frame_layout);
        mView.setOnClickListener(this);
        mNewDevice.setOnClickListener(this);
        mChannelListRB.setOnClickListener(this);
        mCollectionChannelRB.setOnClickListener(this);
        mCollectionPlayRB.setOnClickListener(this);
    }

    /**
     * The two collection boxes live in the toolbar's collection row, so this must run after
     * bottomToolBar is replaced.
     */
    private void initCollection(View v) {
        mCollectionChannelCb = bottomToolBar.findUpBarCollectionCb(R.id.cb_collection_channel);
        mCollectionPlayCb = bottomToolBar.findUpBarCollectionCb(R.id.cb_collection_play);
        mCollectionPlayCb.setOnClickListener(this);
        mCollectionChannelCb.setOnClickListener(this);
    }

    /**
     * Builds the group popup full-screen and focusable. Outside touches do not close it and it has
     * no background. initView sets isAddView again from whether any group exists.
     */
    private void initPopupWindow() {
        isAddView = true;
        View popupView = LayoutInflater.from(mActivity).inflate(R.layout.popup_window_collection, null);
        initView(popupView);
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(false);//点击外部无消失
        mPopupWindow.setBackgroundDrawable(null);
        mPopupWindow.setTouchable(true);
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * List popup for picking an existing group. Unlike the group popup, an outside touch can close
     * it.
     */
    private void initPopupWindowList(String gid, int channel, ArrayList<BeanCollections.CollectionPackage> list) {
        View popupView = LayoutInflater.from(mActivity).inflate(R.layout.popup_window_collection_list, null);
        initPopupView(popupView, gid, channel, list);
        mPopupWindowList = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindowList.setOutsideTouchable(true);
        mPopupWindowList.setTouchable(true);
        if (!mPopupWindowList.isShowing()) {
            mPopupWindowList.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * With at least one group saved, the popup starts in add-to-group mode; with none, it starts
     * in create mode with a name field. The list reference is read once here and handed to the
     * list popup later.
     */
    private void initView(View v) {

        mPlayViewTv = v.findViewById(R.id.play_view_tv);
        mPlayMoreIb = v.findViewById(R.id.play_more_ib);
        mCannelTv = v.findViewById(R.id.cannel_tv);
        mConfirmTv = v.findViewById(R.id.confirm_tv);
        mCollectionLl = v.findViewById(R.id.collection_ll);
        mNewViewBack = v.findViewById(R.id.new_view_back);
        mViewTypeTv = v.findViewById(R.id.view_type_tv);
        mPlayAddViewLl = v.findViewById(R.id.play_add_view_ll);
        mPlayNewViewNameEdt = v.findViewById(R.id.play_new_view_name_edt);
        RelativeLayout popupRl = v.findViewById(R.id.popup_rl);
        packageName = null;
        ArrayList<BeanCollections.CollectionPackage> list = AppPresenter.BeanCollections.mCollectionPackageArrayList;
        if (list != null && list.size() > 0) {
            isAddView = false;
            mNewViewBack.setVisibility(View.GONE);
            mViewTypeTv.setText(getString(R.string.add_to_play_group));
            mPlayAddViewLl.setVisibility(View.VISIBLE);
            mPlayNewViewNameEdt.setVisibility(View.GONE);
        } else {
            isAddView = true;
            mNewViewBack.setVisibility(View.GONE);
            mViewTypeTv.setText(getString(R.string.create_a_play_Group));
            mPlayAddViewLl.setVisibility(View.GONE);
            mPlayNewViewNameEdt.setVisibility(View.VISIBLE);
        }


        // Both the group label and the more button open the list popup for the selected window's
        // device number and channel.
        mPlayViewTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayItemContainer container = gridAdapter.currentChooseItem;
                DeviceInfo deviceInfo = container.getItem();
                String gid = deviceInfo.getDevno();
                int channel = deviceInfo.getChannel();
                initPopupWindowList(gid, channel, list);
            }
        });

        mPlayMoreIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayItemContainer container = gridAdapter.currentChooseItem;
                DeviceInfo deviceInfo = container.getItem();
                String gid = deviceInfo.getDevno();
                int channel = deviceInfo.getChannel();
                initPopupWindowList(gid, channel, list);
            }
        });

        mNewViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAddView = true;
                mNewViewBack.setVisibility(View.GONE);
                mViewTypeTv.setText(getString(R.string.add_plan));
                mPlayAddViewLl.setVisibility(View.VISIBLE);
                mPlayNewViewNameEdt.setVisibility(View.GONE);
            }
        });

        // Closing the popup also inverts the play-collection box. The MainActivity cast needs that
        // host activity.
        mCannelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    boolean checked = mCollectionPlayCb.isChecked();
                    mCollectionPlayCb.setChecked(!checked);
                }
                if (mActivity != null) {
                    ((MainActivity) mActivity).hideNavigation();
                }
            }
        });

        mConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create mode needs a non-empty name that no saved group already uses, and it
                // clears jaldezoPackage so a new id is made. Add mode needs a group picked from
                // the list.
                if (isAddView) {
                    packageName = mPlayNewViewNameEdt.getText().toString().trim();
                    if (TextUtils.isEmpty(packageName)) {
                        Toast.makeText(getActivity(), getString(R.string.plan_name_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (hasCollectionPackageName(packageName)) {
                        Toast.makeText(getActivity(), getString(R.string.already_plan_name), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    jaldezoPackage = "";
                    setCollectionPackage(packageName);
                } else {
                    if (TextUtils.isEmpty(packageName)) {
                        Toast.makeText(getActivity(), getString(R.string.plan_name_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mPlayViewTv.setText(packageName);
                    setCollectionPackage(packageName);
                }
                if (mActivity != null) {
                    ((MainActivity) mActivity).hideNavigation();
                }
            }
        });

        // An empty click listener makes the popup's root clickable, so taps on it are taken and do
        // not reach the views behind it.
        popupRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Exact, case-sensitive match on the name. With no groups saved it returns false.
     */
    private boolean hasCollectionPackageName(String packageName) {
        ArrayList<BeanCollections.CollectionPackage> mCollectionPackageArrayList = AppPresenter.BeanCollections.mCollectionPackageArrayList;
        if (mCollectionPackageArrayList == null || mCollectionPackageArrayList.size() == 0) {
            return false;
        }
        for (int i = 0; i < mCollectionPackageArrayList.size(); i++) {
            if (packageName.equals(mCollectionPackageArrayList.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one row per group. channelNum adds up the channels of every device in the group, and
     * isHas is true when the group already holds this device and channel. Example: device A with
     * channels 1 and 2 and device B with channel 0, with the current channel being A channel 2,
     * gives 3 and true.
     */
    private void initPopupView(View v, String gid, int channel, ArrayList<BeanCollections.CollectionPackage> list) {

        ListView listView = v.findViewById(R.id.lv_result);
        RelativeLayout rl = v.findViewById(R.id.popup_rl);
        TextView createPlayGroup = v.findViewById(R.id.create_a_play_group);
        createPlayGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAddView = true;
                mViewTypeTv.setText(getString(R.string.create_a_play_Group));
                mPlayAddViewLl.setVisibility(View.GONE);
                mPlayNewViewNameEdt.setVisibility(View.VISIBLE);
                if (mPopupWindowList.isShowing()) mPopupWindowList.dismiss();
            }
        });
        final ArrayList<PackageNameChoose> chooseList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            int num = 0;
            PackageNameChoose packageNameChoose = new PackageNameChoose();
            packageNameChoose.setPackageName(list.get(i).packageName);
            packageNameChoose.setJaldezoPackage(list.get(i).jaldezoPackage);
            for (int j = 0; j < list.get(i).mDevnoList.size(); j++) {
                num += list.get(i).mDevnoList.get(j).channel.size();
                if (list.get(i).mDevnoList.get(j).devno.equals(gid)) {
                    for (int k = 0; k < list.get(i).mDevnoList.get(j).channel.size(); k++) {
                        if (channel == list.get(i).mDevnoList.get(j).channel.get(k)) {
                            packageNameChoose.setHas(true);
                        }
                    }
                }
            }
            packageNameChoose.setChannelNum(num);
            chooseList.add(packageNameChoose);
        }

        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindowList.isShowing()) {
                    mPopupWindowList.dismiss();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that already hold the channel cannot be picked. Picking any other row fills
                // in the group name and id and closes the list.
                if (chooseList.get(position).isHas) {
                    return;
                }
                jaldezoPackage = chooseList.get(position).getJaldezoPackage();
                packageName = chooseList.get(position).getPackageName();
                mPlayViewTv.setText(packageName);
                if (mPopupWindowList.isShowing()) {
                    mPopupWindowList.dismiss();
                }
            }
        });
        mAdapter = new PackageChooseAdapter(mActivity);
        listView.setAdapter(mAdapter);
        mAdapter.setItems(chooseList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * When logged in, the change goes to the server with flag "1" to add or "0" to remove, and
     * only for a connected window. Without a login it is stored on the device.
     */
    private void setCollectionChannel(final boolean isChecked) {
        if (AppPresenter.loginInstance != null) {
            boolean mIsConnected = gridAdapter.currentChooseItem.isConnected();
            if (!mIsConnected) {
                return;
            }
            if (isChecked) {
                // 收藏
                collectionChannelToService("1", true);
            } else {
                // 取消收藏
                collectionChannelToService("0", false);
            }
        } else {
            collectionChannelToNative(isChecked);
        }
    }

    private void collectionChannelToNative(boolean isChecked) {
        boolean mIsConnected = gridAdapter.currentChooseItem.isConnected();
        if (!mIsConnected) {
            return;
        }
        // The DeviceInfo flag changes first. With no saved list, a new list holding this one
        // device and channel replaces the shared one and is saved as JSON; otherwise
        // nativeCollectionChannel changes the list in place.
        DeviceInfo deviceInfo = gridAdapter.currentChooseItem.getItem();
        deviceInfo.setCollection(isChecked);
        ArrayList<BeanCollections.NativeCollectionChannel> mNativeCollectionChannelArrayList = AppPresenter.BeanCollections.mNativeCollectionChannelArrayList;
        if (mNativeCollectionChannelArrayList != null && mNativeCollectionChannelArrayList.size() != 0) {
            nativeCollectionChannel(deviceInfo.getDevno(), deviceInfo.getChannel(), isChecked, mNativeCollectionChannelArrayList);
        } else {
            ArrayList<BeanCollections.NativeCollectionChannel> mNewNativeCollectionChannelArrayList = new ArrayList<>();
            BeanCollections.NativeCollectionChannel mNativeCollectionChannel = new BeanCollections.NativeCollectionChannel();
            BeanCollections.NativeCollectionChannelList mNativeCollectionChannelList = new BeanCollections.NativeCollectionChannelList();
            mNativeCollectionChannel.devno = deviceInfo.getDevno();
            ArrayList<Integer> channelList = new ArrayList<>();
            channelList.add(deviceInfo.getChannel());
            mNativeCollectionChannel.channelList = channelList;
            mNewNativeCollectionChannelArrayList.add(mNativeCollectionChannel);
            AppPresenter.BeanCollections.mNativeCollectionChannelArrayList = mNewNativeCollectionChannelArrayList;
            mNativeCollectionChannelList.mList = mNewNativeCollectionChannelArrayList;
            String savedJson = new Gson().toJson(mNativeCollectionChannelList);
            AppPreferences settings = AppPreferences.getPreferences(getContext(), "Settings");
            if (settings == null) return;
            settings.saveNativeCollectionChannel(savedJson);
        }
    }

    /**
     * One-element buffer reused by every server request, turned into a JSON array such as [3] for
     * channel 3.
     */
    int[] channelList = new int[1];

    /**
     * Runs on a pool thread and reads currentChooseItem when the task runs, not when it was
     * queued. A result of 1 marks the device and refreshes the device list; any other result shows
     * a failure toast on the UI thread.
     */
    private void collectionChannelToService(final String flag, boolean isCollection) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                BeanCollections.CollectionChannel mCollectionChannel = new BeanCollections.CollectionChannel();
                DeviceInfo deviceInfo = gridAdapter.currentChooseItem.getItem();
                mCollectionChannel.ua = AppPresenter.loginInstance.ua;
                mCollectionChannel.devno = deviceInfo.getDevno();
                mCollectionChannel.flag = flag;
                channelList[0] = deviceInfo.getChannel();
                mCollectionChannel.channelList = new Gson().toJson(channelList);
                int result = ProtocolInteractive.getInstance().collectionChannel(mCollectionChannel);
                if (result == 1) {
                    deviceInfo.setCollection(isCollection);
                    getDeviceList();
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, getString(R.string.collection_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a login bean from the saved "user" and "pwd" and asks for the device list; with no
     * saved user it returns. stoken is the user name followed by the current time in the
     * yyyy-MM-dd-HH:mm:ss pattern, and ugps, flag and apns2_flag are fixed values. Callers run it
     * on pool threads.
     */
    private void getDeviceList() {
        AppPreferences settings = AppPreferences.getPreferences(getActivity(), "Settings");
        if (settings == null) return;
        String u = settings.getStringPreferences("user", "");
        String p = settings.getStringPreferences("pwd", "");
        if (u.length() == 0) return;
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        String dateString = sdf.format(date);
        BeanCollections.LoginBean loginInstance = new BeanCollections.LoginBean();
        loginInstance.plang = MonitorApp.getLanguage();
        loginInstance.ua = u;
        loginInstance.up = p;
        loginInstance.token = AppPresenter.getPushToken();// app推送的token
        loginInstance.ptype = MonitorApp.getPhoneType();
        loginInstance.stoken = loginInstance.ua + dateString;
        loginInstance.ugps = "39.123001,116.000312";
        loginInstance.flag = "2";
        loginInstance.apns2_flag = 1;
        ProtocolInteractive.getInstance().getDeviceList(loginInstance, getActivity().getApplicationContext());
    }

    /**
     * Adding appends the channel to the matching device entry, or adds a new entry for an unknown
     * device. Removing drops the whole entry when it has one channel, or else takes the matching
     * channel out of its list. After each change the shared list is saved as JSON.
     */
    public void nativeCollectionChannel(String devno, int channel, boolean isCollection, ArrayList<BeanCollections.NativeCollectionChannel> mNativeCollectionChannelArrayList) {
        BeanCollections.NativeCollectionChannelList mNativeCollectionChannelList = new BeanCollections.NativeCollectionChannelList();
        if (isCollection) {
            // 收藏
            if (hasDevno(mNativeCollectionChannelArrayList, devno)) {
                for (int i = 0; i < mNativeCollectionChannelArrayList.size(); i++) {
                    if (devno.equals(mNativeCollectionChannelArrayList.get(i).devno)) {
                        mNativeCollectionChannelArrayList.get(i).channelList.add(channel);
                        AppPresenter.BeanCollections.mNativeCollectionChannelArrayList = mNativeCollectionChannelArrayList;
                        Gson gson = new Gson();
                        mNativeCollectionChannelList.mList = mNativeCollectionChannelArrayList;
                        String savedJson = gson.toJson(mNativeCollectionChannelList);
                        AppPreferences settings = AppPreferences.getPreferences(getContext(), "Settings");
                        if (settings == null) return;
                        settings.saveNativeCollectionChannel(savedJson);
                    }
                }
            } else {
                BeanCollections.NativeCollectionChannel mNativeCollectionChannel = new BeanCollections.NativeCollectionChannel();
                mNativeCollectionChannel.devno = devno;
                ArrayList<Integer> channelList = new ArrayList<>();
                channelList.add(channel);
                mNativeCollectionChannel.channelList = channelList;
                mNativeCollectionChannelArrayList.add(mNativeCollectionChannel);
                AppPresenter.BeanCollections.mNativeCollectionChannelArrayList = mNativeCollectionChannelArrayList;
                Gson gson = new Gson();
                mNativeCollectionChannelList.mList = mNativeCollectionChannelArrayList;
                String savedJson = gson.toJson(mNativeCollectionChannelList);
                AppPreferences settings = AppPreferences.getPreferences(getContext(), "Settings");
                if (settings == null) return;
                settings.saveNativeCollectionChannel(savedJson);
            }
        } else {
            if (hasDevno(mNativeCollectionChannelArrayList, devno)) {
                for (int i = 0; i < mNativeCollectionChannelArrayList.size(); i++) {
                    if (devno.equals(mNativeCollectionChannelArrayList.get(i).devno)) {
                        if (mNativeCollectionChannelArrayList.get(i).channelList.size() == 1) {
                            mNativeCollectionChannelArrayList.remove(i);
                            AppPresenter.BeanCollections.mNativeCollectionChannelArrayList = mNativeCollectionChannelArrayList;
                            Gson gson = new Gson();
                            mNativeCollectionChannelList.mList = mNativeCollectionChannelArrayList;
                            String savedJson = gson.toJson(mNativeCollectionChannelList);
                            AppPreferences settings = AppPreferences.getPreferences(getContext(), "Settings");
                            if (settings == null) return;
                            settings.saveNativeCollectionChannel(savedJson);
                        } else {
                            for (int j = 0; j < mNativeCollectionChannelArrayList.get(i).channelList.size(); j++) {
                                if (mNativeCollectionChannelArrayList.get(i).channelList.get(j) == channel) {
                                    mNativeCollectionChannelArrayList.get(i).channelList.remove(j);
                                    AppPresenter.BeanCollections.mNativeCollectionChannelArrayList = mNativeCollectionChannelArrayList;
                                    Gson gson = new Gson();
                                    mNativeCollectionChannelList.mList = mNativeCollectionChannelArrayList;
                                    String savedJson = gson.toJson(mNativeCollectionChannelList);
                                    AppPreferences settings = AppPreferences.getPreferences(getContext(), "Settings");
                                    if (settings == null) return;
                                    settings.saveNativeCollectionChannel(savedJson);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The device list is refreshed on a pool thread. Playing windows of the changed device that
     * show a listed channel are marked as not collected at once.
     */
    public void onEventMainThread(CollectionChange change) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                getDeviceList();
            }
        });
        for (PlayItemContainer container : gridAdapter.getCurrentPlayItems()) {
            DeviceInfo deviceInfo = container.getItem();
            if (deviceInfo.getDevno().equals(change.devno)) {
                for (int i = 0; i < change.list.size(); i++) {
                    if (deviceInfo.getChannel() == change.list.get(i)) {
                        deviceInfo.setCollection(false);
                    }
                }
            }
        }
    }

    /**
     * Matches device numbers exactly. An empty list returns false.
     */
    private boolean hasDevno(ArrayList<BeanCollections.NativeCollectionChannel> mNativeCollectionChannelArrayList, String devno) {
        for (int i = 0; i < mNativeCollectionChannelArrayList.size(); i++) {
            if (mNativeCollectionChannelArrayList.get(i).devno.equals(devno)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for a window that is not connected. Otherwise the group goes to the server when
     * logged in, or to local storage.
     */
    private void setCollectionPackage(String packageName) {
        boolean mIsConnected = gridAdapter.currentChooseItem.isConnected();
        if (!mIsConnected) {
            return;
        }
        if (AppPresenter.loginInstance != null) {
            collectionPackageToService(packageName);
        } else {
            collectionPackageToNative(packageName);
        }
    }

    /**
     * Three cases: with no groups, a first group holding this channel is made; if the name exists,
     * the channel is added under its device or the device is added to that group; if not, a new
     * group is appended. Each change is saved as JSON and closes the popup if it is showing. Any
     * exception is printed and ignored.
     */
    private void collectionPackageToNative(String packageName) {
        try {
            ArrayList<BeanCollections.CollectionPackage> mCollectionPackageArrayList = AppPresenter.BeanCollections.mCollectionPackageArrayList;

            BeanCollections.NativeCollectionPackageList mCollectionPackageList = new BeanCollections.NativeCollectionPackageList();
            DeviceInfo deviceInfo = gridAdapter.currentChooseItem.getItem();
            if (mCollectionPackageArrayList == null || mCollectionPackageArrayList.size() <= 0) {
                BeanCollections.CollectionPackage mCollectionPackage = new BeanCollections.CollectionPackage();
                mCollectionPackage.packageName = packageName;
                BeanCollections.Devno devno = new BeanCollections.Devno();
                devno.devno = deviceInfo.getDevno();
                ArrayList<Integer> channelList = new ArrayList<>();
                channelList.add(deviceInfo.getChannel());
                devno.channel = channelList;
                ArrayList<BeanCollections.Devno> mDevnoList = new ArrayList<>();
                mDevnoList.add(devno);
                mCollectionPackage.mDevnoList = mDevnoList;
                if (mCollectionPackageArrayList == null) mCollectionPackageArrayList = new ArrayList<>();
                mCollectionPackageArrayList.add(mCollectionPackage);
                AppPresenter.BeanCollections.mCollectionPackageArrayList = mCollectionPackageArrayList;
                mCollectionPackageList.mList = mCollectionPackageArrayList;
                String savedJson = new Gson().toJson(mCollectionPackageList);
                AppPreferences settings = AppPreferences.getPreferences(getContext(), "Settings");
                if (settings == null) return;
                settings.saveNativeCollectionPackage(savedJson);
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mConfirmTv.setEnabled(true);
                }
            } else {
                for (int i = 0; i < mCollectionPackageArrayList.size(); i++) {
                    if (hasPackageName(packageName)) {
                        // Example: group "Home" holding device A with channel 1. Adding A channel
                        // 2 makes A hold 1 and 2, and adding device B channel 0 adds a new B entry
                        // holding 0.
                        if (mCollectionPackageArrayList.get(i).packageName.equals(packageName)) {
                            if (hasPackageDevno(mCollectionPackageArrayList.get(i), deviceInfo.getDevno())) {
                                for (int j = 0; j < mCollectionPackageArrayList.get(i).mDevnoList.size(); j++) {
                                    if (mCollectionPackageArrayList.get(i).mDevnoList.get(j).devno.equals(deviceInfo.getDevno())) {
                                        mCollectionPackageArrayList.get(i).mDevnoList.get(j).channel.add(deviceInfo.getChannel());
                                        AppPresenter.BeanCollections.mCollectionPackageArrayList = mCollectionPackageArrayList;
                                        mCollectionPackageList.mList = mCollectionPackageArrayList;
                                        String savedJson = new Gson().toJson(mCollectionPackageList);
                                        AppPreferences settings = AppPreferences.getPreferences(getContext(), "Settings");
                                        if (settings == null) return;
                                        settings.saveNativeCollectionPackage(savedJson);
                                        if (mPopupWindow.isShowing()) {
                                            mPopupWindow.dismiss();
                                            mConfirmTv.setEnabled(true);
                                            return;
                                        }
                                    }
                                }
                            } else {
                                BeanCollections.Devno devno = new BeanCollections.Devno();
                                devno.devno = deviceInfo.getDevno();
                                ArrayList<Integer> channelList = new ArrayList<>();
                                channelList.add(deviceInfo.getChannel());
                                devno.channel = channelList;
                                mCollectionPackageArrayList.get(i).mDevnoList.add(devno);
                                AppPresenter.BeanCollections.mCollectionPackageArrayList = mCollectionPackageArrayList;
                                mCollectionPackageList.mList = mCollectionPackageArrayList;
                                String savedJson = new Gson().toJson(mCollectionPackageList);
                                AppPreferences settings = AppPreferences.getPreferences(getContext(), "Settings");
                                if (settings == null) return;
                                settings.saveNativeCollectionPackage(savedJson);
                                if (mPopupWindow.isShowing()) {
                                    mPopupWindow.dismiss();
                                    mConfirmTv.setEnabled(true);
                                    return;
                                }
                            }
                        }
                    } else {
                        BeanCollections.CollectionPackage mCollectionPackage = new BeanCollections.CollectionPackage();
                        mCollectionPackage.packageName = packageName;
                        BeanCollections.Devno devno = new BeanCollections.Devno();
                        devno.devno = deviceInfo.getDevno();
                        ArrayList<Integer> channelList = new ArrayList<>();
                        channelList.add(deviceInfo.getChannel());
                        devno.channel = channelList;
                        ArrayList<BeanCollections.Devno> mDevnoList = new ArrayList<>();
                        mDevnoList.add(devno);
                        mCollectionPackage.mDevnoList = mDevnoList;
                        mCollectionPackageArrayList.add(mCollectionPackage);
                        AppPresenter.BeanCollections.mCollectionPackageArrayList = mCollectionPackageArrayList;
                        mCollectionPackageList.mList = mCollectionPackageArrayList;
                        String savedJson = new Gson().toJson(mCollectionPackageList);
                        AppPreferences settings = AppPreferences.getPreferences(getContext(), "Settings");
                        if (settings == null) return;
                        settings.saveNativeCollectionPackage(savedJson);
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                            mConfirmTv.setEnabled(true);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a pool thread and sends flag "1" with the group name, group id and channel as a
     * string. On result 1 the device is marked, the popup closes on the UI thread, and the user's
     * groups are fetched again.
     */
    private void collectionPackageToService(final String packageName) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                BeanCollections.SetCollectionPackage mSetCollectionPackage = new BeanCollections.SetCollectionPackage();
                DeviceInfo deviceInfo = gridAdapter.currentChooseItem.getItem();
                mSetCollectionPackage.ua = AppPresenter.loginInstance.ua;
                mSetCollectionPackage.devno = deviceInfo.getDevno();
                mSetCollectionPackage.flag = "1";
                mSetCollectionPackage.packageName = packageName;
                // An empty jaldezoPackage means a new package. The current time in milliseconds
                // becomes its id.
                if (TextUtils.isEmpty(jaldezoPackage)) {
                    mSetCollectionPackage.jaldezoPackage1 = System.currentTimeMillis() + "";
                } else {
                    mSetCollectionPackage.jaldezoPackage1 = jaldezoPackage;
                }
                mSetCollectionPackage.channel = deviceInfo.getChannel() + "";
                int result = ProtocolInteractive.getInstance().setCollectionPackage(mSetCollectionPackage);
                if (result == 1) {
                    deviceInfo.setCollectionPackage(true);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                                mConfirmTv.setEnabled(true);
                            }
                            Toast.makeText(mActivity, getString(R.string.collection_success), Toast.LENGTH_SHORT).show();
                        }
                    });
                    final String u = AppPresenter.loginInstance.ua;
                    if (TextUtils.isEmpty(u)) return;
                    int res = ProtocolInteractive.getInstance().getCollectionPackage(u);
                    if (res == 1) {
                        // Posting to handler from the pool thread is allowed. The save then runs
                        // 500 ms later on the handler's thread and stores the refreshed group list
                        // as JSON.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<BeanCollections.CollectionPackage> mCollectionPackageArrayList = AppPresenter.BeanCollections.mCollectionPackageArrayList;
                                if (mCollectionPackageArrayList == null || mCollectionPackageArrayList.size() <= 0)
                                    return;
                                String savedJson = new Gson().toJson(mCollectionPackageArrayList);
                                final AppPreferences settings = AppPreferences.getPreferences(getContext(), "Settings");
                                if (settings == null) return;
                                settings.saveServiceCollectionPackage(savedJson);
                            }
                        }, 500L);
                    }
                }
            }
        });
    }

    /**
     * Reads the shared group list without a null check. The only caller runs it after checking
     * that the list is not empty.
     */
    private boolean hasPackageName(String packageName) {
        ArrayList<BeanCollections.CollectionPackage> mCollectionPackageArrayList = AppPresenter.BeanCollections.mCollectionPackageArrayList;
        for (int i = 0; i < mCollectionPackageArrayList.size(); i++) {
            if (mCollectionPackageArrayList.get(i).packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasPackageDevno(BeanCollections.CollectionPackage collectionPackage, String devno) {
        for (int j = 0; j < collectionPackage.mDevnoList.size(); j++) {
            if (devno.equals(collectionPackage.mDevnoList.get(j).devno)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the stopped flag and the current play list as "isStop" and "beans". An error while
     * setting the arguments is printed and the replace still happens. commit() queues the
     * transaction and does not run it at once.
     */
    private void initFragment(Fragment fragment) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isStop", playStop);
            bundle.putSerializable("beans", gridAdapter.getCurrentPlayChildren());
            fragment.setArguments(bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.frame_layout, fragment);
        transaction.commit();
    }

    public void onEventMainThread(final PlayInfoMessage info) {
        // Type 2 stops every window and checks the stop-all box.
        if (info.ActionType == 2) {
            isOnPlay = false;
            gridAdapter.stopPlay();
            bottomToolBar.getStopAllCkb().setChecked(true);
            gridview.notifyDataSetChanged();
            bottomToolBar.getIndicatorsViewTv().setVisibility(View.GONE);
            playStop = true;
            resetToolBar();
        } else if (info.ActionType == 1) {
            if (bottomToolBar != null) {
                // Type 1 sets the layout from channel (1 one, 2 four, 3 nine, 4 sixteen) and saves
                // the list as the last played.
                switch (info.channel) {
                    case 1:
                        lastCheckedMode = 1;
                        bottomToolBar.getUpBarPageChooser().check(R.id.liveview_page_one_img);
                        break;
                    case 2:
                        lastCheckedMode = 2;
                        bottomToolBar.getUpBarPageChooser().check(R.id.liveview_page_four_img);
                        break;
                    case 3:
                        lastCheckedMode = 3;
                        bottomToolBar.getUpBarPageChooser().check(R.id.liveview_page_nine_img);
                        break;
                    case 4:
                        lastCheckedMode = 4;
                        bottomToolBar.getUpBarPageChooser().check(R.id.liveview_page_sixteen_img);
                        break;
                }
            }
            final ArrayList<DeviceInfo> selectedInfo = info.selectedInfo;
            if (selectedInfo == null) return;
            saveLastPlay(selectedInfo);
            // Above 16 devices the indicator shows page 1 of the number of pages, rounded up.
            // Example: 20 devices gives 20 / 16 + 1 = 2, so "1/2".
            if (selectedInfo.size() > 16) {
                needShowIndicatorsView = true;
                bottomToolBar.getIndicatorsViewTv().setVisibility(View.VISIBLE);
                int total = selectedInfo.size() % 16 == 0 ? selectedInfo.size() / 16 : selectedInfo.size() / 16 + 1;
                bottomToolBar.getIndicatorsViewTv().setText(1 + "/" + total);
            } else {
                needShowIndicatorsView = false;
                bottomToolBar.getIndicatorsViewTv().setVisibility(View.GONE);
            }
            MainActivity act = (MainActivity) mActivity;
            if (act != null) {
                // Each device number is added to MainActivity's glnkClient before the windows get
                // the devices.
                for (DeviceInfo deviceInfo : selectedInfo) {
                    act.glnkClient.addGID(deviceInfo.getDevno());
                }
            }
            if (selectedInfo.size() > 0) playStop = false;
            gridAdapter.addChildren(selectedInfo);
            act.switchLiveShow();
            selectFirstWindow();
            // After 500 ms, when the selected window exists and its status is not -2, tracking is
            // re-applied and the stop-single box is checked.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (bottomToolBar == null || gridAdapter == null
                            || gridAdapter.currentChooseItem == null || gridAdapter.currentChooseItem.getItem().getStatus() == -2)
                        return;
                    CheckBox cBox = bottomToolBar.getTrackCkb();
                    if (cBox != null)
                        cBox.setChecked(gridAdapter.currentChooseItem.getItem().isTrack());
                    gridAdapter.currentChooseItem.doTrack(cBox);
                    if (bottomToolBar.getCkSingleStop() != null) {
                        bottomToolBar.getCkSingleStop().setChecked(true);
                    }
                }
            }, 500);
            if (gridAdapter.currentChooseItem != null && selectedInfo.size() > 0) {
                bottomToolBar.getCkSingleStop().setChecked(true);
                bottomToolBar.getQualityCkb().setButtonDrawable(R.drawable.liveview_quality_selector_two);
            } else {
                bottomToolBar.getCkSingleStop().setChecked(false);
            }
        }
    }

    /**
     * "Login_Success" rebuilds the last-played set only when haveChange reports that it no longer
     * matches the device list. "Hidden_Channel_List" closes the side panel.
     */
    public void onEventMainThread(String tag) {
        if ("Login_Success".equals(tag)) {
            if (haveChange()) newPlayItem();
        } else if ("Hidden_Channel_List".equals(tag)) {
            mRightLl.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps only saved entries whose device is in the current device list and whose channel is
     * below its channel count. Example: chanums "4" keeps channel 3 and drops channel 4. After 1 s
     * the result is posted as a type 1 message with a layout from getChannelNum.
     */
    private void newPlayItem() {

        final ArrayList<DeviceInfo> selectedChildren = new ArrayList<DeviceInfo>();

        List<PwdLastPlay> currentsLic = AppPresenter.getDaoSession().getPwdLastPlayDao().loadAll();
        ArrayList<BeanCollections.DeviceBean> dBeans = MonitorApp.mBeanCollections.dlist;
        if (dBeans != null && dBeans.size() > 0) {
            if (currentsLic != null && currentsLic.size() > 0) {
                DeviceInfo deviceInfo;
                for (BeanCollections.DeviceBean dBean : dBeans) {
                    for (PwdLastPlay last : currentsLic) {
                        if (dBean.devno.equals(last.getGid()) &&
                                Integer.valueOf(dBean.chanums) > last.getChannel()) {
                            deviceInfo = new DeviceInfo(dBean.devno, dBean.devname,
                                    dBean.devuser, dBean.devpwd, last.getChannel(),
                                    last.getChannelName(), dBean.gidtype, Integer.valueOf(dBean.chanums), dBean.status);
                            selectedChildren.add(deviceInfo);
                        }
                    }
                }
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new PlayInfoMessage(selectedChildren,
                        1, getChannelNum(selectedChildren.size())));
            }
        }, 1000);
    }

    /**
     * True when nothing is saved, or when any saved entry no longer names a listed device with a
     * valid channel.
     */
    private boolean haveChange() {
        List<PwdLastPlay> currentsLic = AppPresenter.getDaoSession().getPwdLastPlayDao().loadAll();
        if (currentsLic != null && currentsLic.size() > 0) {
            for (PwdLastPlay last : currentsLic) {
                if (!haveChannel(last.getGid(), last.getChannel())) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * The channel must be at least 0 and below the device's chanums. Integer.valueOf throws
     * NumberFormatException if chanums is not a decimal integer.
     */
    private boolean haveChannel(String gid, int channel) {
        ArrayList<BeanCollections.DeviceBean> dBeans = MonitorApp.mBeanCollections.dlist;
        if (dBeans != null && dBeans.size() > 0) {
            for (BeanCollections.DeviceBean dBean : dBeans) {
                if (dBean.devno.equals(gid) && (channel >= 0) &&
                        Integer.valueOf(dBean.chanums) > channel) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Without a login, and with login state 1, the list goes to the local table; otherwise it goes
     * to the password table, keyed by device number plus channel (device "ABC", channel 2 gives
     * "ABC2"). Each save deletes the old rows first. An empty list leaves both tables unchanged.
     */
    private void saveLastPlay(ArrayList<DeviceInfo> selectedInfo) {
        PwdLastPlay lastPlay;
        LocalLastPlay localLastPlay;
        AppPreferences preferences = AppPreferences.getPreferences(getActivity(), "Settings");
        int loginState = preferences.getLoginState();
        if (AppPresenter.loginInstance == null && 1 == loginState) {
            if (selectedInfo != null && selectedInfo.size() > 0) {
                AppPresenter.getDaoSession().getLocalLastPlayDao().deleteAll();
                for (DeviceInfo info : selectedInfo) {
                    localLastPlay = new LocalLastPlay(null, info.getDevno(),
                            info.getChannel(), info.getChannelName());
                    AppPresenter.getDaoSession().getLocalLastPlayDao().insertOrReplace(localLastPlay);
                }
            }
        } else if (selectedInfo != null && selectedInfo.size() > 0) {
            AppPresenter.getDaoSession().getPwdLastPlayDao().deleteAll();
            for (DeviceInfo info : selectedInfo) {
                String gids = info.getDevno() + info.getChannel();
                lastPlay = new PwdLastPlay(gids, info.getDevno(), info.getChannel(), info.getChannelName());
                AppPresenter.getDaoSession().getPwdLastPlayDao().insertOrReplace(lastPlay);
            }
        }
    }

    /**
     * Clears every check, then makes the window at page 0, item 0 the selected one with flat index
     * 0.
     */
    private void selectFirstWindow() {
        gridAdapter.cancelCheck();//取消所有选中项;
        gridAdapter.currentChooseItem = (PlayItemContainer) gridview.getView(0, 0);
        gridview.setSelectIndex(0);
        gridAdapter.currentChooseItem.setChecked(true);
    }

    /**
     * Unlike the no-argument form, this does not clear other checks and uses setFrameHighlighted.
     */
    private void selectFirstWindow(final int page, final int item) {
        gridAdapter.currentChooseItem = (PlayItemContainer) gridview.getView(page, item);
        gridview.setSelectIndex(item);
        gridAdapter.currentChooseItem.setFrameHighlighted(true);
    }

    /**
     * A new status for the selected window's device is stored. Status -2 also stops talk and
     * tracking, clears its track flag, calls setBarVisible(2) and hides the talk button. Every
     * playing window of that device gets click() when the status is above 0.
     */
    public void onEventMainThread(ProtocolInteractive.DeviceStatus status) {
        if (gridAdapter != null) {
            if (gridAdapter.currentChooseItem != null) {
                if (status.gid.equals(gridAdapter.currentChooseItem.getItem().getDevno())) {
                    gridAdapter.currentChooseItem.getItem().setStatus(status.status);
                    if (status.status == -2 && bottomToolBar != null
                            && bottomToolBar.getTalkCkb() != null) {
                        gridAdapter.currentChooseItem.stopTalkAndTrack(bottomToolBar.getTalkCkb(), bottomToolBar.getTrackCkb());
                        if (gridAdapter.currentChooseItem.getItem() != null)
                            gridAdapter.currentChooseItem.getItem().setTrack(false);
                        bottomToolBar.setBarVisible(2);
                        bottomToolBar.getUpBarTalkBtn().setVisibility(View.GONE);
                    }
                }
            }
        }
        if (gridAdapter != null) {
            if (gridAdapter.getCurrentPlayItems().size() > 0) {
                for (PlayItemContainer container : gridAdapter.getCurrentPlayItems()) {
                    if (container.getItem().getDevno().equals(status.gid))
                        if (status.status > 0) {
                            container.click();
                        }
                }
            }
        }
    }

    /**
     * An empty device name falls back to the device number in the prompt.
     */
    public void onEventMainThread(BeanCollections.VIPInfoBean vipInfo) {
        if (gridAdapter.currentPlayItems == null) return;
        if (TextUtils.isEmpty(vipInfo.deviceName)) {
            checkVIPStatusAndLine(vipInfo.gid, vipInfo.gid);
        } else {
            checkVIPStatusAndLine(vipInfo.gid, vipInfo.deviceName);
        }
    }

    /**
     * Device numbers that contain "." or are already in Configure.LIST are skipped, and listing
     * one stops later prompts for it. Status 1 prompts only when line support is 1 and line is 0;
     * status 0 always prompts about expiry. A device not found (-1) is not listed, so it is
     * checked again next time.
     */
    private void checkVIPStatusAndLine(String gid, String deviceName) {
        if (!Configure.LIST.contains(gid) && !gid.contains(".")) {
            if (VIPStatus(gid) == 1) {
                Configure.LIST.add(gid);
                if (VIPLineSupport(gid) == 1 && VIPLine(gid) == 0) {
                    String str = String.format(getString(R.string.vip_line), deviceName);
                    showVIPDialog(str, gid);
                }
            } else if (VIPStatus(gid) == 0) {
                Configure.LIST.add(gid);
                String str = String.format(getString(R.string.cloud_service_has_expired), deviceName);
                showVIPDialog(str, gid);
            }
        }
    }

    /**
     * This and the next two lookups read the first matching entry in ProtocolInteractive.sVIPList.
     * The defaults when none matches are -1 here and 0 for the other two.
     */
    private int VIPStatus(String gid) {
        int vipStatus = -1;
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (gid.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                vipStatus = ProtocolInteractive.sVIPList.get(i).status;
                break;
            }
        }
        return vipStatus;
    }

    private int VIPLine(String gid) {
        int line = 0;
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (gid.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                line = ProtocolInteractive.sVIPList.get(i).line;
                break;
            }
        }
        return line;
    }

    private int VIPLineSupport(String gid) {
        int isSupport = 0;
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (gid.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                isSupport = ProtocolInteractive.sVIPList.get(i).is_vip_support;
                break;
            }
        }
        return isSupport;
    }

    /**
     * Confirming opens CheckCloudActivity with the URL from getCheckCloudBuy and the device
     * number, unless the URL equals the fixed string tested below.
     */
    private void showVIPDialog(String msg, final String gid) {
        DialogUtil dialog = new DialogUtil(getActivity(), msg, new DialogUtil.onPositiveListener() {

            @Override
            public void showDialogPositive(Dialog dialog) {
                dialog.dismiss();
                String url = ProtocolInteractive.getCheckCloudBuy(AppPresenter.getLowerCaseAppName(), gid, AppPresenter.getLanguage());
                if (url.equals("https://service.example/cloud/buy")) return;
                Intent intent = new Intent(mActivity, CheckCloudActivity.class);
                intent.putExtra("webUrl", url);
                intent.putExtra("gid", gid);
                startActivity(intent);
            }
        }, new DialogUtil.onNegativeListener() {
            @Override
            public void showDialogNegative(Dialog dialog) {
                dialog.dismiss();
            }
        }, getString(R.string.Go_to_subscribe), getString(com.common.gooclient.R.string.no));
        dialog.dialogShow();
    }

    /**
     * Landscape shows the page chooser; portrait hides it and shows the base buttons. The PTZ,
     * quality and talk rows close, zoom interception goes off, and then the PTZ and basic boxes
     * are reset. resetBasicBar needs a selected window.
     */
    private void resetToolBar() {
        if (isLand) {
            bottomToolBar.getUpBarPageChooser().setVisibility(View.VISIBLE);
        } else {
            bottomToolBar.getUpBarPageChooser().setVisibility(View.GONE);
            bottomToolBar.getUpBarBaseBtn().setVisibility(View.VISIBLE);
        }
        bottomToolBar.getUpBarPtz().setVisibility(View.GONE);
        bottomToolBar.getUpBarQuality().setVisibility(View.GONE);
        bottomToolBar.getUpBarTalkBtn().setVisibility(View.GONE);
        gridview_container.setInterceptZoom(false);
        resetPtzBar();
        resetBasicBar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new layout is inflated on every call and replaces the content of rootLayout. Before
        // onCreateView has made rootLayout, the inflated view is dropped.
        View view = View.inflate(mActivity, R.layout.fragment_preview, null);
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout.addView(view);
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE: {
                    isLand = true;
                    Constants.isLand = true;
                    View parent = view.findViewById(R.id.black_view);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    parent.setLayoutParams(params);
                    RelativeLayout parent2 = view.findViewById(R.id.preview_rl);
                    params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // In landscape the preview is as wide as the display. The bar auto-hide
                    // message 0 is queued for 4 s later.
                    params.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                    parent2.setLayoutParams(params);

                    // The selected index is read from the old grid before init replaces it, and
                    // set on the new one. On the first build it is -1.
                    int index = -1;
                    if (gridview != null) index = gridview.getSelectIndex();
                    init(view, true);
                    gridview.setSelectIndex(index);
                    index = gridview.getSelectIndex();
                    handler.sendEmptyMessageDelayed(0, 4000);
                    break;
                }
                case Configuration.ORIENTATION_PORTRAIT: {
                    isLand = false;
                    Constants.isLand = false;
                    int index = -1;
                    if (gridview != null) index = gridview.getSelectIndex();
                    init(view, false);
                    gridview.setSelectIndex(index);
                    index = gridview.getSelectIndex();
                    break;
                }
            }
            // The new toolbar gets its indicator visibility from needShowIndicatorsView. An
            // orientation other than landscape or portrait adds the layout without calling init.
            if (bottomToolBar != null && bottomToolBar.getIndicatorsViewTv() != null) {
                if (needShowIndicatorsView) {//用于指示View的形式,显示视频播放页数;
                    bottomToolBar.getIndicatorsViewTv().setVisibility(View.VISIBLE);
                } else {
                    bottomToolBar.getIndicatorsViewTv().setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Maps a device count to a layout code: 1 gives 1; 0 and 2 to 4 give 2; 5 to 9 give 3; 10 or
     * more give 4; a negative count gives 0. Example: 7 devices give 3, nine windows.
     */
    private int getChannelNum(int gidListSize) {
        int channelNum = 0;
        if (gidListSize == 1) {
            channelNum = 1;
        } else if (1 < gidListSize && gidListSize < 5) {
            channelNum = 2;
        } else if (0 == gidListSize) {
            channelNum = 2;
        } else if (4 < gidListSize && gidListSize < 10) {
            channelNum = 3;
        } else if (gidListSize > 9) {
            channelNum = 4;
        }
        return channelNum;
    }

    /**
     * Inverse of the type 1 layout codes: 1 one, 3 nine, 4 sixteen, and any other value four
     * windows.
     */
    private int getUpBarCheckId(int mode) {
        int checkId = R.id.liveview_page_four_img;
        switch (mode) {
            case 1:
                checkId = R.id.liveview_page_one_img;
                break;
            case 3:
                checkId = R.id.liveview_page_nine_img;
                break;
            case 4:
                checkId = R.id.liveview_page_sixteen_img;
                break;
            default:
                break;
        }
        return checkId;
    }

    /**
     * Needs a connected window. Checking switches to one window, turns on zoom interception and
     * sets the matrix from the renderer's video size and the screen size. In landscape the height
     * loses 19 dp. In portrait the width loses 2 px plus 1 dp and the height is width * 9 / 10;
     * for example 1080 gives 972. Unchecking undoes the zoom.
     */
    private void zoomBarView(CheckBox cBox) {
        if (gridAdapter.currentChooseItem == null || !gridAdapter.currentChooseItem.isConnected()) {
            cBox.setChecked(false);
            return;
        }
        if (cBox.isChecked()) {
            bottomToolBar.getUpBarPtz().setVisibility(View.GONE);
            resetPtzBar();
            bottomToolBar.getUpBarPageChooser().check(R.id.liveview_page_one_img);
            gridview_container.setInterceptZoom(true);
            AViewRenderer videoRenderer = gridAdapter.currentChooseItem.getVideoRenderer();
            WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            if (isLand) {
                gridview_container.setMatrixForVideoStyle(videoRenderer.getMatrix(),
                        width, height - ViewUtil.dip2px(getActivity(), 19),
                        videoRenderer.getVideoWidth(), videoRenderer.getVideoHeight(),
                        gridAdapter.currentChooseItem.getTop(), null);
            } else {
                gridview_container.setMatrixForVideoStyle(videoRenderer.getMatrix(),
                        width - 2 - ViewUtil.dip2px(getActivity(), 1), width * 9 / 10,
                        videoRenderer.getVideoWidth(), videoRenderer.getVideoHeight(),
                        gridAdapter.currentChooseItem.getTop(), null);
            }
            if (bottomToolBar.getPtzCkb() != null) bottomToolBar.getPtzCkb().setChecked(false);
        } else {
            if (isLand) {
                bottomToolBar.getUpBarQuality().setVisibility(View.GONE);
            }
            bottomToolBar.getUpBarPtz().setVisibility(View.GONE);
            gridview_container.setInterceptZoom(false);
            gridview_container.clearMatrix();
        }
    }

    /**
     * View holder kept in each row's tag, so a reused row skips findViewById.
     */
    class ListViewItem {
        TextView tvName;
    }

    /**
     * List adapter for the group popup. getItem returns null and getItemId returns 0, so click
     * handlers read chooseList by position. With no items the count is 0.
     */
    class PackageChooseAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext = null;
        private ArrayList<PackageNameChoose> items = null;

        public PackageChooseAdapter(Context context) {
            this.mContext = context;
        }

        public void setItems(ArrayList<PackageNameChoose> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            mInflater = LayoutInflater.from(mContext);
            ListViewItem listViewItem;
            if (convertView == null) {
                listViewItem = new ListViewItem();
                convertView = mInflater.inflate(R.layout.item_lan_search_list, null);
                listViewItem.tvName = convertView.findViewById(R.id.tv_name);
                convertView.setTag(listViewItem);
            } else {
                listViewItem = (ListViewItem) convertView.getTag();
            }
            listViewItem.tvName.setText(items.get(position).getPackageName());
            // 已包含当前通道的分组标红
            if (items.get(position).isHas) {
                listViewItem.tvName.setTextColor(Color.RED);
            } else {
                listViewItem.tvName.setTextColor(Color.BLACK);
            }
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * One row of the group list. The outer class reads isHas directly, which a private nested
     * class allows.
     */
    private class PackageNameChoose {
        private int channelNum;
        private boolean isHas;
        private String jaldezoPackage;
        private String packageNameChoose;

        public String getJaldezoPackage() {
            return jaldezoPackage;
        }

        public void setJaldezoPackage(String jaldezoPackage) {
            this.jaldezoPackage = jaldezoPackage;
        }

        public int getChannelNum() {
            return channelNum;
        }

        public void setChannelNum(int channelNum) {
            this.channelNum = channelNum;
        }

        public String getPackageName() {
            return packageNameChoose;
        }

        public void setPackageName(String packageNameChoose) {
            this.packageNameChoose = packageNameChoose;
        }

        public boolean isHas() {
            return isHas;
        }

        public void setHas(boolean isHas) {
            this.isHas = isHas;
        }
    }
}
