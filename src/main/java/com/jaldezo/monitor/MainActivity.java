/*
 * Runs the main screen: a left sliding menu plus a fixed array of feature fragments, one shown at
 * a time, chosen by menu clicks, new intents, push events or the back key. On creation it restores
 * saved fragments and builds the action bar. With a saved user name it opens the preview page,
 * loads cached data and starts a background login; without one it opens the cloud page and skips
 * login. Login runs on a thread pool and hands its result to the main thread, where a failure
 * starts a handler-driven ping-and-retry loop that runs until the server answers. Device-status
 * broadcasts and EventBus events keep the shared device lists, buttons and subscription-expiry
 * prompts current.
 */
package com.jaldezo.monitor;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.common.gooclient.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jaldezo.monitor.activity.BaseActivity;
import com.jaldezo.monitor.activity.CheckCloudActivity;
import com.jaldezo.monitor.activity.WelcomeActivity;
import com.jaldezo.monitor.block.BlockPreference;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.fragment.FragmentAlarm;
import com.jaldezo.monitor.fragment.FragmentCloud;
import com.jaldezo.monitor.fragment.FragmentEquipment;
import com.jaldezo.monitor.fragment.FragmentGlobal;
import com.jaldezo.monitor.fragment.FragmentImageMgr;
import com.jaldezo.monitor.fragment.FragmentPlayback;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.fragment.FragmentSearchPlayback;
import com.jaldezo.monitor.fragment.FragmentSet;
import com.jaldezo.monitor.fragment.FragmentWithListener;
import com.jaldezo.monitor.fragment.MenuFragment;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.BeanCollections.DeviceBean;
import com.jaldezo.monitor.interactive.BeanCollections.LoginBean;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ProtocolInteractive.DeviceStatus;
import com.jaldezo.monitor.manager.DeviceStatusManager;
import com.jaldezo.monitor.manager.SDKInitManager;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.TimeUtils;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.db.DBDiviceInfoBean;
import com.jaldezo.monitorpresenter.db.PwdLastPlay;
import com.jaldezo.monitorpresenter.model.push.entry.ReceivePushMsg;

import de.greenrobot.event.EventBus;

import glnk.client.GlnkClient;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/*
 * 主要内容包括边栏的菜单和各个功能模块的fragment切换，登录，设备状态更新
 */
public class MainActivity extends SlidingFragmentActivity implements
        MenuFragment.SLMenuListOnItemClickListener, ProtocolInteractive.LoginSuccess {
    /** tag **/
    private static final String TAG = "MainActivity";
    /** key code **/
    private static final int WIFI_TYPE = 100;
    /**
     * Handler message codes. WIFI_TYPE (100) calls login(), DISMISS closes the wait dialog,
     * SHOW_CONTENT slides the menu closed, and PING_IP_ADDRESS starts a reachability check that
     * either posts WIFI_TYPE or posts itself again after 6 seconds.
     */
    private static final int DISMISS = 101;
    private static final int SHOW_CONTENT = 102;
    private static final int PING_IP_ADDRESS = 103;
    /**
     * Separators used by collectClientInfo to build "label value" lines, and by sendMailByIntent
     * to build the mail subject.
     */
    public static final String SPACE_SEPARATOR = " ";
    public static final String LINE_SEPARATOR = "\r\n";
    /**
     * Intent extra key whose value is a menu drawable resource id, not an index; onCreate and
     * onNewIntent read it to pick the starting page.
     */
    public static final String INTENT_KEY_PAGE_POS = "pos";
    /**
     * Fragment slots in a fixed order: 0 global, 1 preview, 2 equipment, 3 and 4 the two playback
     * pages, 5 alarm, 6 image manager, 7 cloud, 8 settings. switchFragment, selectItem and
     * onCreate all index this array by these positions.
     */
    private FragmentWithListener[] fragmentWithListeners = null;
    /**
     * Identifies the visible page by its menu drawable id. It is compared against R.drawable ids
     * in onKeyDown, switchLiveShow and switchAlarmWindow, and it is passed to
     * menuFragment.selectPos.
     */
    private int currPosId = R.drawable.new_menu_preview;
    /**
     * Read by onConfigurationChanged. Only the preview and the playback page at slot 3 set it to
     * true, so on other pages a landscape rotation toggles the sliding menu instead of going plain
     * full screen.
     */
    private boolean allowLandScape = true;
    /**
     * Main-thread handler that login() uses to bring the login result back from the pool thread,
     * 600 ms after the request ends.
     */
    private Handler mHandler = new Handler();
    /**
     * Used by the left action-bar button to hide the soft keyboard before the menu toggles.
     */
    private InputMethodManager inputSystemService;
    /** sdk部分 **/
    public GlnkClient glnkClient;

    /** 侧边栏控件 **/
    private SlidingMenu mSlidingMenu;
    /**
     * Both buttons live in the custom action-bar view and are looked up in initActionBar. Any code
     * that touches them must run after that call.
     */
    private ImageButton btn_action_left;
    private ImageButton btn_action_right;
    /**
     * Set inline in onCreate when the menu transaction is built. It is later used to map menu ids
     * to positions and titles.
     */
    MenuFragment menuFragment;

    /**
     * Fragment chosen by the last selectItem call. When it is non-null, selectItem switches to
     * that fragment and makes it the right button's click listener.
     */
    private FragmentWithListener fragmentListener = null;
    /**
     * Title text inside the custom action bar. It mirrors getTitle() after each page change.
     */
    private TextView tv_title;

    /**
     * True when a login still has to be attempted. Failures set it; login() and a successful ping
     * clear it, and the ping task on the pool thread stops retrying once it is false.
     */
    private boolean needLogin;
    /**
     * Wait dialog. It is only closed through the DISMISS message.
     */
    private DialogUtil mPdWait;
    /**
     * Starts true so the first login shows a result toast. The ping loop sets it to false before
     * each automatic retry, so retries stay silent and their success also cancels pending pings.
     */
    private boolean needShowDialog = true;
    /**
     * Registered in onCreate for three broadcast actions and unregistered in onDestroy.
     */
    private DeviceStatusListener deviceStatusListener = new DeviceStatusListener();
    /**
     * Written on a pool thread by login() and read on the main thread in the posted runnable. It
     * also indexes R.array.login_result, so it must be 0 to 5 by the time the toast is built.
     */
    private int loginResult;
    /**
     * Replaced, not reused, by startQueryTimer, because a cancelled Timer cannot schedule again.
     * Cancelled in onDestroy.
     */
    private Timer pushQueryTimer = new Timer();

    /**
     * Order matters here. The content and behind views must exist before the sliding menu and
     * action bar are set up, and initActionBar must run before the branches below use
     * btn_action_left and btn_action_right.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance so the onEventMainThread overloads receive String and
        // ReceivePushMsg events. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        ULog.d(TAG, "onCreate  = ");
        /* 初始化sdk */
        glnkClient = initSDK();
        // Hardware volume keys adjust the media stream, which matches the streams onKeyDown
        // changes.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        inputSystemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        /* 恢复所有的fragment */
        resumeAllFragment(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The page id from the launching intent replaces the preview default. Both branches below
        // may overwrite it.
        if (extras != null) {/* 判断当前的item Id值 */
            currPosId = extras.getInt(INTENT_KEY_PAGE_POS, R.drawable.new_menu_preview);
        }
        // Clears the static sets of devices already shown an expiry prompt, so each new launch can
        // prompt once per device again.
        Configure.LIST.clear();
        Configure.RESET_LIST.clear();
        // Interim title taken from the second navigation entry. It is replaced further down by the
        // title of the selected page.
        setTitle(getResources().getStringArray(R.array.nav_drawer_items)[1]);
        setContentView(com.jaldezo.sydefen5.R.layout.frame_content);
        //局域网回放版本
        RecordVersionManager.getInstance().setVersionType(AppPresenter.configure.CheckRecordSupportVersion());
        /* 添加侧边栏菜单 */
        setBehindContentView(com.jaldezo.sydefen5.R.layout.frame_left_menu);
        mPdWait = new DialogUtil(this);
        /* 侧边栏不能更改的配置 */
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setBehindOffsetRes(R.dimen.common_listview_item_width);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        // Puts the menu fragment into the behind view and assigns menuFragment in the same
        // expression. The later calls to getMenuTitles, getMenuPosition and selectPos depend on
        // this assignment.
        getSupportFragmentManager().beginTransaction().replace(com.jaldezo.sydefen5.R.id.left_menu, menuFragment = new MenuFragment()).addToBackStack(null).commit();
        /* 设置action bar 样式 */
        getActionBar().setCustomView(com.jaldezo.sydefen5.R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        // Finds the action-bar buttons and attaches open and close listeners to mSlidingMenu, so
        // it must follow getSlidingMenu() and the custom view setup.
        initActionBar();
        // The "user" entry decides the branch below: a non-empty value means a logged-in session
        // should be resumed.
        AppPreferences appPreferences = AppPreferences.getPreferences(this, "Settings");
        String user = appPreferences.getStringPreferences("user", "");//如果有用户名就求情的是登录
        String pwd = appPreferences.getStringPreferences("pwd", "");
        // Cleared so selectItem does nothing until a menu item sets a fragment.
        fragmentListener = null;
        /* 根据配置文件配置 标志性的操作 */
        fragmentWithListeners = new FragmentWithListener[]{new FragmentGlobal(), new FragmentPreview(), new FragmentEquipment(), new FragmentPlayback(),
                new FragmentSearchPlayback(), new FragmentAlarm(), new FragmentImageMgr(), new FragmentCloud(), new FragmentSet(),};
        // Logged-in path: show the preview, bind the right button to it and mark needLogin so the
        // login further down runs. The fragment array is built before this test because both
        // branches index it.
        if (user != null && user.length() != 0) {
            //执行登录操作
            needLogin = true;
            currPosId = R.drawable.new_menu_preview;
            /* 切换fragment */
            switchFragment(R.drawable.new_menu_preview);
            allowLandScape = true;
            //当前的preview 和 右上角的动作列表好相互关联起来。
            btn_action_right.setOnClickListener(fragmentWithListeners[1]);
            // With auto play on, the channels played last are rebuilt from the local database and
            // handed to the preview through EventBus.
            boolean isAutoPlay = appPreferences.getBooleanPreferences("autoPlay", false);
            if (isAutoPlay) { //自动播放：恢复上次播放的设备通道
                ArrayList<DeviceInfo> selectedChildren = new ArrayList<DeviceInfo>();
                //从数据库中获取
                List<PwdLastPlay> pwdLastPlay = AppPresenter.getDaoSession().getPwdLastPlayDao().loadAll();
                // The device list comes from MonitorApp's collections, which at this point hold
                // whatever an earlier run or getLastDate left there.
                ArrayList<DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
                // Both lists must be non-empty; otherwise selectedChildren stays empty and the
                // delayed event below still posts with zero channels.
                if (dlist != null && dlist.size() > 0 && pwdLastPlay != null && pwdLastPlay.size() > 0) {
                    // Every saved record whose gid matches a device number adds one entry. A
                    // device with two saved channels adds two entries, one per channel.
                    for (DeviceBean deviceBean : dlist) {
                        for (PwdLastPlay lastPlay : pwdLastPlay) {
                            if (deviceBean.devno.equals(lastPlay.getGid())) {
                                DeviceInfo deviceInfo = new DeviceInfo(deviceBean.devno, deviceBean.devname,
                                        deviceBean.devuser, deviceBean.devpwd, lastPlay.getChannel(),
                                        lastPlay.getChannelName(), deviceBean.gidtype,
                                        Integer.valueOf(deviceBean.chanums), deviceBean.status);
                                // channelList is stored as bracketed text such as "[1,3]". Empty
                                // text, "[]" and "null" mean the device has no collected channels.
                                if (!TextUtils.isEmpty(deviceBean.channelList) && !deviceBean.channelList.equals("[]")
                                        && !deviceBean.channelList.equals("null")) {
                                    // Strips the surrounding brackets: "[1,3]" becomes "1,3" and
                                    // "[5]" becomes "5".
                                    String channelList = deviceBean.channelList.substring(1, deviceBean.channelList.length() - 1);
                                    int[] nums;
                                    // "1,3" splits into {1, 3}; text without a comma, such as "5",
                                    // becomes the one-element array {5}. Spaces after the commas
                                    // would make parseInt throw.
                                    if (channelList.contains(",")) { //判断后是否还有逗号
                                        String[] split = channelList.split(",");
                                        nums = new int[split.length];
                                        for (int j = 0; j < nums.length; j++) {
                                            nums[j] = Integer.parseInt(split[j]);
                                        }
                                    } else {
                                        nums = new int[1];
                                        nums[0] = Integer.parseInt(channelList);
                                    }
                                    // The entry is marked as collected when its last played
                                    // channel appears in the list. For example, channel 3 against
                                    // {1, 3} sets the mark.
                                    for (int j = 0; j < nums.length; j++) {
                                        if (lastPlay.getChannel() == nums[j]) {
                                            deviceInfo.setCollection(true);
                                        }
                                    }
                                }
                                selectedChildren.add(deviceInfo);
                            }
                        }
                    }
                }

                // Posted one second later on a new main-thread handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getChannelNum turns the channel count into a layout value; for example,
                        // 3 restored channels give 2 and 6 give 3. The second constructor argument
                        // is fixed at 1.
                        PlayInfoMessage playInfoMessage = new PlayInfoMessage(selectedChildren, 1, getChannelNum(selectedChildren.size()));
                        EventBus.getDefault().post(playInfoMessage);
                    }
                }, 1000l);
            }
        } else {//直接进入云存储
            // No saved user: the cloud page is added directly instead of through switchFragment,
            // so the other fragments are never added or hidden here.
            currPosId = R.drawable.new_menu_cloud;
            // The fragment is tagged with its class name, the same tag switchFragment uses.
            getSupportFragmentManager().beginTransaction().add(com.jaldezo.sydefen5.R.id.content, fragmentWithListeners[7],
                    fragmentWithListeners[7].getClass().getName())
                    .show(fragmentWithListeners[7]).commit();
            // Landscape is turned off, so a rotation toggles the menu. Both buttons are hidden
            // until a "Login_Success" event shows the left one again.
            allowLandScape = false;
            btn_action_right.setOnClickListener(fragmentWithListeners[7]);
            btn_action_right.setVisibility(View.GONE);
            btn_action_left.setVisibility(View.GONE);
            needLogin = false;
        }
        /* 获取选中的item 名称加载后更换界面title */
        try {
            // getMenuTitles can throw for an id it does not know; the catch keeps the interim
            // title.
            setTitle(menuFragment.getMenuTitles(currPosId));
            tv_title.setText(getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        /* 当前选中的item Id值，做监控蒙板的显示的判断 */
        menuFragment.selectPos(currPosId);
        ULog.d(TAG, "onCreate needLogin = " + needLogin);
        // Cached collection data and the stored device list are loaded before login() starts, so
        // the pages have data while the network request runs.
        if (needLogin) {
            /* 加载本地缓存的收藏包和设备列表，然后登录 */
            getLastDate();
            login();
        }
        // Applies the orientation rules once for the starting configuration, since the system
        // calls this method only when the configuration changes.
        onConfigurationChanged(getResources().getConfiguration());
        /* 保持屏幕常亮 */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The receiver is created only once per instance. Its constructor stores the current
        // language, which later broadcasts are compared against.
        if (localeChangeReceiver == null) {
            localeChangeReceiver = new LocaleChangeReceiver(getApplicationContext());
        }
        // Registered before the early return below, so onDestroy can always unregister it.
        registerReceiver(localeChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        // A launcher start while this activity is not the task root is a second launch onto an
        // existing task, so this instance finishes. Returning here skips the SDK init and the
        // device-status receiver registration.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                if (!isFinishing()) {
                    finish();
                }
                return;
            }
        }
        //初始化sdk
        SDKInitManager.initGlnkSDK();
        // Device status changes update the shared lists, and "AlarmSettingChange" restarts the
        // query timer. See DeviceStatusListener for how each action is handled.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaldezo.monitor.manager.DeviceStatusManager.OnChanged.CALL");
        filter.addAction("AlarmSettingChange");
        filter.addAction("com.jaldezo.monitor.manager.DeviceStatusManager.onPushSvrInfo.CALL");
        registerReceiver(deviceStatusListener, filter);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A language change seen while the app was away restarts the whole process through
        // mainIsNull.
        if (bLocaleChange) {
            mainIsNull();
        }
        try {
            // Checks subscription expiry on every resume; a ParseException from the date check is
            // caught so the resume still completes.
            showDeviceVIPStatus();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Hides the navigation and status bars in sticky immersive mode. It is set again on each
        // resume because the system can reset these flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Static so it survives this instance. The receiver sets it, onResume reads it and mainIsNull
     * clears it.
     */
    private static boolean bLocaleChange;

    /**
     * Compares the stored language code with the current default and raises bLocaleChange only
     * when they differ, so a locale broadcast with the same language does nothing.
     */
    private class LocaleChangeReceiver extends BroadcastReceiver {
        static final String LAST_LANGUAGE = "lastLanguage";
        private SharedPreferences sp;

        public LocaleChangeReceiver(Context context) {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Seeds the stored value with the language at creation time, so the first broadcast
            // has a baseline to compare against.
            sp.edit().putString(LAST_LANGUAGE, Locale.getDefault().getLanguage()).apply();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // compareTo returning 0 is a plain string equality check on the action.
            if (intent.getAction().compareTo(Intent.ACTION_LOCALE_CHANGED) == 0) {
                String lastLanguage = sp.getString(LAST_LANGUAGE, "");
                String currentLanguage = Locale.getDefault().getLanguage();
                // For example, stored "en" and current "de" saves "de" and sets the flag, while a
                // case-only difference is ignored.
                if (!lastLanguage.equalsIgnoreCase(currentLanguage)) {
                    // 保存当前locale到sp
                    sp.edit().putString(LAST_LANGUAGE, currentLanguage).apply();
                    bLocaleChange = true;
                }
            }
        }

    }

    private LocaleChangeReceiver localeChangeReceiver;

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears the login bean first, so code that runs later sees a logged-out state. The whole
     * teardown is in one try so that super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        try {
            AppPresenter.loginInstance = null;
            EventBus.getDefault().unregister(this);
            GlnkClient.getInstance().release();
            // Drops queued messages so the login and ping loop cannot restart after destruction;
            // handleMessage also checks isDestroyed.
            handler.removeMessages(DISMISS);
            handler.removeMessages(PING_IP_ADDRESS);
            handler.removeMessages(WIFI_TYPE);
            pushQueryTimer.cancel();
            unregisterReceiver(localeChangeReceiver);
            // Separate try because onCreate can return before this receiver was registered, and
            // unregistering it would then throw IllegalArgumentException.
            try {
                unregisterReceiver(deviceStatusListener);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            SDKInitManager.release();
            // Closes the other activities tracked by BaseActivity.
            BaseActivity.exitListApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Handles only request code 1. A denied permission (result not 0, the granted value) for which
     * the system gives no rationale leads to the settings dialog; a denial that still has a
     * rationale is left alone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != 0) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    } else {
                        showDialogPermissions();
                    }
                }
            }
        }
    }

    /**
     * Cached dialog. Both buttons dismiss it and null it, so the next call builds a fresh one.
     */
    private Dialog mDialog;// 弹出显示 跳入设置权限
    /**
     * Builds the dialog lazily, cannot be cancelled by back or outside touch, and shows it only if
     * it is not already showing and the activity is not destroyed.
     */
    public void showDialogPermissions() {
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(com.jaldezo.sydefen5.R.string.recode_audio_permissions))
                    .setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            /* Go to system settings interface */
                            goIntentSetting();
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    }).setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    }).create();
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        if (mDialog != null && !mDialog.isShowing() && !isDestroyed()) {
            mDialog.show();
        }
    }

    //跳入设置界面
    private void goIntentSetting() {
        // Opens the system details page for this package so the user can grant the permission; a
        // failure to start the activity is only logged.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Restarts the app: finishes, clears the locale flag, schedules WelcomeActivity through
     * AlarmManager 500 ms ahead, then kills the process. The alarm must be set before the kill,
     * because nothing in this process runs afterwards.
     */
    public void mainIsNull() {
        finish();
        bLocaleChange = false;
        Intent intent = new Intent(
                getApplicationContext(),
                WelcomeActivity.class);
        PendingIntent restartIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        // 退出程序
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500,
                restartIntent); // 500毫秒后重启应用
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 以该请求码打开的页面返回RESULT_OK时关闭本页面
    public int requestCode = 10088;

    /**
     * Closes this screen when a child activity started with this.requestCode (10088) returns
     * RESULT_OK. The parameter shadows the field, hence the explicit this.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Registers this activity as the login-success callback, so loginSuccess stores the server's
     * device JSON, and clears needLogin at once so the ping loop does not start a second login.
     */
    private void login() {
        ProtocolInteractive.getInstance().setLoginSuccess(this);
        needLogin = false;
        final AppPreferences appPreferences = AppPreferences.getPreferences(this, "Settings");
        if (appPreferences == null) {
            return;
        }
        final String user = appPreferences.getStringPreferences("user", "");
        final String pwd = appPreferences.getStringPreferences("pwd", "");
        ULog.d(TAG, "login user = " + user);
        if (user.length() == 0) {
            return;
        }
        // State 2 is saved before each attempt and again on failure; state 3 is saved on success.
        // getLastDate loads stored devices only when the state is 2.
        appPreferences.saveLoginState(2);
        // Network calls run on the pool; every UI change is posted back through mHandler or
        // handler.
        ThreadPoolUtil.execute(new Runnable() {

            @Override
            public void run() {
                //获取首先 时间Token
                Date date = new Date();
                // stoken is the user name followed by the current time in this pattern, so it
                // changes with each attempt.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                String stoken = simpleDateFormat.format(date);
                /* 构造值 */
                final LoginBean tmpLoginBean = new LoginBean();
                tmpLoginBean.plang = MonitorApp.getLanguage();
                tmpLoginBean.ua = user;
                tmpLoginBean.up = pwd;
                tmpLoginBean.token = AppPresenter.getPushToken();
                tmpLoginBean.ptype = MonitorApp.getPhoneType();
                tmpLoginBean.stoken = tmpLoginBean.ua + stoken;
                tmpLoginBean.ugps = "39.123001,116.000312"; //默认值
                tmpLoginBean.flag = "1";
                tmpLoginBean.apns2_flag = 1;
                // The returned code drives the switch below. The case comments give 1 and 5 as
                // success and 2 to 4 as failures; -1 is handled as a failure.
                loginResult = ProtocolInteractive.getInstance().login(tmpLoginBean, getApplicationContext());
                // A return of 1 means the collection packages were fetched. They are then saved as
                // JSON 500 ms later on the main thread, and getLastDate reads them back on the
                // next start.
                int ret = ProtocolInteractive.getInstance().getCollectionPackage(user);
                if (ret == 1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<BeanCollections.CollectionPackage> mCollectionPackageArrayList = AppPresenter.BeanCollections.mCollectionPackageArrayList;
                            if (mCollectionPackageArrayList != null && mCollectionPackageArrayList.size() > 0) {
                                String listOnLogin = new Gson().toJson(mCollectionPackageArrayList);
                                AppPreferences preferences = AppPreferences.getPreferences(MainActivity.this, "Settings");
                                if (preferences != null) {
                                    preferences.saveServiceCollectionPackage(listOnLogin);
                                }
                            }

                        }
                    }, 500);
                }
                ULog.d(TAG, "run 收藏包 ret = " + ret);
                // Result 4 (signed in elsewhere) triggers one exit and one second login. If that
                // also returns 4, the failure branch below handles it.
                if (loginResult == 4) {
                    ProtocolInteractive.getInstance().exit(user);
                    loginResult = ProtocolInteractive.getInstance().login(tmpLoginBean, getApplicationContext());
                }
                //返回结果，将结果发送到主界面
                AppPresenter.loginInstance = null;
                // Runs on the main thread 600 ms after the login request ends.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        switch (loginResult) {
                            // Failure codes mark needLogin and queue a ping in 200 ms, starting
                            // the retry loop, then broadcast "Login_Failure".
                            case -1:// 失败
                                if (appPreferences != null) {
                                    appPreferences.saveLoginState(2);
                                }
                                needLogin = true;
                                handler.sendEmptyMessageDelayed(PING_IP_ADDRESS, 200);
                                EventBus.getDefault().post("Login_Failure");
                                break;
                            case 1://  1：账号密码都正确
                            case 5://  5：账号密码都正确,但需要修改密码
                                // Copies any status DeviceStatusManager already knows into the
                                // three device lists and posts a DeviceStatus event per match, so
                                // a device present in two lists posts two events.
                                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
                                try {
                                    if (AppPresenter.BeanCollections.dlistOnLogin != null) {
                                        ArrayList<DeviceBean> dlistOnLogin = AppPresenter.BeanCollections.dlistOnLogin;
                                        for (int i = 0; i < dlistOnLogin.size(); i++) {
                                            DeviceBean deviceBean = dlistOnLogin.get(i);
                                            if (statusMap.containsKey(deviceBean.devno)) {
                                                DeviceStatusManager.DeviceStatusObject statusObject = statusMap.get(deviceBean.devno);
                                                deviceBean.status = statusObject.getDevStatus();
                                                EventBus.getDefault().post(new DeviceStatus(deviceBean.devno, statusObject.getDevStatus()));
                                            }
                                        }
                                    }
                                    if (AppPresenter.BeanCollections.dlist != null) {
                                        ArrayList<DeviceBean> dlist = AppPresenter.BeanCollections.dlist;
                                        for (int i = 0; i < dlist.size(); i++) {
                                            DeviceBean deviceBean = dlist.get(i);
                                            if (statusMap.containsKey(deviceBean.devno)) {
                                                DeviceStatusManager.DeviceStatusObject statusObject = statusMap.get(deviceBean.devno);
                                                deviceBean.status = statusObject.getDevStatus();
                                                EventBus.getDefault().post(new DeviceStatus(deviceBean.devno, statusObject.getDevStatus()));
                                            }
                                        }
                                    }
                                    if (MonitorApp.mBeanCollections.nativeDeviceList != null) {
                                        ArrayList<DeviceBean> nativeDeviceList = AppPresenter.BeanCollections.nativeDeviceList;
                                        for (int i = 0; i < nativeDeviceList.size(); i++) {
                                            DeviceBean deviceBean = nativeDeviceList.get(i);
                                            if (statusMap.containsKey(deviceBean.devno)) {
                                                DeviceStatusManager.DeviceStatusObject statusObject = statusMap.get(deviceBean.devno);
                                                deviceBean.status = statusObject.getDevStatus();
                                                EventBus.getDefault().post(new DeviceStatus(deviceBean.devno, statusObject.getDevStatus()));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Runs in finally, so the VIP fetch still starts on the pool
                                    // when copying the statuses throws.
                                    ThreadPoolUtil.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                ProtocolInteractive.getInstance().getVIPInfo(AppPresenter.BeanCollections.dlist);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                // After a silent retry succeeds, any ping still queued is
                                // cancelled so the loop stops.
                                if (!needShowDialog) {
                                    handler.removeMessages(PING_IP_ADDRESS);
                                }
                                needLogin = false;
                                handler.removeMessages(WIFI_TYPE);
                                // A non-null loginInstance is the logged-in marker that selectItem
                                // and the back-key handling test.
                                AppPresenter.loginInstance = tmpLoginBean;
                                //登录成功后，保存成功的登录状态
                                if (appPreferences != null) {
                                    appPreferences.saveLoginState(3);
                                }
                                EventBus.getDefault().post("Login_Success");
                                // Starts the repeating query timer; an "AlarmSettingChange"
                                // broadcast restarts it.
                                startQueryTimer();
                                break;
                            case 2://  2：账号正确密码错误
                            case 3://  3：账号密码都错误
                            case 4://  4：该用户在其它地方登陆
                                if (appPreferences != null) {
                                    appPreferences.saveLoginState(2);
                                }
                                needLogin = true;
                                handler.sendEmptyMessageDelayed(PING_IP_ADDRESS, 200);
                                EventBus.getDefault().post("Login_Failure");

                                break;
                        }
                        // -1 becomes 0 so it can index the result strings. The extra ping queued
                        // here and the one from the failure case collapse, because handling
                        // PING_IP_ADDRESS first removes any pending copies.
                        if (loginResult == -1) {
                            loginResult = 0;
                            needLogin = true;
                            handler.sendEmptyMessageDelayed(PING_IP_ADDRESS, 200);
                        }
                        // For example, result 1 shows the second entry of login_result and result
                        // 0 (after a -1) shows the first.
                        String result = getResources().getStringArray(R.array.login_result)[loginResult];
                        // Only the first, user-visible attempt toasts; silent retries skip it.
                        if (needShowDialog) {
                            Toast toast = Toast.makeText(MainActivity.this, result, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }, 600);
            }
        });
    }

    /**
     * Created during field initialization, which happens on the main thread here, so all messages
     * are handled there. Nothing is done once the activity is destroyed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case WIFI_TYPE:
                    login();
                    break;
                case DISMISS:
                    handler.removeMessages(DISMISS);
                    if (mPdWait != null) {
                        mPdWait.dismiss();
                    }
                    break;
                case PING_IP_ADDRESS:
                    // Removing pending copies first keeps at most one reachability check in flight
                    // per cycle.
                    handler.removeMessages(PING_IP_ADDRESS);
                    ULog.d(TAG, "handleMessage needLogin = " + needLogin);
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            // needLogin is read again on the pool thread, so a login that started
                            // in the meantime stops the loop.
                            if (needLogin) {
                                boolean isNetwork = pingIpAddress();
                                ULog.d(TAG, "run isNetwork = " + isNetwork);
                                // When the server answers, WIFI_TYPE runs login() on the main
                                // thread and the retry is marked silent; otherwise the check
                                // repeats every 6 seconds.
                                if (isNetwork) {
                                    handler.sendEmptyMessage(WIFI_TYPE);
                                    needLogin = false;
                                    needShowDialog = false;
                                } else {
                                    handler.sendEmptyMessageDelayed(PING_IP_ADDRESS, 6000);
                                }
                            }
                        }
                    });
                    break;
                case SHOW_CONTENT:
                    handler.removeMessages(SHOW_CONTENT);
                    // Closes the side menu so the content is visible; callers delay it by 100 ms
                    // after switching pages.
                    mSlidingMenu.showContent();
                    break;
            }
        }
    };
    private boolean pingIpAddress() {
        String url = AppPresenter.getStringRes(com.jaldezo.sydefen5.R.string.user_url);
        String hostName = url.substring("https://".length());
        try {
            Process process = Runtime.getRuntime().exec("/system/bin/ping -c 1 -w 100 " + hostName);
            int result = process.waitFor();
            return (result == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Cancels the old timer and creates a new one whose task fires at once and then every 10
     * seconds.
     */
    public void startQueryTimer() {
        pushQueryTimer.cancel();
        pushQueryTimer = new Timer();
        pushQueryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0, 10 * 1000);
    }

    /* 初始化sdk */
    private GlnkClient initSDK() {
        // Initialises the SDK and returns its shared client instance, which is stored in
        // glnkClient.
        SDKInitManager.initGlnkSDK();
        return GlnkClient.getInstance();
    }

    /* 恢复所有的fragment */
    private void resumeAllFragment(Bundle savedInstanceState) {
        // On recreation, walks the fragment manager's list from the end: the last non-null
        // fragment is shown and every other one is hidden. For example, [menu, preview, alarm]
        // shows alarm and hides preview and menu.
        boolean setShow = false;
        if (null != savedInstanceState) {// 恢复fragment页面
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (null != fragments && fragments.size() > 0) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (int i = fragments.size() - 1; i >= 0; i--) {
                    if (fragments.get(i) != null) {
                        if (setShow == false) {
                            transaction.show(fragments.get(i));
                            setShow = true;
                        } else {
                            transaction.hide(fragments.get(i));
                        }
                    }
                }
                transaction.commit();
            }
        }
    }

    /**
     * setIntent keeps getIntent() in step with the new intent. Only the preview and alarm ids
     * switch pages; any other id only updates currPosId.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int infoId = getIntent().getIntExtra(INTENT_KEY_PAGE_POS, R.drawable.new_menu_preview);
        if (infoId == R.drawable.new_menu_preview) {
            switchLiveShow();
        }
        if (infoId == R.drawable.new_menu_alarm) {
            switchAlarmWindow();
        }
        // Set after the switch calls, since both of them return early when currPosId already
        // equals their target.
        currPosId = infoId;
    }

    /**
     * Same steps as switchLiveShow, but for the alarm page. The right button is made INVISIBLE, so
     * it keeps its space in the bar.
     */
    private void switchAlarmWindow() {
        if (currPosId == R.drawable.new_menu_alarm) {
            return;
        }
        if (fragmentWithListeners[5] == null) {
            fragmentWithListeners[5] = new FragmentAlarm();
        }
        switchFragment(R.drawable.new_menu_alarm);
        allowLandScape = false;
        btn_action_right.setVisibility(View.INVISIBLE);
        currPosId = R.drawable.new_menu_alarm;
		/* 获取选中的item 名称加载后更换界面title */
        try {
            setTitle(menuFragment.getMenuTitles(R.drawable.new_menu_alarm));
            tv_title.setText(getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        /* 当前选中的item Id值，做监控蒙板的显示的判断 */
        menuFragment.selectPos(currPosId);
    }

    /**
     * Restores the cached collection packages into AppPresenter. Then, if the saved login state is
     * 2, it parses the stored device JSON in the background, replaces AppPresenter's device list
     * and registers each device number with the SDK client.
     */
    private void getLastDate() {
        AppPreferences appPreferences = AppPreferences.getPreferences(this, "Settings");
        final int isLogin = appPreferences.getLoginState();
        if (appPreferences != null) {
            Gson gson = new Gson();
            String serviceCollecPackage = appPreferences.getServiceCollectionPackage();

            if (!TextUtils.isEmpty(serviceCollecPackage)) {
                ArrayList<BeanCollections.CollectionPackage> listOnLogin =
                        gson.fromJson(serviceCollecPackage, new TypeToken<List<BeanCollections.CollectionPackage>>() {
                        }.getType());
                AppPresenter.BeanCollections.mCollectionPackageArrayList = listOnLogin;
            }
        }
        // State 2 is written before every login attempt and on failure, so this also runs on a
        // normal start after an earlier failure.
        if (2 == isLogin) {
            ThreadPoolUtil.execute(new Runnable() {

                @Override
                public void run() {
                    List<DBDiviceInfoBean> dbDiviceInfoList = AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().loadAll();
                    ArrayList<DeviceBean> DeviceList = new ArrayList<>();
                    if (dbDiviceInfoList != null && dbDiviceInfoList.size() > 0) {
                        // Only the first row is read; loginSuccess keeps one row by deleting all
                        // rows before it inserts.
                        String json = dbDiviceInfoList.get(0).getJson();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObj = jsonParser.parse(json).getAsJsonObject();
                        // If "dlist" is not an array, the device list is still replaced, with an
                        // empty list.
                        boolean dlistJson = jsonObj.get("dlist").isJsonArray();
                        if (dlistJson) {
                            JsonArray dlist = jsonObj.get("dlist").getAsJsonArray();
                            if (dlist != null) {
                                for (JsonElement jsonElement : dlist) {
                                    Gson gson = new Gson();
                                    DeviceBean deviceBean = gson.fromJson(jsonElement, BeanCollections.DeviceBean.class);
                                    DeviceList.add(deviceBean);
                                }
                            }
                        }
                        AppPresenter.BeanCollections.dlist = DeviceList;
                        for (DeviceBean deviceBean : DeviceList) {
                            GlnkClient.getInstance().addGID(deviceBean.devno);
                        }

                    }
                }
            });
        }
    }

    /**
     * EventBus delivers String events here on the main thread. Login results switch the menu
     * button, and VIP results prompt only while this activity is on top.
     */
    public void onEventMainThread(String event) throws ParseException {
        if ("Login_Success".equals(event)) {
            btn_action_left.setVisibility(View.VISIBLE);
        } else if ("logout_Success".equals(event)) {
            btn_action_left.setVisibility(View.GONE);
        } else if (event.equals("getVIPStatusSuccess")) {
            if (isTopActivity()) {
                showDeviceVIPStatus();
            }
        }
    }

    /**
     * Walks sVIPList and shows at most one dialog per call, for the first device not yet in
     * Configure.LIST that has expired (status 0), or that ends within a day with moreday false.
     * Pressing "no" calls this again, so the prompts come one device at a time until all are
     * listed.
     */
    private void showDeviceVIPStatus() throws ParseException {
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if (ProtocolInteractive.sVIPList.get(i).status == 0) {
                if (!Configure.LIST.contains(ProtocolInteractive.sVIPList.get(i).gid)) {
                    String devName = ProtocolInteractive.sVIPList.get(i).gid;
                    String message;
                    devName = getDeviceName(devName);
                    if ("Sydefen".equals(AppPresenter.getAppName())) {
                        message = String.format(getString(com.jaldezo.sydefen5.R.string.device_has_expired_other), devName);
                    } else {
                        message = String.format(getString(com.jaldezo.sydefen5.R.string.device_has_expired_other), devName);
                    }
                    showVIPDialog(message, ProtocolInteractive.sVIPList.get(i).gid);
                    Configure.LIST.add(ProtocolInteractive.sVIPList.get(i).gid);
                    break;
                }
            } else {
                // lessOneDay parses exp and can throw ParseException, which propagates to
                // onResume, onEventMainThread or the dialog button, each of which handles it.
                boolean oneDay = TimeUtils.lessOneDay(ProtocolInteractive.sVIPList.get(i).exp);
                if (oneDay) {
                    if (!ProtocolInteractive.sVIPList.get(i).moreday) {
                        if (!Configure.LIST.contains(ProtocolInteractive.sVIPList.get(i).gid)) {
                            String message;
                            String devName = ProtocolInteractive.sVIPList.get(i).gid;
                            devName = getDeviceName(devName);
                            if ("Sydefen".equals(AppPresenter.getAppName())) {
                                message = String.format(getString(com.jaldezo.sydefen5.R.string.one_day_device_has_expired), devName);
                            } else {
                                message = String.format(getString(com.jaldezo.sydefen5.R.string.one_day_device_has_expired_other), devName);
                            }
                            showVIPDialog(message, ProtocolInteractive.sVIPList.get(i).gid);
                            Configure.LIST.add(ProtocolInteractive.sVIPList.get(i).gid);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares this class name with the top activity of the first of up to two running tasks
     * reported by ActivityManager.
     */
    private boolean isTopActivity() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(2);
        ComponentName cn = runningTaskInfos.get(0).topActivity;
        return cn != null && getClass().getName().equals(cn.getClassName());
    }

    /**
     * Resolves a device number to its name through dlist; the last match wins, and an unknown
     * number is returned unchanged.
     */
    private String getDeviceName(String devName) {
        if (MonitorApp.mBeanCollections.dlist != null) {
            for (int j = 0; j < MonitorApp.mBeanCollections.dlist.size(); j++) {
                if (devName.equals(MonitorApp.mBeanCollections.dlist.get(j).devno)) {
                    devName = MonitorApp.mBeanCollections.dlist.get(j).devname;
                }
            }
        }
        return devName;
    }

    /**
     * Positive button: builds the purchase URL for this app, device and language and opens it in
     * CheckCloudActivity, unless it equals a fixed base address. Negative button: shows the next
     * pending expiry prompt and hides the system bars again.
     */
    public void showVIPDialog(String message, final String gid) {
        DialogUtil dialogUtil = new DialogUtil(this, message, new DialogUtil.onPositiveListener() {
            @Override
            public void showDialogPositive(Dialog dialog) {
                dialog.dismiss();
                String webUrl = ProtocolInteractive.getCheckCloudBuy(AppPresenter.getLowerCaseAppName(), gid, AppPresenter.getLanguage());
                if (webUrl.equals("https://service.cloudvendor.example/cloud/buy")) return;
                Intent intent = new Intent(MainActivity.this, CheckCloudActivity.class);
                intent.putExtra("webUrl", webUrl);
                intent.putExtra("gid", gid);
                startActivity(intent);
            }
        }, new DialogUtil.onNegativeListener() {
            @Override
            public void showDialogNegative(Dialog dialog) {
                dialog.dismiss();
                try {
                    showDeviceVIPStatus();
                    hideNavigation();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, getString(com.jaldezo.sydefen5.R.string.Go_to_subscribe), getString(R.string.no));
        dialogUtil.dialogShow();
    }

    /**
     * Shows a single-button confirmation with the given message; the button only dismisses it.
     */
    public void showRestartDialog(String message) {
        final Dialog dialog = DialogUtil.getConfirmDialog(this, message, getString(R.string.yes), new DialogUtil.onPositiveListener() {
            @Override
            public void showDialogPositive(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same flags as onResume sets. Dialog buttons call it because a dialog can bring the system
     * bars back.
     */
    public void hideNavigation() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Binds the custom action-bar views. The left button hides the keyboard and toggles the menu;
     * the right button gets an empty listener until a page binds its own fragment. The open and
     * close listeners swap the left icon to match the menu state.
     */
    private void initActionBar() {
        btn_action_left = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_left_bto);
        btn_action_left.setImageResource(com.jaldezo.sydefen5.R.drawable.menu_selector);
        btn_action_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //隐藏输入法
                View view = MainActivity.this.getCurrentFocus();
                if (view != null) {
                    inputSystemService.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                MainActivity.this.toggle();

            }
        });
        btn_action_right = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_right_bto);
        btn_action_right.setImageResource(com.jaldezo.sydefen5.R.drawable.chanel_list_btn_selector);
        btn_action_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        tv_title = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_title_text);
        tv_title.setText(getTitle());
        mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                btn_action_left.setImageResource(com.jaldezo.sydefen5.R.drawable.menu_selector);
            }
        });
        mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                btn_action_left.setImageResource(com.jaldezo.sydefen5.R.drawable.left_menu_btn_sel);
            }
        });
    }


    /**
     * Home toggles the left menu. The right button id closes an open secondary menu through a
     * delayed SHOW_CONTENT, or opens it otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //左边的菜单开关
                toggle();
                return true;
            case com.jaldezo.sydefen5.R.id.action_right_bto:
                if (mSlidingMenu.isSecondaryMenuShowing() == true) {
                    handler.sendEmptyMessageDelayed(SHOW_CONTENT, 100);
                } else {
                    mSlidingMenu.showSecondaryMenu();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves the current page id with the instance state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currPosId", currPosId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /* 切换fragment */
    private void switchFragment(int infoId) {
        // Menu position p selects fragmentWithListeners[p + 1]; position 0 selects the preview at
        // slot 1. The target is added once with its class-name tag, and every other slot is hidden
        // and gets onHide.
        int index = menuFragment.getMenuPosition(infoId);
        int currPos = index + 1;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragmentWithListeners[currPos].isAdded()) {
            transaction = transaction.add(com.jaldezo.sydefen5.R.id.content, fragmentWithListeners[currPos], fragmentWithListeners[currPos].getClass().getName());
        }
        int i = 0;
        while (i < fragmentWithListeners.length) {
            if (currPos != i) {
                // Hiding runs even for fragments that were never added, and onHide is called for
                // each of them, so onHide must tolerate a fragment that is not attached.
                transaction = transaction.hide(fragmentWithListeners[i]);
                fragmentWithListeners[i].onHide();
            }
            i = i + 1;
        }
        // commitAllowingStateLoss lets the switch happen after the state has been saved, for
        // example from onNewIntent. onShow is called right after the commit is queued, not after
        // it runs.
        transaction.show(fragmentWithListeners[currPos]).commitAllowingStateLoss();
        fragmentWithListeners[currPos].onShow();
    }

    /**
     * No-op when the preview is already shown. Otherwise it rebinds the right button to the
     * preview, restores its icon, shows both buttons, sets the title and updates the menu
     * selection.
     */
    public void switchLiveShow() {
        if (currPosId == R.drawable.new_menu_preview) {
            return;
        }
        if (fragmentWithListeners[1] == null) {
            fragmentWithListeners[1] = new FragmentPreview();
        }
        switchFragment(R.drawable.new_menu_preview);
        allowLandScape = true;
        //当前的preview 和 右上角的动作列表好相互关联起来。
        btn_action_right.setOnClickListener(fragmentWithListeners[1]);
        btn_action_right.setImageResource(com.jaldezo.sydefen5.R.drawable.chanel_list_btn_selector);
        btn_action_right.setVisibility(View.VISIBLE);
        btn_action_left.setVisibility(View.VISIBLE);
        currPosId = R.drawable.new_menu_preview;
		/* 获取选中的item 名称加载后更换界面title */
        try {
            setTitle(menuFragment.getMenuTitles(R.drawable.new_menu_preview));
            tv_title.setText(getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        /* 当前选中的item Id值，做监控蒙板的显示的判断 */
        menuFragment.selectPos(currPosId);
    }

    /**
     * Called by MenuFragment when the user picks an item. The right button is hidden except for
     * the update and feedback items, landscape is off unless a page turns it on, and each case
     * creates its slot lazily and sets the button icon.
     */
    @Override
    public void selectItem(int infoId, String title) {
        if (infoId != com.jaldezo.sydefen5.R.drawable.update_menu && infoId != com.jaldezo.sydefen5.R.drawable.feedback) {
            btn_action_right.setVisibility(View.GONE);
        }
        btn_action_left.setVisibility(View.VISIBLE);
        currPosId = infoId;
        allowLandScape = false;
        switch (infoId) {
            case R.drawable.new_international_icon:
                if (fragmentWithListeners[0] == null) {
                    fragmentWithListeners[0] = new FragmentGlobal();
                }
                fragmentListener = fragmentWithListeners[0];
                btn_action_right.setImageResource(R.drawable.device_add_selector);
                btn_action_right.setVisibility(View.GONE);
                break;
            case R.drawable.new_menu_preview:
                if (fragmentWithListeners[1] == null) {
                    fragmentWithListeners[1] = new FragmentPreview();
                }
                fragmentListener = fragmentWithListeners[1];
                allowLandScape = true;
                btn_action_right.setImageResource(com.jaldezo.sydefen5.R.drawable.chanel_list_btn_selector);
                btn_action_right.setVisibility(View.VISIBLE);
                break;

            case R.drawable.new_menu_set_equipment:
                if (fragmentWithListeners[2] == null) {
                    fragmentWithListeners[2] = new FragmentEquipment();
                }
                fragmentListener = fragmentWithListeners[2];
                if (AppPresenter.loginInstance != null) {
                    btn_action_right.setImageResource(R.drawable.device_add_selector);
                    btn_action_right.setVisibility(View.VISIBLE);
                } else {
                    btn_action_right.setImageResource(R.drawable.device_add_selector);
                    btn_action_right.setVisibility(View.VISIBLE);
                }

                break;
            case R.drawable.new_menu_cloud:
                if (fragmentWithListeners[7] == null) {
                    fragmentWithListeners[7] = new FragmentCloud();
                }
                fragmentListener = fragmentWithListeners[7];
                btn_action_right.setVisibility(View.GONE);
                // The left menu button is hidden on the cloud page unless a login has succeeded.
                if (AppPresenter.loginInstance != null) {
                    btn_action_left.setVisibility(View.VISIBLE);
                } else {
                    btn_action_left.setVisibility(View.GONE);
                }
                break;

            case R.drawable.new_menu_search_playback:
                if (fragmentWithListeners[3] == null) {
                    fragmentWithListeners[3] = new FragmentPlayback();
                }
                fragmentListener = fragmentWithListeners[3];
                allowLandScape = true;
                btn_action_right.setImageResource(com.jaldezo.sydefen5.R.drawable.chanel_list_btn_selector);
                btn_action_right.setVisibility(View.VISIBLE);
                break;

            case R.drawable.new_menu_playback:
                if (fragmentWithListeners[4] == null) {
                    fragmentWithListeners[4] = new FragmentSearchPlayback();
                }
                fragmentListener = fragmentWithListeners[4];
                btn_action_right.setVisibility(View.GONE);
                break;

            case R.drawable.new_menu_alarm:
                if (fragmentWithListeners[5] == null) {
                    fragmentWithListeners[5] = new FragmentAlarm();
                }
                fragmentListener = fragmentWithListeners[5];
                btn_action_right.setImageResource(R.drawable.delete);
                btn_action_right.setVisibility(View.VISIBLE);
                break;
            case R.drawable.new_menu_image:
                if (fragmentWithListeners[6] == null) {
                    fragmentWithListeners[6] = new FragmentImageMgr();
                }
                fragmentListener = fragmentWithListeners[6];
                btn_action_right.setImageResource(R.drawable.device_edit_s);
                btn_action_right.setVisibility(View.VISIBLE);
                break;
            case R.drawable.new_menu_set:
                if (fragmentWithListeners[8] == null) {
                    fragmentWithListeners[8] = new FragmentSet();
                }
                fragmentListener = fragmentWithListeners[8];
                btn_action_right.setVisibility(View.GONE);
                break;
            case com.jaldezo.sydefen5.R.drawable.feedback:
                // Feedback opens a mail chooser and skips the fragment switch below.
                sendMailByIntent();
                break;
            default:
                break;
        }

        // Switches pages only when a fragment is selected and the item is not update or feedback.
        // It then binds the right button, sets the title and closes the menu 100 ms later.
        if (fragmentListener != null) {
            if (infoId != com.jaldezo.sydefen5.R.drawable.update_menu
                    && infoId != com.jaldezo.sydefen5.R.drawable.feedback) {
                switchFragment(currPosId);
                btn_action_right.setOnClickListener(fragmentListener);
                setTitle(title);
                tv_title.setText(getTitle());
                handler.sendEmptyMessageDelayed(SHOW_CONTENT, 100);
            }

        }
    }

    /**
     * Update prompt with only a "yes" button that cannot be cancelled. It opens the download URL,
     * tells players to stop (PlayInfoMessage 2), closes tracked activities, clears the VIP lists,
     * then finishes and kills the process.
     */
    private void showUpdateDialogNoCancel(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.version_upgrade));
        builder.setMessage(getString(com.jaldezo.sydefen5.R.string.Found_new_version_please_update_now));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    MainActivity.this.startActivity(intent);
                    EventBus.getDefault().post(new PlayInfoMessage(2));
                    BaseActivity.exitListApp();
                    // For these four app names, BlockPreference.needStart is cleared before the
                    // process exits.
                    if ("XVR Pro".equals(AppPresenter.getAppName()) || "ATCloud".equals(AppPresenter.getAppName())
                            || "Sydefen".equals(AppPresenter.getAppName()) || "TopsView".equals(AppPresenter.getAppName())) {
                        BlockPreference.needStart = false;
                    }
                    ProtocolInteractive.sVIPList.clear();
                    Configure.RESET_LIST.clear();
                    Configure.LIST.clear();
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog dlg = builder.create();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Can be called from any thread. The dialog is built on the UI thread and skipped if the
     * activity is already destroyed.
     */
    private void showErrorDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                final Dialog dialog = DialogUtil.getConfirmDialog(MainActivity.this, msg, getString(R.string.yes), new DialogUtil.onPositiveListener() {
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
     * Optional update prompt: "yes" opens the URL in a viewer, "no" only dismisses; a failure to
     * launch the viewer is only logged.
     */
    private void showUpdateDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.version_upgrade));
        builder.setMessage(getString(com.jaldezo.sydefen5.R.string.Found_new_version_update_now));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    MainActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dlg = builder.create();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * 收集设备参数信息
     */
    public String collectClientInfo() {
        // Produces five lines of the form "label value\r\n": brand, model, product, OS type and OS
        // release. The builder is cleared after toString, which has already copied its contents.
        StringBuilder builder = new StringBuilder();
        // get client info
        builder.append(getString(com.jaldezo.sydefen5.R.string.brand) + SPACE_SEPARATOR
                + android.os.Build.BRAND + LINE_SEPARATOR);

        builder.append(getString(com.jaldezo.sydefen5.R.string.model_name) + SPACE_SEPARATOR
                + android.os.Build.MODEL + LINE_SEPARATOR);

        builder.append(getString(com.jaldezo.sydefen5.R.string.model_num) + SPACE_SEPARATOR
                + android.os.Build.PRODUCT + LINE_SEPARATOR);

        builder.append(getString(com.jaldezo.sydefen5.R.string.os_type) + SPACE_SEPARATOR + "Android"
                + LINE_SEPARATOR);

        builder.append(getString(com.jaldezo.sydefen5.R.string.os_version) + SPACE_SEPARATOR + Build.VERSION.RELEASE
                + LINE_SEPARATOR);

        String info = builder.toString();
        builder.delete(0, builder.length());
        return info;
    }

    /**
     * Returns the versionName from the package manager, or "" if the lookup throws.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * The subject is the app name, the feedback label and "(Android-V" plus getVersion() plus ")".
     * The body is three tip strings separated by blank lines, followed by collectClientInfo().
     */
    public void sendMailByIntent() {
        String[] email = {"support@vendor.example"};
        String title = getResources().getString(com.jaldezo.sydefen5.R.string.App_Name) + SPACE_SEPARATOR
                + getResources().getString(R.string.kUserFeedback) + " (Android-V" + getVersion() + ")";
        String text = getString(com.jaldezo.sydefen5.R.string.mail_tip1) + "\r\n\r\n\r\n\r\n"
                + getString(com.jaldezo.sydefen5.R.string.mail_tip12) + "\r\n\r\n\r\n\r\n"
                + getString(com.jaldezo.sydefen5.R.string.mail_tip3) + "\n" + collectClientInfo();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.kMailFeedback)));
    }

    /**
     * Volume keys adjust music with the volume UI and DTMF silently, then fall through to super.
     * Back always returns true: playback confirms before stopping if a window is playing, preview
     * confirms an app exit, cloud confirms exit only while logged out, and every other page goes
     * back to the preview.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                audioManager.adjustStreamVolume(AudioManager.STREAM_DTMF, AudioManager.ADJUST_RAISE, 0);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                audioManager.adjustStreamVolume(AudioManager.STREAM_DTMF, AudioManager.ADJUST_LOWER, 0);
                break;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currPosId == R.drawable.new_menu_playback) {
                if (FragmentPlayback.isWinPlaying()) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(getString(com.jaldezo.sydefen5.R.string.App_Name))
                            .setIcon(android.R.drawable.ic_lock_power_off)
                            .setMessage(getString(R.string.kClosePlayDevice))
                            .setPositiveButton(getString(R.string.kConfirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            final AppPreferences appPreferences = AppPreferences.getPreferences(getApplicationContext(), "Settings");
                                            if (appPreferences != null) {
                                                // "isload" is saved as true before playback is
                                                // stopped with PlayInfoMessage(3) and the preview is
                                                // shown.
                                                appPreferences.saveBooleanPreferences("isload", true);
                                            }
                                            EventBus.getDefault().post(new PlayInfoMessage(3));
                                            switchLiveShow();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.kCancel), null).show();
                } else {
                    switchLiveShow();
                }
                return true;
            } else if (currPosId == R.drawable.new_menu_preview) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(com.jaldezo.sydefen5.R.string.App_Name))
                        .setIcon(android.R.drawable.ic_lock_power_off)
                        .setMessage(getString(R.string.kLogoutApp))
                        .setPositiveButton(getString(R.string.kConfirm),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        final AppPreferences appPreferences = AppPreferences.getPreferences(getApplicationContext(), "Settings");
                                        if (appPreferences != null) {
                                            appPreferences.saveBooleanPreferences("isload", true);
                                        }
                                        // Exit path: PlayInfoMessage(2) tells the players to stop,
                                        // then the tracked activities close and this screen
                                        // finishes.
                                        EventBus.getDefault().post(new PlayInfoMessage(2));
                                        BaseActivity.exitListApp();
                                        if ("XVR Pro".equals(AppPresenter.getAppName()) || "ATCloud".equals(AppPresenter.getAppName())
                                                || "Sydefen".equals(AppPresenter.getAppName()) || "TopsView".equals(AppPresenter.getAppName())) {
                                            BlockPreference.needStart = false;
                                        }
                                        finish();
                                    }
                                })
                        .setNegativeButton(getString(R.string.kCancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                }).show();
                return true;
            } else if (currPosId == R.drawable.new_menu_cloud) {
                if (AppPresenter.loginInstance == null) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(com.jaldezo.sydefen5.R.string.App_Name))
                            .setIcon(android.R.drawable.ic_lock_power_off)
                            .setMessage(getString(R.string.kLogoutApp))
                            .setPositiveButton(getString(R.string.kConfirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            final AppPreferences appPreferences = AppPreferences.getPreferences(getApplicationContext(), "Settings");
                                            if (appPreferences != null) {
                                                appPreferences.saveBooleanPreferences("isload", true);
                                            }
                                            EventBus.getDefault().post(new PlayInfoMessage(2));
                                            BaseActivity.exitListApp();
                                            if ("XVR Pro".equals(AppPresenter.getAppName()) || "ATCloud".equals(AppPresenter.getAppName())
                                                    || "Sydefen".equals(AppPresenter.getAppName()) || "TopsView".equals(AppPresenter.getAppName())) {
                                                BlockPreference.needStart = false;
                                            }
                                            // The cloud exit also clears the VIP list and both
                                            // prompt sets, so a later launch prompts again.
                                            ProtocolInteractive.sVIPList.clear();
                                            Configure.LIST.clear();
                                            Configure.RESET_LIST.clear();
                                            ULog.d(TAG, "onClick 退出应用 = ");
                                            finish();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.kCancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    }).show();
                    return true;
                } else {
                    switchLiveShow();
                    return true;
                }
            } else {
                switchLiveShow();
                return true;
            }
        }
        return (super.onKeyDown(keyCode, event));
    }

    /**
     * Any push message brings the preview to the front.
     */
    public void onEventMainThread(ReceivePushMsg msg) {
        switchLiveShow();
    }

    /**
     * Landscape hides the action bar and status bar. If the page does not allow landscape, or the
     * menu is open, the menu is toggled first, which can open it on such pages. Portrait shows
     * both bars again. onCreate calls this once with the starting configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: //相对于竖屏来说屏幕宽度为最长边的长方形
                if (allowLandScape && !getSlidingMenu().isMenuShowing()) {
                    getActionBar().hide();
                    ActivityUtil.hideStatusBar(this, true);
                } else {
                    getSlidingMenu().toggle();
                    getActionBar().hide();
                    ActivityUtil.hideStatusBar(this, true);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT: //相对于横屏来说屏幕高度为长边的长方形
                ActivityUtil.hideStatusBar(this, false);
                getActionBar().show();

                break;
            default:
                break;
        }
    }

    /**
     * Callback from ProtocolInteractive with the server's login JSON. On the pool it deletes every
     * stored row and inserts one, so getLastDate always reads that JSON as row 0.
     */
    @Override
    public void loginSuccess(final String json) {
        ThreadPoolUtil.execute(new Runnable() {

            @Override
            public void run() {
                AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().deleteAll();
                DBDiviceInfoBean regionLocalBean = new DBDiviceInfoBean(null, json);
                AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().insertOrReplace(regionLocalBean);
            }
        });
    }

    /**
     * For a status change, the "devId" extra is looked up in DeviceStatusManager's map. When
     * found, the status is written into every matching bean in all three lists and one
     * DeviceStatus event is posted; an unknown id does nothing. "AlarmSettingChange" restarts the
     * query timer.
     */
    public class DeviceStatusListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.jaldezo.monitor.manager.DeviceStatusManager.OnChanged.CALL")) {
                Bundle bundle = intent.getExtras();
                String devId = (String) bundle.get("devId");
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
                if (statusMap.containsKey(devId)) {
                    DeviceStatusManager.DeviceStatusObject statusObject = statusMap.get(devId);
                    if (AppPresenter.BeanCollections.dlistOnLogin != null) {
                        List<DeviceBean> beanList = AppPresenter.BeanCollections.dlistOnLogin;
                        for (DeviceBean deviceBean : beanList) {
                            if (devId.equals(deviceBean.devno)) {
                                deviceBean.status = statusObject.getDevStatus();
                            }
                        }
                    }
                    if (MonitorApp.mBeanCollections.nativeDeviceList != null) {
                        List<DeviceBean> beanList = MonitorApp.mBeanCollections.nativeDeviceList;
                        for (DeviceBean deviceBean : beanList) {
                            if (devId.equals(deviceBean.devno)) {
                                deviceBean.status = statusObject.getDevStatus();
                            }
                        }
                    }
                    if (AppPresenter.BeanCollections.dlist != null) {
                        List<DeviceBean> beanList = AppPresenter.BeanCollections.dlist;
                        for (DeviceBean deviceBean : beanList) {
                            if (devId.equals(deviceBean.devno)) {
                                deviceBean.status = statusObject.getDevStatus();
                            }
                        }
                    }
                    EventBus.getDefault().post(new DeviceStatus(devId, statusObject.getDevStatus()));
                }
            } else if (action.equalsIgnoreCase("AlarmSettingChange")) {
                ULog.d(TAG, "onReceive 报警订阅 = ");
                startQueryTimer();
            }
        }
    }

    /**
     * Maps a channel count to a layout value: 1 gives 1; 0 and 2 to 4 give 2; 5 to 9 give 3; 10
     * and above give 4; negative counts give 0. For example, 7 restored channels give 3.
     */
    private int getChannelNum(int num) {
        int channelNum;
        if (num == 1) {
            channelNum = 1;
        } else if (1 < num && num < 5 || num == 0) {
            channelNum = 2;
        } else if (4 < num && num < 10) {
            channelNum = 3;
        } else if (num > 9) {
            channelNum = 4;
        } else {
            channelNum = 0;
        }
        return channelNum;

    }
}
