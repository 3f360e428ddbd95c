/*
 * Plays a local video file whose path arrives in the "path" Intent extra, with play and pause,
 * mute, seeking, frame capture and full-screen toggling. onPrepared marks the player ready and
 * starts playback. play() starts a self-repeating handler message 2 that moves the seek bar to the
 * percent played every 50 ms, and pause() removes it. While the user drags the seek bar, the
 * tracking flag stops those updates from fighting the drag. A tap on the video switches between
 * full-screen and windowed layouts, and orientation changes resize the bars and the play window.
 */
package com.jaldezo.monitor.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.ui.component.CustomVideoView;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.BitmapUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ViewUtil;
import com.jaldezo.monitorpresenter.AppPresenter;

import java.io.File;

public class LocalVideoPlayActivity extends BaseActivity implements
		MediaPlayer.OnPreparedListener, View.OnClickListener, MediaPlayer.OnCompletionListener,
		SeekBar.OnSeekBarChangeListener {
	private CustomVideoView mVideoView;
	CheckBox localplay_play_pause_btn, localplay_sound_btn;
	Button localplay_startplaybtn;
	SeekBar localplay_progress_seekbar;
	LinearLayout localplay_toolbar_layout;
	RelativeLayout localplay_playwindow_layout;
	LinearLayout localplay_progress_layout;
	RelativeLayout localplay_navigationbar_layout;
	Button localplay_back_btn;
	ImageView localplay_flash_imageview;
	private Bitmap mBitmap;
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.localplay_activity);
		mVideoView = findViewById(R.id.video_view);
		localplay_flash_imageview = findViewById(R.id.localplay_flash_imageview);
		localplay_startplaybtn = findViewById(R.id.localplay_startplaybtn);
		localplay_startplaybtn.setOnClickListener(this);
		localplay_play_pause_btn = findViewById(R.id.localplay_play_pause_btn);
		localplay_play_pause_btn.setOnClickListener(this);
		localplay_sound_btn = findViewById(R.id.localplay_sound_btn);
		localplay_sound_btn.setOnClickListener(this);
		localplay_progress_seekbar = findViewById(R.id.localplay_progress_seekbar);
		localplay_progress_seekbar.setOnSeekBarChangeListener(this);
		localplay_startplaybtn.setOnClickListener(this);

		localplay_progress_layout = findViewById(R.id.localplay_progress_layout);
		localplay_playwindow_layout = findViewById(R.id.localplay_playwindow_layout);
		localplay_navigationbar_layout = findViewById(R.id.localplay_navigationbar_layout);
		localplay_toolbar_layout = findViewById(R.id.localplay_toolbar_layout);
		localplay_back_btn = findViewById(R.id.localplay_back_btn);
		// The same path is the VideoView URI and the MediaMetadataRetriever data source in
		// doCapture.
		path = getIntent().getStringExtra("path");
		mVideoView.setVideoURI(Uri.parse(path));

		mVideoView.setOnPreparedListener(this);
		// 播放完成回调
		mVideoView.setOnCompletionListener(this);
		// 监听点击屏幕 切换
		mVideoView.setOnClickListener(this);
		// 监听触摸
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			float remX, remY;
			long remDown;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					remX = event.getX();
					remY = event.getY();
					remDown = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
					float x = Math.abs(event.getX() - remX);
					float y = Math.abs(event.getY() - remY);
					long duration = System.currentTimeMillis() - remDown;
					// A release less than 10 dp from the press on both axes and under 300 ms later
					// counts as a tap; for example, a press at (100,100) released at (104,98)
					// after 200 ms performs a click, which onClick's default branch turns into a
					// full-screen toggle.
					if (x < ViewUtil.dip2px(LocalVideoPlayActivity.this, 10)
							&& y < ViewUtil.dip2px(LocalVideoPlayActivity.this,
									10) && duration < 300) {
						v.performClick();
					}
					break;
				}
				return true;
			}
		});

		// The starting mode comes from the isFullScreen extra, windowed by default, and is stored
		// so that later taps toggle from it.
		setFullScreen(isFullScreen = getIntent().getBooleanExtra("isFullScreen",
				false));

		// Lays out the views for the current orientation at startup, using the same code that runs
		// on rotation.
		onConfigurationChanged(getResources().getConfiguration());
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	public void backClick(View v) {
		finish();
	}

	/**
	 * Captures only during playback, and shows the flash overlay for 100 ms through message 1.
	 */
	public void doCapture(View v) {
		if (mVideoView.isPlaying()) {
			localplay_flash_imageview.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(1, 100);
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			media.setDataSource(path);
			// 获取当前播放位置的帧
			mBitmap = media.getFrameAtTime(mVideoView.getCurrentPosition()
					* 1000L, MediaMetadataRetriever.OPTION_CLOSEST);// 参数很重要
			try {
				media.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mBitmap != null) {
				File f = AppPresenter.getSaveCacheDir(this);
				// Creates the cache directory if needed; the file name uses the current time in
				// milliseconds, so each capture gets its own file.
				if (!f.exists()) {
					f.mkdirs();
				}
				String filename = AppPresenter.getSaveCacheDir(this)
						.toString()
						+ "/VIDEO_CAPTURE-"
						+ System.currentTimeMillis() + ".jpg";
				filename.replace(" ", "");
				LogUtil.d("截屏的文件名 filename ====", filename);
				// 保存截屏
				BitmapUtil.saveBitmap(mBitmap, filename);
				// The frame is recycled right after saving, so mBitmap must not be drawn or saved
				// again afterward.
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
				}

			}

		}
	}

	private void play() {
		mVideoView.start();
		localplay_startplaybtn.setVisibility(View.GONE);
		localplay_play_pause_btn.setChecked(true);
		// Starts the progress loop in message 2, which keeps rescheduling itself until pause() or
		// onDestroy removes it.
		handler.sendEmptyMessage(2);

	}

	private void pause() {
		mVideoView.pause();
		localplay_startplaybtn.setVisibility(View.VISIBLE);
		localplay_play_pause_btn.setChecked(false);
		handler.removeMessages(2);
	}

	/**
	 * Stays false until onPrepared fires, and until then the play controls do not start playback.
	 */
	private boolean prepare = false;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				localplay_flash_imageview.setVisibility(View.GONE);
				break;
			case 2:
				if (!tracking) {
					try {
						// Percent played, e.g. 30,000 ms of 120,000 ms gives 25; a zero duration
						// throws, the exception is logged, and the loop still reschedules.
						int cur = (mVideoView.getCurrentPosition() * 100)
								/ mVideoView.getDuration();
						localplay_progress_seekbar.setProgress(cur);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				sendEmptyMessageDelayed(2, 50);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepare = true;
		play();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// pause() stops the loop, so the bar is set to 100 explicitly because the last update may
		// have stopped short of the end.
		pause();
		localplay_progress_seekbar.setProgress(100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.localplay_startplaybtn:
			if (prepare) {
				if (!mVideoView.isPlaying()) {
					play();
				}
			}
			break;
		case R.id.localplay_play_pause_btn:
			if (prepare) {
				if (mVideoView.isPlaying())
					pause();
				else
					play();
			} else
				localplay_play_pause_btn.setChecked(true);
			break;
		case R.id.localplay_sound_btn:
			mute(localplay_sound_btn.isChecked());
			break;
		default:
			// Taps on the video view reach here because its id matches none of the cases above.
			if (v instanceof CustomVideoView) {
				// 全屏 ,窗口两种切换
				setFullScreen(isFullScreen = !isFullScreen);
			}
			break;
		}
	}

	private boolean isFullScreen = false;

	private void setFullScreen(boolean willFullScreen) {

		if (willFullScreen) {// 全屏
			localplay_progress_layout.setVisibility(View.GONE);
			localplay_toolbar_layout.setVisibility(View.GONE);
			localplay_navigationbar_layout.setVisibility(View.GONE);
			getWindow().setBackgroundDrawableResource(com.common.gooclient.R.color.black);

		} else {// 窗口
			localplay_progress_layout.setVisibility(View.VISIBLE);
			localplay_toolbar_layout.setVisibility(View.VISIBLE);
			localplay_navigationbar_layout.setVisibility(View.VISIBLE);
			getWindow().setBackgroundDrawableResource(com.common.gooclient.R.color.white);
		}
	}

	private void mute(boolean isMute) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (isMute) {
			// Mutes the device's music stream rather than this player alone, which is why
			// onDestroy unmutes it if the sound button was left checked.
			am.setStreamMute(AudioManager.STREAM_MUSIC, true);
		} else {
			am.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(2);
		if (localplay_sound_btn.isChecked()) {
			mute(false);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek, so the loop's own setProgress calls never move playback; progress
		// 25 of 120,000 ms seeks to 30,000 ms.
		if (fromUser) {
			mVideoView.seekTo(mVideoView.getDuration() * progress / 100);
		}

	}

	private boolean tracking = false;

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// While this is true, message 2 skips setProgress so the thumb stays under the user's
		// finger.
		tracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		tracking = false;
	}

	protected boolean playing = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) localplay_progress_layout
				.getLayoutParams();
		// Landscape hides the status bar, shrinks the navigation bar to 22 dp, aligns the progress
		// bar with its bottom, hides the back button and lets the video fill the height. Portrait
		// restores the status bar, uses a 49 dp bar, places the progress bar below a 270 dp play
		// window and shows the back button; a rule value of 0 clears that rule.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE: {
			ActivityUtil.hideStatusBar(this, true);

			localplay_navigationbar_layout.getLayoutParams().height = ViewUtil
					.dip2px(LocalVideoPlayActivity.this, 22);

			params.addRule(RelativeLayout.ALIGN_BOTTOM,
					R.id.localplay_navigationbar_layout);
			params.addRule(RelativeLayout.BELOW, 0);
			localplay_back_btn.setVisibility(View.GONE);
			localplay_playwindow_layout.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
			break;

		case Configuration.ORIENTATION_PORTRAIT:
			ActivityUtil.hideStatusBar(this, false);
			localplay_navigationbar_layout.getLayoutParams().height = ViewUtil
					.dip2px(LocalVideoPlayActivity.this, 49);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
			params.addRule(RelativeLayout.BELOW,
					R.id.localplay_playwindow_layout);
			localplay_back_btn.setVisibility(View.VISIBLE);
			localplay_playwindow_layout.getLayoutParams().height = ViewUtil
					.dip2px(LocalVideoPlayActivity.this, 270);
			break;
		default:
			break;
		}

	}
}
