/*
 * Plays a live stream from one shared device that arrives as a serialized GlobalShowBean under the
 * "global" extra, and offers snapshot, recording, sound and add-to-favorites controls. onCreate
 * picks the portrait or landscape layout and sizes the video view. It then calls play(), which
 * connects a GlnkDataSource, an AViewRenderer and a GlnkPlayer and starts them. The data source
 * callbacks close the wait dialog, and onVideoSizeChanged fits the renderer matrix into the rect
 * from initVideoWindowLayout. On rotation the same AView moves into the new layout and the matrix
 * is fitted again; onDestroy stops and releases the player.
 */
package com.jaldezo.monitor.activity;

import android.bluetooth.BluetoothClass;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.BitmapUtil;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitor.util.ViewUtil;
import com.jaldezo.monitorpresenter.AppPresenter;

import glnk.client.GlnkClient;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 全网直播Activity
 */
public class GlobalShowVideoPlayActivity extends BaseActivity implements VideoRenderer.OnVideoSizeChangedListener,
        OnClickListener, GlnkDataSourceListener {
    private final String TAG = this.getClass().getSimpleName();

    private ImageButton mLlBack;
    private TextView mTvTitle;
    private TextView mTvIntroContent;
    private TextView mTvStatus;
    /**
     * Device being watched: play() reads its connection fields, file names use devno, the portrait
     * title uses devname, and the favorite request copies several of its fields.
     */
    private BeanCollections.GlobalShowBean mGlobalShowItem;

    private Button mBtnShare;
    private Button mBtnIWannaGo;
    private Button mBtnFavorable;
    private CheckBox mCbCollection;
    private CheckBox mCbCapture;
    private CheckBox mCbRecord;
    private CheckBox mCbSound;

    private Context mContext;
    /**
     * Created once in onCreate and kept across rotations; each init method moves this same view
     * into the current layout's container.
     */
    AView mVideoView;
    VideoRenderer renderer;
    GlnkDataSource source;

    /**
     * Container of the current layout, remembered so that the next rotation can detach the video
     * view from it before attaching it to the new one.
     */
    RelativeLayout video_container;

    /**
     * Null before play() and after stop(); doSound checks for null before touching it.
     */
    GlnkPlayer mPlayer = null;
    private DialogUtil mPdWait;

    /**
     * The video area height is the screen height divided by this: 2 in portrait, 1 in landscape;
     * e.g. a 1920 px tall portrait screen gives 960 px.
     */
    private int heightDivisor = 2;
    private DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    private StringBuffer infoBuffer = new StringBuffer();
    private String mComFrom;


    /**
     * Last background favorite request; while it is still alive, a new favorite result starts no
     * second request.
     */
    private Thread favoriteThread = null;

    /**
     * Created during field initialization, which happens on the main thread, so runnables posted
     * from the worker thread update the UI there.
     */
    private Handler mHandler = new Handler();
    /**
     * Written by the favorite worker thread and then read by the posted runnable as an index into
     * a string array.
     */
    private int mResult = 0;
    /**
     * When true, initMatrix keeps the frame's aspect ratio and centers it; when false it stretches
     * the frame to fill the rect.
     */
    private static boolean KEEP_SCALE;
    /**
     * Last decoded frame size, kept so onConfigurationChanged can fit the matrix again to the new
     * rect.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Video area in pixels; left and top stay 0, so right and bottom serve as width and height.
     */
    private Rect rect = new Rect();
    /**
     * Renderer matrix, null until the first onVideoSizeChanged; rotation only fits it again once
     * it is set.
     */
    private Matrix matrix;
    private boolean isTalking = false;
    private android.bluetooth.BluetoothClass.Device playingDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android rejects window feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); // 可横竖屏
        Bundle bundle = getIntent().getExtras();
        // play() and portraitInitUI dereference this bean, so the intent must carry it.
        mGlobalShowItem=(BeanCollections.GlobalShowBean) bundle.getSerializable("global");

        // Built before the layout is chosen because both init methods add it to their container.
        mVideoView = new AView(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            setContentView(R.layout.landscape_globalshow_video_play);
            landscapeInitUI();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            setContentView(R.layout.globalshow_video_play);
            portraitInitUI();
        }
        LogUtil.v("FreecamPro", "onCreate");

        mContext = this;
        // Must exist before play(), which shows it at once.
        mPdWait = new DialogUtil(this);
        // Both init methods sized the view with the current divisor (initially 2); this pass sets
        // the divisor from the orientation and sizes the view again, so landscape gets the full
        // screen height.
        changeLayout(getResources().getConfiguration());
        play();
    }

    /**
     * Attaches the shared video view to the landscape container and wires only the collection,
     * capture and record boxes.
     */
    private void landscapeInitUI() {
        // On the first call the container is still null; on rotation the view still belongs to the
        // old container and must be removed, because addView throws for a child that already has a
        // parent.
        if (mVideoView.getParent() != null && video_container != null) {
            video_container.removeView(mVideoView);
        }
        video_container = findViewById(R.id.video_container);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        lp.leftMargin = 1;
        lp.topMargin = 0;
        lp.rightMargin = 1;
        video_container.addView(mVideoView, lp);

        // Overrides the size just given and zeroes the left and top margins through
        // videoviewLocateTo.
        initVideoWindowLayout();

        mCbCollection = ViewUtil.getCheckBoxById(this, R.id.cb_collection);
        mCbCollection.setOnClickListener(this);

        mCbCapture = ViewUtil.getCheckBoxById(this, R.id.cb_capture);
        mCbCapture.setOnClickListener(this);

        mCbRecord = ViewUtil.getCheckBoxById(this, R.id.cb_record);
        mCbRecord.setOnClickListener(this);
    }

    /**
     * Stops and releases the player and clears the field, so a second call does nothing.
     */
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Same reattachment as the landscape version, plus the back button, the title from devname and
     * the sound box.
     */
    private void portraitInitUI() {
        if (mVideoView.getParent() != null && video_container != null) {
            video_container.removeView(mVideoView);
        }
        video_container = findViewById(R.id.video_container);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        lp.leftMargin = 1;
        lp.topMargin = 0;
        lp.rightMargin = 1;
        video_container.addView(mVideoView, lp);

        initVideoWindowLayout();

        mLlBack = ViewUtil.getImageButtonById(this, R.id.button_back);// 返回
        mLlBack.setOnClickListener(this);

        mTvTitle = ViewUtil.getTextViewById(this, R.id.textview_title);
        mTvTitle.setText(mGlobalShowItem.devname);

        mCbCollection = ViewUtil.getCheckBoxById(this, R.id.cb_collection);
        mCbCollection.setOnClickListener(this);

        mCbCapture = ViewUtil.getCheckBoxById(this, R.id.cb_capture);
        mCbCapture.setOnClickListener(this);

        mCbRecord = ViewUtil.getCheckBoxById(this, R.id.cb_record);
        mCbRecord.setOnClickListener(this);

        mCbSound = ViewUtil.getCheckBoxById(this, R.id.cb_sound);
        mCbSound.setOnClickListener(this);

    }

    /**
     * Example: a 1080x1920 portrait screen with divisor 2 gives a rect of 1080x960; a 1920x1080
     * landscape screen with divisor 1 gives 1920x1080.
     */
    private void initVideoWindowLayout() {
        DisplayMetrics dis = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dis);
        rect.left = 0;
        rect.top = 0;
        rect.right = dis.widthPixels;
        rect.bottom = dis.heightPixels / this.heightDivisor;
        setVideowindowLayoutParams(rect);
    }

    private void setVideowindowLayoutParams(Rect rect) {
        videoviewLocateTo(rect.right, rect.bottom);
    }

    /**
     * Casts the view's existing params, so the view must already have been added to a
     * RelativeLayout, as both init methods do before calling this.
     */
    private void videoviewLocateTo(int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        params.leftMargin = 0;
        params.topMargin = 0;
        params.width = width;
        params.height = height;
        mVideoView.setLayoutParams(params);
        LogUtil.v("FreecamPro", "rect width = " + width + " height = " + height);
    }


    /**
     * Shows the wait dialog, which onConnected or onDisconnected later dismisses, and returns true
     * on every path.
     */
    private boolean play() {
        mPdWait.showDialog();

        renderer = new AViewRenderer(this, mVideoView);
        source = new GlnkDataSource(GlnkClient.getInstance());
        // When gidtype is "1", devno is passed as the device id; otherwise devno must be
        // "host:port", e.g. "cam:8000" gives ("cam", 8000). A non-numeric port throws
        // NumberFormatException, and any other shape sets no metadata at all.
        if ("1".equals(mGlobalShowItem.gidtype)) {
            source.setMetaData(mGlobalShowItem.devno, mGlobalShowItem.devuser, mGlobalShowItem.devpwd, 0, 65536,
                    2);
        } else {
            String[] ips = mGlobalShowItem.devno.split(":");
            if (ips!=null&&ips.length==2){
                source.setMetaData2(ips[0], Integer.parseInt(ips[1]), mGlobalShowItem.devuser, mGlobalShowItem.devpwd, 0,
                        65536,
                        2);
            }
        }
        // Listeners are registered before start() so that connection and frame-size callbacks
        // reach this activity.
        source.setGlnkDataSourceListener(this);
        renderer.setOnVideoSizeChangedListener(this);

        // Order used: prepare, attach the source, attach the renderer, then start.
        mPlayer = new GlnkPlayer();
        //播放器初始化
        mPlayer.prepare();
        //播放器设置数据源
        mPlayer.setDataSource(source);
        //设置渲染器
        mPlayer.setDisplay(renderer);
        mPlayer.start();
        return true;
    }


    /**
     * toStart is the checkbox state after the click; when nothing is playing the click is undone.
     * The file is cache dir + "/" + devno + "-" + millis + ".mp4", e.g. devno "A1" at millis 123
     * gives ".../A1-123.mp4".
     */
    private void doRecord(CheckBox cb, boolean toStart) {

        if (!mPlayer.isPlaying()) {
            cb.setChecked(false);
            return;
        }

        if (toStart) {

            //生成文件名
            File path = AppPresenter.getSaveCacheDir(this);
            // Creates the cache directory if needed before the recorder writes into it.
            if (!path.exists()) {
                path.mkdirs();
            }
            String file = AppPresenter.getSaveCacheDir(this).toString() + "/" + mGlobalShowItem.devno + "-" +
                    System.currentTimeMillis() + ".mp4";
            ULog.v("FreecamPro", "create file " + file + " success");
            ((GlnkDataSource) mPlayer.getDataSource()).startRecordVideo(2, file);
            showMessage(getString(com.common.gooclient.R.string.kStartRecord));
        } else {
            ((GlnkDataSource) mPlayer.getDataSource()).stopRecordVideo();
            showMessage(getString(com.common.gooclient.R.string.kStopRecord));
        }
    }

    /**
     * Saves the current frame as cache dir/devno-millis.jpg, then recycles the bitmap to free its
     * pixels. If getFrame returns null, nothing is saved and no message appears.
     */
    private void doCapture(CheckBox cb, boolean toCapture) {

        if (!mPlayer.isPlaying()) {
            cb.setChecked(false);
            return;
        }

        if (toCapture) {

            Bitmap bp = mPlayer.getFrame();
            if (bp != null) {
                //生成文件名
                File path = AppPresenter.getSaveCacheDir(this);
                if (!path.exists()) {
                    path.mkdirs();
                }
                String file = AppPresenter.getSaveCacheDir(this).toString() + "/" + mGlobalShowItem.devno + "-" +
                        System.currentTimeMillis() + ".jpg";
                LogUtil.v("FreecamPro", "create file " + file);

                BitmapUtil.saveBitmap(bp, file);
                if (bp != null && !bp.isRecycled()) {
                    bp.recycle();
                }
                showMessage(getString(com.common.gooclient.R.string.kCaptureSuccess));
            }
            // toCapture is true here, so the box always returns to unchecked and acts as a
            // one-shot button.
            cb.setChecked(!toCapture);
        }
    }


    /**
     * Handles the name returned by FavoriteNameActivity and sends the favorite request on a worker
     * thread. A result of -1 is shown as index 0; any other result is used directly as the index,
     * e.g. 2 shows the third string. Needs AppPresenter.loginInstance, which doCollection checks
     * before it starts the name screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.v("FreecamPro", "result =" + resultCode + " resultCode =" + resultCode);
        if (resultCode == RESULT_OK) {
            final String name = data.getStringExtra("name");
            // A result that arrives while an earlier request is still running is dropped.
            if (this.favoriteThread == null || !this.favoriteThread.isAlive()) {
                this.favoriteThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BeanCollections.FavoriteDeviceBean fv = new BeanCollections.FavoriteDeviceBean();
                        fv.cname = name;
                        fv.devno = mGlobalShowItem.devno;
                        fv.rid = mGlobalShowItem.rid;
                        fv.dtype = mGlobalShowItem.typeid;
                        fv.chaname = mGlobalShowItem.chaname;
                        fv.chano = mGlobalShowItem.chano;
                        String ua = AppPresenter.loginInstance.ua;
                        int result = ProtocolInteractive.getInstance().favoriteDevice(ua, fv);
                        mResult = result;
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (mResult == -1) {
                                    mResult = 0;
                                }
                                AppPresenter.showMessage(getResources().getStringArray(com.common.gooclient.R.array.add_favorite_result)[mResult]);
                            }
                        });
                    }
                });
                this.favoriteThread.start();
            }
        }
    }

    /**
     * Runs after the click has toggled the box: checked starts tracking on the source, and a
     * non-zero return unchecks it again; unchecked stops tracking. While isTalking is true the box
     * is forced to stay checked.
     */
    public void doSound(CheckBox cb) {
        if(mPlayer == null || !mPlayer.isPlaying())
        {
            cb.setChecked(false);
            return;
        }

        if(isTalking)
        {
            cb.setChecked(true);
            return;
        }

        if (cb.isChecked()) {
            int result= source.startTracking();
            if (result!=0){
                cb.setChecked(false);
            }
        } else {
            stopTrack();
        }
    }

    /**
     * Returns quietly when there is no source, and stops only when tracking is active.
     */
    private void stopTrack() {
        if (source==null){
            return;
        }
        if (source.isTracking()){
            source.stopTracking();
        }
    }

    /**
     * Logged-in users get the naming screen, prefilled with devname; the real add happens in
     * onActivityResult. The box is then set back to its earlier state, so it never stays checked
     * from a click.
     */
    private void doCollection(CheckBox cb) {
        // 收藏时，如果未登录，则提示先登录
        if (AppPresenter.loginInstance == null) {
            Toast.makeText(mContext, getResources().getString(com.common.gooclient.R.string.no_login), Toast.LENGTH_SHORT).show();
            mCbCollection.setChecked(false);
            return;
        }

        boolean toAdd = cb.isChecked();
        if (toAdd) {
            Intent intent = new Intent();
            intent.putExtra("name", mGlobalShowItem.devname);
            intent.setClass(this, FavoriteNameActivity.class);
            startActivityForResult(intent, 0);
        }
        cb.setChecked(!toAdd);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initData() {

    }

    /**
     * Releases the player before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        stop();
        super.onDestroy();
    }

    /**
     * Swaps in the layout for the new orientation and recomputes the video rect. Because the rect
     * has changed, the last known frame size is fitted again, once a matrix exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.v("FreecamPro", "GlobalShowActivity");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            setContentView(R.layout.landscape_globalshow_video_play);
            landscapeInitUI();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            setContentView(R.layout.globalshow_video_play);
            portraitInitUI();
        }
        changeLayout(newConfig);
        if (matrix != null) {
            initMatrix(matrix, videoWidth, videoHeight);
        }
    }

    /**
     * Orientations that are neither landscape nor portrait keep the previous divisor; the view is
     * resized in every case.
     */
    private void changeLayout(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            this.heightDivisor = 1;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            this.heightDivisor = 2;
        }
        initVideoWindowLayout();
    }

    private void showMessage(String message) {

        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void onBackToFore() {

    }

    public void hideWindow() {

    }

    public void showWindow() {

    }

    /**
     * Fits the matrix of the renderer that reported the size, then stores the size and matrix for
     * later rotations.
     */
    @Override
    public void onVideoSizeChanged(VideoRenderer vr, int width, int height) {
        AViewRenderer renderer = (AViewRenderer) vr;
        initMatrix(renderer.getMatrix(), width, height);
        LogUtil.v("FreecamPro", "width = " + width + " height = " + height);
        videoWidth = width;
        videoHeight = height;
        matrix = renderer.getMatrix();
    }

    /**
     * Maps a frame of _width x _height into the rect. Stretch: 1280x720 into 1080x960 scales x by
     * 0.84375 and y by about 1.333. Keep-scale: a frame that already fits is centered, so 640x360
     * in 1080x960 moves by (220, 300). Otherwise the dimension that overflows more is fitted:
     * 1920x1080 into 1080x960 overflows 840 against 120, so the scale is 0.5625, the height
     * becomes 607.5 and the frame shifts down 176.25.
     */
    private void initMatrix(Matrix matrix, int _width, int _height) {
        matrix.reset();
        int width = rect.right;
        int height = rect.bottom;
        if (KEEP_SCALE) {
            if (_width <= width && _height <= height) {
                matrix.postTranslate((width - _width) / 2.0F, (height - _height) / 2.0F);
            } else if (_width - width > _height - height) {
                float scale = width / (_width * 1.0F);
                matrix.postScale(scale, scale);
                matrix.postTranslate(0, (height - _height * scale) / 2.0F);
            } else {
                float scale = height / (_height * 1.0F);
                matrix.postScale(scale, scale);
                matrix.postTranslate((width - _width * scale) / 2.0F, 0);
            }
        } else {
            matrix.postScale(width / (_width * 1.0F), height / (_height * 1.0F));
            matrix.postTranslate(0, 0);
        }
    }


    // CALLBACKS
    @Override
    public void onClick(View v) {
        // A CheckBox has already toggled when onClick runs, so isChecked() gives the new state.
        switch (v.getId()) {
            case R.id.button_back:// 返回
                onBackToFore();
                this.finish();
                break;
            case R.id.cb_collection:// 收藏
                doCollection((CheckBox) v);
                break;
            case R.id.cb_capture:// 截图
                doCapture((CheckBox) v, ((CheckBox) v).isChecked());
                break;
            case R.id.cb_sound:
                doSound((CheckBox) v);
                break;
            case R.id.cb_record:
                doRecord((CheckBox) v, ((CheckBox) v).isChecked());
                break;
        }
    }

    @Override
    public void onAuthorized(int i) {
        LogUtil.i("FreecamPro","onAuthorized 返回值："+i);
    }

    @Override
    public void onGetFwdAddr(int i, String s, int i1) {

    }

    @Override
    public void onLocalFileEOF() {

    }

    @Override
    public void onModeChanged(int i, String s, int i1) {

    }

    /**
     * Logs the three values and closes the wait dialog shown by play().
     */
    @Override
    public void onConnected(int i, String s, int i1) {
        LogUtil.i("FreecamPro", "onConnected ret1："+i);
        LogUtil.i("FreecamPro", "onConnected ret2："+s);
        LogUtil.i("FreecamPro", "onConnected ret3："+i1);
        mPdWait.dismiss();
    }

    @Override
    public void onConnecting() {
        LogUtil.i("FreecamPro","onConnecting 连接中...");
    }

    /**
     * Closes the wait dialog and shows a centered long toast; the player is kept until stop().
     */
    @Override
    public void onDisconnected(int i) {
        LogUtil.i("FreecamPro","onDisconnected...");
        mPdWait.dismiss();
        Toast toast = Toast.makeText(mContext, "Connect server failed", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onPermision(int i) {

    }

    @Override
    public void onReConnecting() {
        LogUtil.i("FreecamPro","onReConnecting");
    }

    /**
     * This and the callbacks below have empty bodies, so raw audio and video bytes, IO control
     * messages and file responses are ignored here; frames reach the screen only through the
     * renderer set in play().
     */
    @Override
    public void onIOCtrl(int i, byte[] bytes) {

    }

    @Override
    public void onRemoteFileResp(int i, int i1, int i2) {

    }

    @Override
    public void onRemoteFileCtrlResp2(int i, int i1) {

    }

    @Override
    public void onRemoteFileEOF() {

    }

    @Override
    public void onLocalFileOpenResp(int i, int i1) {

    }

    @Override
    public void onAudioData(byte[] bytes, int i) {

    }

    @Override
    public void onVideoData(byte[] bytes, int i, int i1, boolean b) {

    }

    @Override
    public void onDataRate(int i) {

    }

    @Override
    public void onVideoFrameRate(int i) {

    }

    @Override
    public void onLocalFilePlayingStamp(int i) {

    }

    @Override
    public void onEndOfFileCtrl(int i) {

    }

    @Override
    public void onOpenVideoProcess(int i) {

    }

    @Override
    public void onTalkingResp(int i) {

    }

    @Override
    public void onAppVideoFrameRate(int i) {

    }

    @Override
    public void onIOCtrlByManu(byte[] bytes) {

    }

    @Override
    public void onJsonDataRsp(byte[] bytes) {

    }
}
