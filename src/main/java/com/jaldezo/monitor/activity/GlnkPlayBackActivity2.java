/*
 * Plays back one recorded file from a device channel, with capture, recording, pause/resume, track
 * toggling and seeking. onCreate reads the device bean, the PlayBackTime file and the channel from
 * the intent. It derives the file length for the end-time label and the seek bar maximum, then
 * connects through SingleVideoView.play. Authorization result 1 then requests the file and starts
 * a seek bar refresh that repeats every second. SafeHandler runs that refresh and shows or hides
 * the landscape control bar. Orientation switches between a portrait layout with a title and
 * control bar and a fullscreen landscape layout whose bar hides 5 seconds after the last click.
 */
package com.jaldezo.monitor.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.RecordVersionManager;
import com.jaldezo.monitor.filelistplayback.PlayArguments;
import com.jaldezo.monitor.filelistplayback.PlayBackTime;
import com.jaldezo.monitor.filelistplayback.SingleVideoView;
import com.jaldezo.monitor.filelistplayback.VideoViewListener;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.ULog;

import glnk.media.GlnkDataSource;

import java.lang.ref.WeakReference;

public class GlnkPlayBackActivity2 extends Activity implements View.OnClickListener{
    
    private final String TAG = "GlnkPlayBackActivity2";
    
    /**
     * videowindow and mVideoWindow are both looked up from R.id.video_window, so both refer to the
     * same view; different methods use one name or the other.
     */
    private SingleVideoView videowindow = null;
    private BeanCollections.DeviceBean deviceInfo;
    
    private GlnkDataSource source = null;
    
    private SingleVideoView mVideoWindow;
    private SeekBar mSeekbar;
    private ImageView mButtonBack;
    private TextView mTextviewTitle;
    private RelativeLayout mTitleBar;
    private LinearLayout mPortParentBar;
    private ImageView mPortCaptureIv;
    private ImageView mPortRecordIv;
    private ImageView mPortPausePlayIv;
    private ImageView mPortTrackIv;
    private LinearLayout mLandParentBar;
    private ImageView mLandCaptureIv;
    private ImageView mLandRecordIv;
    private ImageView mLandPausePlayIv;
    private ImageView mLandTrackIv;
    
    /**
     * Static nested class holding the activity through a WeakReference, so queued delayed messages
     * do not keep a destroyed activity reachable; messages that arrive after it is collected are
     * dropped.
     */
    private static class SafeHandler extends Handler{
        
        private static final int SHOW_LAND_CONTROL_BAR = 100;//显示横屏操作条
        private static final int HIDE_LAND_CONTROL_BAR = 101;//隐藏横屏操作条
        private static final int REFRESH_SEEK_BAR      = 102;//刷新进度条

        WeakReference<GlnkPlayBackActivity2> mActivityWeak;

        SafeHandler(GlnkPlayBackActivity2 activity){
            this.mActivityWeak = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            GlnkPlayBackActivity2 activity = mActivityWeak.get();
            if(activity == null) return;

            switch(msg.what){ 
                case SHOW_LAND_CONTROL_BAR:
                    // Each case first removes pending copies of its own message, so at most one of
                    // each stays queued.
                    removeMessages(SHOW_LAND_CONTROL_BAR);
                    // The landscape bar is shown only when the portrait bar is gone, which is the
                    // state onConfigurationChanged sets up for landscape.
                    if(activity.mPortParentBar.getVisibility() == View.GONE){
                        activity.mLandParentBar.setVisibility(View.VISIBLE);
                    }
                break;
                case HIDE_LAND_CONTROL_BAR:
                    removeMessages(HIDE_LAND_CONTROL_BAR);
                    activity.mLandParentBar.setVisibility(View.GONE);
                break;
                case REFRESH_SEEK_BAR:
                    removeMessages(REFRESH_SEEK_BAR);
                    // The next tick is scheduled before anything else, so the refresh keeps
                    // repeating every second, even while nothing plays, until it is removed, as
                    // onStartTrackingTouch does.
                    sendEmptyMessageDelayed(REFRESH_SEEK_BAR, 1000);
                    if(activity.mVideoWindow != null && activity.mVideoWindow.isPlaying() && activity.mPlayBackTime != null){
                        int seekBarTime = 0;
                        // For a non-zero version type, the file's start time of day in seconds is
                        // subtracted. A start of 08:00:00 gives 28800, so a position of 28830000
                        // divided by 1000 yields progress 30. For type 0 no offset is taken.
                        if (RecordVersionManager.getInstance().getVersionType() != 0) {
                            seekBarTime = activity.mPlayBackTime.getStartHour() * 60 * 60 + activity.mPlayBackTime.getStartMin() * 60 + activity.mPlayBackTime.getStartSecond();
                        }
                        activity.mSeekbar.setProgress(activity.mVideoWindow.getCurrentPosition() / 1000 - seekBarTime);
                        ULog.d(activity.TAG, "handleMessage CurrentPosition() = " + activity.mVideoWindow.getCurrentPosition());
                    }
                break;
                default:
                    super.handleMessage(msg);
                break;
            }

        }
    }
    private SafeHandler mHandler;
    private int mChannelId;
    /**
     * Start and end times of day and the file name. It is used for the duration label, the refresh
     * offset and seeks.
     */
    private PlayBackTime mPlayBackTime;
    private TextView mEndTimeTv;
    private TextView mStartTimeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置屏幕常亮
        setContentView(R.layout.activity_glnk_playback_2);
        initView();
        mHandler = new SafeHandler(this);

        // Records the starting orientation in screenState; the views are sized later, by the
        // explicit onConfigurationChanged call at the end of onCreate.
        changeLayout(getResources().getConfiguration());

        videowindow = findViewById(R.id.video_window);  

        Bundle extras = getIntent().getExtras();
        // Channel passed to the player in initPlayView; 0 when the intent carries no "ChannelId".
        mChannelId = getIntent().getIntExtra("ChannelId", 0);

        if(extras!=null){
            // DeviceInfo supplies the connection credentials used in initPlayView; PlayBackFile
            // supplies the file's name and its start and end times.
            deviceInfo = (BeanCollections.DeviceBean)extras.getSerializable("DeviceInfo");
            mPlayBackTime = (PlayBackTime)extras.getSerializable("PlayBackFile");
        }
        if(deviceInfo!=null){
            
        } else {
            finish();
        }
        
        if(mPlayBackTime!=null){
            ULog.d(TAG, "onCreate mPlayBackTime.getStartHour() = "+mPlayBackTime.getStartHour()+
                    "\nStartMin = "+mPlayBackTime.getStartMin()+
                    "\nStartSecond = "+mPlayBackTime.getStartSecond()+
                    "\nEndHour = "+mPlayBackTime.getEndHour()+
                    "\nEndMin = "+mPlayBackTime.getEndMin()+
                    "\nEndSecond = "+mPlayBackTime.getEndSecond());
            int hour = mPlayBackTime.getEndHour() - mPlayBackTime.getStartHour();
            int min = mPlayBackTime.getEndMin() - mPlayBackTime.getStartMin();
            int second = mPlayBackTime.getEndSecond() - mPlayBackTime.getStartSecond();
            // The components are subtracted separately, so they can be negative. A start of
            // 10:59:50 and an end of 11:00:10 give 1 h, -59 min and -40 s, which still totals 3600
            // - 3540 - 40 = 20 seconds.
            int time = hour * 60 * 60 + min * 60 + second;
            ULog.d(TAG, "onCreate hour = "+hour+
                        "\nminute = "+min+
                        "\nsecond = "+second+
                        "\ntime = "+time);
            // 各分量的差值可能为负，按总秒数重新拆分时分秒
            hour = time / 3600;
            min = time % 3600 / 60;
            second = time % 60;
            StringBuilder sb = new StringBuilder();
            // Each part is zero-padded to two digits, and hours above 99 are printed in full; 3725
            // seconds formats as 01:02:05.
            if (hour > 9) {
                sb.append(hour);
                sb.append(":");
            } else {
                sb.append("0");
                sb.append(hour);
                sb.append(":");
            }
            
            if (min > 9) {
                sb.append(min);
                sb.append(":");
            } else {
                sb.append("0");
                sb.append(min);
                sb.append(":");
            }
            
            if(second > 9) {
                sb.append(second);
            } else {
                sb.append("0");
                sb.append(second);
            }
            mEndTimeTv.setText(sb.toString());
            
            // The seek bar counts whole seconds from 0 to the file length and moves one second per
            // key press.
            mSeekbar.setMax(time);
            mSeekbar.setKeyProgressIncrement(1);
        }
        mTextviewTitle.setText(mPlayBackTime.getFileName());
        initPlayView();
        // Lays out the views for the current orientation at start-up, using the same path as a
        // later rotation.
        onConfigurationChanged(getResources().getConfiguration());
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the stream whenever the activity leaves the foreground.
        if(videowindow!=null){
            videowindow.stopPlaying();
        }
    }
    
    private void initPlayView() {
        videowindow.setVideoViewListener(new VideoViewListener() {
            
            @Override
            public void onVideoAuthorized(int result) {
                ULog.d(TAG, "onVideoAuthorized result = " + result);
                // Only result 1 requests the file; the first seek bar refresh comes 2 seconds
                // later and then repeats every second.
                if(result==1){
                    videowindow.playPbSearch(mPlayBackTime);
                    mHandler.sendEmptyMessageDelayed(SafeHandler.REFRESH_SEEK_BAR,2000);
                }
            }
            
            @Override
            public void onVideoDisconnect(int errorcode) {
                ULog.d(TAG, "onVideoDisconnect errorcode = "+errorcode);
     
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                // The track is turned on as soon as the video size is known, and both sound icons
                // are set to their selected image.
                videowindow.startTrack();
                mLandTrackIv.setImageResource(R.drawable.landscape_sound_sel);
                mPortTrackIv.setImageResource(R.drawable.liveview_sound_sel);
            }


            @Override
            public void onVideoEnds(int result){
                ULog.d(TAG, "onVideoEnds reverse = "+result);
            }

            @Override
            public void onNoData() {
                ULog.d(TAG, "onNoData 没有数据 = ");
            }
        });
        
        // Credentials come from the device bean and the channel from the intent; the remaining
        // mode values are handed to the player as they are.
        PlayArguments args = new PlayArguments();
        args.gid = deviceInfo.devno;
        args.user = deviceInfo.devuser;
        args.pwd = deviceInfo.devpwd;

        args.connectType = 0;

        args.channel = mChannelId;
        args.steamMode = 2;
        args.dataType = 2;
        
        videowindow.play(args);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ULog.d(TAG, "onConfigurationChanged newConfig.orientation = "+newConfig.orientation);
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){//竖屏
            mTitleBar.setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
            @SuppressWarnings("deprecation")
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            // In portrait the video fills the width and is three quarters of the screen width
            // high; a 1080 px wide screen gives 810 px.
            int width = screenWidth*3/4;
            ULog.d(TAG, "onConfigurationChanged screenWidth = "+screenWidth
                    +"\nwidth = "+width);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            videowindow.setLayoutParams(params);
            
            mPortParentBar.setVisibility(View.VISIBLE);
            mLandParentBar.setVisibility(View.GONE);
        }else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
            // Landscape goes fullscreen, hides the title bar and shows the landscape controls,
            // which hide after 5 seconds unless a click restarts the timer.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
            //取消强制非全屏 
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            videowindow.setLayoutParams(params);
            ULog.d(TAG, "onConfigurationChanged screenWidth = "+videowindow.getWidth()
                    +"\ngetHeight = "+videowindow.getHeight());
            
            mPortParentBar.setVisibility(View.GONE);
            mLandParentBar.setVisibility(View.VISIBLE);
                    
            mHandler.removeMessages(SafeHandler.HIDE_LAND_CONTROL_BAR);
            mTitleBar.setVisibility(View.GONE);
            mHandler.removeMessages(SafeHandler.HIDE_LAND_CONTROL_BAR);
            mHandler.sendEmptyMessageDelayed(SafeHandler.HIDE_LAND_CONTROL_BAR, 5* 1000);
        }
        changeLayout(newConfig);
    }
    

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * 1 for landscape and 2 for portrait, as written by changeLayout.
     */
    int screenState = 1;//默认横屏
    /**
     * Only records the orientation in screenState; the view changes are made in
     * onConfigurationChanged.
     */
    private void changeLayout(Configuration newConfig) {
      int orientation = newConfig.orientation;
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
          ULog.e(TAG, "横屏");
              screenState = 1;
              
      } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
          screenState = 2;
          ULog.e(TAG, "竖屏");
      }
      
}
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the default key handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 退出
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void initView(){
        mPortCaptureIv = findViewById(R.id.port_capture_iv);
        mPortCaptureIv.setOnClickListener(this);
        mPortRecordIv = findViewById(R.id.port_record_iv);
        mPortRecordIv.setOnClickListener(this);
        mPortPausePlayIv = findViewById(R.id.port_pause_play_iv);
        mPortPausePlayIv.setOnClickListener(this);
        mPortTrackIv = findViewById(R.id.port_track_iv);
        mPortTrackIv.setOnClickListener(this);
        mPortParentBar = findViewById(R.id.port_parent_bar);
        mLandCaptureIv = findViewById(R.id.land_capture_iv);
        mLandCaptureIv.setOnClickListener(this);
        mLandRecordIv = findViewById(R.id.land_record_iv);
        mLandRecordIv.setOnClickListener(this);
        mLandPausePlayIv = findViewById(R.id.land_pause_play_iv);
        mLandPausePlayIv.setOnClickListener(this);
        mLandTrackIv = findViewById(R.id.land_track_iv);
        mLandTrackIv.setOnClickListener(this);
        mLandParentBar = findViewById(R.id.land_parent_bar);
        mButtonBack = findViewById(R.id.button_back);
        mButtonBack.setOnClickListener(this);
        mTextviewTitle = findViewById(R.id.textview_title);
        mTitleBar = findViewById(R.id.title_bar);
        mVideoWindow = findViewById(R.id.video_window);
        mVideoWindow.setOnClickListener(this);
        mSeekbar = findViewById(R.id.seekbar);
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The refresh is scheduled to resume 5 seconds after release, before the early
                // return, so it restarts even when the maximum is 0.
                mHandler.sendEmptyMessageDelayed(SafeHandler.REFRESH_SEEK_BAR, 5000);
                if(mVideoWindow!=null){
                    if (RecordVersionManager.getInstance().getVersionType() == 0) {
                        // Version type 0 seeks by percentage of the file: progress 30 of a maximum
                        // of 120 gives 30*100/120 = 25. The zero check avoids dividing when the
                        // file length is 0 seconds. Other types pass the progress in seconds
                        // directly.
                        if(seekBar.getMax() == 0){
                            return;
                        }
                        int progress = seekBar.getProgress();
                        int needSeekTo = progress * 100 / seekBar.getMax();
                        ULog.d(TAG, "onStopTrackingTouch needSeekTo = "+needSeekTo);
                        mVideoWindow.seekTo(mPlayBackTime, needSeekTo);
                    } else {
                        mVideoWindow.seekTo(mPlayBackTime, seekBar.getProgress());
                    }
                    
                }
                ULog.d(TAG, "onStopTrackingTouch seekBar.getProgress() = " + seekBar.getProgress());
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Halts the timed refresh so it does not move the thumb while the user drags it.
                mHandler.removeMessages(SafeHandler.REFRESH_SEEK_BAR);
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        mStartTimeTv = findViewById(R.id.start_time_tv);
        mEndTimeTv = findViewById(R.id.end_time_tv);
    }
    /**
     * Flipped alongside the view actions; each branch is chosen by the view's own isPlaying,
     * isRecording and isTracking results.
     */
    public boolean isTrackFlag = false;
    private boolean isRecording = false;
    private boolean isPlay = false;
    
    @Override
    public void onClick(View view) {
        // Every click except back, tapping the video included, restarts the 5-second timer that
        // hides the landscape bar.
        if(view.getId() != R.id.button_back){
            mHandler.removeMessages(SafeHandler.HIDE_LAND_CONTROL_BAR);
            mHandler.sendEmptyMessageDelayed(SafeHandler.HIDE_LAND_CONTROL_BAR, 5* 1000);
        }
        switch (view.getId()) {
        case R.id.button_back: {
                if(videowindow.isPlaying()){
                    videowindow.stopPlaying();
                }
                finish();
            }
            break;
        case R.id.land_capture_iv:
        case R.id.port_capture_iv:
            videowindow.doCapture();
            // After the snapshot, the shutter sound bundled as a raw resource is played through an
            // android.resource URI.
            Uri notification = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.glnk_shutter_sound);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
            break;
        case R.id.land_pause_play_iv:
        case R.id.port_pause_play_iv:
            // Pausing also stops the track and any recording and sets both bars' icons to their
            // idle and resume images; resuming restarts the track but not the recording.
            if (videowindow.isPlaying()) {
                videowindow.stopTrack();
                mLandTrackIv.setImageResource(R.drawable.landscape_sound_selector);
                mPortTrackIv.setImageResource(R.drawable.liveview_sound_selector);
                videowindow.stopRecord();
                mLandRecordIv.setImageResource(R.drawable.landscape_record_selector);
                mPortRecordIv.setImageResource(R.drawable.liveview_record_selector);
                videowindow.remotePause();
                isRecording = !isRecording;
                isTrackFlag = !isTrackFlag;
                mLandPausePlayIv.setImageResource(R.drawable.fullscreen_playback_playresume_s);
                mPortPausePlayIv.setImageResource(R.drawable.playback_playresume_s);
            } else {
                videowindow.remoteResume();
                videowindow.startTrack();
                mLandTrackIv.setImageResource(R.drawable.landscape_sound_sel);
                mPortTrackIv.setImageResource(R.drawable.liveview_sound_sel);
                mPortPausePlayIv.setImageResource(R.drawable.playback_playpause_s);
                mLandPausePlayIv.setImageResource(R.drawable.fullscreen_playback_playpause_s);
            }
            isPlay = !isPlay;
            break;
        case R.id.land_record_iv:
        case R.id.port_record_iv:
            // The view's recording state chooses the branch, and the icons in both bars are
            // changed together.
            if(videowindow.isRecording()){
                videowindow.stopRecord();
                mLandRecordIv.setImageResource(R.drawable.landscape_record_selector);
                mPortRecordIv.setImageResource(R.drawable.liveview_record_selector);
            } else {
                mLandRecordIv.setImageResource(R.drawable.landscape_record_sel);
                mPortRecordIv.setImageResource(R.drawable.liveview_record_sel);
                videowindow.doRecord();
            }
            isRecording = !isRecording;
            break;
        case R.id.land_track_iv:
        case R.id.port_track_iv:
            if(videowindow.isTracking()){
                videowindow.stopTrack();
                mLandTrackIv.setImageResource(R.drawable.landscape_sound_selector);
                mPortTrackIv.setImageResource(R.drawable.liveview_sound_selector);
            } else {
                videowindow.startTrack();
                mLandTrackIv.setImageResource(R.drawable.landscape_sound_sel);
                mPortTrackIv.setImageResource(R.drawable.liveview_sound_sel);
                
            }
            isTrackFlag = !isTrackFlag;
            break;
        case R.id.video_window:
            // Shows the landscape bar at once; the hide timer was already restarted above the
            // switch.
            mHandler.sendEmptyMessage(SafeHandler.SHOW_LAND_CONTROL_BAR);
            break;
        }
        
    }
    
}
