/*
 * Pairs a device to the phone's current Wi-Fi by playing the network name and password as sound,
 * then watching the LAN for a device that was not there before. The start button runs a first LAN
 * search to record devices already present. It then starts a background loop that plays the
 * encoded data up to three times, while repeated later searches look for a new gid. Results meet
 * in the main-thread handler: a found gid, the 60-second timeout and dialog dismissals all arrive
 * there as messages. Setting cycleNum to UPPER_LIMIT stops both playback and further search
 * rounds.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.common.gooclient.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.entry.SaveSuccess;
import com.jaldezo.monitorpresenter.network.utils.NetworkTools;

import de.greenrobot.event.EventBus;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

/**
 * Implements OnLanSearchListener itself for the lanSearcher() path, whose results fill foundGids;
 * the pairing flow instead uses a fresh MyOnLanSearchListener for each round.
 */
public class AddSonicConfigeActivity extends BaseActivity implements OnLanSearchListener {

    private static final int SHOW_DIALOG = 101;
    private WifiManager wifiManager;
    private WifiInfo mWifiInfo;
    private List<ScanResult> wifiList;
    private Spinner ssid_SP;
    private EditText passwor_ET;
    private wifiBroadcast broadcast;
    List<String> firstRoundGids = new ArrayList<String>();
    List<String> laterRoundGids = new ArrayList<String>();
    private boolean isStartConfig;
    private boolean isFristSearch;
    private DialogUtil mDialogWait;
    /**
     * Timeout of 60,000 ms for HANDLER_OVER_TIME, which matches the three 20-second waits of a
     * full playback run.
     */
    private static final int TIME = 60 * 1000;
    private static final int DISSMISSS = 100;
    private static final int HANDLER_VOICE_STATE = 0;
    private static final int HANDLER_OVER_TIME = 13;
    /**
     * Set once Searchhavenew reports a gid; after that, onSearchFinish no longer starts another
     * round.
     */
    private boolean isGetGid = false;
    Set<String> foundGids=new HashSet<String>();
    private LanSearchIndep lanSearcher;
    private String gid;
    private boolean isSearchSuccess;
    private ArrayList<DeviceInfo> mInfos;

    static {
        // Runs once when the class is first loaded, before any instance exists; if the native
        // library is missing, the class fails to load.
        System.loadLibrary("voiceRecog");
    }


    private TextView mSsidWifiNameTv;

    private static final int SLEEP_TIME = 1000 * 20;
    ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
    VoicePlayer player;
    int channel;
    private String ssid;
    private List<String> wifiStrList = new ArrayList<>();
    /**
     * Play counter shared with the background playback thread, hence volatile. It starts at 1 for
     * each run. Playback and search restarts stop once it reaches UPPER_LIMIT (4), and onDestroy,
     * cancel, timeout and a found gid all force it to 4.
     */
    private volatile int cycleNum = 1;
    /**
     * Run number bumped by each startConfigure; a playback thread keeps its own copy and stops at
     * its next check once a newer run has started.
     */
    private volatile int playRound;
    private static final int UPPER_LIMIT = 4;
    private Handler scanHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.jaldezo.sydefen5.R.layout.activity_add_sonic_confige);
        setTitle(getString(R.string.kAddDevice));
        getActionBar().setCustomView(com.jaldezo.sydefen5.R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        initActionBar();
        // initView must run before initData, because initData may call openWifi or scanWifi, and
        // both use mDialogWait created in initView.
        initView();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The playback thread and searchers can outlive the activity, so forcing the counter to
        // the limit ends both the play loop and round restarts.
        cycleNum = UPPER_LIMIT;
        toneGenerator.release();
        if (mDialogWait != null) {
            mDialogWait.dismiss();
        }
        // The catch covers unregisterReceiver throwing for a receiver that is not registered.
        try {
            if (broadcast != null) {
                unregisterReceiver(broadcast);
            }
            // Drops any pending timeout or dismiss message, so the handler does not show dialogs
            // for a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in initData for Wi-Fi state changes. When Wi-Fi reaches the enabled state, for
     * example after openWifi, it closes the wait dialog and scans so the current SSID gets filled
     * in.
     */
    public class wifiBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            if (!paramIntent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                return;
            }
            if (paramIntent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) == WifiManager.WIFI_STATE_ENABLED) {
                // A late broadcast on a finishing activity is ignored, since scanWifi would show a
                // dialog on it.
                if (!isDestroyed() && !isFinishing()) {
                    handler.sendEmptyMessage(DISSMISSS);
                    scanWifi();
                }
            }
        }
    }

    /**
     * Shows a one-button dialog; with type false, as for a timeout, confirming only closes it.
     * With type true, confirming opens EquipmentInfoActivity if the gid is not yet in the device
     * list, posts SaveSuccess at once and APConfigueResult 500 ms later, then finishes.
     */
    private void showAlerterDialog(final String gid, int title, int message, final boolean type) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(title))
                .setMessage(getString(message))
                .setPositiveButton(getString(R.string.kConfirm), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (type) {
                            // The gid is checked again at click time against MonitorApp's device
                            // list.
                            if (!isGidExist(gid)) {
                                Intent intent = new Intent(AddSonicConfigeActivity.this, EquipmentInfoActivity.class);
                                startActivity(intent);
                            }
                            // The delayed post uses a new main-thread Handler, so it still runs
                            // after finish() and reaches whoever is subscribed at that moment.
                            Handler handler2 = new Handler();
                            handler2.postDelayed(new Runnable() {
                                public void run() {
                                    EventBus.getDefault().post(new APConfigueResult(gid));
                                }
                            }, 500);
                            EventBus.getDefault().post(new SaveSuccess(true));
                            finish();
                        }
                    }
                }).show();
    }

    /**
     * Shown when the new gid is already in the device list; the parameter is only the message
     * text, and the confirm button reads the gid field instead. On confirm it posts SaveSuccess,
     * collects that device's channels through getJSONObject and, one second later, posts a
     * PlayInfoMessage with them and a page count from getChannelNum.
     */
    private void deviceExisting(String gid) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.kPrompt))
                .setIcon(android.R.drawable.ic_lock_power_off)
                .setMessage(gid)
                .setPositiveButton(getString(R.string.kConfirm), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty gid field skips all events, and the button only closes the
                        // screen.
                        if (!TextUtils.isEmpty(AddSonicConfigeActivity.this.gid)) {
                            EventBus.getDefault().post(new SaveSuccess(true));
                            getJSONObject(AddSonicConfigeActivity.this.gid);
                            android.os.Handler handler = new android.os.Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    EventBus.getDefault().post(new PlayInfoMessage(mInfos, 1, getChannelNum(mInfos.size())));
                                }
                            }, 1000);
                        }
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * Event carrying the configured gid; AddSonicDeviceActivity finishes when it receives one with
     * a non-null Gid.
     */
    public class APConfigueResult {
        public String Gid;

        public APConfigueResult(String gid) {
            this.Gid = gid;
        }
    }

    /**
     * Rebuilds mInfos with one checked DeviceInfo per channel of the device whose devno equals
     * gid. The match is case-sensitive, unlike isGidExist, and other devices add nothing.
     */
    private void getJSONObject(String gid) {
        mInfos = new ArrayList<>();
        ArrayList<BeanCollections.DeviceBean> beanBases = MonitorApp.mBeanCollections.dlist;
        // Without a login, the local list is used. A null or empty local list falls back to dlist,
        // and a null result leaves mInfos empty.
        if (AppPresenter.loginInstance == null) {
            beanBases = MonitorApp.mBeanCollections.nativeDeviceList;
        }

        if (beanBases == null || beanBases.size() == 0) {
            beanBases = MonitorApp.mBeanCollections.dlist;
        }
        if (beanBases == null) {
            return;
        }
        int i = 0;
        for (BeanCollections.DeviceBean base : beanBases) {
            // chanums is a numeric string, so a device with chanums "4" yields channels 0 to 3; a
            // non-number throws NumberFormatException.
            for (i = 0; i < Integer.valueOf(base.chanums); i++) {
                // The default name is the kCamera string followed by the 1-based index; a name
                // parsed from chaname under the key "0", "1", and so on replaces it.
                String channelName = getResources().getString(R.string.kCamera) + (i + 1);
                if (base.chNameMap == null) {
                    // The parsed map is cached on the bean, so chaname is split only once per
                    // bean.
                    base.chNameMap = BeanCollections.splitterChName(base.chaname);
                    if (base.chNameMap.containsKey(i + "")) {
                        channelName = base.chNameMap.get(i + "");
                    }
                } else if (base.chNameMap.containsKey(i + "")) {
                    channelName = base.chNameMap.get(i + "");
                }
                if (gid.equals(base.devno)) {
                    LogUtil.v("FreecamPro", "devname = " + base.devname + " channelname=" + channelName);
                    DeviceInfo info = new DeviceInfo(base.devno, base.devname, base.devuser, base.devpwd, i, channelName, base.gidtype, Integer.valueOf(base.chanums), 0);
                    info.setChecked(true);
                    mInfos.add(info);
                }
            }
        }

    }


    /**
     * Matches gidStr against devno in dlist only, ignoring case; a null dlist counts as not found.
     */
    public boolean isGidExist(String gidStr) {
        if (MonitorApp.mBeanCollections.dlist == null) return false;
        for (BeanCollections.DeviceBean bean : MonitorApp.mBeanCollections.dlist) {
            if (gidStr.equalsIgnoreCase(bean.devno)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the right action-bar button, makes the left one close the screen and copies the title
     * into the custom title view; it needs the custom view set in onCreate first.
     */
    private void initActionBar() {
        getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_right_bto).setVisibility(View.INVISIBLE);

        ImageButton backBtn = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_left_bto);
        backBtn.setImageResource(com.jaldezo.sydefen5.R.drawable.back_selector);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView actionTitleText = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_title_text);
        actionTitleText.setText(getTitle());
    }

    private void initView() {
        mDialogWait = new DialogUtil(AddSonicConfigeActivity.this);
        passwor_ET = findViewById(com.jaldezo.sydefen5.R.id.password_et);
        findViewById(com.jaldezo.sydefen5.R.id.btn_start_configure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so leading or trailing spaces never reach the encoded sound.
                String psd = passwor_ET.getText().toString().trim();
                if (!NetworkTools.isWifiOpened(getApplicationContext())) {
                    Toast.makeText(AddSonicConfigeActivity.this, getString(R.string.kPleaseTurnOnYourPhonesWiFi), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!NetworkTools.isWifiConnected(getApplicationContext())) {
                    ToastUtil.showToast(AddSonicConfigeActivity.this, R.string.kNoConnectWifi);
                    return;
                }
                // ssid is filled only by a completed scanWifi; it stays empty when location was
                // off, so pairing cannot start.
                if (TextUtils.isEmpty(ssid)) {
                    ToastUtil.showToast(AddSonicConfigeActivity.this, R.string.kWifiNeedToOpenTheGPSSwitch);
                    return;
                }
                isStartConfig = true;
                isSearchSuccess = false;
                // Gids from the first round go to firstRoundGids; later rounds go to
                // laterRoundGids.
                isFristSearch = true;
                // The baseline search starts before playback so its results can show which devices
                // were already present.
                startSearch();

                // startConfigure resets cycleNum, so a second tap restarts playback from the first
                // play.
                startConfigure(psd);
            }
        });
        mSsidWifiNameTv = findViewById(com.jaldezo.sydefen5.R.id.ssid_wifi_name_tv);
    }

    private void initData() {
        registerBroadCast();
        wifiManager = (WifiManager) getSystemService(this.WIFI_SERVICE);
        mWifiInfo = wifiManager.getConnectionInfo();
        if (!wifiManager.isWifiEnabled()) {
            // Enabling is asynchronous; the scan then runs from wifiBroadcast once the state
            // reaches enabled.
            openWifi();
        } else {
            scanWifi();
        }
        autoSetAudioVolume();
        // 19 carrier frequencies starting at 4000 Hz, 150 Hz apart
        int[] freqs = new int[19];
        // The last frequency is 4000 + 18 × 150 = 6700 Hz.
        for (int j = 0; j < 19; j++) {
            freqs[j] = 4000 + j * 150;
        }
        player = new VoicePlayer();
        player.setFreqs(freqs);
    }

    /**
     * Drives the search rounds. After the baseline round it starts the first later round if
     * pairing has begun; after each later round it looks for a new gid and, while none is found
     * and playback continues, starts another.
     */
    class MyOnLanSearchListener implements OnLanSearchListener {
        LanSearchIndep searcher;


        @Override
        public void onSearched2(String gid, String strIpaddr) {
            if (isFristSearch) {
                firstRoundGids.add(gid);
            } else {
                laterRoundGids.add(gid);
            }
        }

        @Override
        public void onSearched(String gid, String strIpaddr) {
        }

        @Override
        public void onSearchFinish() {
            if (searcher != null) {
                searcher.stop();
            }
            if (isFristSearch) {
                // The flag is cleared before the next round starts, so that round's results go to
                // laterRoundGids.
                isFristSearch = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks that the baseline round has finished.
                        isSearchSuccess = true;
                        if (isStartConfig) {
                            startSearch();
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Searchhavenew();
                        // Rounds repeat until a new gid is reported or cycleNum reaches
                        // UPPER_LIMIT through the last play, cancel, timeout or onDestroy.
                        if (!isGetGid && cycleNum < UPPER_LIMIT) {
                            startSearch();
                        }
                    }
                });
            }
        }
    }

    /**
     * The searcher is local, not the field; its listener keeps it and stops it when the round
     * finishes.
     */
    private void startSearch() {
        MyOnLanSearchListener listener = new MyOnLanSearchListener();
        LanSearchIndep lanSearcher = new LanSearchIndep(this, listener);
        listener.searcher = lanSearcher;
        lanSearcher.start();
    }

    /**
     * Reports the first entry of laterRoundGids (which keeps entries across rounds) that the first
     * search did not find: a device already on the LAN before the sound played is passed over.
     * Setting isGetGid ends further search rounds.
     */
    private void Searchhavenew() {
        if (laterRoundGids != null && laterRoundGids.size() > 0) {
            Iterator<String> iterator = laterRoundGids.iterator();
            while (iterator.hasNext()) {
                String gid = iterator.next();
                if (firstRoundGids != null && firstRoundGids.contains(gid)) {
                    continue;
                }
                // The gid goes through handleMessage, which stops playback and the timeout before
                // showing any dialog.
                Message msgs = handler.obtainMessage();
                isGetGid = true;
                msgs.what = HANDLER_VOICE_STATE;
                msgs.obj = gid;
                handler.sendMessage(msgs);
                break;
            }
        }
    }

    /**
     * Created on the main thread, so every message here runs there; all dialog work for timeout, a
     * found gid and dismissal goes through it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {
                case HANDLER_OVER_TIME:
                    /* 配置超时 */
                    cycleNum = UPPER_LIMIT;
                    // Forcing the counter ends playback and later rounds; the prompt uses type
                    // false, so confirming only closes it.
                    mDialogWait.dismiss();
                    if (!isFinishing()) {
                        showAlerterDialog("", R.string.kPrompt, R.string.kConfigureTimeOut, false);
                    }
                    break;
                case HANDLER_VOICE_STATE:
                    // Kept in the field so the confirm button of deviceExisting can read it.
                    gid = (String) msg.obj;
                    cycleNum = UPPER_LIMIT;
                    // The pending timeout is removed so a timeout prompt cannot follow the success
                    // prompt.
                    handler.removeMessages(HANDLER_OVER_TIME);
                    mDialogWait.dismiss();
                    if (!isFinishing()) {
                        if(isGidExist(gid)){
                            deviceExisting(getResources().getString(R.string.kErrorDeviceExist));
                        }else {
                            showAlerterDialog(gid, R.string.kPrompt, R.string.kConfigureSuceed, true);
                        }
                    }
                    break;
                case DISSMISSS:
                    mDialogWait.dismiss();
                    break;
                default:
                    break;
            }


        }
    };

    @Override
    public void onSearched(String gid, String ip) {

    }

    @Override
    public void onSearched2(String gid, String ip) {
        // The set collapses repeated reports of the same gid.
        foundGids.add(gid);
    }

    @Override
    public void onSearchFinish() {

        // Stops the searcher created by lanSearcher().
        lanSearcher.stop();

        for (String gid:foundGids) {
            if (gid.equals(this.gid)){
                break;
            }
        }
    }
    private void lanSearcher() {
        // Clears earlier results, then starts a searcher that reports to this activity's own
        // listener methods.
        foundGids.clear();
        lanSearcher = new LanSearchIndep(this, this);
        if (lanSearcher != null) {
            lanSearcher.start();
        }
    }
    private void startConfigure(final String psd) {
        final int round;
        // The reset and the bump happen under the activity lock, which the loop also takes before
        // cycleNum++, so an older loop cannot raise the new run's counter.
        synchronized (this) {
            cycleNum = 1;
            round = ++playRound;
        }
        // The timeout is queued before playback; a found gid, cancel or onDestroy removes it.
        handler.sendEmptyMessageDelayed(HANDLER_OVER_TIME, TIME);
        mDialogWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cycleNum = UPPER_LIMIT;
                handler.removeMessages(HANDLER_OVER_TIME);
                mDialogWait.dismiss();
                ToastUtil.showToast(AddSonicConfigeActivity.this, R.string.kCancelTheConfiguration);
            }
        });
        mDialogWait.showDialog(getResources().getString(R.string.kStartTheConfiguration));
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // With cycleNum starting at 1, the loop plays at 1, 2 and 3 and stops when the
                // count reaches 4: three plays, each followed by a 20-second wait.
                while (cycleNum < UPPER_LIMIT && round == playRound) {
                    // Encodes ssid and psd together and plays them through player with the
                    // frequencies set in initData.
                    player.play(DataEncoder.encodeSSIDWiFi(ssid, psd), 1, 200);
                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    synchronized (AddSonicConfigeActivity.this) {
                        // Rechecked after the sleep, since a newer run may have started during the
                        // 20 seconds.
                        if (round != playRound) {
                            break;
                        }
                        cycleNum++;
                    }
                }
            }
        });
    }

    /**
     * Sets the music-stream volume to 80% of its maximum, truncated: a maximum of 15 gives 12, and
     * a maximum of 7 gives 5.6, set as 5. Flag 0 shows no volume UI.
     */
    public void autoSetAudioVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        double percent = 0.8;

        // get max audio volume
        int audio_max_vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        double des_vol = audio_max_vol * percent;

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) des_vol, 0);
    }

    /**
     * 打开wifi
     */
    private void openWifi() {
        mDialogWait.showDialog("正在打开WiFi...");
        // setWifiEnabled runs off the main thread; wifiBroadcast reports completion and closes
        // this dialog.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                wifiManager.setWifiEnabled(true);
            }
        });
    }

    /**
     * True if either the GPS or the network location provider is on; scanWifi requires this on API
     * 23 and later before reading network names.
     */
    public boolean isGpsOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * 扫描wifi
     */
    private void scanWifi() {
        mDialogWait.showDialog(getResources().getString(R.string.kScanWifi));
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!isGpsOPen(AddSonicConfigeActivity.this)) {
                        // No Wi-Fi name can be read: ToastUtil shows the message on the main thread,
                        // the wait dialog closes and ssid stays empty, so start is refused.
                        ToastUtil.showToast(AddSonicConfigeActivity.this,R.string.kWifiNeedToOpenTheGPSSwitch);
                        handler.sendEmptyMessage(DISSMISSS);
                        return;
                    }
                }

                // The lock on wifiStrList keeps the UI-thread read of its first entry from
                // overlapping this rebuild.
                synchronized (wifiStrList) {
                    wifiList = wifiManager.getScanResults();
                    for (ScanResult scanResult : wifiList) {
                        // Networks with blank names are skipped.
                        if (!"".equals(scanResult.SSID.trim())) {
                            wifiStrList.add(scanResult.SSID);
                        }
                    }
                    mWifiInfo = wifiManager.getConnectionInfo();
                    String ssid1 = mWifiInfo.getSSID();
                    // getSSID wraps the name in double quotes, as "Home", so the first and last
                    // characters are cut to get Home. mWifiInfo is read again on each scan.
                    String currentSsid = ssid1.substring(1, ssid1.length() - 1);
                    // Removing one earlier copy and inserting at 0 puts the connected network
                    // first. A scan of [Office, Home] while on Home gives [Home, Office], and the
                    // UI then takes entry 0 as ssid.
                    wifiStrList.remove(currentSsid);
                    wifiStrList.add(0, currentSsid);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddSonicConfigeActivity.this, android.R.layout.simple_dropdown_item_1line, wifiStrList);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (wifiStrList != null) {
                            synchronized (wifiStrList) {
                                ssid = wifiStrList.get(0);
                            }
                            mSsidWifiNameTv.setText(ssid);
                        }
                        handler.sendEmptyMessage(DISSMISSS);
                    }
                });
            }
        });
    }

    /**
     * 注册广播
     */
    private void registerBroadCast() {
        // Registered before Wi-Fi may be enabled, so the enabled broadcast is not missed;
        // onDestroy unregisters it.
        broadcast = new wifiBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(broadcast, intentFilter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Maps a channel count to a page count: 0 gives 2, 1 gives 1, 2 to 4 give 2, 5 to 9 give 3, 10
     * or more give 4, and negatives give 0. For example, 4 channels give 2 and 6 give 3.
     */
    private int getChannelNum(int deviceNum) {
        int pagerCount;
        if (deviceNum == 1) {
            pagerCount = 1;
        } else if (1 < deviceNum && deviceNum < 5 || deviceNum == 0) {
            pagerCount = 2;
        } else if (4 < deviceNum && deviceNum < 10) {
            pagerCount = 3;
        } else if (deviceNum > 9) {
            pagerCount = 4;
        } else {
            pagerCount = 0;
        }
        return pagerCount;
    }
}
