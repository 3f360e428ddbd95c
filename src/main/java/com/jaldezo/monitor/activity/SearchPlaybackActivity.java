/*
 * Lets the user pick a channel, a record type, a date and a start and end time, then searches a
 * remote device for recordings in that range and lists them; tapping a row opens
 * GlnkPlayBackActivity2 for that file. The search button calls connectTo, which builds a
 * GlnkChannel fed by MyGlnkVodSearchDataSource, and that data source turns each SDK callback into
 * a Message for SafeHandler, so most state changes and all UI updates run on the main thread.
 * After a successful authorization the handler picks the command version in RecordVersionManager
 * (0 uses searchRemoteFile, 1 uses searchRemoteFile2) and posts SEARCH, which clears the list and
 * sends the request. Item messages append to mPlayBackTimeList and swap the search form for the
 * list, while response messages give the total or an error. A 30 second SEARCH_TIME_OUT guards
 * each search, and on one branch a 15 second SEARCH_OLD or SEARCH_NEW retry switches the command
 * version if no answer has cleared searchFail.
 */
package com.jaldezo.monitor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.CompanyVersion;
import com.jaldezo.monitor.RecordVersionManager;
import com.jaldezo.monitor.adapter.FileListAdapter;
import com.jaldezo.monitor.filelistplayback.CommonCode;
import com.jaldezo.monitor.filelistplayback.PlayBackTime;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.GidUtils;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchPlaybackActivity extends Activity implements View.OnClickListener {
    /**
     * Record type bit flags passed as the type mask of a search; TypeOnClick maps list index 0 to
     * RECORD_TYPE_5 (0xff) and indexes 1 to 4 to the single bits 0x1, 0x2, 0x4 and 0x8.
     */
    public static final int RECORD_TYPE_1 = 0x1;
    public static final int RECORD_TYPE_2 = 0x2;
    public static final int RECORD_TYPE_3 = 0x4;
    public static final int RECORD_TYPE_4 = 0x8;
    public static final int RECORD_TYPE_5 = 0xff;

    private static final int SHOW_DATAPICK = 0;
    private static final int DATE_DIALOG_ID = 1;
    private static final int SHOW_DATAPICK2 = 2;
    private static final int DATE_DIALOG_ID2 = 3;

    /**
     * Delay in milliseconds (15 s) before SEARCH_OLD or SEARCH_NEW checks searchFail and retries
     * with the other command version.
     */
    private static final int SEARCH_TIME = 1000 * 15;
    /**
     * Delay in milliseconds (30 s) after which SEARCH_TIME_OUT reports a failure, unless an item
     * or response message removes it first.
     */
    private static final int TIME_OUT = 1000 * 30;


    private static final int CHANNEL_ID = 4;
    private static final int TYPE_ID = 5;
    /**
     * Index into typeStrings of the chosen record type, also the checked row when the type dialog
     * reopens.
     */
    private int typeId = 0;
    /**
     * Zero-based channel index; it indexes channels, is sent to setMetaData and becomes the bit in
     * the channel mask, e.g. 2 gives 1 << 2 = 4.
     */
    private int mChannelId = 0;
    /**
     * Record type mask sent with every search; it starts at 0xff to match typeId 0, the "all"
     * entry.
     */
    private int typeString = 0xff;

    private static final String TAG = "SearchPlaybackActivity";

    private final int SEARCHSUCC = 0;
    private final int SEARCHFAIL = 1;
    private final int SEARCHNULL = 2;
    private int VIEWMODE = 0;           // 当前视图模式
    private int SEARCHVIEW = 1;         // 查找搜索视图
    private int LISTVIEW = 2;           // 文件列表视图
    private int PLAYVIEW = 3;           // 回放窗口视图

    private ImageView mButtonBack;
    private TextView mTextviewTitle;
    private TextView mChannelTv;
    private TextView mRecordTypeTv;
    private TextView mStartTimeTv;
    private TextView mEndTimeTv;
    private ListView mListView;
    private FileListAdapter mFileListAdapter;
    private RelativeLayout mChannelRl;
    private RelativeLayout mRecordTypeRl;
    private RelativeLayout mStartTimeRl;
    private RelativeLayout mEndTimeRl;
    private ImageView mRightIv;
    private LinearLayout mSearchParentLayout;

    private SafeHandler mHandler;
    /**
     * Created by the first SEARCH message and cleared by later ones; the adapter is handed this
     * same list, so clearing it followed by notifyDataSetChanged empties the view.
     */
    private volatile List<PlayBackTime> mPlayBackTimeList;

    private final int PB_SEARCH_ITEM = 100;
    private final int PB_SEARCH_START = 101;

    /**
     * One date shared by both ends of the range: both date listeners write these same fields, so a
     * search never spans more than one calendar day. mMonth is zero-based as in Calendar.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mStartHour;
    private int mEndHour;
    private int mStartMin;
    private int mEndMin;

    public int fileCount = 0;                                               // 回放文件的总数
    private int currentVodFile = 0;                                         // 已收到的回放文件数
    /**
     * Display names of the channels, sized from deviceInfo.chanums and filled by getChannels.
     */
    private String[] channels;
    BeanCollections.DeviceBean deviceInfo;
    private String[] typeStrings;
    /**
     * Built once in onCreate; shown when a search starts and dismissed by a search response or the
     * timeout.
     */
    Dialog loadingDialog;

    /**
     * Live connection used for searching; connectTo replaces it, and a failed authorization or
     * onDestroy stops, releases and nulls it, after which SEARCH does nothing.
     */
    private GlnkChannel vodChannel;
    private MyGlnkVodSearchDataSource vodSource;
    /**
     * Set true once a search is scheduled after authorization and set false by any item, response
     * or disconnect message, so the delayed SEARCH_OLD/SEARCH_NEW retry runs only when nothing has
     * come back.
     */
    private boolean searchFail;
    private ImageView mChannelDown;

    /**
     * Main-thread handler that runs the whole search protocol; it holds the activity only through
     * a WeakReference, so queued delayed messages do not keep it reachable, and a message arriving
     * after the activity is gone is dropped.
     */
    private static class SafeHandler extends Handler {
        /**
         * Last authorization result, kept so a later permission message can check that
         * authorization had succeeded before it starts a search.
         */
        int onAuthorizedResult = 0;
        public static final int SEARCH = 100;
        public static final int SEARCH_TIME_OUT = 101;
        public static final int SEARCH_OLD = 102;
        public static final int SEARCH_NEW = 103;
        public static final int ON_PERMISION = 104;
        WeakReference<SearchPlaybackActivity> mActivityWeak;

        SafeHandler(SearchPlaybackActivity activity) {
            mActivityWeak = new WeakReference<SearchPlaybackActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchPlaybackActivity activity = mActivityWeak.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case CommonCode.VIDEO_ONCONNECTING:    // 连接中
                case CommonCode.VIDEO_ONCONNECTED:    // 已连接
                case 23:
                    break;
                case CommonCode.VIDEO_ONDISCONN:    // 断开连接
                    // A disconnect clears searchFail so the pending version fallback will not
                    // start another search on a dead connection.
                    activity.searchFail = false;
                    break;
                case CommonCode.VIDEO_ONAUTH: {  // 认证结果
                    int result = msg.arg1;
                    // The count of a previous search is dropped as soon as authorization reports,
                    // whatever the result.
                    activity.fileCount = 0;
                    onAuthorizedResult = result;
                    // A result of 1 means authorized; any other value tears the channel down in
                    // the else branch below.
                    if (result == 1) {
                        if ("Sydefen".equals(AppPresenter.getAppName())) {
                            if (null == activity.vodChannel) {
                                return;
                            }
                            // Stays empty unless GidUtils matches the device number, in which case
                            // the device's reported name is read; an empty name never starts with
                            // "$".
                            String name = "";
                            //球机需要添加逻辑来判断使用新的还是旧的回放命令 ak av ts ee se
                            if (GidUtils.isTaoShiGid(activity.deviceInfo.devno)) {
                                name = String.valueOf(activity.vodChannel.getDeviceInfo().get("name"));
                                ULog.d(TAG, "handleMessage name = " + name);
                            }

                            // Devices with one of the listed prefixes and a name not starting with
                            // "$", or with the bv, ch, 01 or 02 prefixes whatever their name, try
                            // version 0 first; e.g. an "ak" device that GidUtils does not match
                            // has an empty name, so it takes this branch.
                            if ((null != name && activity.deviceInfo.devno.startsWith("ak") && !name.startsWith("$"))
                                    || (null != name && activity.deviceInfo.devno.startsWith("av") && !name.startsWith("$"))
                                    || (null != name && activity.deviceInfo.devno.startsWith("ts") && !name.startsWith("$"))
                                    || (null != name && activity.deviceInfo.devno.startsWith("ee") && !name.startsWith("$"))
                                    || (null != name && activity.deviceInfo.devno.startsWith("se") && !name.startsWith("$"))
                                    || (null != name && activity.deviceInfo.devno.startsWith("wh") && !name.startsWith("$"))
                                    || (null != name && activity.deviceInfo.devno.startsWith("jr") && !name.startsWith("$"))
                                    || (null != name && activity.deviceInfo.devno.startsWith("sa") && !name.startsWith("$"))
                                    || activity.deviceInfo.devno.startsWith("bv") || activity.deviceInfo.devno.startsWith("ch")
                                    || activity.deviceInfo.devno.startsWith("01") || activity.deviceInfo.devno.startsWith("02")) {
                                // Version 0 is tried after 500 ms, and SEARCH_NEW is armed 15 s
                                // out to switch to version 1 if searchFail is still true by then.
                                RecordVersionManager.getInstance().setVersionType(0);
                                activity.mHandler.sendEmptyMessageDelayed(SafeHandler.SEARCH, 500);
                                activity.searchFail = true;
                                activity.mHandler.sendEmptyMessageDelayed(SafeHandler.SEARCH_NEW, SEARCH_TIME);
                            } else {
                                // Here only version 1 is set and SEARCH_OLD is armed to fall back
                                // to version 0 after 15 s; no SEARCH is posted from this branch.
                                RecordVersionManager.getInstance().setVersionType(1);
                                activity.searchFail = true;
                                activity.mHandler.sendEmptyMessageDelayed(SafeHandler.SEARCH_OLD, SEARCH_TIME);
                            }
                        } else {
                            // Only when the stored version type is 2 is a version chosen from the
                            // company configuration; otherwise the stored type is reused as is.
                            if (RecordVersionManager.getInstance().getVersionType() == 2) {
                                ULog.d(TAG, "特意为示例品牌准备的代码 getCompanyVersion: === " +
                                        AppPresenter.configure.getCompanyVersion());
                                String name = "";
                                if (CompanyVersion.TAOSHI.toString()
                                        .equalsIgnoreCase(AppPresenter.configure.getCompanyVersion())) {
                                    if (null == activity.vodChannel) {
                                        return;
                                    }
                                    if (GidUtils.isTaoShiGid(activity.deviceInfo.devno)) {
                                        name = String.valueOf(activity.vodChannel.getDeviceInfo().get("name"));
                                    }
                                    ULog.w(TAG, "特意为示例品牌准备的代码 name: === " + name);
                                    //球机需要添加逻辑来判断使用新的还是旧的回放命令
                                    if ((null != name && name.startsWith("$")) || activity.deviceInfo.devno.startsWith("br")
                                            || activity.deviceInfo.devno.startsWith("ck") || activity.deviceInfo.devno.startsWith("bz")
                                            || activity.deviceInfo.devno.startsWith("zh")) {
                                        // A "$" name or a br, ck, bz or zh prefix selects version
                                        // 1 without posting SEARCH here; every other device gets
                                        // version 0 and a search after 500 ms.
                                        RecordVersionManager.getInstance().setVersionType(1);
                                    } else {
                                        RecordVersionManager.getInstance().setVersionType(0);
                                        activity.mHandler.sendEmptyMessageDelayed(SafeHandler.SEARCH, 500);
                                    }
                                } else {
                                    if (CompanyVersion.BRCK.toString()
                                            .equalsIgnoreCase(AppPresenter.configure.getCompanyVersion())) {
                                        // This company version always uses version 1.
                                        RecordVersionManager.getInstance().setVersionType(1);
                                        activity.mHandler.sendEmptyMessageDelayed(SafeHandler.SEARCH, 500);
                                    } else if (CompanyVersion.BVBZZH.toString()
                                            .equalsIgnoreCase(AppPresenter.configure.getCompanyVersion())) {
                                        // bv, 80 and ch prefixes select version 0, and bz and zh
                                        // select version 1; any other prefix leaves the stored
                                        // type at 2.
                                        if (activity.deviceInfo.devno.startsWith("bv") || activity.deviceInfo.devno.startsWith("80") ||
                                                activity.deviceInfo.devno.startsWith("ch")) {
                                            RecordVersionManager.getInstance().setVersionType(0);
                                        }
                                        if (activity.deviceInfo.devno.startsWith("bz") || activity.deviceInfo.devno.startsWith("zh")) {
                                            RecordVersionManager.getInstance().setVersionType(1);
                                        }
                                        activity.mHandler.sendEmptyMessageDelayed(SafeHandler.SEARCH, 500);
                                    } else {
                                        // Any other company version uses version 1.
                                        RecordVersionManager.getInstance().setVersionType(1);
                                        activity.mHandler.sendEmptyMessageDelayed(SafeHandler.SEARCH, 500);
                                    }
                                }
                            } else {
                                ULog.i(TAG, "Alex>>>回放 onAuthorized: mPlayBackHandle.sendEmptyMessageDelayed ");
                                // The version type already stored is kept and the search runs
                                // after 500 ms.
                                activity.mHandler.sendEmptyMessageDelayed(SafeHandler.SEARCH, 500);
                            }
                        }
                    } else {
                        // A failed authorization stops and releases the channel and nulls it, so
                        // later SEARCH messages return early.
                        if (activity.vodChannel != null) {
                            activity.vodChannel.stop();
                            activity.vodChannel.release();
                            activity.vodChannel = null;
                        }
                    }
                    break;
                }
                case CommonCode.PB_FILE_ITEM_RSP1: {  // 搜索结果项
                    // remove timeout
                    removeMessages(SafeHandler.SEARCH_TIME_OUT);
                    // Any received item clears searchFail, so the version fallback is skipped.
                    activity.searchFail = false;
                    PlayBackTime bean = (PlayBackTime) msg.obj;
                    activity.mPlayBackTimeList.add(bean);
                    ULog.d(TAG, " handleMessage PB_FILE_ITEM_RSP1 currentVodFile = " + activity.currentVodFile + "\n" +
                            "fileCount = " + activity.fileCount);
                    // currentVodFile is incremented by the data source before it posts, so it is
                    // at least 1 here and the view switches to the list on the first item.
                    if (activity.currentVodFile > 0) {
                        activity.mListView.setVisibility(View.VISIBLE);
                        activity.mSearchParentLayout.setVisibility(View.GONE);
                        activity.mRightIv.setImageResource(com.common.gooclient.R.drawable.ic_action_refresh);
                        activity.mTextviewTitle.setText(activity.getString(R.string.videos));
                        // The adapter is given the same list object each time, so rows appear as
                        // items arrive.
                        activity.mFileListAdapter.setList(activity.mPlayBackTimeList);
                    }
                    break;
                }
                case CommonCode.PB_FILE_ITEM_RSP2: {  // 新版搜索结果项
                    // remove timeout
                    removeMessages(SafeHandler.SEARCH_TIME_OUT);
                    activity.searchFail = false;
                    PlayBackTime bean = (PlayBackTime) msg.obj;
                    activity.mPlayBackTimeList.add(bean);
                    ULog.d(TAG, " handleMessage PB_FILE_ITEM_RSP2 currentVodFile = " + activity.currentVodFile + "\n" +
                            "fileCount = " + activity.fileCount);
                    if (activity.currentVodFile > 0) {
                        activity.mListView.setVisibility(View.VISIBLE);
                        activity.mSearchParentLayout.setVisibility(View.GONE);
                        activity.mRightIv.setImageResource(com.common.gooclient.R.drawable.ic_action_refresh);
                        activity.mFileListAdapter.setList(activity.mPlayBackTimeList);
                    }
                    break;
                }
                case CommonCode.PB_FILE_SEARCH_RSP1: {  // 搜索应答
                    // remove timeout
                    removeMessages(SafeHandler.SEARCH_TIME_OUT);
                    activity.searchFail = false;
                    int code = msg.arg1;
                    int val = msg.arg2;
                    // A search response dismisses the loading dialog because the request has been
                    // answered.
                    if (activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                    ULog.e(TAG, "onRemoteFileSearchResp: " + code + ", count: " + val);
                    // A code of 1 is success and arg2 is the number of files; zero files shows the
                    // "no data" dialog, and any other code is formatted into the failure message.
                    if (code == 1) {
                        activity.fileCount = val;
                        if (val == 0) {
                            activity.showErrorDialog(activity.getString(R.string.no_data_on_the_time));
                        }
                    } else {
                        // The device's code is put into the search_failure format string so the
                        // user sees which code came back.
                        activity.showErrorDialog(String.format(activity.getResources().getString(R.string.search_failure), code));
                    }
                    break;
                }
                case CommonCode.PB_FILE_SEARCH_RSP2: {  // 新版搜索应答
                    // remove timeout
                    removeMessages(SafeHandler.SEARCH_TIME_OUT);
                    activity.searchFail = false;
                    int code = msg.arg1;
                    int val = msg.arg2;
                    if (activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                    ULog.e(TAG, "onRemoteFileSearchResp2: " + code + ", count: " + val);
                    if (code == 1) {
                        activity.fileCount = val;     // total
                        if (val == 0) {
                            activity.showErrorDialog(activity.getString(R.string.no_data_on_the_time));
                        }
                    } else {
                        activity.showErrorDialog(String.format(activity.getResources().getString(R.string.search_failure), code));
                    }
                    break;
                }
                case SafeHandler.ON_PERMISION: {
                    // Drops any duplicate permission message still queued before acting on this
                    // one.
                    removeMessages(SafeHandler.ON_PERMISION);
                    int result = msg.arg1;
                    if ("Sydefen".equals(AppPresenter.getAppName())) {
                        // Under the fixed app name checked here the search always runs 1 s after
                        // the permission report, with whatever version was chosen at
                        // authorization.
                        sendEmptyMessageDelayed(SafeHandler.SEARCH, 1000);
                    } else {
                        if (CompanyVersion.TAOSHI.toString()
                                .equalsIgnoreCase(AppPresenter.configure.getCompanyVersion())) {
                            // For the first company version, one of the two accepted rights values
                            // plus an earlier successful authorization picks version 1 for a "$"
                            // name or version 0 otherwise, then searches after 1 s.
                            if (result == 0x1 || result == 0x75) {
                                if (onAuthorizedResult == 1) {
                                    if (null == activity.vodChannel) {
                                        return;
                                    }
                                    String name = "";
                                    if (GidUtils.isTaoShiGid(activity.deviceInfo.devno)) {
                                        name = String.valueOf(activity.vodChannel.getDeviceInfo().get("name"));
                                    }
                                    if (null != name && name.startsWith("$")) {
                                        RecordVersionManager.getInstance().setVersionType(1);
                                    } else {
                                        RecordVersionManager.getInstance().setVersionType(0);
                                    }
                                    sendEmptyMessageDelayed(SafeHandler.SEARCH, 1000);
                                }
                            } else {
                                // Any other rights value cancels a pending search, but only when
                                // version 1 is selected.
                                if (RecordVersionManager.getInstance().getVersionType() == 1) {
                                    removeMessages(SafeHandler.SEARCH);
                                }
                            }
                        } else {
                            // Other company versions ignore permission reports.
                            return;
                        }
                    }
                    break;
                }
                case SafeHandler.SEARCH_OLD: {
                    removeMessages(SafeHandler.SEARCH_OLD);
                    // Still no answer after 15 s, so the search is repeated with version 0.
                    if (activity.searchFail) {
                        RecordVersionManager.getInstance().setVersionType(0);
                        sendEmptyMessageDelayed(SafeHandler.SEARCH, 500);
                    }
                    break;
                }
                case SafeHandler.SEARCH_NEW: {
                    removeMessages(SafeHandler.SEARCH_NEW);
                    // Still no answer after 15 s, so the search is repeated with version 1.
                    if (activity.searchFail) {
                        RecordVersionManager.getInstance().setVersionType(1);
                        sendEmptyMessageDelayed(SafeHandler.SEARCH, 500);
                    }
                    break;
                }
                case SafeHandler.SEARCH: {
                    // No channel means authorization failed or the activity was torn down, so
                    // nothing is sent.
                    if (activity.vodChannel == null) {
                        return;
                    }
                    // The list is created on the first search and cleared on later ones, so a
                    // refresh does not append duplicates to the old results.
                    if (activity.mPlayBackTimeList == null) {
                        activity.mPlayBackTimeList = new ArrayList<>();
                    } else {
                        activity.mPlayBackTimeList.clear();
                        activity.mFileListAdapter.notifyDataSetChanged();
                    }
                    // Both counters restart so item handling counts only this search.
                    activity.fileCount = 0;
                    activity.currentVodFile = 0;
                    ULog.d(TAG, "handleMessage RecordVersionManager.getInstance().getVersionType() = " + RecordVersionManager.getInstance().getVersionType());
                    int rs = -1;
                    ULog.d(TAG, "handleMessage activity.mYear = " + activity.mYear + "\n" +
                            "activity.mMonth = " + (activity.mMonth + 1) + "\n" +
                            "activity.mDay = " + activity.mDay + "\n" +
                            "activity.mStartHour = " + activity.mStartHour + "\n" +
                            "activity.mStartMin = " + activity.mStartMin);
                    // Version 0 sends a channel bit mask, 255 for an index of -1, else 1 << index;
                    // e.g. channel 3 gives 8. Months get +1 because mMonth is zero-based, and
                    // seconds 0 and 59 make the range cover whole minutes. A version type other
                    // than 0 or 1 sends no request.
                    if (RecordVersionManager.getInstance().getVersionType() == 0) {
                        rs = activity.vodChannel.searchRemoteFile(activity.mChannelId == -1 ? 255 : 1 << activity.mChannelId, activity.typeString,
                                activity.mYear, activity.mMonth + 1, activity.mDay, activity.mStartHour, activity.mStartMin, 0,
                                activity.mYear, activity.mMonth + 1, activity.mDay, activity.mEndHour, activity.mEndMin, 59);
                        ULog.d(TAG, "handleMessage rs = " + rs);
                    } else if (RecordVersionManager.getInstance().getVersionType() == 1) {
                        // Version 1 uses searchRemoteFile2 with the same range and masks but
                        // always shifts the channel index.
                        rs = activity.vodChannel.searchRemoteFile2((1 << activity.mChannelId), activity.typeString,
                                activity.mYear, activity.mMonth + 1, activity.mDay, activity.mStartHour, activity.mStartMin, 0,
                                activity.mYear, activity.mMonth + 1, activity.mDay, activity.mEndHour, activity.mEndMin, 59);
                        ULog.d(TAG, "handleMessage rs = " + rs);
                    }
                    break;
                }
                case SafeHandler.SEARCH_TIME_OUT: {
                    // 搜索超时
                    removeMessages(SafeHandler.SEARCH_TIME_OUT);
                    // The whole search took longer than TIME_OUT; the loading dialog is closed and
                    // the failure dialog is shown with the fixed code -100.
                    if (activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                    activity.showErrorDialog(String.format(activity.getResources().getString(R.string.search_failure),
                            -100));
                    break;
                }

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Inner SDK listener that does no UI work itself: it packs each callback's values into a
     * Message and posts it to mHandler, where the search logic and view changes happen.
     */
    class MyGlnkVodSearchDataSource extends DataSourceListener2 {
        @Override
        public void onConnecting() {
            super.onConnecting();
            // Connection progress is posted but the handler takes no action for it.
            SearchPlaybackActivity.this.mHandler.sendEmptyMessage(CommonCode.VIDEO_ONCONNECTING);
        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            // Mode, ip and port go into a Bundle because a Message has only two int fields; the
            // handler does not read them.
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("mode", mode);
            b.putString("ip", ip);
            b.putInt("port", port);
            msg.setData(b);
            msg.what = CommonCode.VIDEO_ONCONNECTED;
            SearchPlaybackActivity.this.mHandler.sendMessage(msg);
        }

        @Override
        public void onAuthorized(int result) {
            ULog.d(TAG, "onAuthorized result = " + result);
            // The authorization result rides in arg1; the handler's VIDEO_ONAUTH case picks the
            // command version and schedules the search.
            Message msg = new Message();
            msg.arg1 = result;
            msg.what = CommonCode.VIDEO_ONAUTH;
            SearchPlaybackActivity.this.mHandler.sendMessage(msg);
        }

        @Override
        protected void onDevRecVersion(int nVersion, int nFileType) {
            super.onDevRecVersion(nVersion, nFileType);
            ULog.d(TAG, "onDevRecVersion nVersion = " + nVersion);
            // Cancels the delayed SEARCH and sends one at once, so only one search follows. The
            // version is stored in RecordVersionManager, from which the SEARCH branch picks its
            // command.
            SearchPlaybackActivity.this.mHandler.removeMessages(SafeHandler.SEARCH);
            if (nVersion == 1) {
                RecordVersionManager.getInstance().setVersionType(1);
            } else {
                RecordVersionManager.getInstance().setVersionType(0);
            }
            SearchPlaybackActivity.this.mHandler.sendEmptyMessage(SafeHandler.SEARCH);
        }

        @Override
        public void onDisconnected(int reason) {
            // The reason rides in arg1; the handler only uses the message to clear searchFail.
            Message msg = new Message();
            msg.arg1 = reason;
            msg.what = CommonCode.VIDEO_ONDISCONN;
            SearchPlaybackActivity.this.mHandler.sendMessage(msg);
        }

        @Override
        public void onRemoteFileSearchItem(String title, int num, int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSec, int startDst,
                                           int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSec, int endDst) {
            // The formatted string is only logged here; the bean below keeps the raw fields and
            // the title.
            String name = String.format("%s, %d/%d/%d %d:%d:%d-%d/%d/%d %d:%d:%d", title, startYear, startMonth, startDay, startHour, startMinute, startSec,
                    endYear, endMonth, endDay, endHour, endMinute, endSec);
            ULog.d(TAG, "onRemoteFileSearchItem fitem = " + name);

            // Counted here, before posting, so the handler sees a positive count when it processes
            // the item.
            SearchPlaybackActivity.this.currentVodFile++;
            // The last argument 0 marks an item from the version 0 command, and the device's title
            // is stored as the name.
            PlayBackTime bean = new PlayBackTime(startYear, startMonth, startDay, startHour, startMinute,
                    startSec, endYear, endMonth, endDay, endHour, endMinute, endSec, title, 0);
            // arg1 and arg2 carry fileCount and the item number, but the handler reads only obj,
            // the bean.
            Message msg = SearchPlaybackActivity.this.mHandler.obtainMessage(CommonCode.PB_FILE_ITEM_RSP1, SearchPlaybackActivity.this.fileCount, num, bean);
            SearchPlaybackActivity.this.mHandler.sendMessage(msg);
        }

        @Override
        protected void onRemoteFileSearchItem2(int num, int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSec, int startDst,
                                               int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSec, int endDst) {
            String name = String.format("%d/%d/%d %d:%d:%d-%d/%d/%d %d:%d:%d", startYear, startMonth, startDay, startHour, startMinute, startSec,
                    endYear, endMonth, endDay, endHour, endMinute, endSec);
            ULog.d(TAG, "onRemoteFileSearchItem2 fitem = " + name);

            SearchPlaybackActivity.this.currentVodFile++;
            // Version 1 items have no title, so the formatted time range becomes the name and the
            // last argument is 1.
            PlayBackTime bean = new PlayBackTime(startYear, startMonth, startDay, startHour, startMinute,
                    startSec, endYear, endMonth, endDay, endHour, endMinute, endSec, name, 1);
            Message msg = SearchPlaybackActivity.this.mHandler.obtainMessage(CommonCode.PB_FILE_ITEM_RSP2, SearchPlaybackActivity.this.fileCount, num, bean);
            SearchPlaybackActivity.this.mHandler.sendMessage(msg);
        }

        @Override
        public void onRemoteFileSearchResp(int code, int val) {
            // The result code and file count travel in arg1 and arg2 to the PB_FILE_SEARCH_RSP1
            // case.
            Message msg = new Message();
            msg.arg1 = code;
            msg.arg2 = val;
            msg.what = CommonCode.PB_FILE_SEARCH_RSP1;
            SearchPlaybackActivity.this.mHandler.sendMessage(msg);
        }

        @Override
        protected void onRemoteFileSearchResp2(int code, int val) {
            super.onRemoteFileSearchResp2(code, val);
            Message msg = new Message();
            msg.arg1 = code;
            msg.arg2 = val;
            msg.what = CommonCode.PB_FILE_SEARCH_RSP2;
            SearchPlaybackActivity.this.mHandler.sendMessage(msg);
        }

        /**
         * This and the following overrides only call the base class or do nothing; searching needs
         * none of these playback and control callbacks.
         */
        @Override
        public void onIOCtrl(int cmd, byte[] data) {
            super.onIOCtrl(cmd, data);
        }

        @Override
        public void onIOCtrlByManu(byte[] data) {

        }

        @Override
        public void onRemoteFileResp(int index, int val, int param) {
            super.onRemoteFileResp(index, val, param);
        }

        @Override
        public void onRemoteFileResp2(int index, int val, int param) {
            super.onRemoteFileResp2(index, val, param);
        }

        @Override
        public void onEndOfFileCtrl(int index) {
            super.onEndOfFileCtrl(index);
        }

        @Override
        public void onRemoteFileCtrlResp(int index, int param) {
            super.onRemoteFileCtrlResp(index, param);
        }

        @Override
        protected void onRemoteFileCtrlResp2(int index, int param) {
            super.onRemoteFileCtrlResp2(index, param);
        }

        @Override
        public void onPermision(int rights) {
            // The rights value goes in arg1 to the ON_PERMISION case, which may start or cancel a
            // search.
            Message msg = new Message();
            msg.arg1 = rights;
            msg.what = SafeHandler.ON_PERMISION;
            SearchPlaybackActivity.this.mHandler.sendMessage(msg);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_playback);
        // The device to search arrives as a Serializable extra under "dev"; without it the
        // activity closes at once, before any view or handler is set up.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            deviceInfo = (BeanCollections.DeviceBean) extras.getSerializable("dev");
        }
        if (null == deviceInfo) {
            finish();
            return;
        }
        initView();
        loadingDialog = getLoadingDialog(this);
        mFileListAdapter = new FileListAdapter(this);
        mListView.setAdapter(mFileListAdapter);

        // Created here on the main thread, so every message from the data source is handled on the
        // main thread.
        mHandler = new SafeHandler(this);

        ULog.d(TAG, "onCreate deviceInfo.chanums = " + deviceInfo.chanums);
        // chanums is a String, parsed to size the channel name array.
        channels = new String[Integer.valueOf(deviceInfo.chanums)];

        // With one channel there is nothing to choose, so the picker arrow is hidden and its row
        // disabled.
        if (Integer.valueOf(deviceInfo.chanums) == 1) {
            mChannelDown.setVisibility(View.GONE);
            mChannelRl.setEnabled(false);
        }
        // The order here must match the index-to-mask mapping in TypeOnClick: index 0 is all
        // types.
        typeStrings = new String[5];
        typeStrings[0] = "" + getString(R.string.videoall);
        typeStrings[1] = "" + getString(R.string.videoswitch);
        typeStrings[2] = "" + getString(R.string.videomove);
        typeStrings[3] = "" + getString(R.string.videocommand);
        typeStrings[4] = "" + getString(R.string.videohand);
        getChannels(Integer.valueOf(deviceInfo.chanums));

        // Both indexes start at 0, so the first type and first channel are shown before any choice
        // is made.
        mRecordTypeTv.setText(typeStrings[typeId]);
        mChannelTv.setText(channels[mChannelId]);

        // Defaults the range to the whole of today, from 00:00 to 23:59.
        setDateTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Releases the SDK channel and drops all queued messages, so a pending delayed SEARCH or
     * timeout cannot run after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vodChannel != null) {
            vodChannel.stop();
            vodChannel.release();
            vodChannel = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Click handler for the back button, the four option rows and the search or refresh icon; its
     * behavior depends on whether the result list is showing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                // With results showing, back returns to the search form and drops the results;
                // otherwise it closes the screen.
                if (mListView.getVisibility() == View.VISIBLE) {
                    mPlayBackTimeList.clear();
                    mListView.setVisibility(View.GONE);
                    mRightIv.setImageResource(R.drawable.search_file);
                    mSearchParentLayout.setVisibility(View.VISIBLE);
                    mTextviewTitle.setText(getString(R.string.filelist_playback));
                } else {
                    finish();
                }
                break;
            case R.id.channel_tv:
            case R.id.channel_rl:
                // The dialog checks the current channel; tapping a row selects it, and the two
                // empty-label buttons are ignored by ButtonOnClick.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getText(R.string.channelMask))
                        .setSingleChoiceItems(channels, mChannelId,
                                new ButtonOnClick()).setPositiveButton("", new ButtonOnClick()).setNegativeButton("", new ButtonOnClick()).show();
                break;
            case R.id.record_type_tv:
            case R.id.record_type_rl:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.recordTypeMask))
                        .setSingleChoiceItems(typeStrings, typeId,
                                new TypeOnClick()).setPositiveButton("", new TypeOnClick()).setNegativeButton("", new TypeOnClick()).show();
                break;
            case R.id.start_time_rl:
                // The flag is reset so the next date choice opens the start time picker once.
                startTimePickerShown = false;
                showDialog(DATE_DIALOG_ID);
                break;
            case R.id.end_time_rl:
                endTimePickerShown = false;
                // The end side opens only a time picker, because the date is shared with the
                // start.
                new TimePickerDialog(this, mEndTimeListener, mEndHour, mEndMin, true).show();
                break;
            case R.id.right_tv:
                // With results showing, the icon is a refresh: the search is sent again on the
                // existing connection, with a fresh timeout.
                if (mListView.getVisibility() == View.VISIBLE) {
                    if (null != loadingDialog && !loadingDialog.isShowing())
                        loadingDialog.show();
                    mHandler.sendEmptyMessage(SafeHandler.SEARCH);
                    mHandler.sendEmptyMessageDelayed(SafeHandler.SEARCH_TIME_OUT, TIME_OUT);
                } else {
                    // Start must not be after end within the day; e.g. 10:30 to 10:15 fails the
                    // minute check because the hours are equal.
                    if (mStartHour > mEndHour) {
                        Toast.makeText(this, getString(R.string.daterror), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (mStartMin > mEndMin && mStartHour == mEndHour) {
                        Toast.makeText(this, getString(R.string.daterror), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (null != loadingDialog && !loadingDialog.isShowing())
                        loadingDialog.show();
                    // A new connection is made and the search itself is sent later by the
                    // authorization path; the timeout covers connecting as well.
                    connectTo();
                    mHandler.sendEmptyMessageDelayed(SafeHandler.SEARCH_TIME_OUT, TIME_OUT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back key mirrors the back button: from the list it returns to the form and consumes the
     * event, otherwise it finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mListView.getVisibility() == View.VISIBLE) {
                mPlayBackTimeList.clear();
                mListView.setVisibility(View.GONE);
                mRightIv.setImageResource(R.drawable.search_file);
                mSearchParentLayout.setVisibility(View.VISIBLE);
                mTextviewTitle.setText(getString(R.string.filelist_playback));
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        mButtonBack = findViewById(R.id.button_back);
        mButtonBack.setOnClickListener(this);
        mTextviewTitle = findViewById(R.id.textview_title);

        mRightIv = findViewById(R.id.right_tv);
        mRightIv.setOnClickListener(this);
        mChannelTv = findViewById(R.id.channel_tv);
        mChannelRl = findViewById(R.id.channel_rl);
        mChannelRl.setOnClickListener(this);
        mRecordTypeTv = findViewById(R.id.record_type_tv);
        mRecordTypeRl = findViewById(R.id.record_type_rl);
        mRecordTypeRl.setOnClickListener(this);
        mStartTimeTv = findViewById(R.id.start_time_tv);
        mStartTimeRl = findViewById(R.id.start_time_rl);
        mStartTimeRl.setOnClickListener(this);
        mEndTimeTv = findViewById(R.id.end_time_tv);
        mEndTimeRl = findViewById(R.id.end_time_rl);
        mEndTimeRl.setOnClickListener(this);
        mTextviewTitle.setText(R.string.filelist_playback);
        mListView = findViewById(R.id.list_view);
        mSearchParentLayout = findViewById(R.id.search_parent_layout);
        // Opens playback of the tapped file, passing the device, the file bean and the channel
        // index the search used.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchPlaybackActivity.this, GlnkPlayBackActivity2.class);
                intent.putExtra("DeviceInfo", deviceInfo);
                // Position indexes mPlayBackTimeList directly, because that same list backs the
                // adapter.
                intent.putExtra("PlayBackFile", (Serializable) mPlayBackTimeList.get(position));
                intent.putExtra("ChannelId", mChannelId);

                startActivity(intent);
            }

        });
        mChannelDown = findViewById(R.id.channel_down);
    }

    /**
     * Builds the non-cancelable loading dialog with a looping frame animation; mContext must be an
     * Activity because its window manager is used to read the screen width.
     */
    public Dialog getLoadingDialog(Context mContext) {
        RelativeLayout loadingView = (RelativeLayout) LayoutInflater.from(
                mContext).inflate(R.layout.dialog_loading_frame, null);
        ImageView imageView = (ImageView) loadingView
                .findViewById(com.common.gooclient.R.id.progressBar1);
        imageView.setBackgroundResource(R.drawable.frame5);
        final AnimationDrawable aniDraw2 = (AnimationDrawable) imageView
                .getBackground();
        // The animation is started now, while the dialog is hidden, so it is already running when
        // shown.
        aniDraw2.start();

        Dialog loadingDialog = new Dialog(mContext, R.style.dialogStyle);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(loadingView);

        Window window = loadingDialog.getWindow();
        // Without a window the dialog is returned with its default size.
        if (null == window) {
            return loadingDialog;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        lp.x = 0;
        lp.y = 0;
        // The dialog spans the full screen width, placed at offset 0, 0.
        lp.width = metrics.widthPixels;
        loadingDialog.getWindow().setAttributes(lp);
        return loadingDialog;
    }


    /**
     * Channel chooser listener; list rows pass their index, while the dialog buttons pass negative
     * constants, which the which >= 0 check ignores.
     */
    private class ButtonOnClick implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only a tapped row changes the channel and closes the dialog; the buttons leave
            // everything as it was.
            if (which >= 0) {
                mChannelId = which;
                mChannelTv.setText(channels[mChannelId]);
                dialog.cancel();
            }
        }
    }

    /**
     * Stores the start time of day and refreshes both labels.
     */
    private TimePickerDialog.OnTimeSetListener mStartTimeListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mStartHour = hourOfDay;
            mStartMin = minute;
            updateDisplay();
        }
    };

    private TimePickerDialog.OnTimeSetListener mEndTimeListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mEndHour = hourOfDay;
            mEndMin = minute;
            updateDisplay();
        }
    };


    /**
     * Date listener of the start picker; after storing the date it chains into the start time
     * picker.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The flag lets only the first onDateSet per opening store the date and open the time
            // picker.
            if (startTimePickerShown)
                return;
            startTimePickerShown = true;
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
            ULog.e("", "show time dialog");
            // The time picker starts at the current start time in 24-hour mode.
            new TimePickerDialog(SearchPlaybackActivity.this, mStartTimeListener, mStartHour, mStartMin, true).show();
        }
    };

    private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (endTimePickerShown)
                return;
            endTimePickerShown = true;
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
            new TimePickerDialog(SearchPlaybackActivity.this, mEndTimeListener, mEndHour, mEndMin, true).show();

        }
    };

    /**
     * Today's date from the device calendar, with the widest range of the day, 00:00 to 23:59.
     */
    private void setDateTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mStartHour = 0;
        mEndHour = 23;
        mStartMin = 0;
        mEndMin = 59;

        updateDisplay();
    }

    /**
     * Both labels use year-MM-dd-HH-mm-00 with zero padding; e.g. mMonth 2 and mStartHour 7 give
     * "03" and "07", because mMonth is zero-based.
     */
    private void updateDisplay() {
        mStartTimeTv.setText(new StringBuilder().append(mYear + "-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                .append((mDay < 10) ? "0" + mDay : mDay).append("-")
                .append((mStartHour < 10) ? "0" + mStartHour : mStartHour).append("-")
                .append((mStartMin < 10) ? "0" + mStartMin : mStartMin).append("-")
                .append(("00")));
        mEndTimeTv.setText(new StringBuilder().append(mYear + "-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                .append((mDay < 10) ? "0" + mDay : mDay).append("-")
                .append((mEndHour < 10) ? "0" + mEndHour : mEndHour).append("-")
                .append((mEndMin < 10) ? "0" + mEndMin : mEndMin).append("-")
                .append(("00")));
    }

    /**
     * Labels each channel with its 1-based number unless the device's name map has an entry under
     * the zero-based index; e.g. channel 0 shows "1" unless key "0" exists.
     */
    public void getChannels(int channelNum) {
        for (int i = 0; i < channelNum; i++) {
            channels[i] = "" + (i + 1);
            // The name map is parsed from chaname only once, on the first pass, and stored on the
            // device bean for reuse.
            if (this.deviceInfo.chNameMap == null) {
                this.deviceInfo.chNameMap = BeanCollections.splitterChName(this.deviceInfo.chaname);
                if (this.deviceInfo.chNameMap.containsKey("" + i)) {
                    channels[i] = this.deviceInfo.chNameMap.get("" + i);
                }
            } else {
                if (this.deviceInfo.chNameMap.containsKey("" + i)) {
                    channels[i] = this.deviceInfo.chNameMap.get("" + i);
                }
            }
        }
    }

    /**
     * Guards that keep a date choice from opening its time picker more than once per opening.
     */
    private boolean startTimePickerShown = false;
    private boolean endTimePickerShown = false;

    /**
     * Managed dialog factory used by showDialog; the Activity calls it only the first time per id,
     * so later openings reuse the same date picker.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
        }
        return null;
    }


    /**
     * Record type chooser listener; a tapped row sets typeId and the matching mask, while buttons
     * (negative which) are ignored.
     */
    private class TypeOnClick implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which >= 0) {
                typeId = which;
                // Index 0 maps to all types (0xff), and indexes 1 to 4 to the single bits 0x1,
                // 0x2, 0x4 and 0x8.
                switch (typeId) {
                    case 0:
                        typeString = RECORD_TYPE_5;
                        break;
                    case 1:
                        typeString = RECORD_TYPE_1;
                        break;
                    case 2:
                        typeString = RECORD_TYPE_2;
                        break;
                    case 3:
                        typeString = RECORD_TYPE_3;
                        break;
                    case 4:
                        typeString = RECORD_TYPE_4;
                        break;
                }
                mRecordTypeTv.setText(typeStrings[typeId]);
                dialog.cancel();
            }
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread; the one-button dialog just
     * closes when confirmed.
     */
    private void showErrorDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = DialogUtil.getConfirmDialog(SearchPlaybackActivity.this, msg, getString(com.common.gooclient.R.string.yes), new DialogUtil.onPositiveListener() {
                    @Override
                    public void showDialogPositive(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Opens a fresh connection for a search; authorization and search follow through the data
     * source callbacks and SafeHandler.
     */
    private void connectTo() {
        // A previous channel is stopped and released before being replaced, so only one connection
        // reports to the handler.
        if (vodChannel != null) {
            vodChannel.stop();
            vodChannel.release();
        }

        vodSource = new MyGlnkVodSearchDataSource();
        vodChannel = new GlnkChannel(vodSource);
        ULog.d(TAG, "connectTo deviceInfo.devno = " + deviceInfo.devno + "\n" +
                "mChannelId = " + mChannelId);
        // Device number, user, password and the chosen channel index are given to the channel
        // before start.
        vodChannel.setMetaData(deviceInfo.devno, deviceInfo.devuser, deviceInfo.devpwd, mChannelId, 2, 0);
        // Starting the channel begins the callback chain: connecting, connected, authorized, then
        // search results.
        vodChannel.start();
    }


}
