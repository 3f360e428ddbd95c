/*
 * Shows one camera stream in a RelativeLayout that stacks a connection status text, a red REC
 * label, a snapshot overlay, a spinning progress image and the video surface, and drives a
 * GlnkPlayer fed by a GlnkDataSource. play() stops any earlier session, builds the source from
 * PlayArguments, attaches an AViewRenderer and starts the player. Playback search, seek, pause,
 * talk, track, record and capture then act on the player and source that play() left in the
 * fields. The view registers itself as the source's listener, so connection, authorization, talk
 * and file events land in the callbacks below, which update the overlays and forward to the
 * IVideoViewListener; the renderer's matrix is refitted to the view on every layout pass and
 * whenever the video size changes.
 */
package com.jaldezo.monitor.filelistplayback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.gooclient.R;
import com.jaldezo.monitor.RecordVersionManager;
import com.jaldezo.monitor.util.BitmapUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;

import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements GlnkDataSourceListener so that the source built in play() reports back to this view;
 * several callbacks only log or forward to listener, and a few also move the progress image or the
 * status text.
 */
public class SingleVideoView extends RelativeLayout implements GlnkDataSourceListener {

    private static final String TAG = "SingleVideoView";
    public static volatile Map<String, GlnkDataSource> sourceMap = new HashMap<>();
    private ImageView capture = null;// 截屏图
    /**
     * Multiplier for the dp margins of the overlays; it stays 1 until prepare() reads the display
     * metrics.
     */
    private float mDensity = 1f;
    TextView mTextStatus = null; // 状态显示层
    TextView mTextRecord = null; // 录像显示层
    ImageView progressBar = null;//连接进度
    private AView mVideoView = null;
    private int videoHeight = 0;
    private int videoWidth = 0;
    /**
     * Player, renderer and source belong to the session started by play(); stopPlaying() releases
     * and nulls only player, so mRender and source keep referring to the last session.
     */
    private GlnkPlayer player = null;
    private VideoRenderer mRender;
    private GlnkDataSource source;
    private float defaultRatio;
    /**
     * initMatrix resets this and scale to 1 on every layout pass and every video size change.
     */
    float lastRatio = 1.0f;
    private float defaultRatioX;
    private float defaultRatioY;
    /**
     * initMatrix sets lastRatioX/Y and defaultRatioX/Y all to the same fitted x and y factors.
     */
    private float lastRatioX;
    private float lastRatioY;
    private float curBitmapWidth = 0.0f;
    private float curBitmapHeight = 0.0f;
    private float[] totalTranslate = new float[2];
    private int streamType = 6;
    public float scale; //外部获取绑定的scale
    private IVideoViewListener listener = null;
    /**
     * Used only to hide the capture overlay shortly after a snapshot; see SafeHandler.
     */
    private SafeHandler mHandler;

    //进度动画
    AnimationDrawable progressBarAnimation;
    private Context mContext;

    /**
     * All three constructors keep the context and build the child views through prepare().
     */
    public SingleVideoView(Context context) {
        super(context);
        mContext = context;
        prepare(context);
    }

    public SingleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        prepare(context);
    }

    public SingleVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        prepare(context);
    }

    /**
     * Later children draw above earlier ones, so the video view, added last, covers the status,
     * REC, capture and progress views; each of those calls bringToFront when it has to show.
     */
    private void prepare(Context context) {
        // Created with the no-argument Handler constructor, so it binds to the looper of the
        // thread that builds the view.
        mHandler = new SafeHandler(this);
        mDensity = context.getResources().getDisplayMetrics().density;

        addConnectStatus(10, 0, 0, 2); // 连接状态
        addRecordStatus(10, 0, 2, 2); // 录像状态
        addCenterAddView();

        AddProgressBar();    // 进度转动
        addVideoView();    // new AView's view
    }

    /**
     * 默认中心状态，抓拍时显示
     */
    private void addCenterAddView() {
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        lp.leftMargin = 0;
        lp.topMargin = 0;
        capture = new ImageView(mContext);
        capture.setBackgroundColor(-2);
        addView(capture, lp);
    }

    /**
     * 添加连接状态信息
     */
    private void addConnectStatus(int rightmargin_dp, int height_dp,
                                  int leftmargin_dp, int topmargin_dp) {
        // The value passed as rightmargin_dp becomes the left margin and topmargin_dp the bottom
        // margin, both scaled by mDensity; the call (10, 0, 0, 2) on a density of 2 gives 20 px
        // from the left and 4 px from the bottom.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = (int) (topmargin_dp * mDensity);
        lp.leftMargin = (int) (rightmargin_dp * mDensity);

        mTextStatus = new TextView(getContext());
        mTextStatus.setTextSize(12);
        mTextStatus.setTextColor(getResources()
                .getColor(com.common.gooclient.R.color.white));
        addView(mTextStatus, lp);
    }

    // 更新连接状态信息
    public void updateStatus(String text) {
        // Brought to front on each update because the video view was added after this text and
        // would otherwise cover it.
        mTextStatus.setText(text);
        mTextStatus.setVisibility(View.VISIBLE);
        mTextStatus.bringToFront();
    }

    private void addRecordStatus(int rightmargin_dp, int height_dp,
                                 int leftmargin_dp, int topmargin_dp) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        // The top margin is leftmargin_dp times density times 5, so the call (10, 0, 2, 2) gives
        // 10 dp, which is 20 px on a density of 2; the right margin is rightmargin_dp in dp.
        lp.topMargin = (int) (leftmargin_dp * mDensity * 5);

        lp.rightMargin = (int) (rightmargin_dp * mDensity);
        mTextRecord = new TextView(getContext());
        mTextRecord.setTextSize(14);
        mTextRecord.setTextColor(getResources().getColor(
                com.common.gooclient.R.color.red));

        mTextRecord.setText("REC");

        addView(mTextRecord, lp);
        // Starts hidden; doRecord() shows it and the stop methods hide it again.
        updateRecordStatus(false);
    }

    /**
     * Hiding uses GONE, so the label takes no layout space; when shown it is raised above the
     * video view.
     */
    void updateRecordStatus(boolean isRecording) {
        mTextRecord.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        if (isRecording) {
            mTextRecord.bringToFront();
        }
    }

    /**
     * 进度转动
     */
    private void AddProgressBar() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        lp.leftMargin = 0;
        lp.topMargin = 0;

        progressBar = new ImageView(getContext());
        addView(progressBar, lp);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        progressBar.setBackgroundResource(com.jaldezo.sydefen5.R.drawable.frame5);
        // The background is cast to AnimationDrawable, so the frame5 resource must be an animation
        // drawable or this cast throws ClassCastException.
        progressBarAnimation = (AnimationDrawable) progressBar.getBackground();
        // Runs from construction on; play() and playPbSearch() restart it, and onConnected and
        // onDisconnected stop it.
        progressBarAnimation.start();
    }

    private void addVideoView() {
        // The AViewRenderer created in play() draws into this view; the black background fills it
        // wherever no frame is drawn.
        mVideoView = new AView(getContext());
        mVideoView.setBackgroundColor(Color.BLACK);
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp2.leftMargin = 0;
        lp2.topMargin = 0;
        addView(mVideoView, lp2);
    }

    public GlnkDataSource getSource() {
        return source;
    }

    /**
     * Once a renderer exists, each layout pass refits its matrix to the current view size, which
     * also resets lastRatio and scale to 1; the size is read from the renderer, not from the
     * videoWidth and videoHeight fields.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mRender != null) {
            AViewRenderer aviewRenderer = (AViewRenderer) mRender;
            initMatrix(aviewRenderer.getMatrix(), mRender.getVideoWidth(), mRender.getVideoHeight());
        }
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Stretches the frame to fill the view with separate x and y factors, so the picture takes the
     * view's shape rather than the video's. A 1080x608 view over 1920x1080 video gives sx = 0.5625
     * and sy ≈ 0.563, while a 1080x1920 view over the same video gives sx = 0.5625 and sy ≈ 1.78.
     * The closing postTranslate by 0,0 leaves the matrix unchanged.
     */
    private void initMatrix(Matrix matrix, final int videoWidth,
                            final int videoHeight) {
        lastRatio = 1.0f;
        scale = 1.0f;
        matrix.reset();

        int w = getWidth();
        int h = getHeight();
        float sx = (w * 1.0f) / (videoWidth * 1.0f);
        float sy = (h * 1.0f) / (videoHeight * 1.0f);

        matrix.postScale(sx, sy);
        lastRatioX = sx;
        lastRatioY = sy;
        defaultRatioX = lastRatioX;
        defaultRatioY = lastRatioY;
        matrix.postTranslate(0, 0);

    }

    /**
     * Arguments of the current session; doRecord and doCapture read its gid for file names, and
     * stopPlaying clears it.
     */
    private PlayArguments mPlayArguments;

    /**
     * Stops any running session first, even when the arguments are then refused or null. On a
     * false return player is null, source and mRender still refer to the previous session, and
     * mPlayArguments holds the refused arguments.
     */
    public boolean play(final PlayArguments playArguments) {
        stopPlaying();
        if (playArguments == null) {
            throw new IllegalArgumentException("device cannot be null");
        }
        this.mPlayArguments = playArguments;
        // Only connectType 0 builds a source; any other type is refused, as nothing here builds
        // one for it.
        if (playArguments.connectType == 0) {
            // TextUtils.isEmpty is true for null and for "", so either fails before any source or
            // player is created.
            if (TextUtils.isEmpty(playArguments.gid)) {
                return false;
            }
            source = new GlnkDataSource(GlnkClient.getInstance());// 获取player的连接
            source.setMetaData(playArguments.gid, playArguments.user,
                    playArguments.pwd, playArguments.channel,
                    playArguments.steamMode, playArguments.dataType);
        } else {
            return false;
        }
        // A new renderer over the same AView is made for each play call, and the size listener
        // below is bound to it.
        mRender = new AViewRenderer(getContext(), mVideoView);
        mRender.setOnVideoSizeChangedListener(
                new VideoRenderer.OnVideoSizeChangedListener() {

                    @Override
                    public void onVideoSizeChanged(VideoRenderer renderer,
                                                   final int width, final int height) {
                        // Each size report hides the progress image, refits the matrix to the new
                        // frame size and stores that size before telling the listener.
                        progressBar.setVisibility(View.GONE);
                        final AViewRenderer aviewRenderer = (AViewRenderer) mRender;
                        initMatrix(aviewRenderer.getMatrix(), width, height);
                        videoHeight = height;
                        videoWidth = width;

                        if (listener != null) {
                            listener.onVideoSizeChanged(width, height);
                        }
                    }
                });
        // Registering this view routes the source's events into the callback methods below.
        source.setGlnkDataSourceListener(SingleVideoView.this);

        source.setLongConnFlag(0);

        player = new GlnkPlayer();
        player.prepare();
        player.setDataSource(source);
        player.setDisplay(mRender);
        // Source and renderer are attached before start(), and the spinner is shown again
        // afterwards so it stays up until onConnected, onDisconnected or a video size change hides
        // it.
        player.start();
        progressBar.setVisibility(View.VISIBLE);
        progressBarAnimation.start();
        if (mRender instanceof AViewRenderer) {

            // The wrapper reads invalidateCallBack each time the renderer calls it, so a later
            // non-null value set on this view takes effect without registering again.
            AViewRenderer.InvalidateImgCallback callback = new AViewRenderer.InvalidateImgCallback() {
                @Override
                public void imgCallback() {
                    if (invalidateCallBack != null)
                        invalidateCallBack.imgCallback();
                }
            };
            AViewRenderer aviewRenderer = (AViewRenderer) mRender;
            aviewRenderer.setInvalidateCallBack(callback);
        }
        return true;
    }

    /**
     * Asks the running player for a recording: record type 0 asks by file name, any other type by
     * the start date and time fields. Nothing is sent when player is null, or for type 0 when the
     * file name is null, though the spinner is still shown.
     */
    public void playPbSearch(PlayBackTime playBackTime) {
        progressBar.setVisibility(View.VISIBLE);
        progressBarAnimation.start();
        ULog.d(TAG, "playPbSearch mPlayBackTime.getFileName() = " + playBackTime.getFileName()
                + "\nmPlayBackTime.getRecordType() = " + playBackTime.getRecordType());
        if (playBackTime.getRecordType() == 0) {
            if (playBackTime.getFileName() != null && player != null) {
                GlnkDataSource dataSource = (GlnkDataSource) player.getDataSource();
                dataSource.remoteFileRequest(playBackTime.getFileName());
            }
        } else {
            int nYear = playBackTime.getStartYear(), nMont = playBackTime.getStartMonth(), nDay = playBackTime.getStartDay();
            int nHour = playBackTime.getStartHour(), nMin = playBackTime.getStartMin(), nSec = playBackTime.getStartSecond();
            ULog.e(TAG, nYear + ":" + nMont + ":" + nDay + "-" + nHour + ":" + nMin + ":" + nSec);
            if (player != null) {
                GlnkDataSource dataSource = (GlnkDataSource) player.getDataSource();
                dataSource.remoteFileRequest2(nYear, nMont, nDay, nHour, nMin, nSec);
            }
        }
    }

    private ViewInvalidateImgCallback invalidateCallBack;

    public ViewInvalidateImgCallback getInvalidateCallBack() {
        return invalidateCallBack;
    }

    /**
     * Setting null detaches the wrapper from the current renderer, so a later non-null value
     * reaches the renderer only after the next play() installs a new wrapper.
     */
    public void setInvalidateCallBack(
            ViewInvalidateImgCallback invalidateCallBack) {
        this.invalidateCallBack = invalidateCallBack;
        if (invalidateCallBack == null) {
            if (mRender != null) {
                AViewRenderer aviewRenderer = (AViewRenderer) mRender;
                aviewRenderer.setInvalidateCallBack(null);
            }

        }
    }

    /**
     * Ends recording, talking and tracking on the source first, then clears the screen and stops
     * and releases the player; source and mRender are kept, so the status and stop methods below
     * still act on the last source afterwards.
     */
    public void stopPlaying() {
        if (source != null) {
            if (source.isRecordingVideo()) {
                source.stopRecordVideo();
            }
            if (source.isTalking()) {
                source.stopTalking();
            }
            if (source.isTracking()) {
                source.stopTracking();
            }
        }
        if (mRender != null) {
            mRender.clearScreen();
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (mPlayArguments != null) {
            mPlayArguments = null;
        }


    }

    public boolean isPlaying() {

        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public int getStreamType() {
        return streamType;
    }

    /**
     * Returns null when no player is running, otherwise the renderer's current frame.
     */
    public Bitmap actionCaptureFrame() {
        if (player != null && mRender != null)
            return mRender.getFrame();
        else
            return null;
    }

    public boolean isRecording() {
        return source != null && source.isRecordingVideo();
    }

    /**
     * Stops recording on the calling thread and hides REC even when there is no source;
     * stopRecord() below does the stop on the thread pool instead.
     */
    public void stopRecordVideo() {
        if (source != null)
            source.stopRecordVideo();
        updateRecordStatus(false);
    }

    public boolean isTracking() {
        return source != null && source.isTracking();
    }

    public void stopTracking() {
        if (source != null)
            source.stopTracking();
    }

    /**
     * Unmutes speaker and microphone on the player and starts tracking at volume 1.0; unlike
     * startTalking, the source's result is not returned.
     */
    public void startTracking() {
        if (player != null) {
            player.setTrackFlag(true);
            player.setSpeakerMute(false);
            player.setMicrophoneMute(false);
        }

        if (source != null) {
            source.setTalkVolue(1.0);
            source.startTracking();
        }
    }

    public boolean isTalking() {
        return source != null && source.isTalking();
    }

    public void stopTalking() {
        if (source != null)
            source.stopTalking();
    }

    /**
     * Returns -1 when there is no source, otherwise the source's startTalking result; the talk
     * volume is set to 0.75 first.
     */
    public int startTalking() {
        int result = -1;

        if (player != null) {
            player.setTalkFlag(true);
            player.setSpeakerMute(false);
            player.setMicrophoneMute(false);
        }

        if (source != null) {
            source.setTalkVolue(0.75);
            result = source.startTalking();
        }
        return result;
    }

    /**
     * Returns 0 when no player is running.
     */
    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }


    /**
     * 开始录像
     */
    public void doRecord() {
        // player and mPlayArguments must both be set by an earlier successful play(). The file
        // name is the gid with colons and dots turned into underscores plus the current millis, so
        // a gid of ab.cd:12 gives ab_cd_12-<millis>.mp4 in the cache directory.
        String picPath = AppPresenter.getSaveCacheDir(mContext).toString();
        File picFile = new File(picPath);
        if (!picFile.exists()) {
            // Creates the cache directory tree on first use, before the recorder is given a path
            // inside it.
            picFile.mkdirs();
        }
        String Path = picPath + "/" + mPlayArguments.gid.replace(":", "_").replace(".", "_") + "-" + System.currentTimeMillis() + ".mp4";
        ULog.v(TAG, "create file " + Path + " success");
        GlnkDataSource dataSource = (GlnkDataSource) player.getDataSource();
        dataSource.startRecordVideo(2, Path);
        updateRecordStatus(true);
    }

    /**
     * 停止录像
     */
    public void stopRecord() {
        // With no source the REC label is left as it is.
        if (source == null)
            return;

        updateRecordStatus(false);
        // The label is hidden at once while the stop runs on the thread pool, so this method
        // returns before recording has actually ended.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                source.stopRecordVideo();
            }
        });
        ULog.d(TAG, "source.stopRecordVideo() ===== 停止录像");
    }

    /**
     * The result is false when player is null, when it is not playing, or when it yields no frame;
     * only a saved snapshot returns true.
     */
    public boolean doCapture() {
        String picPath = AppPresenter.getSaveCacheDir(mContext).toString();
        if (player == null)
            return false;
        if (player.isPlaying()) {
            capture.setVisibility(View.VISIBLE);
            // Message 100 hides the overlay after 100 ms; removing pending ones first means a
            // second capture inside that window restarts the delay instead of ending the flash
            // early.
            mHandler.removeMessages(100);
            mHandler.sendEmptyMessageDelayed(100, 100);
            capture.bringToFront();

            // The frame comes from the player here, while actionCaptureFrame() takes it from the
            // renderer.
            Bitmap bitmap = player.getFrame();
            if (bitmap != null) {
                File file = new File(picPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String path = picPath + "/" + mPlayArguments.gid.replace(":", "_").replace(".", "_") + "-" + System.currentTimeMillis() + ".jpg";
                LogUtil.v(TAG, "create file " + path);
                BitmapUtil.saveBitmap(bitmap, path);
                // The bitmap is recycled once saved, so it cannot be handed out afterwards; when
                // no frame was returned the overlay still shows until the handler hides it.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 开始Track
     */
    public boolean startTrack() {
        // True when tracking is already on or startTracking returns 0; source must have been set
        // by an earlier play().
        return source.isTracking() || (source.startTracking() == 0);
    }

    /**
     * 结束track
     */
    public void stopTrack() {
        if (source == null)
            return;

        if (source.isTracking()) {
            source.stopTracking();
        }
    }


    /**
     * 远程录像恢复
     */
    public void remoteResume() {
        // The player's resume result is only logged; the caller gets nothing back, as with
        // remotePause().
        if (player == null)
            return;
        int i = player.resume();
        ULog.d(TAG, "remoteResume result = " + i);
    }

    /**
     * 远程录像暂停
     */
    public void remotePause() {
        if (player == null)
            return;
        int i = player.pause();
        ULog.d(TAG, "remotePause result = " + i);
    }

    /**
     * 播放器时间拖动
     *
     * @param nSec
     */
    public void seekTo(PlayBackTime playBackTime, int nSec) {
        if (player == null)
            return;

        // Version type 0 sends the offset in seconds unchanged; type 1 with a non-null
        // playBackTime turns it into an absolute date and time; any other case sends nothing.
        if (RecordVersionManager.getInstance().getVersionType() == 0) {
            if (source != null)
                source.getGlnkChannel().remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_SeekTo, nSec, 0, 0);
        } else if (playBackTime != null && RecordVersionManager.getInstance().getVersionType() == 1) {
            int nYear = playBackTime.getStartYear(), nMont = playBackTime.getStartMonth(), nDay = playBackTime.getStartDay();
            // The offset in seconds is added to the start date and time, carrying into minutes,
            // hours, days, months and years as needed. For example, nSec 3725 adds 1 hour, 2
            // minutes and 5 seconds.
            Calendar seekCal = new GregorianCalendar(nYear, nMont - 1, nDay, playBackTime.getStartHour(),
                    playBackTime.getStartMin(), playBackTime.getStartSecond());
            seekCal.add(Calendar.SECOND, nSec);
            nYear = seekCal.get(Calendar.YEAR);
            // Calendar months count from 0, hence the minus one when building the calendar and the
            // plus one when reading it back.
            nMont = seekCal.get(Calendar.MONTH) + 1;
            nDay = seekCal.get(Calendar.DAY_OF_MONTH);
            int nHour = seekCal.get(Calendar.HOUR_OF_DAY), nMin = seekCal.get(Calendar.MINUTE),
                    nSec1 = seekCal.get(Calendar.SECOND);
            ULog.d(TAG, "seekTo nYear = " + nYear + "\nnMont = " + nMont + "\nnDay  = " + nDay
                    + "\nnHour = " + nHour + "\nnMin  = " + nMin + "\nnSec  = " + nSec1);
            // Date and time are each packed into one int: the year, hour takes the bits above 16,
            // then month or minute and day or second take 8 bits each. For 14:07:09, nTime = (14
            // << 16) | (7 << 8) | 9 = 917504 + 1792 + 9 = 919305.
            int nDate = nYear & 0xFFFF;
            nDate = (nDate << 8) | (nMont & 0xFF);
            nDate = (nDate << 8) | (nDay & 0xFF);

            int nTime = nHour & 0xFFFF;
            nTime = (nTime << 8) | (nMin & 0xFF);
            nTime = (nTime << 8) | (nSec1 & 0xFF);

            ULog.i(TAG, "seekTime 新版本设置时间，nDate = " + nDate + ",nTime:" + nTime);
            if (source != null)
                source.getGlnkChannel().remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_SeekTo, 0, nDate, nTime);
        }
    }

    /**
     * May be set or replaced at any time; each callback checks listener for null before
     * forwarding.
     */
    public void setVideoViewListener(IVideoViewListener listener) {
        this.listener = listener;

    }

    @Override
    public void onVideoData(byte[] bytes, int i, int i1, boolean b) {

    }

    @Override
    public void onTalkingResp(final int i) {
        if (listener != null) {
            listener.onTalkResp(i);
        }
    }

    @Override
    public void onIOCtrl(int i, byte[] body) {
        if (listener != null)
            listener.onVideoIoCtrl(i, body);
    }

    /**
     * Forwards the file id, error code and total stamp unchanged after logging them.
     */
    @Override
    public void onRemoteFileResp(int fileId, int err, int nTotalStamp) {
        ULog.d(TAG, "onRemoteFileResp result = " + err +
                "\nfileDuration = " + nTotalStamp);
        if (listener != null)
            listener.onVideoRemoteFileResp(fileId, err, nTotalStamp);
    }

    @Override
    public void onRemoteFileEOF() {
        ULog.d(TAG, "onRemoteFileEOF  = ");
        if (listener != null)
            listener.onVideoRemoteFileEOF();
    }

    /**
     * Raises the progress image above the video view, which was added after it.
     */
    @Override
    public void onConnecting() {
        ULog.d(TAG, "onConnecting  = ");
        progressBar.bringToFront();
    }

    @Override
    public void onGetFwdAddr(int mode, String addr, int port) {
        ULog.d(TAG, "onGetFwdAddr s = " + addr);
    }

    @Override
    public void onConnected(int mode, String addr, int port) {
        ULog.d(TAG, "onConnected mode = " + mode);
        // Connection success hides the spinner and stops its animation without telling the
        // listener.
        progressBar.setVisibility(View.GONE);
        progressBarAnimation.stop();
    }

    /**
     * Only errCode 1 is forwarded, and only while the player still has a data source; other codes
     * are only logged.
     */
    @Override
    public void onAuthorized(int errCode) {
        ULog.d(TAG, "onAuthorized result = " + errCode);
        if (errCode == 1) {
            if (player.getDataSource() == null)
                return;

            if (listener != null)
                listener.onVideoAuthorized(errCode);
        }
    }

    /**
     * Always hides the spinner and forwards the code; only -5400 and -2 also change the status
     * text, the second formatting the code into the device_offline string.
     */
    @Override
    public void onDisconnected(int errCode) {

        progressBar.setVisibility(View.GONE);
        progressBarAnimation.stop();
        if (errCode == -5400) {
            updateStatus(getResources().getString(com.jaldezo.sydefen5.R.string.no_network));
        } else if (errCode == -2) {
            updateStatus(String.format(getResources().getString(com.jaldezo.sydefen5.R.string.device_offline), errCode));
        }

        if (listener != null)
            listener.onVideoDisconnect(errCode);
        Log.d(TAG, "errCode = " + errCode);
    }

    @Override
    public void onAppVideoFrameRate(int i) {

    }

    @Override
    public void onModeChanged(int i, String s, int i1) {

    }

    @Override
    public void onVideoFrameRate(int i) {
    }

    @Override
    public void onDataRate(int i) {
    }

    @Override
    public void onPermision(int nPermit) {
        ULog.d(TAG, "onPermision permission = " + nPermit);
    }

    /**
     * Shows the onReConnecting string through updateStatus, which raises it above the video view.
     */
    @Override
    public void onReConnecting() {
        ULog.d(TAG, "onReConnecting  = ");
        updateStatus(getResources().getString(com.jaldezo.sydefen5.R.string.onReConnecting));
    }

    @Override
    public void onEndOfFileCtrl(int i) {
        ULog.d(TAG, "onEndOfFileCtrl reverse = " + i);
    }

    @Override
    public void onRemoteFileCtrlResp2(int i, int i1) {
        ULog.d(TAG, "onRemoteFileCtrlResp2 i = " + i);
    }

    @Override
    public void onIOCtrlByManu(byte[] bytes) {

    }

    /**
     * Local file open status, playing stamp and end of file are logged and forwarded to the
     * listener in the same way.
     */
    @Override
    public void onLocalFileOpenResp(int i, int i1) {
        ULog.d(TAG, "onLocalFileOpenResp status = " + i);
        if (listener != null)
            listener.onLocalFileOpenResp(i, i1);
    }

    @Override
    public void onLocalFilePlayingStamp(int i) {
        ULog.d(TAG, "onLocalFilePlayingStamp curstamp = " + i);
        if (listener != null)
            listener.onLocalFilePlayingStamp(i);
    }

    @Override
    public void onLocalFileEOF() {
        ULog.d(TAG, "onLocalFileEOF  = ");
        if (listener != null)
            listener.onLocalFileEOF();
    }

    @Override
    public void onOpenVideoProcess(int i) {
        ULog.d(TAG, "onOpenVideoProcess nProcess = " + i);
    }

    @Override
    public void onJsonDataRsp(byte[] bytes) {
        ULog.d(TAG, "onJsonDataRsp data.length = " + bytes.length);
    }

    @Override
    public void onAudioData(byte[] bytes, int i) {
        ULog.d(TAG, "onAudioData  = ");
    }

    /**
     * 图像回调刷新
     */
    public static interface ViewInvalidateImgCallback {
        /**
         * Called from the wrapper that play() installs on the renderer, each time the renderer
         * invokes its own image callback.
         */
        public void imgCallback();
    }

    /**
     * Holds the view through a WeakReference, so a delayed message still in the queue does not
     * keep the view reachable; messages that arrive after the view is collected are dropped.
     */
    private static class SafeHandler extends Handler {
        WeakReference<SingleVideoView> mActivityWeak;

        SafeHandler(SingleVideoView aty) {
            mActivityWeak = new WeakReference<SingleVideoView>(aty);
        }

        @Override
        public void handleMessage(Message msg) {
            SingleVideoView aty = mActivityWeak.get();
            if (aty == null)
                return;
            switch (msg.what) {
                // Sent by doCapture 100 ms after a snapshot starts; it hides the capture overlay
                // again.
                case 100:
                    aty.mHandler.removeMessages(100);
                    aty.capture.setVisibility(View.GONE);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

}
