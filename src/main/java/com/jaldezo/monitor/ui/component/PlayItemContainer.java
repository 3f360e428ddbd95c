/*
 * Hosts one video window for one device channel: it builds a video view, opens a live stream, or,
 * when the item carries a recorded-video time range, searches the device for recordings and plays
 * them back, and it writes connection state into a bottom text view. Callbacks from the streaming
 * library arrive on library threads, and each one is packed into a Message for `handler`, whose
 * handleMessage is the one place that changes views and playback state. A second handler,
 * mPlayBackHandle, sends the recording search and retries it with the other record version if no
 * answer arrives in time. setItem must run before play or click, because it looks up the child
 * views and then posts refresh_WindowLinearLayout, which starts play(). The fields player, source,
 * renderer and vodChannel are shared by all these paths; each play replaces them and stop clears
 * them.
 */
package com.jaldezo.monitor.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.gooclient.R;
import com.sydefen.protocol._TLV_V_VideoModeResponse;
import com.jaldezo.monitor.CompanyVersion;
import com.jaldezo.monitor.Constants;
import com.jaldezo.monitor.IConfigure;
import com.jaldezo.monitor.RecordVersionManager;
import com.jaldezo.monitor.entity.RemoteFile;
import com.jaldezo.monitor.manager.DeviceStatusManager;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.BitmapUtil;
import com.jaldezo.monitor.util.DialogAllCueUtils;
import com.jaldezo.monitor.util.GidUtils;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitor.util.ViewUtil;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import make.r2d2.serialization.IOAlarmSetBean;
import make.r2d2.serialization.NArchive;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GlnkDataSourceListener for stream and playback callbacks, and
 * OnVideoSizeChangedListener so that the renderer can report a new picture size; that report is
 * passed to handler as onVideoSizeChanged and then refits the drawing matrix.
 */
public class PlayItemContainer extends LinearLayout implements GlnkDataSourceListener,
        VideoRenderer.OnVideoSizeChangedListener {
    private static final String TAG = "PlayItemContainer";
    /**
     * Message codes 100 to 127 share handler's switch with the HANDLER_* codes 4 to 16, the bare
     * animation codes 0 to 3 and SEARCH_TIME_OUT (0x80, which is 128). A new code must avoid all
     * of these. mPlayBackHandle uses its own codes 0, SEARCH_NEW and SEARCH_OLD and does not clash
     * with handler.
     */
    private static final int play_onConnecting = 100;
    private static final int play_onConnected = 101;
    private static final int play_onAuthorized = 102;
    private static final int play_onDisconnected = 103;
    private static final int play_onModeChanged = 104;
    private static final int play_onReConnecting = 105;
    private static final int play_imgCallback = 106;
    private static final int refresh_WindowLinearLayout = 107;
    private static final int play_back_onConnecting = 108;
    private static final int play_back_onConnected = 109;
    private static final int play_back_onAuthorized = 110;
    private static final int play_back_onDisconnected = 111;
    private static final int play_back_onModeChanged = 112;
    private static final int play_back_onReConnecting = 113;
    private static final int play_back_imgCallback = 114;
    private static final int play_back_onPermision = 115;
    private static final int play_onTalkingResp = 116;
    private static final int play_NoData = 117;
    private static final int play_back_keep_alive = 118;
    private static final int onRemoteFileSearchItem2 = 119;
    private static final int onRemoteFileSearchItem = 120;
    private static final int play_back_onRemoteFileSearchResp = 121;
    private static final int onRemoteFileSearchResp2 = 122;
    private static final int play_back_onDevRecVersion = 123;
    private static final int onVideoSizeChanged = 124;
    private static final int onIOCtrl = 125;
    private static final int onRemoteFileEOF = 126;
    private static final int onJsonDataRsp = 127;
    /**
     * Public so that callers can name the timeout. stopSearch removes it from handler, and play()
     * schedules it each time a recording search starts.
     */
    public static final int SEARCH_TIME_OUT = 0x80;
    /**
     * Chooses which IoAlarmCallback method the HANDLER_IOALARM_CONTROL_TIME_OUT case calls: 0
     * gives getCallback(null), and 1 gives setCallback(false).
     */
    private int alarmType;
    private IoAlarmCallback ioCallback;
    /**
     * The renderer that last reported a size change. The onVideoSizeChanged case reads its matrix
     * and refits it to the new width and height.
     */
    private VideoRenderer mRenderer;

    /**
     * Returns the code from the most recent live disconnect, which the play_onDisconnected case
     * stores. It stays 0 until the first disconnect.
     */
    public int getStatus() {
        return status;
    }
	/**
	 * Recordings found by the current search. play() replaces it with a new empty list when a
	 * search starts, the two search-item cases append to it, and checkIsSearchOver sorts it. It is
	 * null until the first search.
	 */
	private ArrayList<RemoteFile> remoteFiles;

    public boolean isStartPlay() {
        return isStartPlay;
    }
    /**
     * Shows a one-button dialog whose only action is to dismiss itself. The SEARCH_TIME_OUT case
     * uses it.
     */
    private void showErrorDialog(final String msg) {
        new DialogAllCueUtils(mContext, msg, new DialogAllCueUtils.onSureListener() {
            @Override
            public void showDialogSure(Dialog dialog) {
                dialog.dismiss();
            }
        }).showDialog();
    }
    /**
     * Receives the device's answer to a talk request. The play_onTalkingResp case calls it without
     * a check, so it must be set through setTalkingStatueChangeListener before doTalk is used.
     */
    public interface onTalkingStatueChangeListener{
        void onTalkingStatueChange(int message);
    }
    private onTalkingStatueChangeListener mTalkingStatueChangeListener;
	/**
	 * Static, so one configuration is shared by every window. Call setConfigure before
	 * authorization callbacks arrive and before a time-ranged play(), because those paths call its
	 * methods directly; only isTaoshiAPP tolerates null.
	 */
	private static IConfigure configure;
    private CheckBox trackBox;

    /**
     * Replaces the configuration for every instance at once, including windows that are already
     * playing.
     */
    public static void setConfigure(IConfigure configure) {
        PlayItemContainer.configure = configure;
    }

    public boolean isSwitchStreamMode() {
        return isSwitchStreamMode;
    }

    /**
     * Listener for vodChannel, the separate channel used only to search recordings. Each callback
     * copies its arguments into a Message so that handler parses them on its own thread.
     * onConnected goes to the outer onConnected and therefore shows up as play_onConnected.
     */
    class MyGlnkVodSearchDataSource extends DataSourceListener2 {

        @Override
        public void onConnected(int nType, String sServerIP, int nServerPort) {
            PlayItemContainer.this.onConnected(nType, sServerIP, nServerPort);
        }

        /**
         * The login result of the search channel. The play_back_onAuthorized case decides the
         * record version and schedules the search.
         */
        @Override
        public void onAuthorized(int nResult) {
            Message msg = new Message();
            msg.arg1 = nResult;
            msg.what = play_back_onAuthorized;
            handler.sendMessage(msg);

        }

        @Override
        public void onPermision(int permision) {
            Message msg = new Message();
            msg.arg1 = permision;
            msg.what = play_back_onPermision;
            handler.sendMessage(msg);
        }

        @Override
        public void onDisconnected(int nResult) {
            Message msg = new Message();
            msg.arg1 = nResult;
            msg.what = play_back_onDisconnected;
            handler.sendMessage(msg);
        }

        @Override
        public void onIOCtrlByManu(byte[] buff) {

        }

        /**
         * One recording from an old-version search. The bundle keys must match those that the
         * onRemoteFileSearchItem case in handler reads back, or its fields arrive as 0.
         */
        @Override
        public void onRemoteFileSearchItem(String sFrameName, int nType,
                                           int nStartYear, int nStartMon, int nStartDay, int nStartHour,
                                           int nStartMin, int nStartSecond, int nStartMilliSencond,
                                           int nEndYear, int nEndMon, int nEndDay, int nEndHour, int nEndMin,
                                           int nEndSecond, int nEndMilliSencond) {
            Bundle bundle=new Bundle();
            bundle.putString("framename", sFrameName);
            bundle.putInt("recordType", nType);
            bundle.putInt("startYear", nStartYear);
            bundle.putInt("startMonth", nStartMon);
            bundle.putInt("startDay", nStartDay);
            bundle.putInt("startHour", nStartHour);
            bundle.putInt("startMinute", nStartMin);
            bundle.putInt("startSecond", nStartSecond);
            bundle.putInt("startMs", nStartMilliSencond);
            bundle.putInt("endYear", nEndYear);
            bundle.putInt("endMonth", nEndMon);
            bundle.putInt("endDay", nEndDay);
            bundle.putInt("endHour", nEndHour);
            bundle.putInt("endMinute", nEndMin);
            bundle.putInt("endSecond", nEndSecond);
            bundle.putInt("endMs", nEndMilliSencond);
            Message msg = new Message();
            msg.what = onRemoteFileSearchItem;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        /**
         * One recording from a new-version search. It has no file name, so the RemoteFile is built
         * with a null name, and HANDLER_REMOTE_FILE_REQUEST later asks for it by start time
         * through remoteFileRequest2.
         */
        @Override
        protected void onRemoteFileSearchItem2(int nType, int nStartYear, int nStartMon,
                                               int nStartDay, int nStartHour, int nStartMin, int nStartSecond, int nStartMilliSencond,
                                               int nEndYear, int nEndMon, int nEndDay, int nEndHour, int nEndMin, int nEndSecond,
                                               int nEndMilliSencond) {
            Bundle bundle=new Bundle();
            bundle.putInt("recordType", nType);
            bundle.putInt("startYear", nStartYear);
            bundle.putInt("startMonth", nStartMon);
            bundle.putInt("startDay", nStartDay);
            bundle.putInt("startHour", nStartHour);
            bundle.putInt("startMinute", nStartMin);
            bundle.putInt("startSecond", nStartSecond);
            bundle.putInt("startMs", nStartMilliSencond);
            bundle.putInt("endYear", nEndYear);
            bundle.putInt("endMonth", nEndMon);
            bundle.putInt("endDay", nEndDay);
            bundle.putInt("endHour", nEndHour);
            bundle.putInt("endMinute", nEndMin);
            bundle.putInt("endSecond", nEndSecond);
            bundle.putInt("endMs", nEndMilliSencond);
            Message msg = new Message();
            msg.what = onRemoteFileSearchItem2;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        /**
         * The total count of an old-version search. handler stores it in remoteFileCount so that
         * checkIsSearchOver knows when every item has arrived, whether items come before or after
         * this response.
         */
        @Override
        public void onRemoteFileSearchResp(int nGlobalResult, int nFileCount) {
            Message msg = new Message();
            msg.arg1 = nGlobalResult;
            msg.arg2 = nFileCount;
            msg.what = play_back_onRemoteFileSearchResp;
            handler.sendMessage(msg);
        }

        @Override
        protected void onRemoteFileSearchResp2(int nGlobalResult, int nFileCount) {
            super.onRemoteFileSearchResp2(nGlobalResult, nFileCount);
            Message msg = new Message();
            msg.arg1 = nGlobalResult;
            msg.arg2 = nFileCount;
            msg.what = onRemoteFileSearchResp2;
            handler.sendMessage(msg);
        }

        /**
         * The device reports its record version. The handler case switches RecordVersionManager to
         * that version and restarts the search at once.
         */
        @Override
        protected void onDevRecVersion(int versionType, int devid) {
            super.onDevRecVersion(versionType, devid);
            Message msg = new Message();
            msg.arg1 = versionType;
            msg.arg2 = devid;
            msg.what = play_back_onDevRecVersion;
            handler.sendMessage(msg);
        }

        /**
         * Playback of a requested recording has started. Unlike the other callbacks, this one
         * updates the playing flags directly, then schedules HANDLER_SET_PERCENTAGE 200 ms later
         * to apply any seek stored by seekRemotePosition.
         */
        @Override
        protected void onRemoteFileResp2(int result, int nTotalSecond, int CurFontMillseconds) {
            super.onRemoteFileResp2(result, nTotalSecond, CurFontMillseconds);
            imgViewRefresh.setVisibility(View.GONE);
            connected = true;
            remoteFilePlaying = true;
            remoteFilePausing = false;
            currentremoteFile = intentremoteFile;

            handler.sendEmptyMessageDelayed(HANDLER_SET_PERCENTAGE, 200);
        }

        @Override
        public void onKeepliveResp(int msType) {
            super.onKeepliveResp(msType);
        }
    }

    /**
     * Tells whether listening to device audio is on. setChecked reports it to the listener, and
     * startTrack and stopTrack clear it.
     */
    public boolean isTrackFlag=false;

    /**
     * Keeps the playback channel of a device with isThreeDevice set alive by sending keepliveReq
     * from a pool thread until aliveFlag is cleared. stop, repPlay and stopForStreamSwitch clear
     * the flag.
     */
    class ChannelAlive {

        private boolean aliveFlag;

        public boolean isAliveFalg() {
            return aliveFlag;
        }

        public void setAliveFalg(boolean aliveFalg) {
            this.aliveFlag = aliveFalg;
        }

        public GlnkPlayer getChannels() {
            return mGlnkPlayer;
        }

        public void setChannels(GlnkPlayer channel) {
            this.mGlnkPlayer = channel;
        }

        private GlnkPlayer mGlnkPlayer;

        /**
         * Every call submits a new loop. The loop ends when aliveFlag is false, returns quietly
         * once the player, its source or its channel is missing, and clears the flag if a request
         * throws.
         */
        public void keepAlive() {
            Runnable runnable = new Runnable() {
                public void run() {
                    while (aliveFlag) {
                        try {
                            // The sleep comes before the request, so the first keepalive goes out
                            // 5 s after the start and then one goes out every 5 s.
                            Thread.sleep(5000);
                            if (null == mGlnkPlayer) {
                                return;
                            }
                            GlnkDataSource glnkDataSource = (GlnkDataSource) mGlnkPlayer.getDataSource();
                            if (null == glnkDataSource) {
                                return;
                            }
                            GlnkChannel channel = glnkDataSource.getGlnkChannel();
                            if (null == channel) {
                                return;
                            }
                            channel.keepliveReq();
                        } catch (Exception e) {
                            aliveFlag = false;
                        }
                    }
                }
            };
            ThreadPoolUtil.execute(runnable);
        }
    }

    /**
     * View modes sent in the video mode request. SD is the default currentVideoMode, setChecked
     * reports HD to the listener, and SWITCH_STREAM_MODE reopens HD as stream type 0 and SD as
     * stream type 1.
     */
    public final static int TLV_VIEWMODE_LLD = 4;
    public final static int TLV_VIEWMODE_LD = 5;
    /**标清**/
    public final static int TLV_VIEWMODE_SD = 6;
    /**高清**/
    public final static int TLV_VIEWMODE_HD = 7;

    /**
     * TLV types. setVideoMode sends the request type, and the response type arrives through
     * onIOCtrl. The response type is also placed in arg1 as the tag that OnIOControlListener
     * receives for video mode results.
     */
    public static final int TLV_T_VIDEOMODE_RSP = 432;
    public static final int TLV_T_VIDEOMODE_REQ = 431;


    /**
     * Finds cmd in MOVE_PTZ_CMDS and animates the arrow image at the same index. Commands that are
     * not in the table return without any animation. For example, cmd 11 is at index 1, which
     * shows arrow_left.
     */
    private void showMoveAnmi(int cmd) {
        int index = -1;
        for (int i = 0; i < MOVE_PTZ_CMDS.length; i++) {
            if (cmd == MOVE_PTZ_CMDS[i]) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        // Stops the arrow that is currently running, so that only one direction shows at a time.
        if (currentAnmiImgs != null) {
            currentAnmiImgs.setVisibility(View.GONE);
            final AnimationDrawable currentanimationDrawable = (AnimationDrawable) currentAnmiImgs.getDrawable();
            currentanimationDrawable.stop();
        }
        currentAnmiImgs = moveAnmiImgs[index];
        currentAnmiImgs.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) currentAnmiImgs.getDrawable();
        animationDrawable.start();
        // Message 0 fires after 1200 ms (300 × 4) and hides and stops the arrow, so each command
        // flashes its arrow once.
        handler.sendEmptyMessageDelayed(0, 300 * 4);
    }

    private OnWinStatueCheckListener checkChangeListener;
    private OnIOControlListener ioControlListener;
    private OnRemoteSearchListener searchListener;
    private TextView equimentNameTv;

    public int streamStatus=0;

    /**
     * The device channel shown in this window, set by setItem. Most playback paths read it without
     * a null check.
     */
    private DeviceInfo item;

    /**
     * Selecting a window paints its frame red, darkens the inner layout and reports the play,
     * listening and HD states to checkChangeListener. Deselecting also stops talk and listening,
     * so audio only runs in the selected window. With no item, nothing changes.
     */
    public void setChecked(boolean on) {
        if (item == null) {
            return;
        }
        item.setChecked(on);
        if (on) {
            // Color.parseColor reads #AARRGGBB, so this is opaque red, and the deselected
            // #00FFD700 has alpha 0 and is fully transparent.
            setBackgroundColor(Color.parseColor("#FFFF0000"));
            if (mWindowLinearLayout != null)
            {
                    mWindowLinearLayout.setBackgroundColor(Color.parseColor("#FF1A1A1A"));

            }
            if (checkChangeListener != null) {
                checkChangeListener.onPlayChange(isStartPlay);
                checkChangeListener.onCurrentWinTrackStatue(isTrackFlag);
                checkChangeListener.onCurrentWinStreamStatue(currentVideoMode == TLV_VIEWMODE_HD);
            }
        } else {

            setBackgroundColor(Color.parseColor("#00FFD700"));
            if (mWindowLinearLayout != null) {
                    mWindowLinearLayout.setBackgroundColor(Color.parseColor("#FF555555"));
            }
            stopTalk();
            stopTrack();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Uses the same colours as setChecked but leaves the item, the listeners and the audio state
     * untouched.
     */
    public void setFrameHighlighted(boolean on) {
        
        if (on) {
            setBackgroundColor(Color.parseColor("#FFFF0000"));
            if (mWindowLinearLayout != null)
                mWindowLinearLayout.setBackgroundColor(Color.parseColor("#FF1A1A1A"));

        } else {

            setBackgroundColor(Color.parseColor("#00FFD700"));
            if (mWindowLinearLayout != null)
                mWindowLinearLayout.setBackgroundColor(Color.parseColor("#FF555555"));
        }
    }

    /**
     * Maps a connection, login or search code to a localized message that has the code formatted
     * into it; any code not listed falls to kDisconnected. Codes 1 and 117 both give the success
     * text. Case 18 also inserts the device name, so item must be set. play_back_onPermision
     * passes the negated permission code.
     */
    private String errorReson(int errorCode) {
        String erString="";
        switch (errorCode) {
        case 0:
            erString =  String.format(getResources().getString(R.string.connection_disconnected),errorCode);
            break;
        case 1:
            erString =  String.format(getResources().getString(R.string.lonin_success),errorCode);
            break;
    	case 117:
        	erString =  String.format(getResources().getString(R.string.lonin_success),errorCode);
        	break;
        case 2:
            erString =  String.format(getResources().getString(R.string.username_or_password_error),errorCode);
            break;
        case 4:
            erString =  String.format(getResources().getString(R.string.version_mismatch),errorCode);
            break;
        case 5:
            erString =  String.format(getResources().getString(R.string.user_exceed),errorCode);
            break;
        case 6:
            erString =  String.format(getResources().getString(R.string.device_is_offline),errorCode);
            break;
        case 7:
            erString =  String.format(getResources().getString(R.string.the_device_already_exists),errorCode);
            break;
        case 8:
            erString =  String.format(getResources().getString(R.string.device_is_busy),errorCode);
            break;
        case 9:
            erString =  String.format(getResources().getString(R.string.channel_not_supported_by_device),errorCode);
            break;
        case 10:
            erString =  String.format(getResources().getString(R.string.protocol_resolution_error),errorCode);
            break;
        case 11:
            erString =  String.format(getResources().getString(R.string.unstarted_coding),errorCode);
            break;
        case 12:
            erString =  String.format(getResources().getString(R.string.task_processing_error_occurred),errorCode);
            break;
        case 13:
            erString =  String.format(getResources().getString(R.string.configuration_failed),errorCode);
            break;
        case 14:
            erString =  String.format(getResources().getString(R.string.voice_is_not_supported),errorCode);
            break;
        case 15:
            erString =  String.format(getResources().getString(R.string.search_time_spans_the_sky),errorCode);
            break;
        case 16:
            erString =  String.format(getResources().getString(R.string.index_out_of_range),errorCode);
            break;
        case 17:
            erString =  String.format(getResources().getString(R.string.memory_allocation_failed),errorCode);
            break;
        case 18:
            erString =  String.format(getResources().getString(R.string.search_failure),item.getDevname(),errorCode);
            break;
        case 19:
            erString =  String.format(getResources().getString(R.string.There_is_no_such_user),errorCode);
            break;
        case 20:
            erString =  String.format(getResources().getString(R.string.User_is_exiting),errorCode);
            break;
        case 21:
            erString =  String.format(getResources().getString(R.string.Data_acquisition_failed),errorCode);
            break;
        case 22:
            erString =  String.format(getResources().getString(R.string.Authentication_permission_failed),errorCode);
            break;
        case 23:
            erString =  String.format(getResources().getString(R.string.Unlock_validation_failed),errorCode);
            break;
        case 24:
            erString =  String.format(getResources().getString(R.string.The_current_channel_has_no_video),errorCode);
            break;
        case 25:
            erString =  String.format(getResources().getString(R.string.Wifi_configuration_failed),errorCode);
            break;
        case 2561:
			erString =  String.format(getResources().getString(R.string.Wrong_login_protocol),errorCode);
			break;
        case 5001:
			erString =  String.format(getResources().getString(R.string.Error_opening_connection),errorCode);
			break;
        case 5002:
			erString =  String.format(getResources().getString(R.string.Error_connecting),errorCode);
			break;
        case 5110:
			erString =  String.format(getResources().getString(R.string.Internal_network_connection_timeout),errorCode);
			break;
        case 5530:
			erString =  String.format(getResources().getString(R.string.The_connection_was_immediately_disconnected),errorCode);
			break;
        case 5540:
			erString =  String.format(getResources().getString(R.string.Read_timeout),errorCode);
			break;
        case 5550:
			erString =  String.format(getResources().getString(R.string.Connection_disconnected),errorCode);
			break;
        case 5556:
			erString =  String.format(getResources().getString(R.string.network_port_error),errorCode);
			break;
        case 6110:
			erString =  String.format(getResources().getString(R.string.External_network_connection_timeout),errorCode);
			break;
        case 7110:
			erString =  String.format(getResources().getString(R.string.Distribution_connection_timeout),errorCode);
			break;
        case 7111:
			erString =  String.format(getResources().getString(R.string.Web_unauthorized_viewing),errorCode);
			break;
        case -1:
            erString =  String.format(getResources().getString(R.string.error_gid),errorCode);
            break;
        case -2:
            erString =  String.format(getResources().getString(R.string.device_offline),errorCode);
            break;
        case -3:
            erString =  String.format(getResources().getString(R.string.gid_validation_failed),errorCode);
            break;
        case -8:
            erString =  String.format(getResources().getString(R.string.login_protocol_error),errorCode);
            break;
        case -9:
            erString =  String.format(getResources().getString(R.string.connect_break),errorCode);
            break;
        case -10:
            erString =  String.format(getResources().getString(R.string.login_failed),errorCode);
            break;
        case -20:
            erString =  String.format(getResources().getString(R.string.authentication_failure),errorCode);
            break;
        case -127:
            erString =  String.format(getResources().getString(R.string.no_permision),errorCode);
            break;		
        case -4000:
            erString =  String.format(getResources().getString(R.string.System_connection_error),errorCode);
            break;
        case -4101:
        	erString =  String.format(getResources().getString(R.string.Network_is_unreachable),errorCode);
        	break;
        case -4111:
        	erString =  String.format(getResources().getString(R.string.connection_refused),errorCode);
        	break;
        case -4110:
        	erString =  String.format(getResources().getString(R.string.connection_timeout),errorCode);
        	break;
        case -4113:
        	erString =  String.format(getResources().getString(R.string.No_route_to_host),errorCode);
        	break;
        case -5000:
            erString =  String.format(getResources().getString(R.string.No_forwarding_server),errorCode);
            break;
        case -5001:
            erString =  String.format(getResources().getString(R.string.No_forwarding_server),errorCode);
            break;
        case -5299:
            erString =  String.format(getResources().getString(R.string.GID_deployment_error),errorCode);
            break;
        case -5300:
            erString =  String.format(getResources().getString(R.string.Server_domain_name_error),errorCode);
            break;
        case -5303:
        	erString =  String.format(getResources().getString(R.string.Server_domain_name_error),errorCode);
        	break;
        case -5304:
        	erString =  String.format(getResources().getString(R.string.DNS_timeout),errorCode);
        	break;
        case -5400:
            erString =  String.format(getResources().getString(R.string.no_network),errorCode);
            break;
        case -5401:
			erString =  String.format(getResources().getString(R.string.LBS_is_not_connected),errorCode);
			break;
        case -5402:
			erString =  String.format(getResources().getString(R.string.GooSvr_is_not_connected),errorCode);
			break;
        case -5403:
			erString =  String.format(getResources().getString(R.string.Device_no_connect_timeout),errorCode);
			break;
        case -5404:
			erString =  String.format(getResources().getString(R.string.Device_forward_timeout),errorCode);
			break;
        default:
        	erString =  String.format(getResources().getString(R.string.kDisconnected),errorCode);
        	break;
        }
        return erString;
    }

    /**
     * Each constructor keeps the context for the dialogs built by showErrorDialog.
     */
    public PlayItemContainer(Context context) {
        super(context);
        this.mContext = context;
    }

    public PlayItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public PlayItemContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * Swaps in a new AView so that the next player draws on a fresh view. stop and
     * stopForStreamSwitch call it before the old player is released. The new view uses
     * MATCH_PARENT until resetVideoSize sizes it again.
     */
    public void reVideoView() {
    	if (video_container != null) video_container.removeView(mVideoView);
    	addVideoView();
    }

    /**
     * If video_container is still null because setItem returned early, the view is created but not
     * attached.
     */
    private void addVideoView() {
    	mVideoView = new AView(getContext());
    	mVideoView.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoParams.leftMargin = 0;
        videoParams.topMargin = 0;
        if (video_container!=null){
            video_container.addView(mVideoView, videoParams);
        }
    }

    public void setCheckChangeListener(OnWinStatueCheckListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public void setIoControlListener(OnIOControlListener ioControlListener) {
        this.ioControlListener = ioControlListener;
    }

    public void setSearchListener(OnRemoteSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public DeviceInfo getItem() {
        return item;
    }

    // PTZ commands in the same order as MOVE_ANMI_IMG_IDS
    private static final int[] MOVE_PTZ_CMDS = {
            21,
            11,
            22,
            10,
            24,
            12,
            23,
            9,
    };

    /**
     * Entry i pairs with MOVE_PTZ_CMDS[i], so reorder both arrays together.
     */
    private static final int[] MOVE_ANMI_IMG_IDS = {
            R.id.arrow_left_up,
            R.id.arrow_left,
            R.id.arrow_left_down,
            R.id.arrow_down,
            R.id.arrow_right_down,
            R.id.arrow_right,
            R.id.arrow_right_up,
            R.id.arrow_up,
    };

    /**
     * Filled with view lookups on a pool thread in setItem. The focal arrays below are filled the
     * same way.
     */
    private ImageView moveAnmiImgs[] = new ImageView[MOVE_ANMI_IMG_IDS.length];
    private ImageView focalAddAnmiImgs[] = new ImageView[4];
    private int focalAddAnmiImgIds[] = {
            R.id.arrow_add_left_up,
            R.id.arrow_add_left_down,
            R.id.arrow_add_right_down,
            R.id.arrow_add_right_up,
    };
    private ImageView focalSubAnmiImgs[] = new ImageView[4];
    private int focalSubAnmiImgIds[] = {
            R.id.arrow_sub_left_up,
            R.id.arrow_sub_left_down,
            R.id.arrow_sub_right_down,
            R.id.arrow_sub_right_up,
    };

    /**
     * The arrow image that is animating now, or null. Message 0 in handler clears it.
     */
    private ImageView currentAnmiImgs;
    private ImageView imgViewAdd;
    private ImageView imgViewRefresh;
    private ImageView flash_imageview;

    private LinearLayout window_record_frame;

    private RelativeLayout focalAddLayout;
    private RelativeLayout focalSubLayout;

    /**
     * initMatrix reloads it from the Video_Style preference before every use. Being static, it
     * holds whichever window was last refit.
     */
    private static boolean KEEP_SCALE = true;//保持原画比例

    /**
     * Binds the window to a device. Empty items and items not marked for single play only get
     * mWindowLinearLayout. An item without a user shows its name and the refresh icon and returns
     * before a video view exists. Otherwise a video view is added and sized, and a pool thread
     * gathers the arrow images and posts refresh_WindowLinearLayout, which starts play().
     */
    public void setItem(DeviceInfo item, int index) {
        this.item = item;
        mWindowLinearLayout = findViewById(R.id.window_surface_infotext_layout);
        if (!this.item.isEmpty() && this.item.isSinglePlay()) {
            imgViewAdd = findViewById(R.id.window_addchannel_imageview);
            imgViewRefresh = findViewById(R.id.window_refresh_imageview);
            imgViewRefresh.setVisibility(View.VISIBLE);//初始化图标要可见
            tvBottom = findViewById(R.id.window_bottom_textview);
            equimentNameTv = findViewById(R.id.equiment_name_tv);
            // With one channel the label is the device name; otherwise it is the name, a dash and
            // the channel name.
            if(this.item.getChannelNums() == 1 ){
               equimentNameTv.setText(this.item.getDevname());
            }else {
                String channelName = this.item.getChannelName();
                equimentNameTv.setText(this.item.getDevname()+"-"+channelName);
            }
            tvBottom.setText(this.item.getDevname());

            if (this.item.getDevuser() == null) {
                return;
            }
            imgViewRefresh.setVisibility(View.GONE);//有数据要隐藏
            flash_imageview = findViewById(R.id.window_flash_imageview);

            focalAddLayout = findViewById(R.id.arrow_add_frame);
            focalSubLayout = findViewById(R.id.arrow_sub_frame);

            video_container = findViewById(R.id.video_container);


            // Added at MATCH_PARENT first; initVideoWindowLayout then fixes its pixel size from
            // this layout's size.
            mVideoView = new AView(getContext());
            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            videoParams.leftMargin = 0;
            videoParams.topMargin = 0;
            video_container.addView(mVideoView,videoParams);
            initVideoWindowLayout();

            final int i = index;
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < MOVE_ANMI_IMG_IDS.length; i++) {
                        moveAnmiImgs[i] = findViewById(MOVE_ANMI_IMG_IDS[i]);
                    }
                    for (int i = 0; i < focalAddAnmiImgIds.length; i++) {
                        focalAddAnmiImgs[i] = findViewById(focalAddAnmiImgIds[i]);
                    }
                    for (int i = 0; i < focalSubAnmiImgIds.length; i++) {
                        focalSubAnmiImgs[i] = findViewById(focalSubAnmiImgIds[i]);
                    }
                    // stagger the start of the windows by their index
                    if (!Constants.reSinglePlay) {

                        try {
                            Thread.sleep(i * 200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else {
                        Constants.reSinglePlay = false;
                    }
                    handler.sendEmptyMessage(refresh_WindowLinearLayout);
                }
            });

        }
    }
    /**
     * Selects the window and notifies listeners. A visible refresh icon means the stream is down
     * or never started, so the icon is hidden and repPlay runs on a pool thread. A window that is
     * playing is only reselected.
     */
    public void click(Context context){
        setChecked(true);
        if (imgViewRefresh != null && imgViewRefresh.getVisibility() == View.VISIBLE) {
            imgViewRefresh.setVisibility(View.GONE);
            ThreadPoolUtil.execute(new Runnable() {

                @Override
                public void run() {
                    repPlay();
                }
            });
        }
    }
    /**
     * Same as click(Context), but setFrameHighlighted only recolours the frame. It does not update the
     * item or notify listeners.
     */
    public void clickWithoutNotify(Context context){
        setFrameHighlighted(true);
        if (imgViewRefresh != null && imgViewRefresh.getVisibility() == View.VISIBLE) {
            imgViewRefresh.setVisibility(View.GONE);
            ThreadPoolUtil.execute(new Runnable() {

                @Override
                public void run() {
                    repPlay();
                }
            });
        }
    }
    /**
     * Restarts a window whose refresh icon shows, without selecting it or touching the frame.
     */
    public void click() {

        if (imgViewRefresh != null && imgViewRefresh.getVisibility() == View.VISIBLE) {
            imgViewRefresh.setVisibility(View.GONE);
            ThreadPoolUtil.execute(new Runnable() {

                @Override
                public void run() {
                    repPlay();
                }
            });
        }
    }

    private AView mVideoView;
    private RelativeLayout video_container;
    private Rect rect = new Rect();


    /**
     * HANDLER_* codes for handler. Bare codes 0 to 3 are also in use: 0 hides the arrow, 1 hides
     * the capture flash, 2 stops the focal-add animation and 3 stops the focal-sub animation.
     */
    private static final int HANDLER_IOALARM_CONTROL_TIME_OUT = 8;

    private static final int HANDLER_GET_IO_CHANNEL = 9;

    private static final int HANDLER_MODIFY_IO_CHANNEL = 10;

    private static final int HANDLER_CONTINUE_PLAYBACK = 11;

    private static final int HANDLER_IO_CONTROL_SUCCEED = 12;

    private static final int HANDLER_IO_CONTROL_FAILED = 13;

    private static final int HANDLER_IO_CONTROL_TIME_OUT = 14;

    private static final int HANDLER_USER_BEYOND = 15;

    private static final int SWITCH_STREAM_MODE = 16;

    private static final int HANDLER_PTZ_MV_STOP = 4;

    private static final int HANDLER_REMOTE_FILE_REQUEST = 5;

    private static final int HANDLER_SET_PERCENTAGE = 6;

    private static final int HANDLER_REQUEST_REPLAY = 7;

    /**
     * The base search timeout. play() adds 1000 ms per channel number, so channel 2 waits 32000 ms
     * before the search-failure dialog.
     */
    private static final int TIME_OUT = 30000;

    /**
     * mPlayBackHandle codes. Each retry fires SEARCH_TIME (15 s) after the first search and
     * repeats it with the other record version if no result cleared searchFail.
     */
    private static final int SEARCH_NEW = 1000;

    private static final int SEARCH_OLD = 1001;

    private static final int SEARCH_TIME = 15000;

    private static final String TIMRBAR_TAG = "-----";

    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);

    /**
     * Each new-version search response appends its summary here, and the whole text is shown in
     * the bottom view.
     */
    private StringBuffer infoBuffer =new StringBuffer();

    /**
     * The file count announced by the search response, or 0 before it arrives. checkIsSearchOver
     * waits until remoteFiles reaches it, and play_onAuthorized asks for a file only when it is
     * above 0.
     */
    private int remoteFileCount = 0;

    /**
     * Index into remoteFiles of the recording requested now. It advances on end of file and on
     * reconnect, and seekRemotePosition sets it. currentremoteFile copies it once playback has
     * started.
     */
    private int intentremoteFile = 0;

    private int currentremoteFile = 0;

    public ArrayList<RemoteFile> getRemoteFiles() {
        return remoteFiles;
    }
    private boolean remoteFilePlaying = false;
    private boolean remoteFilePausing = false;

    public boolean isRemoteFilePlaying() {
        return remoteFilePlaying;
    }

    private int fileCount=0;

    /**
     * Returns true only when the player's resume returns 0, and only then marks playback as
     * running.
     */
    public boolean remoteResume() {
        try {
            if(null == player){
                return false;
            }
            if (0 == player.resume()) {
                remoteFilePlaying = true;
                remoteFilePausing = false;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Returns true only when pause returns 0. With no player, the call throws inside the try and
     * the method returns false.
     */
    public boolean remotePause() {
        try {
            if (0 == player.pause()) {
                remoteFilePlaying = false;
                remoteFilePausing = true;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }
    /**
     * Seek position for the old record version, as a percentage inside the target file. 0 means no
     * seek is pending. HANDLER_SET_PERCENTAGE sends it and resets it.
     */
    private int needseek = 0;
    /**
     * Runs the recording search: message 0 calls sendToSearchPlayBack. SEARCH_NEW and SEARCH_OLD
     * fire after SEARCH_TIME and, if searchFail is still true, switch RecordVersionManager to the
     * other version and search again. Each search response removes the pending retry and clears
     * searchFail.
     */
    Handler mPlayBackHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    sendToSearchPlayBack();
                    break;
                case SEARCH_NEW:
                    removeMessages(SEARCH_NEW);
                    // no result with the old record version: retry with the new one
                    if (searchFail) {
                        RecordVersionManager.getInstance().setVersionType(1);
                        sendToSearchPlayBack();
                    }
                    break;
                case SEARCH_OLD:
                    removeMessages(SEARCH_OLD);
                    // no result with the new record version: retry with the old one
                    if (searchFail) {
                        RecordVersionManager.getInstance().setVersionType(0);
                        sendToSearchPlayBack();
                    }
                    break;
            }
        }
    };

    /**
     * True while a version-switch retry is armed and no search answer has come.
     */
    private boolean searchFail;
    /**
     * Sets the local player speed and then sends a speed command to the device. A negative sp
     * sends Play_Ctrl_Minus with its magnitude, so -2 sends Minus with 2; any other value sends
     * Play_Ctrl_Plus. The call succeeds if the device returns 0 or the local speed call returns
     * above 0. Record versions other than 0 and 1 return false.
     */
    public boolean setRemoteSpeed(int sp) {
        try {
            if(RecordVersionManager.getInstance().getVersionType() == 0)
            {
                int re = player.speed(sp);
                int result = sp < 0 ? source.getGlnkChannel().remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_Minus, sp * (-1), 0, 0)
                        : source.getGlnkChannel().remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_Plus, sp, 0, 0);
                if (0 == result) {
                    remoteSpeed = sp;
                    return true;
                } else if (re > 0) {
                    remoteSpeed = sp;
                    return true;
                }
            }else if (RecordVersionManager.getInstance().getVersionType() == 1)
            {
                int re = player.speed(sp);
                int result = sp < 0 ? source.getGlnkChannel().remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_Minus, sp * (-1), 0, 0)
                        : source.getGlnkChannel().remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_Plus, sp, 0, 0);
                if (0 == result) {
                    remoteSpeed = sp;
                    return true;
                } else if (re > 0) {
                    remoteSpeed = sp;
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getRemoteSpeed() {
        return remoteSpeed;
    }

    private int remoteSpeed = 1;

    private int currentVideoMode = TLV_VIEWMODE_SD;

    /**
     * Set to true both when a mode request is sent and when its response arrives.
     */
    private boolean currentVideoModeEnable = true;

    public void setVideoMode(int videoMode) {
        // For apps matched by isTaoshiAPP the stream is torn down and reopened (stopForStreamSwitch then
        // SWITCH_STREAM_MODE) instead of sending a mode request. Only HD and SD lead to a reopen
        // there. Asking for the mode already in use does nothing on either path.
        if(isTaoshiAPP() && videoMode != this.currentVideoMode){
            this.currentVideoMode = videoMode;
            stopForStreamSwitch();
        }else {
            if (null != source && videoMode != this.currentVideoMode) {
                // Request body: int 0, short channel, short 0, then int mode, which is 4 + 2 + 2 +
                // 4 = 12 bytes and fills the buffer exactly.
                byte data[] = new byte[12];
                NArchive archive = NArchive.createFromBuffer(data, false);
                archive.writeInt(0);
                archive.writeShort((short) item.getChannel());
                archive.writeShort((short) 0);
                archive.writeInt(videoMode);
                source.getGlnkChannel().sendData(TLV_T_VIDEOMODE_REQ, data);
                this.currentVideoMode = videoMode;
                currentVideoModeEnable = true;
                // After 10 s this reports onIOTimeOut(TLV_T_VIDEOMODE_RSP), unless a success or
                // failure message handled first removes it. With no source, nothing is sent and
                // the mode stays the same.
                Message msg = new Message();
                msg.what = HANDLER_IO_CONTROL_TIME_OUT;
                msg.arg1 = TLV_T_VIDEOMODE_RSP;
                handler.sendMessageDelayed(msg, 10000);
            }
        }
    }

    public int getCurrentVideoMode() {
        return currentVideoMode;
    }

    public boolean isCurrentVideoModeEnable() {
        return currentVideoModeEnable;
    }

    private int status = 0;

    /**
     * Seeks playback to an epoch-millisecond position. The position must be after the first file's
     * start and no later than the last file's end, and it must fall inside one file (start
     * inclusive, end exclusive); a gap between files returns false. Example: for a 600000 ms file,
     * a position 180000 ms after its start gives needseek 30.
     */
    public boolean seekRemotePosition(long position) {
        try {
            if (remoteFiles == null || remoteFiles.size() <= 0) {
                return false;
            }
            if ((position <= remoteFiles.get(0).getStartMills()) || (position > remoteFiles.get(remoteFiles.size() - 1).getEndMills())) {
                return false;
            }
            for (int i = 0; i < remoteFiles.size(); i++) {
                RemoteFile f = remoteFiles.get(i);
                if (position >= f.getStartMills() && position < f.getEndMills()) {
                    long diff = f.getEndMills() - f.getStartMills();
                    long currentPosition = position - f.getStartMills();
                    needseek = (int) (((double) currentPosition / (double) diff) * 100);

                    Date date =new Date(position);
                    // The fields are joined with colons so that HANDLER_SET_PERCENTAGE can split
                    // them into six numbers. The format uses the default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
                    sSeekTime=sdf.format(date);
                    ULog.d("seekTime",sSeekTime);

                    // When the target is another file, the old version requests that file again
                    // and then replays if the connection is down, while the new version only sends
                    // a time seek. Queued messages run after this method returns on handler's
                    // thread, so they see the index assigned below.
                    if (intentremoteFile != i) {
                        if(RecordVersionManager.getInstance().getVersionType() == 0) {
                            handler.sendEmptyMessage(HANDLER_REMOTE_FILE_REQUEST);
                            handler.sendEmptyMessage(HANDLER_REQUEST_REPLAY);
                        }else if(RecordVersionManager.getInstance().getVersionType() == 1){
                            handler.sendEmptyMessage(HANDLER_SET_PERCENTAGE);
                        }
                        intentremoteFile = i;
                    } else {
                        handler.sendEmptyMessage(HANDLER_SET_PERCENTAGE);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String sSeekTime = null;
    /**
     * The playback time as epoch milliseconds. For version 0 it is the file start plus the player
     * position. For version 1 the player position is read as a time of day placed on the file's
     * start day. If there is no player, it falls back to the file start, then lastStartTime, then
     * today's midnight.
     */
    public long getCurrentRemotePosition() {
        if (this.player != null) {
            try {
                long milliseconds = 0;
                if (this.player.getCurrentPosition() > 0) {
                    milliseconds = this.player.getCurrentPosition();
                }
                long rSeconds=0;
                // If remoteFiles is null, this throws and the catch leads to the fallbacks below,
                // which check for null.
                if (remoteFiles.size() > intentremoteFile) {
                    rSeconds = remoteFiles.get(intentremoteFile).getStartMills();
                    lastStartTime = rSeconds;
                } else {
                    rSeconds = lastStartTime;
                }

                int versionType = RecordVersionManager.getInstance().getVersionType();
                if(versionType == 0){
                    return rSeconds + milliseconds;
                }else if(versionType == 1){
                    // the position is the time of day inside the file's start day
                    long hour = milliseconds / (1000 * 60 * 60);
                    long minute = (milliseconds / (1000 * 60)) % 60;
                    long second = (milliseconds / 1000) % 60;
                    Calendar instance = Calendar.getInstance();
                    instance.setTimeInMillis(rSeconds);
                    if(0 != milliseconds) {
                        instance.set(Calendar.HOUR_OF_DAY, (int)hour);
                        instance.set(Calendar.MINUTE, (int)minute);
                        instance.set(Calendar.SECOND, (int)second);
                    }
                    // Kept for onEndOfFileCtrl and HANDLER_CONTINUE_PLAYBACK, which resume from
                    // here.
                    nLastPlayLocation = instance.getTimeInMillis();
                    return nLastPlayLocation;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (remoteFiles != null && remoteFiles.size() > intentremoteFile) {
            return remoteFiles.get(intentremoteFile).getStartMills();
        }
        if(lastStartTime == 0){
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            lastStartTime = calendar.getTimeInMillis();
        }
        return lastStartTime;
    }

    /**
     * Called after every item and after the count response, because they can arrive in any order.
     * Once the list reaches the announced count, it sorts the list, reports the size and opens the
     * playback player.
     */
    private void checkIsSearchOver() {
        try{
            if (remoteFileCount > 0 && remoteFiles.size() >= remoteFileCount) {
                Collections.sort(remoteFiles);
                if (searchListener != null) {
                    searchListener.onSearchResult(remoteFiles.size());
                }
                playRemoteFile();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the configured app name exactly matches one of the listed names
     * (case-sensitive). It is false with no configuration. When true, setVideoMode reopens the
     * stream and play_onAuthorized may send command 77.
     */
    private boolean isTaoshiAPP() {
        if (configure == null) {
            return false;
        }
        String appName = configure.getAppName();
        if (!appName.equals("SKY XVR") && !appName.equals("EyeTR") && !appName.equals("WOVO") && !appName.equals("QIAN YAO") && !appName.equals("XVR Pro")
                && !appName.equals("ATCloud") && !appName.equals("J-TechView") && !appName.equals("TopsView") && !appName.equals("Albatron HD+") && !appName.equals("Optina HD+")
                && !appName.equals("Jassun") && !appName.equals("WallCam-AHD") && !appName.equals("XVR") && !appName.equals("ZSUO") && !appName.equals("i-sharp eye")
                && !appName.equals("Robocam") && !appName.equals("avseye") && !appName.equals("axxtecHD") && !appName.equals("Venetian Plus") && !appName.equals("Sydefen")) {
            return false;
        }
        return true;
    }

    /**
     * A listening request from setTrackChecked, held until the first frame arrives; the
     * play_imgCallback case applies it and clears it.
     */
    private boolean openTrack = false;

    /**
     * The search channel. It is released when the first picture is drawn, when its login fails,
     * and in stop.
     */
    private GlnkChannel vodChannel;
    private MyGlnkVodSearchDataSource vodSource;

    /**
     * True from the start of a search until any answer or stop. SEARCH_TIME_OUT shows its dialog
     * only while this is true.
     */
    private boolean isSearch;

    public boolean isCollection(){
        if (null != item) {
            return item.isCollection();
        }
        return false;
    }

    public void stopSearch() {
        if (handler != null) {
            handler.removeMessages(PlayItemContainer.SEARCH_TIME_OUT);
            isSearch = false;
        }
    }

    /**
     * Searches recordings between the item's VOD start and end times. Calendar months start at 0,
     * hence the +1. Version 0 searches by hour, with channel mask 1 << channel (channel 3 gives 8)
     * or 0xFF when the channel is -1. Version 1 searches by second. Any other version sends
     * nothing. A negative result shows a toast.
     */
    public void sendToSearchPlayBack() {
        Calendar start = Calendar.getInstance();
        start.setTime(item.getVodStartTime());

        Calendar end = Calendar.getInstance();
        end.setTime(item.getVodEndTime());
        int result = 0;
        if(RecordVersionManager.getInstance().getVersionType() == 0){
            int ch = item.getChannel() == -1 ? 0xFF : (1 << item.getChannel());

            if(vodChannel == null){
                return;
            }

            result = vodChannel.searchRemoteFile(ch,0xFF,
                    start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY),
                    end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY));
        }else if(RecordVersionManager.getInstance().getVersionType() == 1){
            if(vodChannel == null){
                return;
            }
            // A retry with version 1 can follow an earlier attempt, so leftover items are dropped
            // first.
            remoteFiles.clear();

            result = vodChannel.searchRemoteFile2(1 << item.getChannel(),0xFF,
                    start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY),start.get(Calendar.MINUTE),start.get(Calendar.SECOND),
                    end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH),end.get(Calendar.HOUR_OF_DAY),end.get(Calendar.MINUTE),end.get(Calendar.SECOND));
        }

        if (result < 0) {
            Toast.makeText(getContext(),getContext().getString(R.string.kSearchFailed),Toast.LENGTH_SHORT).show();
            return;
        }
    }

    private TextView tvBottom;
    private boolean isStartPlay = false;

    /**
     * Only messages of type 7 change isThreeDevice, which decides whether play_back_keep_alive
     * starts ChannelAlive. Bad JSON leaves the flag as it was.
     */
    public void parseVideoReqJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int typeNum = obj.getInt("type");
            if (typeNum == 7) {
                int versionMajor = obj.getInt("versionMajor");
                if (versionMajor == 1539) {
                    isThreeDevice = true;
                }else {
                    isThreeDevice = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the video box from the current layout params and refits the matrix to the
     * renderer's last video size.
     */
    public  void resetVideoSize(){
    	initVideoWindowLayout();
    	if(renderer != null)
    	initMatrix(renderer.getMatrix(), renderer.getVideoWidth(),renderer.getVideoHeight());
    }
    
    public AViewRenderer getVideoRenderer(){
    	if(renderer != null){
    		return renderer;
    	}
    	 return null;
    }

    /**
     * dip2px of 0 gives 0 pixels, so the whole height of the box goes to video.
     */
    public int getBottomHeight() {
        int h = ViewUtil.dip2px(getContext(), 0);//设置bottom文字高度
        return h;
    }

    /**
     * Stores the box in rect, which initMatrix reads as the container size, then sizes the video
     * view. If the view has no layout params yet, rect is still updated.
     */
    private void videoviewLocateTo(int width, int height) {
        if (mVideoView == null) {
            return;
        }
        rect.left = 0;
        rect.top = 0;
        rect.right = width;
        rect.bottom = height;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.width = width;
        lp.height = height;
        mVideoView.setLayoutParams(lp);
    }

    /**
     * Reads this view's layout params width and height as pixel sizes, so they must be explicit
     * values. Example: 540 × 400 with 2 px padding on every side gives a 536 × 396 video box.
     */
    private void initVideoWindowLayout() {
        int boxLayoutWidth = getLayoutParams().width;
        int boxLayoutHeight = getLayoutParams().height;

        boxLayoutWidth = boxLayoutWidth - getPaddingLeft() - getPaddingRight();
        boxLayoutHeight = boxLayoutHeight - getBottomHeight() - getPaddingTop() - getPaddingBottom();

        videoviewLocateTo(boxLayoutWidth, boxLayoutHeight);
    }

    private AViewRenderer renderer;
    /**
     * Fits the video into rect. In keep-ratio mode both branches take the smaller scale and centre
     * the other axis. Example: a 1280 × 720 picture in a 536 × 396 box scales by 0.41875 to a
     * height of 301.5 and shifts down by 47.25. Fill mode scales the two axes independently and
     * stretches the picture.
     */
    private void initMatrix(Matrix matrix, int videoWidth, int videoHeight) {
        matrix.reset();
        int containerWidth = rect.right;
        int containerHeight = rect.bottom;

        // The default value passed to getStringPreferences is the same string it is compared with,
        // so an unset preference keeps the aspect ratio.
        if (AppPreferences.getPreferences(getContext(), "Settings").getStringPreferences("Video_Style", "原始比例").equals("原始比例")) {
            KEEP_SCALE = true;
        } else {
            KEEP_SCALE = false;
        }
        if (KEEP_SCALE) {//保持原画比例
            if (videoWidth <= containerWidth && videoHeight <= containerHeight) {
                float scaleX = containerWidth / (1.0f * videoWidth);
                float scaleY = containerHeight / (1.0f * videoHeight);
                if (scaleX > scaleY) {
                    matrix.postScale(scaleY, scaleY);
                    matrix.postTranslate((containerWidth - scaleY * videoWidth) / 2, 0);
                } else {
                    matrix.postScale(scaleX, scaleX);
                    matrix.postTranslate(0, (containerHeight - scaleX * videoHeight) / 2);
                }
            } else {
                float scale1 = containerWidth / (1.0f * videoWidth);
                float scale2 = containerHeight / (1.0f * videoHeight);
                if (scale2 > scale1) {
                    matrix.postScale(scale1, scale1);
                    matrix.postTranslate(0, (containerHeight - scale1 * videoHeight) / 2);
                } else {
                    matrix.postScale(scale2, scale2);
                    matrix.postTranslate((containerWidth - scale2 * videoWidth) / 2, 0);
                }
            }
        } else {//充满
            matrix.postScale(containerWidth / (1.0f * videoWidth), containerHeight / (1.0f * videoHeight));
            matrix.postTranslate(0, 0);
        }
    }
    /**
     * Connection details from play_onConnected. Once the first frame arrives, play_imgCallback
     * shows them if all three are set.
     */
    private int mPort = -1;
    private String mIp = "";
    @Override
    public void onVideoSizeChanged(VideoRenderer videoRenderer, int width, int height) {
        mRenderer = videoRenderer;
        Message msg = new Message();
        msg.arg1 = width;
        msg.arg2 = height;
        msg.what = PlayItemContainer.onVideoSizeChanged;
        handler.sendMessage(msg);
    }

    @Override
    public void onConnecting() {
        handler.sendEmptyMessage(play_onConnecting);
    }

    @Override
    public void onConnected(int nType, String sServerIP, int nServerPort) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", nType);
        bundle.putInt("port", nServerPort);
        bundle.putString("ip", sServerIP);
        Message msg = new Message();
        msg.what = play_onConnected;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
    private int onAuthorizedResult = -1;
    @Override
    synchronized public void onAuthorized(int nResult) {
        Message msg = new Message();
        msg.arg1 = nResult;
        msg.what = play_onAuthorized;
        handler.sendMessage(msg);
    }
    /**
     * Time of the last live disconnect, updated by the play_onDisconnected case.
     */
    long lastDisconnectMills = 0;
    @Override
    public void onDisconnected(int nResult) {

        Message msg = new Message();
        msg.what = play_onDisconnected;
        msg.arg1 = nResult;
        handler.sendMessage(msg);

    }

    @Override
    public void onPermision(int permision) {

    }

    @Override
    public void onModeChanged(int nMode, String sP2PServerAddr, int nPort) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", nMode);
        bundle.putInt("port", nPort);
        bundle.putString("ip", sP2PServerAddr);

        Message msg = new Message();
        msg.what = play_onModeChanged;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onReConnecting() {
        handler.sendEmptyMessage(play_onReConnecting);
    }

    private Context mContext;

    private WindowLinearLayout mWindowLinearLayout;

    @Override
    public void onIOCtrlByManu(byte[] btData) {
    }

    @Override
    public void onIOCtrl(int nType, byte[] btData) {
        Bundle bundle = new Bundle();
        bundle.putInt("onIOCtrl_type", nType);
        bundle.putByteArray("onIOCtrl_data", btData);
        Message msg = new Message();
        msg.setData(bundle);
        msg.what = onIOCtrl;
        handler.sendMessage(msg);
    }

    @Override
    public void onRemoteFileResp(int result, int nTotalSecond, int CurFontMillseconds) {
        if (nTotalSecond == 5) {
            handler.sendEmptyMessageDelayed(HANDLER_USER_BEYOND, 200);
            return;
        } else {
            imgViewRefresh.setVisibility(View.GONE);
            connected = true;
            remoteFilePlaying = true;
            remoteFilePausing = false;
            currentremoteFile = intentremoteFile;

            handler.sendEmptyMessageDelayed(HANDLER_SET_PERCENTAGE, 200);
        }
    }

    /**
     * Main dispatcher. It was created without a Looper argument, so it runs on the thread that
     * built this view. All library callbacks pass through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_PTZ_MV_STOP: {
                    stopPTZ();
                    break;
                }
                // Hides the white flash shown by doCapture 100 ms earlier.
                case 1:
                    flash_imageview.setVisibility(View.GONE);
                    break;
                case 2:
                    stopFocalAddAnmi();
                    break;
                case 3:
                    stopFocalSubAnmi();
                    break;
                case 0: {
                    if (currentAnmiImgs != null) {
                        currentAnmiImgs.setVisibility(View.GONE);
                        final AnimationDrawable currentanimationDrawable = (AnimationDrawable) currentAnmiImgs.getDrawable();
                        currentanimationDrawable.stop();
                        currentAnmiImgs = null;
                    }
                    break;
                }
                // Asks the device to play remoteFiles[intentremoteFile]. Version 0 asks by file
                // name; version 1 asks by the start time split into six numbers. An index past the
                // end does nothing.
                case HANDLER_REMOTE_FILE_REQUEST: {
                    try {
                        if (player == null) {
                            return;
                        }
                        GlnkDataSource source = (GlnkDataSource) player.getDataSource();
                        if (source == null) {
                            return;
                        }
                        if (RecordVersionManager.getInstance().getVersionType() == 0) {

                            if (intentremoteFile < remoteFiles.size()) {
                                source.remoteFileRequest(remoteFiles.get(intentremoteFile).getFileName());
                            }
                        } else if (RecordVersionManager.getInstance().getVersionType() == 1) {

                            if (intentremoteFile < remoteFiles.size()) {

                                long startMills = remoteFiles.get(intentremoteFile).getStartMills();
                                Date date = new Date(startMills);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
                                String[] time = sdf.format(date).split(":");

                                source.remoteFileRequest2(Integer.valueOf(time[0]),
                                        Integer.valueOf(time[1]),
                                        Integer.valueOf(time[2]),
                                        Integer.valueOf(time[3]),
                                        Integer.valueOf(time[4]),
                                        Integer.valueOf(time[5]));
                                // If the requested range starts after this file does, playback
                                // seeks forward so that it begins at the requested time rather
                                // than at the file's start.
                                long startMills2 = item.getVodStartTime().getTime();
                                if (startMills2 > startMills) {
                                    seekRemotePosition(startMills2);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Applies the seek stored by seekRemotePosition. Version 0 sends SeekTo with the
                // percentage; version 1 sends the packed date and time, and each is cleared once
                // sent.
                case HANDLER_SET_PERCENTAGE: {
                    if (needseek>0 &&
                            RecordVersionManager.getInstance().getVersionType() == 0) {
                        ULog.i(TAG,"seekTime 旧版本设置时间");
                        if (source != null) {
                            source.getGlnkChannel().remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_SeekTo, needseek, 0, 0);
                            needseek=0;
                        }
                    }else if(sSeekTime != null &&
                            RecordVersionManager.getInstance().getVersionType() == 1) {

                        String[] time = sSeekTime.split(":");
                        if(time.length < 6){
                            return;
                        }
                        int seekTimeYear = Integer.valueOf(time[0]);
                        int seekTimeMonth = Integer.valueOf(time[1]);
                        int seekTimeDay = Integer.valueOf(time[2]);
                        int seekTimeHour = Integer.valueOf(time[3]);
                        int seekTMinute = Integer.valueOf(time[4]);
                        int seekTSecond = Integer.valueOf(time[5]);
                        // packed as year<<16 | month<<8 | day and hour<<16 | minute<<8 | second
                        int date = (((seekTimeYear & 0xFFFF) << 16) | ((seekTimeMonth & 0xFF) << 8) | ((seekTimeDay & 0xFF)));
                        int s = (((seekTimeHour & 0xFFFF) << 16) | ((seekTMinute & 0xFF) << 8) | ((seekTSecond & 0xFF)));
                        if (source != null) {
                            source.getGlnkChannel().remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_SeekTo, 0,date,s);
                           sSeekTime=null;
                        }
                    }
                    break;
                }
                // Restarts only when a player exists and the connection is down; the restart runs
                // on a pool thread.
                case HANDLER_REQUEST_REPLAY: {
                    if (player != null && !connected) {
                        ThreadPoolUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                repPlay();
                            }
                        });
                    }

                    break;
                }
                // No alarm-switch answer came, so the pending get-result message is removed and
                // the callback hears null or false, depending on alarmType.
                case HANDLER_IOALARM_CONTROL_TIME_OUT: {
                    handler.removeMessages(HANDLER_GET_IO_CHANNEL);
                    if (alarmType == 0) {
                        ioCallback.getCallback(null);
                    } else if (alarmType == 1) {
                        ioCallback.setCallback(false);
                    }
                    break;
                }
                // An alarm-switch read result has arrived; the timeout is cancelled and the parsed
                // bean is handed on.
                case HANDLER_GET_IO_CHANNEL: {
                    handler.removeMessages(HANDLER_IOALARM_CONTROL_TIME_OUT);
                    IOAlarmSetBean._GetAlarmSwitchStrRst bean = (IOAlarmSetBean._GetAlarmSwitchStrRst) msg.obj;
                    ioCallback.getCallback(bean);
                    break;
                }
                // A write result; result == 1 counts as success.
                case HANDLER_MODIFY_IO_CHANNEL: {
                    handler.removeMessages(HANDLER_IOALARM_CONTROL_TIME_OUT);
                    IOAlarmSetBean._SetAlarmSwitchStrRst bean = (IOAlarmSetBean._SetAlarmSwitchStrRst) msg.obj;
                    ioCallback.setCallback(bean.result == 1);
                    break;
                }
                // Version 1 only: asks the device to continue playing from nLastPlayLocation,
                // which onEndOfFileCtrl triggers.
                case HANDLER_CONTINUE_PLAYBACK: {
                    try {
                        if (player == null) {
                            return;
                        }
                        GlnkDataSource source = (GlnkDataSource) player.getDataSource();
                        if (source == null) {
                            return;
                        }
                        if (RecordVersionManager.getInstance().getVersionType() == 1) {
                            long startMills = nLastPlayLocation;
                            Date date = new Date(startMills);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
                            String[] time = sdf.format(date).split(":");

                            source.remoteFileRequest2(Integer.valueOf(time[0]),
                                    Integer.valueOf(time[1]),
                                    Integer.valueOf(time[2]),
                                    Integer.valueOf(time[3]),
                                    Integer.valueOf(time[4]),
                                    Integer.valueOf(time[5]));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // The succeed, failed and timeout cases each remove the others, so the listener
                // hears one outcome per request, whichever is handled first.
                case HANDLER_IO_CONTROL_SUCCEED: {
                    handler.removeMessages(HANDLER_IO_CONTROL_TIME_OUT);
                    if (ioControlListener != null) {
                        ioControlListener.onIOSucceed(msg.arg1);
                    }
                    break;
                }
                case HANDLER_IO_CONTROL_FAILED: {
                    handler.removeMessages(HANDLER_IO_CONTROL_TIME_OUT);
                    if (ioControlListener != null) {
                        ioControlListener.onIOFailed(msg.arg1);
                    }
                    break;
                }
                case HANDLER_IO_CONTROL_TIME_OUT: {
                    handler.removeMessages(HANDLER_IO_CONTROL_SUCCEED);
                    handler.removeMessages(HANDLER_IO_CONTROL_FAILED);
                    if (ioControlListener != null) {
                        ioControlListener.onIOTimeOut(msg.arg1);
                    }
                    break;
                }
                // Reopens the live stream after stopForStreamSwitch: HD as stream type 0 and SD as
                // type 1. Other modes leave the window stopped. isSwitchStreamMode makes
                // play_onAuthorized report the login result to ioControlListener.
                case SWITCH_STREAM_MODE: {
                    handler.removeMessages(SWITCH_STREAM_MODE);
                    isSwitchStreamMode = true;
                    if (currentVideoMode == TLV_VIEWMODE_HD) {
                        play(0);
                    }else if(currentVideoMode == TLV_VIEWMODE_SD) {
                        play(1);
                    }
                    break;
                }
                // Runs 3 s after the search channel logs in. Only devices with isThreeDevice get
                // the keepalive, and it uses the playback player rather than vodChannel.
                case play_back_keep_alive:
                    removeMessages(play_back_keep_alive);
                    if (isThreeDevice) {
                        if (alive == null) {
                            alive = new ChannelAlive();
                        }
                        alive.setChannels(player);
                        alive.setAliveFalg(true);
                        alive.keepAlive();
                    }
                    break;
                // The search channel dropped. The search state is cleared, and the drop is shown
                // as a disconnect only if no recordings were found, so a drop after a successful
                // search shows no error.
                case play_back_onDisconnected: {
                    removeMessages(SEARCH_TIME_OUT);
                    searchFail = false;
                    isSearch = false;
                    int nResult = msg.arg1;
                    if (remoteFiles == null || remoteFiles.size() == 0){
                        onDisconnected(nResult);
                    }

                    break;
                }
                // The new-version count. It cancels the SEARCH_OLD retry and appends its summary
                // to infoBuffer.
                case onRemoteFileSearchResp2:{
                    removeMessages(SEARCH_TIME_OUT);
                    mPlayBackHandle.removeMessages(SEARCH_OLD);

                    searchFail = false;
                    isSearch = false;
                    removeMessages(onRemoteFileSearchResp2);
                    int nGlobalResult = msg.arg1;
                    int nFileCount = msg.arg2;
                    String s = " onRemoteFileSearchResp: " + nGlobalResult + ", count: " + nFileCount;
                    fileCount=nFileCount;
                    infoBuffer.append(s);
                    tvBottom.setText(infoBuffer.toString());

                    // A count of 0 shows the no-data text; otherwise the count is stored and may
                    // complete the search.
                    if (nFileCount > 0) {
                        remoteFileCount = nFileCount;
                        checkIsSearchOver();
                    } else {
                        remoteFileCount=0;
                        handler.sendEmptyMessage(play_NoData);
                    }
                    break;
                }
                // The old-version count. It cancels the SEARCH_NEW retry and shows only its own
                // summary.
                case play_back_onRemoteFileSearchResp:{
                    removeMessages(SEARCH_TIME_OUT);
                    mPlayBackHandle.removeMessages(SEARCH_NEW);

                    searchFail = false;
                    isSearch = false;
                    int nGlobalResult = msg.arg1;
                    int nFileCount = msg.arg2;
                    String s = " onRemoteFileSearchResp: " + nGlobalResult + ", count: " + nFileCount;
                    fileCount=nFileCount;
                    tvBottom.setText(s);
                    if (nFileCount > 0) {
                        remoteFileCount = nFileCount;
                        checkIsSearchOver();
                    } else {
                        remoteFileCount=0;
                        handler.sendEmptyMessage(play_NoData);
                    }
                    break;
                }
                // Rebuilds the start and end times as epoch milliseconds. Calendar months start at
                // 0, hence the -1. The millisecond fields are read and dropped.
                case onRemoteFileSearchItem:{
                    removeMessages(SEARCH_TIME_OUT);
                    searchFail = false;
                    isSearch = false;
                    mPlayBackHandle.removeMessages(SEARCH_NEW);

                    Bundle data = msg.getData();
                    String sFrameName = data.getString("framename");
                    int nType = data.getInt("recordType");
                    int nStartYear = data.getInt("startYear");
                    int nStartMonth = data.getInt("startMonth");
                    int nStartDay = data.getInt("startDay");
                    int nStartHour = data.getInt("startHour");
                    int nStartMinute = data.getInt("startMinute");
                    int nStartSecond = data.getInt("startSecond");
                    data.getInt("startMs");
                    int nEndYear = data.getInt("endYear");
                    int nEndMonth = data.getInt("endMonth");
                    int nEndDay = data.getInt("endDay");
                    int nEndHour = data.getInt("endHour");
                    int nEndMinute = data.getInt("endMinute");
                    int nEndSecond = data.getInt("endSecond");
                    data.getInt("endMs");

                    Calendar s = Calendar.getInstance();
                    s.set(Calendar.YEAR, nStartYear);
                    s.set(Calendar.MONTH, nStartMonth - 1);
                    s.set(Calendar.DAY_OF_MONTH, nStartDay);
                    s.set(Calendar.HOUR_OF_DAY, nStartHour);
                    s.set(Calendar.MINUTE, nStartMinute);
                    s.set(Calendar.SECOND, nStartSecond);
                    Calendar e = Calendar.getInstance();
                    e.set(Calendar.YEAR, nEndYear);
                    e.set(Calendar.MONTH, nEndMonth - 1);
                    e.set(Calendar.DAY_OF_MONTH, nEndDay);
                    e.set(Calendar.HOUR_OF_DAY, nEndHour);
                    e.set(Calendar.MINUTE, nEndMinute);
                    e.set(Calendar.SECOND, nEndSecond);

                    RemoteFile remoteFile = new RemoteFile(sFrameName, nType,
                            s.getTimeInMillis(), e.getTimeInMillis());
                    remoteFiles.add(remoteFile);
                    checkIsSearchOver();
                    break;
                }
                case onRemoteFileSearchItem2: {
                    removeMessages(SEARCH_TIME_OUT);
                    searchFail = false;
                    isSearch = false;
                    mPlayBackHandle.removeMessages(SEARCH_OLD);

                    Bundle data = msg.getData();
                    int nType = data.getInt("recordType");
                    int nStartYear = data.getInt("startYear");
                    int nStartMonth = data.getInt("startMonth");
                    int nStartDay = data.getInt("startDay");
                    int nStartHour = data.getInt("startHour");
                    int nStartMinute = data.getInt("startMinute");
                    int nStartSecond = data.getInt("startSecond");
                    data.getInt("startMs");
                    int nEndYear = data.getInt("endYear");
                    int nEndMonth = data.getInt("endMonth");
                    int nEndDay = data.getInt("endDay");
                    int nEndHour = data.getInt("endHour");
                    int nEndMinute = data.getInt("endMinute");
                    int nEndSecond = data.getInt("endSecond");
                    data.getInt("endMs");

                    Calendar s = Calendar.getInstance();
                    s.set(Calendar.YEAR, nStartYear);
                    s.set(Calendar.MONTH, nStartMonth - 1);
                    s.set(Calendar.DAY_OF_MONTH, nStartDay);
                    s.set(Calendar.HOUR_OF_DAY, nStartHour);
                    s.set(Calendar.MINUTE, nStartMinute);
                    s.set(Calendar.SECOND, nStartSecond);
                    Calendar e = Calendar.getInstance();
                    e.set(Calendar.YEAR, nEndYear);
                    e.set(Calendar.MONTH, nEndMonth - 1);
                    e.set(Calendar.DAY_OF_MONTH, nEndDay);
                    e.set(Calendar.HOUR_OF_DAY, nEndHour);
                    e.set(Calendar.MINUTE, nEndMinute);
                    e.set(Calendar.SECOND, nEndSecond);

                    RemoteFile remoteFile = new RemoteFile(null, nType,
                            s.getTimeInMillis(), e.getTimeInMillis());
                    remoteFiles.add(remoteFile);
                    checkIsSearchOver();
                    break;
                }
                // Login result of the search channel. On success it schedules the keepalive and
                // picks the record version, and most branches then schedule the search 500 ms
                // later. On failure it closes vodChannel and reports the code through
                // onDisconnected.
                case play_back_onAuthorized: {
                    int nResult = msg.arg1;
                    onAuthorizedResult = nResult;
                    if (nResult == 1) {
                        handler.sendEmptyMessageDelayed(play_back_keep_alive, 3000);
                        // Branch for one specific configured app name. The device name is read
                        // only for gids that pass isTaoShiGid and is otherwise empty.
                        // String.valueOf turns a missing entry into the text "null", so such
                        // devices take the prefix route.
                        if (configure.getAppName().equals("Sydefen"))
                        {
                            if(vodChannel == null){
                                return;
                            }
                            String name = "";
                            if(GidUtils.isTaoShiGid(item.getDevno())) {
                                name = String.valueOf(vodChannel.getDeviceInfo().get("name"));
                            }

                            if (name != null && item.getDevno().startsWith("ak") && !name.startsWith("$")){
                                RecordVersionManager.getInstance().setVersionType(0);
                                mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                                searchFail = true;
                                mPlayBackHandle.sendEmptyMessageDelayed(SEARCH_NEW, SEARCH_TIME);
                            }else if(name != null && item.getDevno().startsWith("av") && !name.startsWith("$") ){
                                RecordVersionManager.getInstance().setVersionType(0);
                                mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                                searchFail = true;
                                mPlayBackHandle.sendEmptyMessageDelayed(SEARCH_NEW, SEARCH_TIME);
                            }else if(name != null && item.getDevno().startsWith("ts") && !name.startsWith("$") ){
                                RecordVersionManager.getInstance().setVersionType(0);
                                mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                                searchFail = true;
                                mPlayBackHandle.sendEmptyMessageDelayed(SEARCH_NEW, SEARCH_TIME);
                            }else if(name != null && item.getDevno().startsWith("ee") && !name.startsWith("$") ){
                                RecordVersionManager.getInstance().setVersionType(0);
                                mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                                searchFail = true;
                                mPlayBackHandle.sendEmptyMessageDelayed(SEARCH_NEW, SEARCH_TIME);
                            }else if(name != null && item.getDevno().startsWith("se") && !name.startsWith("$") ){
                                RecordVersionManager.getInstance().setVersionType(0);
                                mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                                searchFail = true;
                                mPlayBackHandle.sendEmptyMessageDelayed(SEARCH_NEW, SEARCH_TIME);
                            }else if(name != null && item.getDevno().startsWith("wh") && !name.startsWith("$") ){
                                RecordVersionManager.getInstance().setVersionType(0);
                                mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                                searchFail = true;
                                mPlayBackHandle.sendEmptyMessageDelayed(SEARCH_NEW, SEARCH_TIME);
                            }else if(name != null && item.getDevno().startsWith("jr") && !name.startsWith("$") ){
                                RecordVersionManager.getInstance().setVersionType(0);
                                mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                                searchFail = true;
                                mPlayBackHandle.sendEmptyMessageDelayed(SEARCH_NEW, SEARCH_TIME);
                            }else if(name != null && item.getDevno().startsWith("sa") && !name.startsWith("$") ){
                                RecordVersionManager.getInstance().setVersionType(0);
                                mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                                searchFail = true;
                                mPlayBackHandle.sendEmptyMessageDelayed(SEARCH_NEW, SEARCH_TIME);
                            }
                            else if (item.getDevno().startsWith("bv") ||
                                    item.getDevno().startsWith("ch") ||
                                    item.getDevno().startsWith("01") ||
                                    item.getDevno().startsWith("02")) {
                                RecordVersionManager.getInstance().setVersionType(0);
                                mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                                searchFail = true;
                                mPlayBackHandle.sendEmptyMessageDelayed(SEARCH_NEW, SEARCH_TIME);
                            }else{
                                RecordVersionManager.getInstance().setVersionType(1);
                                searchFail = true;
                                mPlayBackHandle.sendEmptyMessageDelayed(SEARCH_OLD, SEARCH_TIME);
                            }
                        }
                        else {
                            // Version 2 means that the version must be chosen here by company
                            // version. Any other version is searched as it stands.
                            if (RecordVersionManager.getInstance().getVersionType() == 2) {
                                if (CompanyVersion.TAOSHI.toString().equalsIgnoreCase(configure.getCompanyVersion())) {
                                    if(vodChannel == null){
                                        return;
                                    }
                                    String name = "";
                                    if(GidUtils.isTaoShiGid(item.getDevno())) {
                                        name = String.valueOf(vodChannel.getDeviceInfo().get("name"));
                                    }
                                    ULog.w(TAG,"特意为ExampleCo准备的代码 name: === " +name);
                                    // && binds tighter than ||, so a name starting with "$" or any
                                    // of the four prefixes selects version 1. In that case no
                                    // search is sent here; play_back_onPermision schedules it.
                                    if (name != null && name.startsWith("$") || item.getDevno().startsWith("br") || item.getDevno().startsWith("ck") || item.getDevno().startsWith("bz") || item.getDevno().startsWith("zh")){
                                        RecordVersionManager.getInstance().setVersionType(1);
                                    }else {
                                        RecordVersionManager.getInstance().setVersionType(0);
                                        mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                                    }
                                }
                                else if (CompanyVersion.BRCK.toString().equalsIgnoreCase(configure.getCompanyVersion()))
                                {
                                    RecordVersionManager.getInstance().setVersionType(1);
                                    mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                                }else if (CompanyVersion.BVBZZH.toString().equalsIgnoreCase(configure.getCompanyVersion())){
                                    if (item.getDevno().startsWith("bv") ||
                                            item.getDevno().startsWith("80") ||
                                            item.getDevno().startsWith("ch")) {
                                        RecordVersionManager.getInstance().setVersionType(0);
                                    }
                                    if (item.getDevno().startsWith("bz") ||
                                            item.getDevno().startsWith("zh")) {
                                        RecordVersionManager.getInstance().setVersionType(1);
                                    }
                                    mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                                }else {
                                    RecordVersionManager.getInstance().setVersionType(1);
                                    mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                                }
                            }else {
                                mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                            }
                        }
                    }
                    else {
                        if(vodChannel != null) {
                            handler.removeMessages(SEARCH_TIME_OUT);
                            isSearch = false;
                            vodChannel.stop();
                            vodChannel.release();
                            vodChannel = null;
                        }
                        onDisconnected(nResult);

                    }
                    break;
                }

                // Permission result of the search channel. For the same special app name it always
                // searches after 1 s. Other apps go on only under the TAOSHI company version:
                // permission 1 or 117 picks the version by the "$" name prefix and searches after
                // 1 s if login succeeded. Any other code under version 1 shows errorReson(-code);
                // for example, 127 shows the no_permision text, and the pending search is
                // cancelled.
                case play_back_onPermision: {
                    int nResult1 = msg.arg1;
                    if(configure.getAppName().equals("Sydefen"))
                    {
                        mPlayBackHandle.sendEmptyMessageDelayed(0, 1000);
                    }else {
                        if (!CompanyVersion.TAOSHI.toString().equalsIgnoreCase(configure.getCompanyVersion()))
                            return;
                        if (nResult1 == 1 || nResult1 == 117) {
                            tvBottom.setText(errorReson(nResult1));
                            if (onAuthorizedResult == 1 && vodChannel != null) {
                                String name = "";
                                if (GidUtils.isTaoShiGid(item.getDevno())) {
                                    name = String.valueOf(vodChannel.getDeviceInfo().get("name"));
                                }
                                if (name != null && name.startsWith("$")) {
                                    RecordVersionManager.getInstance().setVersionType(1);

                                } else {
                                    RecordVersionManager.getInstance().setVersionType(0);

                                }
                                mPlayBackHandle.sendEmptyMessageDelayed(0, 1000);
                            }
                        }else {
                            if(RecordVersionManager.getInstance().getVersionType() == 1) {
                                tvBottom.setText(errorReson(-nResult1));
                                mPlayBackHandle.removeMessages(0);
                            }

                        }
                    }
                    break;
                }

                case play_onConnecting: {
                    ULog.d("PlayItemContainer", "onConnecting === ");
                    tvBottom.setText(getResources().getString(R.string.kOnConnecting));

                    break;
                }

                // Records how and where the live stream connected, and marks it connected.
                case play_onConnected: {
                    Bundle bundle = msg.getData();
                    int nType = bundle.getInt("mode");
                    int nServerPort = bundle.getInt("port");
                    String sServerIP = bundle.getString("ip");
                    mMode = nType;
                    mIp = sServerIP;
                    mPort = nServerPort;
                    connected = true;
                    break;
                }

                // Live login result. On success the refresh icon is hidden; otherwise the error
                // text is shown.
                case play_onAuthorized: {
                    int result = msg.arg1;
                    ULog.d("PlayItemContainer", "onAuthorized === " + result);

                    if (result == 1) {
                        tvBottom.setText(getResources().getString(R.string.kConnectSuccess));
                        imgViewRefresh.setVisibility(View.GONE);
                    } else {
                        String erString=errorReson(result);
                        tvBottom.setText(erString);
                    }
                    // A known recording list means that this player is for playback, so the
                    // current file is requested again once logged in, and it also resumes after a
                    // reconnect.
                    if (remoteFileCount > 0) {
                        handler.sendEmptyMessage(HANDLER_REMOTE_FILE_REQUEST);
                    }

                    if (isSwitchStreamMode) {
                        if (ioControlListener != null) {
                            if (result == 1) {
                                ioControlListener.onIOSucceed(TLV_T_VIDEOMODE_RSP);
                            } else {
                                ioControlListener.onIOFailed(TLV_T_VIDEOMODE_RSP);
                            }
                        }
                    }

                    // Runs off handler's thread because it reads device info. For the listed app
                    // names and gids that pass isTaoShiGid, devices whose name does not start with
                    // "$" are sent command 77 with the getTaoShiV1 payload.
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isTaoshiAPP() && null != source) {
                                if (GidUtils.isTaoShiGid(item.getDevno())) {
                                    try {
                                        HashMap<String, Object> deviceInfo = source.getDeviceInfo();
                                        if (deviceInfo != null) {
                                            Object o = deviceInfo.get("name");
                                            String name = String.valueOf(o);
                                            if (name == null || !name.startsWith("$")) {
                                                source.getGlnkChannel().sendData(77, getTaoShiV1());
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });

                    break;
                }

                // Stores the code for getStatus, shows its text and shows the refresh icon so that
                // a click restarts the stream.
                case play_onDisconnected: {
                    int nResult2 = msg.arg1;
                    status = nResult2;
                    ULog.d("PlayItemContainer", "onDisconnected === " + nResult2);
                    String erString=errorReson(nResult2);
                    tvBottom.setText(erString);
                    imgViewRefresh.setVisibility(View.VISIBLE);
                    connected = false;

                    if((System.currentTimeMillis() - lastDisconnectMills) > 5000) {
                        if (!remoteFilePausing) {
                        }
                    }
                    lastDisconnectMills = System.currentTimeMillis();
                    break;
                }

                case play_onModeChanged: {
                    ULog.d("PlayItemContainer", "onModeChanged === ");
                    Bundle bundle = msg.getData();
                    int nType = bundle.getInt("mode");
                    int nServerPort = bundle.getInt("port");
                    String sServerIP = bundle.getString("ip");
                    tvBottom.setText(String.format("Mode: %d, %s:%d", nType, sServerIP, nServerPort));

                    break;
                }

                // After a reconnect, playback moves on to the next recording. An index that runs
                // past the end is ignored by HANDLER_REMOTE_FILE_REQUEST.
                case play_onReConnecting:
                    ULog.d("PlayItemContainer", "onReConnecting === ");
                    tvBottom.setText(getResources().getString(R.string.onReConnecting));
                    if (remoteFiles != null && intentremoteFile < remoteFiles.size()) {
                        intentremoteFile++;
                        handler.sendEmptyMessage(HANDLER_REMOTE_FILE_REQUEST);
                        remoteFilePlaying = false;
                        remoteFilePausing = false;
                    }
                    break;

                // Result 1 means that the device accepted talk: listening starts, the speaker is
                // unmuted, and the box passed to doTalk and the item are marked as listening. Any
                // other result shows a toast with the code and clears the talk flag.
                case play_onTalkingResp: {
                    int result3 = msg.arg1;
                    mTalkingStatueChangeListener.onTalkingStatueChange(result3);
                    if(result3 == 1 && player != null){
                        boolean startTrack = startTrack();
                        try{
                            if(startTrack) {
                                player.setSpeakerMute(false);
                                isTrackFlag = true;
                                if(null != mTrackBox) {
                                    mTrackBox.setChecked(true);
                                    if(null!=item) {
                                        item.setTrack(true);
                                    }
                                }
                            }
                            // With talk on, isTalkFlag is true, so the microphone stays muted
                            // until setPressTalk unmutes it.
                            player.setMicrophoneMute(isTalkFlag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        ToastUtil.showToast(getContext(),getResources().getString(R.string.The_device_intercom_is_busy)+" "+result3);
                        isTalkFlag = false;
                    }
                    break;
                }
                // The first drawn frame. The callback is removed so that this runs once per
                // player. The connection info is shown, deferred listening is applied, and the
                // search channel is closed because playback is now under way.
                case play_imgCallback:
                    handler.removeMessages(play_imgCallback);
                    if (renderer != null) {
                        renderer.setInvalidateCallBack(null);
                    }
                    if (mPort!=-1&&mMode!=-1&&!TextUtils.isEmpty(mIp)){
                        tvBottom.setText(String.format("Mode: %d, %s:%d", mMode, mIp, mPort));
                    }

                    if (openTrack && item != null && item.isTrack()) {
                        if (trackBox != null) {
                            doTrack(trackBox, openTrack);
                        }
                        openTrack = false;
                    }
                    if (vodChannel != null) {
                        handler.removeMessages(SEARCH_TIME_OUT);
                        isSearch = false;
                        vodChannel.stop();
                        vodChannel.release();
                        vodChannel = null;
                    }
                    break;
                case play_NoData: {
                    tvBottom.setText(getResources().getString(R.string.no__data_on_the_day));
                    break;
                }

                // Posted by setItem. It shows the device name if the needShowDeviceName preference
                // is set, starts play(), and then reapplies the item's selection state.
                case refresh_WindowLinearLayout:
                    handler.removeMessages(refresh_WindowLinearLayout);

                    if (AppPreferences.getPreferences(getContext(), "Settings").getBooleanPreferences("needShowDeviceName", false)) {
                        equimentNameTv.setVisibility(VISIBLE);
                    } else {
                        equimentNameTv.setVisibility(GONE);
                    }
                    imgViewAdd.setVisibility(View.GONE);
                    tvBottom.setVisibility(View.VISIBLE);
                    mVideoView.setBackgroundColor(0xFF000000);
                    play();
                    if (item != null)
                        setChecked(item.isChecked());
                    break;

                case onVideoSizeChanged: {
                    int width = msg.arg1;
                    int height = msg.arg2;
                    if(mRenderer!= null) {
                        initMatrix(((AViewRenderer)mRenderer).getMatrix(), width, height);
                    }
                    break;
                }

                // Drops any pending delayed search and searches at once with the version that the
                // device reported.
                case play_back_onDevRecVersion: {
                    removeMessages(play_back_onDevRecVersion);
                    removeMessages(SEARCH_TIME_OUT);
                    isSearch = false;
                    int versionType = msg.arg1;
                    mPlayBackHandle.removeMessages(0);
                    RecordVersionManager.getInstance().setVersionType(versionType);
                    mPlayBackHandle.sendEmptyMessage(0);
                    break;
                }

                // Version 0 moves to the next recording when a file ends. Version 1 handles the
                // end in onEndOfFileCtrl.
                case onRemoteFileEOF:
                    if (RecordVersionManager.getInstance().getVersionType() == 1) {
                        return;
                    }
                    intentremoteFile++;

                    if (remoteFiles != null && intentremoteFile < remoteFiles.size()) {
                        handler.sendEmptyMessage(HANDLER_REMOTE_FILE_REQUEST);
                    }
                    remoteFilePlaying = false;
                    remoteFilePausing = false;
                    break;
                // Types 1084 and 1086 are parsed as alarm-switch set and get results and passed
                // on. A video mode response counts as success when reserve is 1, and as failure
                // when reserve has any other value or parsing throws.
                case onIOCtrl: {
                    Bundle bundle = msg.getData();
                    int nType = bundle.getInt("onIOCtrl_type");
                    byte[] btData = bundle.getByteArray("onIOCtrl_data");
                    if (nType == 1084) {
                        IOAlarmSetBean._SetAlarmSwitchStrRst bean = new IOAlarmSetBean._SetAlarmSwitchStrRst(btData);
                        Message msg1 = new Message();
                        msg1.what = HANDLER_MODIFY_IO_CHANNEL;
                        msg1.obj = bean;
                        handler.sendMessage(msg1);
                    } else if (nType == 1086) {
                        IOAlarmSetBean._GetAlarmSwitchStrRst bean = new IOAlarmSetBean._GetAlarmSwitchStrRst(btData);
                        Message msg1 = new Message();
                        msg1.what = HANDLER_GET_IO_CHANNEL;
                        msg1.obj = bean;
                        handler.sendMessage(msg1);
                    } else if (nType == TLV_T_VIDEOMODE_RSP) {
                        currentVideoModeEnable = true;
                        Message msg1 = new Message();
                        msg1.arg1 = TLV_T_VIDEOMODE_RSP;
                        try {
                            _TLV_V_VideoModeResponse bean = _TLV_V_VideoModeResponse.deserialize(btData, 0);
                            if (bean.reserve == 1) {
                                msg1.what = HANDLER_IO_CONTROL_SUCCEED;
                            } else {
                                msg1.what = HANDLER_IO_CONTROL_FAILED;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            msg1.what = HANDLER_IO_CONTROL_FAILED;
                        } catch (IOException e) {
                            e.printStackTrace();
                            msg1.what = HANDLER_IO_CONTROL_FAILED;
                        }
                        handler.sendMessage(msg1);
                    }
                    break;
                }
                case onJsonDataRsp: {
                    Bundle bundle = msg.getData();
                    byte[] data = bundle.getByteArray("onJsonDataRsp_data");
                    // Decoded with the platform default charset.
                    String json = new String(data);
                    parseVideoReqJson(json);
                    break;
                }
                // The search got no answer in time. The dialog shows search_failure with the
                // device name and code -100, but only while isSearch is still true.
                case SEARCH_TIME_OUT: {
                    removeMessages(SEARCH_TIME_OUT);
                    if(!isSearch) {
                        return;
                    }
                    String name = item != null ? item.getDevname() : "";
                    String msgInfo = String.format(getResources().getString(
                            R.string.search_failure),name,-100);

                    showErrorDialog(msgInfo);
                    break;
                }

            }
        }
    };

    /**
     * Opens the player for recorded playback, with stream type 2 for either addressing mode. It
     * does not ask for a file: play_onAuthorized sees remoteFileCount above 0 after login and
     * sends HANDLER_REMOTE_FILE_REQUEST.
     */
    private synchronized void playRemoteFile() {
        isStartPlay = true;
        (renderer = new AViewRenderer(getContext(), mVideoView)).setOnVideoSizeChangedListener(this);

        // Gid type "1" addresses the device by its number; any other type addresses it by IP and
        // port.
        source = new GlnkDataSource(GlnkClient.getInstance());
        if (item.getGidtype().equals("1")) {
            source.setMetaData(item.getDevno(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 2);
        } else {
            source.setMetaData2(item.getIp(), item.getPort(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 2);
        }
        source.getGlnkChannel().setReconnectable(true);
        source.setGlnkDataSourceListener(this);
        source.setTalkVolue(1.0d);
        source.setTrackVole(1.0d);

        player = new GlnkPlayer();
        player.prepare();
        player.setDataSource(source);
        player.setDisplay(renderer);
        player.start();
        if (renderer != null) {
            renderer.setInvalidateCallBack(new AViewRenderer.InvalidateImgCallback() {
                @Override
                public void imgCallback() {
                    handler.sendEmptyMessage(play_imgCallback);
                }
            });
        }
    }

    private GlnkPlayer player = null;
    private GlnkDataSource source;

    private boolean connected = false;
    private ChannelAlive alive;
    private boolean isThreeDevice;
    private int mMode = -1;
    private long nLastPlayLocation = 0;

    /**
     * Opens the live stream with the stream type chosen by SWITCH_STREAM_MODE. Gid types other
     * than "1" and "2" get no metadata.
     */
    private synchronized void play(int nStreamType) {
        isStartPlay = true;
        (renderer = new AViewRenderer(getContext(), mVideoView)).setOnVideoSizeChangedListener(this);

        source = new GlnkDataSource(GlnkClient.getInstance());
        if (item.getGidtype().equals("1")) {
            source.setMetaData(item.getDevno(), item.getDevuser(), item.getDevpwd(),
                    item.getChannel(), nStreamType, 2);
        } else if (item.getGidtype().equals("2")) {
            source.setMetaData2(item.getIp(), item.getPort(), item.getDevuser(), item.getDevpwd(),
                    item.getChannel(), nStreamType, 2);
        }
        source.getGlnkChannel().setReconnectable(true);
        source.setGlnkDataSourceListener(this);
        source.setTalkVolue(1.0d);
        source.setTrackVole(1.0d);

        player = new GlnkPlayer();
        player.prepare();
        player.setDataSource(source);
        player.setDisplay(renderer);
        player.start();
        if (renderer != null) {
            renderer.setInvalidateCallBack(new AViewRenderer.InvalidateImgCallback() {
                @Override
                public void imgCallback() {
                    handler.sendEmptyMessage(play_imgCallback);
                }
            });
        }
    }
    private boolean isSwitchStreamMode = false;

    /**
     * Chooses what to open. A gid-type-1 device with status -1 in DeviceStatusManager only shows
     * the errorReson(-1) text. Without a VOD time range it opens live stream type 1; with one it
     * resets playback state and starts a recording search on a new vodChannel.
     */
    private synchronized void play() {
        ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.statusMap;
        if (statusMap != null && item != null && statusMap.containsKey(item.getDevno()) &&
                item.getGidtype().equals("1") && statusMap.get(item.getDevno()).getDevStatus() == -1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String msg = errorReson(-1);
                    tvBottom.setText(msg);
                }
            });
            return;
        }

        isStartPlay = true;
        // Earlier search results restart recorded playback directly, and no new search is
        // started.
        if(remoteFiles != null && remoteFiles.size() > 0){
            playRemoteFile();
            return;
        }

        if (item.getVodStartTime() == null || item.getVodEndTime() == null) {
            (renderer = new AViewRenderer(getContext(), mVideoView)).setOnVideoSizeChangedListener(this);

            source = new GlnkDataSource(GlnkClient.getInstance());
            if (TextUtils.isEmpty(item.getGidtype()) == false && item.getGidtype().equals("1")) {
                source.setMetaData(item.getDevno(), item.getDevuser(), item.getDevpwd(), item.getChannel(),
                        1, 2);
            } else if (TextUtils.isEmpty(item.getGidtype()) == false && item.getGidtype().equals("2")) {
                source.setMetaData2(item.getIp(), item.getPort(), item.getDevuser(), item.getDevpwd(), item.getChannel(),
                        1, 2);
            }
            source.getGlnkChannel().setReconnectable(true);
            source.setGlnkDataSourceListener(this);
            source.setTalkVolue(1.0d);
            source.setTrackVole(1.0d);

            player = new GlnkPlayer();
            player.prepare();
            player.setDataSource(source);
            player.setDisplay(renderer);
            player.start();

            renderer.setInvalidateCallBack(new AViewRenderer.InvalidateImgCallback() {
                @Override
                public void imgCallback() {
                    handler.sendEmptyMessage(play_imgCallback);
                }
            });
        } else {
            // Clears all state of the previous playback before the new search fills it.
            remoteFileCount = 0;
            intentremoteFile = 0;
            currentremoteFile = 0;
            needseek = 0;
            sSeekTime = null;
            remoteFiles = new ArrayList<RemoteFile>();
            if (vodSource == null) {
                vodSource = new MyGlnkVodSearchDataSource();
            }
            if (vodChannel != null) {
                vodChannel.stop();
                vodChannel.release();
                vodChannel = null;
            }
            vodChannel = new GlnkChannel(vodSource);
            ULog.d(TAG,"GID : " + item.getDevno());

            // The company version is reset to the default and then set by device-number prefix;
            // play_back_onAuthorized reads it. configure is static, so the last window to start
            // decides it for all windows.
            configure.setCompanyVersion(configure.getDefaultCompanyVersion());

            if (item.getDevno().startsWith("br") || item.getDevno().startsWith("ck")) {
                configure.setCompanyVersion(CompanyVersion.BRCK);
            }else if (item.getDevno().startsWith("bv") ||
                    item.getDevno().startsWith("bz") ||
                    item.getDevno().startsWith("zh") ||
                    item.getDevno().startsWith("80") ||
                    item.getDevno().startsWith("ch")) {
                configure.setCompanyVersion(CompanyVersion.BVBZZH);
            }

            if(item.getGidtype().equals("1")) {
                // The search channel uses stream type 2 with 0 as the last argument, whereas the
                // playback player passes 2.
                vodChannel.setMetaData(item.getDevno(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 0);
            } else {
                vodChannel.setMetaData2(item.getIp(), item.getPort(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 0);
            }

            vodChannel.start();
            //视频通道号*1000+30秒延时
            int timeout = item.getChannel() * 1000 + TIME_OUT;
            handler.removeMessages(SEARCH_TIME_OUT);
            handler.sendEmptyMessageDelayed(SEARCH_TIME_OUT,timeout);
            isSearch = true;
        }
    }

    /**
     * Ends the search and playback. The player field is cleared at once, and the old player is
     * stopped and released on a pool thread, followed by the keepalive. Recording is stopped and
     * the view replaced before the release.
     */
    public synchronized void stop() {
        handler.removeMessages(SEARCH_TIME_OUT);
        isSearch = false;
        if (vodChannel != null) {
            vodChannel.stop();
            vodChannel.release();
            vodChannel = null;
        }

        if(player != null) {
            stopRecord();
            reVideoView();
            isStartPlay = false;
            Constants.reSinglePlay = false;
            isSwitchStreamMode = false;
            final GlnkPlayer stoppingPlayer = player;
            player = null;
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    stoppingPlayer.stop();
                    stoppingPlayer.release();

                    if (alive != null) {
                        alive.setAliveFalg(false);
                    }
                }
            });
        }
    }
    /**
     * Like stop, but it keeps the search channel and reopens afterwards. It releases the player on
     * a pool thread and then posts SWITCH_STREAM_MODE, which plays currentVideoMode, so the mode
     * must be set before this call. With no player, nothing reopens.
     */
    public synchronized void stopForStreamSwitch() {
        handler.removeMessages(SEARCH_TIME_OUT);
        isSearch = false;

        if(player != null) {
            stopRecord();
            reVideoView();
            isStartPlay = false;
            Constants.reSinglePlay = false;
            isSwitchStreamMode = false;
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        player.stop();
                    }
                    if (player != null) {
                        player.release();
                        player = null;
                    }

                    if (alive != null) {
                        alive.setAliveFalg(false);
                    }
                    // reopen the stream with the newly selected video mode
                    handler.sendEmptyMessage(SWITCH_STREAM_MODE);
                }
            });
        }
    }

    public boolean isConnected() {
        if (player != null) {
            return connected;
        }
        return false;
    }

    /**
     * Stops and releases any current player on the calling thread, ends its keepalive, then calls
     * play(). Callers run it on pool threads because release blocks. The nested call to play() is
     * allowed because both methods lock this object.
     */
    private synchronized void repPlay() {
        ULog.d(TAG, "rePlay");
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            if (alive != null) {
                alive.setAliveFalg(false);
            }
            play();
        } else {
            play();
        }
    }

    private int lastCMD = -1;

    /**
     * Sends a PTZ command with no animation and no automatic stop.
     */
    public void sentAutoPtzCMD(int cmd, int speed) {
        if (source != null) {
            source.getGlnkChannel().sendPTZCmd(cmd, speed);
        }
    }

    /**
     * Animates the direction or focus, sends the command, and schedules stopPTZ after 800 ms, so
     * each call moves the camera briefly.
     */
    public void sentPtzCMD(int cmd, int speed) {
        lastCMD=cmd;
        showMoveAnmi(cmd);
        if(cmd == 6) {//聚焦
            startFocalAddAnmi();
        }
        if(cmd == 5) {//聚焦
            startFocalSubAnmi();
        }
        if (source != null) {
            source.getGlnkChannel().sendPTZCmd(cmd, speed);
        }
        handler.sendEmptyMessageDelayed(HANDLER_PTZ_MV_STOP, 800);
    }

    /**
     * Command 0 with speed 4 is sent as the stop command.
     */
    public void stopPTZ() {
        if (source != null) {
            source.getGlnkChannel().sendPTZCmd(0, 4);
        }
        lastCMD = -1;
    }

    /**
     * Hides the opposite focus animation, starts the four images, and has message 2 stop them
     * after 1200 ms.
     */
    public void startFocalAddAnmi() {
        stopFocalSubAnmi();
        focalAddLayout.setVisibility(View.VISIBLE);
        for (ImageView anmiImg : focalAddAnmiImgs) {
            final AnimationDrawable animationDrawable = (AnimationDrawable) anmiImg.getDrawable();
            animationDrawable.start();
        }
        handler.sendEmptyMessageDelayed(2, 300 * 4);
    }

    public void stopFocalAddAnmi() {
        focalAddLayout.setVisibility(View.GONE);
        for (ImageView anmiImg : focalAddAnmiImgs) {
            final AnimationDrawable animationDrawable = (AnimationDrawable) anmiImg.getDrawable();
            animationDrawable.stop();
        }
    }

    public void startFocalSubAnmi() {
        stopFocalAddAnmi();
        focalSubLayout.setVisibility(View.VISIBLE);
        for (ImageView anmiImg : focalSubAnmiImgs) {
            final AnimationDrawable animationDrawable = (AnimationDrawable) anmiImg.getDrawable();
            animationDrawable.start();
        }
        handler.sendEmptyMessageDelayed(3, 300 * 4);
    }

    public void stopFocalSubAnmi() {
        if(focalSubLayout!=null) {
            focalSubLayout.setVisibility(View.GONE);
        }
        for (ImageView anmiImg : focalSubAnmiImgs) {
            final AnimationDrawable animationDrawable = (AnimationDrawable) anmiImg.getDrawable();
            animationDrawable.stop();
        }
    }

    /**
     * Returns false unless a player is playing and gives a frame. The file name is the device
     * number with ':' and '.' turned into '_', a dash and the current milliseconds; for example,
     * a.b:c becomes a_b_c-<millis>.jpg. The bitmap is recycled right after saveBitmap returns.
     */
    public boolean doCapture(String downPath) {
                    if (player == null) {
                        return false;
                    }
                    if (player.isPlaying()) {
                        flash_imageview.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(1, 100);
                    } else {
                        return false;
                    }
                    Bitmap bm = player.getFrame();
                    if(bm != null) {
                        File temp = new File(downPath);
                        if (!temp.exists()) {
                            temp.mkdirs();
                        }

                        BitmapUtil.saveBitmap(bm, downPath+"/" + item.getDevno().replace(":", "_").replace(".", "_") + "-" + System.currentTimeMillis() + ".jpg");
                        if(!bm.isRecycled()) {
                            bm.recycle();
                        }

                        return true;
                    }
                    return false;

               
    }

    private boolean isRecording = false;

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * The checkbox state drives recording. Checked starts an mp4 named like the captures and shows
     * the red record frame if startRecordVideo returns 0; otherwise it unticks the box. Unchecked
     * stops recording. A player that is not playing unticks the box.
     */
    public void doRecord(CheckBox localRecordBox, String downPath) {
        if (player == null || !player.isPlaying()) {
            localRecordBox.setChecked(false);
            return;
        }
        if (window_record_frame == null) {
            window_record_frame = findViewById(R.id.window_record_frame);
        }
        if (localRecordBox.isChecked()) {
            File temp = new File(downPath);
            if (!temp.exists()) {
                temp.mkdirs();
            }
            String path = downPath + "/" + item.getDevno().replace(":", "_").replace(".", "_") + "-" + System.currentTimeMillis() + ".mp4";
            GlnkDataSource dataSource = (GlnkDataSource) player.getDataSource();
            int result = dataSource.startRecordVideo(2, path);
            if (result == 0) {
                window_record_frame.setVisibility(View.VISIBLE);
                isRecording = true;
            } else {
                localRecordBox.setChecked(false);
                window_record_frame.setVisibility(View.GONE);
            }
        } else {
            stopRecord();
        }
    }

    /**
     * Returns without effect if no source was ever opened. The frame change is posted to handler,
     * and stopRecordVideo runs on a pool thread; isRecording clears at once.
     */
    public void stopRecord() {
        if (source == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (window_record_frame != null) {
                    window_record_frame.setVisibility(View.GONE);
                }
            }
        });
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                source.stopRecordVideo();
            }
        });
        isRecording = false;
    }

    /**
     * Half duplex: pressing mutes the speaker and opens the microphone, and releasing does the
     * reverse.
     */
    public void setPressTalk(boolean press) {

        if (player != null) {

            player.setSpeakerMute(press);
            player.setMicrophoneMute(!press);
        }
    }

    /**
     * The listening box handed to doTalk; play_onTalkingResp ticks it when the device accepts
     * talk.
     */
    CheckBox mTrackBox =null;

    /**
     * While talking, listening is forced on and the box stays ticked. Otherwise a ticked box
     * starts listening and unmutes the speaker, and an unticked box mutes it.
     */
    public void doTrack(CheckBox mCheckBox) {
        try {
            if (player == null || !player.isPlaying()) {
                mCheckBox.setChecked(false);
                return;
            }
            if(isTalkFlag){
                if(player != null) {
                    player.setSpeakerMute(false);
                }
                mCheckBox.setChecked(true);
                return;
            }
            if (mCheckBox.isChecked()) {
                boolean startTrack = startTrack();
                if(startTrack) {
                    if(player != null) {
                        player.setSpeakerMute(false);
                    }
                    mCheckBox.setChecked(true);
                }
                if(player != null) {
                    player.setSpeakerMute(false);
                }
                isTrackFlag = true;
            }else {
                if(player != null) {
                    player.setSpeakerMute(true);
                }
                isTrackFlag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a listening request to apply at the first frame, since the stream is not playing yet.
     */
    public void setTrackChecked(CheckBox trackBox, boolean track) {
        this.trackBox = trackBox;
        openTrack = track;
    }

    /**
     * Same as the one-argument doTrack, but the caller passes the wanted state instead of it being
     * read from the box.
     */
    public void doTrack(CheckBox mCheckBox, boolean ischeck) {
        ULog.d(TAG, "doTrack === ");
        try {
            if (player == null || !player.isPlaying()) {
                mCheckBox.setChecked(false);
                return;
            }
            if(isTalkFlag){
                if(player != null) {
                    player.setSpeakerMute(false);
                }
                mCheckBox.setChecked(true);
                return;
            }
            if (ischeck) {
                boolean startTrack = startTrack();
                if(startTrack) {
                    if(player != null) {
                        player.setSpeakerMute(false);
                    }
                    mCheckBox.setChecked(true);
                }
                if(player != null) {
                    player.setSpeakerMute(false);
                }
                isTrackFlag = true;
            }else {
                if(player != null) {
                    player.setSpeakerMute(true);
                }
                isTrackFlag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private boolean isTalkFlag=false;
    /**
     * A stopped player unticks both boxes. A ticked talk box starts talking with the microphone
     * muted until setPressTalk; if that fails, both boxes are unticked. An unticked talk box stops
     * talk and listening. Returns false only when talk could not run.
     */
    public boolean doTalk(CheckBox innerRecord,CheckBox innerRecordTrack) {
        mTrackBox = innerRecordTrack;
        if (player == null ||(!player.isPlaying())) {
            innerRecord.setChecked(false);
            innerRecordTrack.setChecked(false);
            isTalkFlag = false;
            return false;
        }
        if (innerRecord.isChecked()) {
            if(!startTalk()) {
                innerRecord.setChecked(false);
                innerRecordTrack.setChecked(false);
                isTalkFlag = false;
                return false;
            }
            player.setMicrophoneMute(true);
            isTalkFlag = true;
        } else {
            stopTrack();
            stopTalk();
            innerRecord.setChecked(false);
            innerRecordTrack.setChecked(false);
            isTalkFlag = false;
            isTrackFlag = false;
        }
        return true;
    }
    public void stopTalkAndTrack(CheckBox innerRecord,CheckBox innerRecordTrack){
        stopTrack();
        stopTalk();
        innerRecord.setChecked(false);
        innerRecordTrack.setChecked(false);
        if (item != null) {
            item.setTrack(false);
        }
        isTalkFlag = false;
        isTrackFlag = false;
    }

    /**
     * Clears isTrackFlag, so callers must set it again after success. Returns true if the source
     * is already listening or startTracking returns 0. source must not be null.
     */
    private boolean startTrack() {
        isTrackFlag = false;
        if (source.isTracking()) {
            return true;
        }
        int resu = source.startTracking();
        if (0 == resu) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ends any current talk first, so each call opens a fresh session. Returns true when
     * startTalking returns 0.
     */
    private boolean startTalk() {
        stopTalk();
        if (source.isTalking()) {
            return true;
        }
        int resu = source.startTalking();
        if (0 == resu) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the flag before checking source, so the flag is off even when nothing was playing.
     */
    public void stopTrack() {
        isTrackFlag = false;
        if (source == null) {
            return;
        }
        if (source.isTracking()) {
            source.stopTracking();
        }
    }

    public void stopTalk() {
        isTalkFlag=false;
        if (source == null) {
            return;
        }
        if (source.isTalking()) {
            source.stopTalking();
        }
    }

    @Override
    public void onRemoteFileEOF() {
        handler.sendEmptyMessage(onRemoteFileEOF);
    }

    @Override
    public void onEndOfFileCtrl(int i) {
        if (remoteFiles.get(remoteFiles.size() - 1).getEndMills() > nLastPlayLocation) {
            handler.sendEmptyMessage(HANDLER_CONTINUE_PLAYBACK);
        }
        remoteFilePlaying = false;
        remoteFilePausing = false;
    }

    @Override
    public void onLocalFileOpenResp(int i, int i1) {

    }

    @Override
    public void onLocalFilePlayingStamp(int i) {

    }

    @Override
    public void onLocalFileEOF() {

    }

    // payload sent with command 77 to devices whose name has no "$" prefix
    private byte[] getTaoShiV1() {
        // A three-byte request body whose first byte is 2 and the rest 0.
        byte[] requestData = new byte[1 + 2];
        requestData[0] = (byte) 2;

        // 4 bytes for the int, 1 zero byte and 3 request bytes fill the 8-byte little-endian
        // buffer exactly; a longer request would overflow it.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(12345);
        buffer.put((byte) 0);
        buffer.put(requestData);
        return buffer.array();
    }

    /**
     * Start time of the last file seen. getCurrentRemotePosition falls back to it and sets it to
     * today's midnight when it is 0.
     */
    long lastStartTime = 0;

    @Override
    public void onDataRate(int rate) {

    }

    @Override
    public void onVideoFrameRate(int i) {

    }

    @Override
    public void onAudioData(byte[] bytes, int i) {

    }

    @Override
    public void onVideoData(byte[] bytes, int frameindex, int i, boolean b) {

    }

    @Override
    public void onJsonDataRsp(byte[] data) {
        Message message=new Message();
        Bundle bundle=new Bundle();
        bundle.putByteArray("onJsonDataRsp_data", data);
        message.setData(bundle);
        message.what=onJsonDataRsp;
        handler.sendMessage(message);
    }

    @Override
    public void onTalkingResp(int result) {
        Message msg=new Message();
        msg.arg1=result;
        msg.what = play_onTalkingResp;
        handler.sendMessage(msg);
    }

    @Override
    public void onRemoteFileCtrlResp2(int i, int i1) {

    }

    @Override
    public void onAppVideoFrameRate(int i) {

    }

    @Override
    public void onOpenVideoProcess(int i) {

    }

    @Override
    public void onGetFwdAddr(int i, String s, int i1) {

    }

    public void setTalkingStatueChangeListener(onTalkingStatueChangeListener talkingStatueChangeListener) {
        this.mTalkingStatueChangeListener = talkingStatueChangeListener;
    }

    /**
     * Told the number of recordings once the search is complete and the list has been sorted.
     */
    public interface OnRemoteSearchListener {
        void onSearchResult(int count);
    }

    /**
     * Each method receives the type that was requested; video mode requests use
     * TLV_T_VIDEOMODE_RSP.
     */
    public interface OnIOControlListener {
        void onIOFailed(int type);

        void onIOSucceed(int type);

        void onIOTimeOut(int type);
    }

    /**
     * setChecked(true) calls all three with the window's current play, listening and HD states.
     */
    public interface OnWinStatueCheckListener {
        void onCurrentWinStreamStatue(boolean isHd);

        void onCurrentWinTrackStatue(boolean isTracking);

        void onPlayChange(boolean isPlaying);
    }

    /**
     * getCallback gets null on timeout, and setCallback gets false on timeout.
     */
    public interface IoAlarmCallback {
        void getCallback(IOAlarmSetBean._GetAlarmSwitchStrRst bean);

        void setCallback(boolean success);
    }
}
