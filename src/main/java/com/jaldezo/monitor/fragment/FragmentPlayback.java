/*
 * Runs a multi-window playback screen for recorded remote video: a paged grid of play windows, a
 * runtime-built toolbar of eight check boxes, a time bar for seeking, and bars for choosing the
 * window layout and playback speed. onCreateView must create the root layout before calling
 * onConfigurationChanged, which inflates a fresh layout and hands it to init; init moves the old
 * views' state onto the new ones, so both run again on every rotation. Toolbar clicks and window
 * clicks go through onClick, while EventBus messages start or stop playback. Timed work (time-bar
 * refresh, deferred selection, debounced page changes) goes through one Handler whose pending
 * messages are cleared when the view is destroyed.
 */
package com.jaldezo.monitor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.Constants;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.ChannelListPlayBackActivity;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.entity.RemoteFile;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.manager.DeviceStatusManager;
import com.jaldezo.monitor.pagerdraggrid.OnPageChangedListener;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.pagerdraggrid.example.LivePagedDropGridAdapter;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.ui.component.TimeBar;
import com.jaldezo.monitor.ui.component.TouchInterceptLayout;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitor.util.ViewUtil;
import com.jaldezo.monitorpresenter.AppPresenter;

import de.greenrobot.event.EventBus;

import glnk.media.AViewRenderer;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A Fragment that also acts as the time bar's listener. The static fields let static queries read
 * the most recently constructed instance.
 */
@SuppressLint("HandlerLeak")
public class FragmentPlayback extends FragmentWithListener implements CompoundButton.OnCheckedChangeListener,TimeBar.TimeBarListener{
	/**
	 * Set in the constructor, so the static helpers read whichever instance was constructed last.
	 */
	private static FragmentPlayback instance;
	private Context mContext;
	LinearLayout rootLayout;
	FrameLayout topControlBar ;
	RelativeLayout bottomToolBar ;
    TouchInterceptLayout gridview_container;
	private TextView mIndicatorsViewTv;
	RadioGroup upBarPageChooser;
	ViewGroup upBarTimer;
	RadioGroup upBarSpeed;
	TimeBar timeBar;
	/**
	 * Toolbar boxes indexed by their position in btoIDs: 0 capture, 1 record, 2 play/pause, 3
	 * single-window stop, 4 stop all, 5 sound, 6 enlarge, 7 speed. The array outlives rotations so
	 * that each rebuilt box can copy its predecessor's checked state.
	 */
	CheckBox[] checkBoxs;
    PagedDragDropGrid gridview;
    LivePagedDropGridAdapter gridAdapter;
	
	/**
	 * Mirrors onHiddenChanged. The EVENT_STOP branch reads it to post only while the fragment is
	 * visible.
	 */
	private boolean hidden = true;
	private boolean isOnPlay = false;
	boolean isLand = true;
	boolean isBarShowing = true;
	/**
	 * The order of these drawables fixes each toolbar index used throughout the class. Each id
	 * also becomes the box's view id, which is why onClick switches on drawable ids.
	 */
	int btoIDs[] = new int[]{

			R.drawable.liveview_capturepic_selector,
			
			R.drawable.playback_cut_s,
			R.drawable.playback_playpause_s,
			R.drawable.liveview_stop_single_selector,
			R.drawable.liveview_stop_selector,
			R.drawable.liveview_sound_selector,
			R.drawable.liveview_enlarge_selector,
			R.drawable.playback_speed_one_s
	};

	/**
	 * Landscape drawables, read with the same index as btoIDs. The order and length must match,
	 * because init reads both arrays with one loop counter.
	 */
	int btoIDsland[] = new int[]{

			R.drawable.landscape_capturepic_selector,
			R.drawable.fullscreen_playback_cut_s,
			R.drawable.fullscreen_playback_playpause_s,
			R.drawable.landscape_stop_single_selector, 
			R.drawable.landscape_stop_selector,
			R.drawable.landscape_sound_selector,
			R.drawable.landscape_enlarge_selector,
			 R.drawable.fullscreen_playback_speed_one_s
	};
	/**
	 * Last speed picked on the speed bar. -4 and -2 are the quarter and half settings; 1, 2 and 4
	 * are normal, double and fourfold.
	 */
	int speed = 1;
	/**
	 * -1 until the first non-empty selection arrives as a type-0 PlayInfoMessage. After that it
	 * holds the earliest start and the latest end across the chosen devices.
	 */
	long vodSearchStartTime = -1;
	long vodSearchEndTime = -1;
	private final static String TAG = "FragmentPlayback";
	private final static int Refresh_TimeBar = 2;
	private final static int Select_First_Win = 3;
	private final static int EVENT_STOP = 4;
	private final static int onPageChanged =102;
	private final static int onPageSizeChanged =103;
	private final static int PageChooserCheckedChanged =104;


	public FragmentPlayback() {
		instance = this;
	}

	/**
	 * Static, so it keeps its value across fragment re-creation. It starts true, which makes
	 * onCreateView post a stop message for a fresh screen.
	 */
	private static boolean playStop = true;
	/**
	 * Set by onStop when it pauses playback, so that onResume resumes playback instead of
	 * reselecting the first window.
	 */
	private boolean pausePlay = false;
	private int lastPage = 0;
	/**
	 * Set by a double-tap layout toggle. The next page change then keeps the same in-page window
	 * selected instead of falling back to index 0.
	 */
	private boolean windowChange = false;
	@Override
	public void onAttach(Activity activity) {
		mContext = activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Must exist before onConfigurationChanged runs, because that method does nothing while
		// rootLayout is null.
		rootLayout = new LinearLayout(getActivity());
		EventBus.getDefault().register(this);
		// Inflates the layout for the current orientation and runs init, which creates gridview
		// and gridAdapter on first use. The two lines after this call depend on both.
		onConfigurationChanged(getResources().getConfiguration());
		gridAdapter.currentChooseItem = (PlayItemContainer)gridview.getView(0, 0);
		gridAdapter.currentChooseItem.setChecked(true);
		// The stop message reaches this fragment's own onEventMainThread, because the fragment was
		// registered just above. That handler stops every window and resets the time bar.
		if (AppPresenter.loginInstance == null||playStop) {
			EventBus.getDefault().post(new PlayInfoMessage(3));
			resetToolBar();
		}
		return rootLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		rootLayout.invalidate();
		// Resumes only when onStop actually paused a playing grid. Otherwise the first window is
		// reselected after the 500 ms delay.
		if (pausePlay) {
			if (gridAdapter != null) {
				gridAdapter.ResumePlay();
				pausePlay = false;
			}
		}else {
			if (gridAdapter != null && gridAdapter.currentChooseItem!=null) {
				selectFirstWindow();
			}
		}
		// Box 4 unchecked means playback is not stopped. The remove-then-send keeps exactly one
		// self-rescheduling refresh loop alive.
		if (!checkBoxs[4].isChecked()) {

			handler.removeMessages(Refresh_TimeBar);
			handler.sendEmptyMessage(Refresh_TimeBar);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pauses instead of stopping, so that onResume can continue from the same position.
		if (gridAdapter != null && gridAdapter.isPlaying()) {
			gridAdapter.pausePlay();
			pausePlay=true;
		}
		
	}
	@Override
	public void onDestroyView() {
		// Also cancels the one-second Refresh_TimeBar loop, which would otherwise keep
		// rescheduling itself against views that no longer exist.
		handler.removeCallbacksAndMessages(null);
		gridAdapter.stopPlay();
		gridview.notifyDataSetChanged();
		mIndicatorsViewTv.setVisibility(View.GONE);
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * Reports whether a device number is among the devices currently placed in the grid. Any
	 * exception, including a null instance or gid, is caught and gives false.
	 */
	public static boolean isDevicePlaying(String gid) {
		try {
			ArrayList<DeviceInfo> curList=instance.getCurrentPlayChildren();
			if (curList==null) {
				return false;
			}
			for (DeviceInfo deviceInfo : curList) {
				if(gid.equals(deviceInfo.getDevno())){
					return true;
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return false;
	}
	
	public static boolean isWinPlaying(){
		return instance.gridAdapter!=null&&instance.gridAdapter.isPlaying();
	}
	
	/**
	 * After 500 ms, clears every window's check and marks the window at page 0, index 0 as the
	 * current choice.
	 */
	private void selectFirstWindow(){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				gridAdapter.cancelCheck();
				gridAdapter.currentChooseItem = (PlayItemContainer)gridview.getView(0, 0);
				gridAdapter.currentChooseItem.setChecked(true);
			}
		}, 500);	
	}	
	
	/**
	 * After 500 ms, makes the window at the given page and in-page index current and highlights
	 * its frame. Unlike the no-argument form, it does not clear other windows' checks.
	 */
	private void selectFirstWindow(final int page,final int index){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				gridAdapter.currentChooseItem = (PlayItemContainer)gridview.getView(page, index);
				gridview.setSelectIndex(index);
				gridAdapter.currentChooseItem.setFrameHighlighted(true);
			}
		}, 500);	
	}	

    public ArrayList<DeviceInfo> getCurrentPlayChildren() {
        if (gridAdapter!=null) {
        	return gridAdapter.getCurrentPlayChildren();
		}
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (hidden) {
        	if (gridAdapter!=null && gridAdapter.isPlaying()) {
        		isOnPlay = true;
        		mSelectIndex = gridview.getSelectIndex();
        	}

            handler.removeMessages(Refresh_TimeBar);
		}else {
			if (gridAdapter!=null && gridAdapter.isPlaying()) {
        		handler.removeMessages(Refresh_TimeBar);
        		handler.sendEmptyMessage(Refresh_TimeBar);
        	}		
			
			EventBus.getDefault().post(new PlayInfoMessage(2));
			if(gridAdapter!=null&&gridAdapter.currentChooseItem!=null&&!gridAdapter.isPlaying()){
				selectFirstWindow();
			}
		}
    }

    private int mSelectIndex;


	/**
	 * Builds the toolbar, grid and listeners on a freshly inflated view. It copies checked states,
	 * visibility, centre time and zoom mode from the views being replaced, so a rotation keeps
	 * what the user had set.
	 */
	private void init(View v,boolean isLandScape) {
		topControlBar = (FrameLayout) v
				.findViewById(R.id.liveview_controlbar);
		bottomToolBar = (RelativeLayout) v
				.findViewById(R.id.toolbar_container);

		showBar(true);
		
		// new views take over the state of the views they replace
		RadioGroup pageChooser = v.findViewById(R.id.liveview_splite_page_frame);
		if (upBarPageChooser != null) {
			pageChooser.check(upBarPageChooser.getCheckedRadioButtonId());			
			pageChooser.setVisibility(upBarPageChooser.getVisibility());
		}else {
			pageChooser.check(R.id.liveview_page_four_img);
		}
		upBarPageChooser = pageChooser;
		TimeBar bar =  v.findViewById(com.common.gooclient.R.id.playback_timebar);
		if (timeBar != null) {
			bar.setCenterTime(timeBar.getCenterTime());
		}
		timeBar = bar;
		
		if (isLandScape) {
			timeBar.setTextColor(Color.WHITE);
		}
		timeBar.setTimeBarListener(this);
		
		
		ViewGroup timerFrame =   v.findViewById(R.id.liveview_playback_timebar_frame);
		if (upBarTimer != null) {
			timerFrame.setVisibility(upBarTimer.getVisibility());
		}
		upBarTimer = timerFrame;
		
		RadioGroup speedBar =   v.findViewById(R.id.playback_speed_bar_layout);
		if (upBarSpeed != null) {
			speedBar.setVisibility(upBarSpeed.getVisibility());
			speedBar.check(upBarSpeed.getCheckedRadioButtonId());
		}
		upBarSpeed = speedBar;
		
		mIndicatorsViewTv = v.findViewById(R.id.pageindicator_play_back_tv);
		if (isLandScape) {
			mIndicatorsViewTv.setTextColor(0xbbffffff);
		}else {
			mIndicatorsViewTv.setTextColor(0xbb000000);
		}
		
		
		LinearLayout toollayout = v.findViewById(R.id.base_toolbar_inner_layout);
		HorizontalScrollView horizontalScrollView = v.findViewById(R.id.base_toolbar);
		v.findViewById(R.id.base_toolbar_container_arrowleft).setVisibility(View.VISIBLE);
		v.findViewById(R.id.base_toolbar_container_arrowright).setVisibility(View.VISIBLE);
		// Portrait boxes are 72 dp wide. The landscape branch below swaps in 110 dp params.
		LayoutParams params = new LayoutParams(ViewUtil.dip2px(getActivity(), 72), LayoutParams.MATCH_PARENT);
		if (checkBoxs == null) {
			checkBoxs = new CheckBox[btoIDs.length];
		}
		for (int i = 0; i < btoIDs.length; i++) {
			CheckBox childbtn = new CheckBox(getActivity());
			if (isLandScape) {
				childbtn.setButtonDrawable(btoIDsland[i]);
				getActivity().getResources().getDisplayMetrics();
				params = new LayoutParams(ViewUtil.dip2px(getActivity(), 110), LayoutParams.MATCH_PARENT);
			}else {
				childbtn.setButtonDrawable(btoIDs[i]);
			}
			// The id is always the portrait drawable, even in landscape, so one switch in onClick
			// serves both orientations.
			childbtn.setId(btoIDs[i]);
			childbtn.setOnClickListener(this);
			childbtn.setLayoutParams(params);
			// On the first build there is no old box. Stop-all (index 4) then starts checked,
			// meaning nothing is playing.
			if (checkBoxs[i] != null) {
				childbtn.setChecked(checkBoxs[i].isChecked());
			}else if (i==4) {
				childbtn.setChecked(true);
			}
			checkBoxs[i] = childbtn;

			toollayout.addView(childbtn);
		}
		
		// Remembers whether the old container was in zoom mode, so zoom can be rebuilt at the end
		// for the new geometry.
		boolean needReSetIntercept = false;
		if (gridview_container!=null) {
			needReSetIntercept = gridview_container.isInterceptZoom();
		}
	    gridview_container = v.findViewById(R.id.gridview_container_back);
	    if (gridview!=null) {
	    	gridview.removeAllViews();
		}
	    gridview = v.findViewById(R.id.gridview);
		// The adapter survives rotations and is only pointed at the new grid, so its windows and
		// playback state carry over.
		if (gridAdapter==null) {
			gridAdapter = new LivePagedDropGridAdapter(getActivity(), gridview);
		}else {
			gridAdapter.setGridView(gridview);
		}

	    gridview.setAdapter(gridAdapter);
	    gridview.setClickListener(this);
	    gridview.setBackgroundColor(Color.LTGRAY);
	    gridview.setOnPageChangedListener(new OnPageChangedListener() {
			
			@Override
			public void onPageChanged(PagedDragDropGrid pagedDragDropGrid, int newPageNumber) {
				// The indicator is one-based: page index 1 of 3 shows "2/3".
				if (gridAdapter.pageCount() > 1) {
					needShowIndicatorsView = true;
					mIndicatorsViewTv.setVisibility(View.VISIBLE);
					mIndicatorsViewTv.setText((newPageNumber+1) + "/" + gridAdapter.pageCount());
				}else {
					needShowIndicatorsView =  false;
					mIndicatorsViewTv.setVisibility(View.GONE);
				}
				
				// Debounces bursts of page changes. Only the last page number within 100 ms
				// reaches the onPageChanged handler branch.
				handler.removeMessages(onPageChanged);
				Message msg = new Message();
				msg.arg1 = newPageNumber;
				msg.what = onPageChanged;
				handler.sendMessageDelayed(msg,100);
			}

			@Override
			public void onPageSizeChanged(PagedDragDropGrid pagedDragDropGrid, int newPageSize) {
				handler.removeMessages(onPageSizeChanged);
				handler.sendEmptyMessage(onPageSizeChanged);
			}
		});
		// This app name forces a single-window layout, and no page-chooser listener is installed
		// for it.
		if (AppPresenter.getAppName().equals("OnlyView")) {
			gridAdapter.resetPages(1);
			upBarPageChooser.check(R.id.liveview_page_one_img);		
		}else {
			if (upBarPageChooser.getCheckedRadioButtonId() == View.NO_ID) {
				upBarPageChooser.check(R.id.liveview_page_four_img);
			}
			upBarPageChooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Debounced like page changes. The layout rebuild runs in the
					// PageChooserCheckedChanged handler branch 100 ms after the last check.
					handler.removeMessages(PageChooserCheckedChanged);
					Message msg = new Message();
					msg.arg1 = checkedId;
					msg.what = PageChooserCheckedChanged;
					handler.sendMessageDelayed(msg,100);
		}
	    		});
		}
	
	    // Sets the speed box's icon for the speed already checked, such as one carried over from
	    // the previous orientation.
	    speedBarSet(upBarSpeed.getCheckedRadioButtonId());
		upBarSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.playback_speed_quarter:
					speed = -4;
					break;
				case R.id.playback_speed_half:
					speed =  -2;
					break;
				case R.id.playback_speed_one:
					speed =  1;
					break;
				case R.id.playback_speed_double:
					speed =  2;
					break;
				case R.id.playback_speed_fourfold:
					speed =  4;
					break;

				}
				// The new speed goes only to the selected window, and only while its remote file
				// is playing. Otherwise it is kept in the speed field and applied later in
				// onTimeChoose.
				if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
					gridAdapter.currentChooseItem.setRemoteSpeed(speed);
				}
				
				
				speedBarSet(checkedId);
			}
		});
		
		
		// Box 4 is also handed to the adapter as its empty indicator.
		gridAdapter.setEmptyIndicator(checkBoxs[4]);
		// Unchecking and then calling performClick toggles the enlarge box back on and runs its
		// onClick branch. That recomputes the zoom matrix for the new screen size.
		if(needReSetIntercept){
			checkBoxs[6].setChecked(false);
			checkBoxs[6].performClick();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles audio on the selected window and stores the choice on its DeviceInfo, so later
		// selection changes can restore it.
		case R.drawable.liveview_sound_selector:
			if (gridAdapter.currentChooseItem != null) {
				gridAdapter.currentChooseItem.doTrack((CheckBox)v);
				gridAdapter.currentChooseItem.getItem().setTrack(((CheckBox)v).isChecked());
			}else {
				((CheckBox)v).setChecked(false);
			}
			break;

		case R.drawable.liveview_stop_selector:
			// The click has already toggled the box. Within one second of the last click, that
			// toggle is undone and a toast is shown instead. The timestamp is shared with window
			// clicks.
			if (System.currentTimeMillis() - lastClickTimeMills < 1000) {
				if (checkBoxs[4].isChecked()) {
					checkBoxs[4].setChecked(false);
				}else {
					checkBoxs[4].setChecked(true);
				}
				ToastUtil.showToast(getActivity(), getResources().getString(com.common.gooclient.R.string.kToast_Noquick));
				return;
			}else {

				// Checked means stop all: it stops every window, clears the time bar and unchecks
				// the single-window box. Unchecked replays every window and restarts the refresh
				// loop.
				if (checkBoxs[4].isChecked()) {
					gridAdapter.currentChooseItem.stopTrack();
					gridAdapter.stopPlay();
					gridview.notifyDataSetChanged();

					mIndicatorsViewTv.setVisibility(View.GONE);
					playStop = true;
					selectFirstWindow();


					timeBar.clearTimebar();
					refreshTimeBar();
					handler.removeMessages(Refresh_TimeBar);
					timeBar.setRemoteFiles(null);
					timeBar.postInvalidate();
					if (checkBoxs[3] != null) {
						checkBoxs[3].setChecked(false);
					}
					
				}else {

					gridAdapter.rePlay();
					gridview.notifyDataSetChanged();
					if (gridAdapter.pageCount() > 1) {
						needShowIndicatorsView =  true;
						mIndicatorsViewTv.setVisibility(View.VISIBLE);
						mIndicatorsViewTv.setText(1 + "/" + gridAdapter.pageCount());
					}else {
						needShowIndicatorsView = false;
						mIndicatorsViewTv.setVisibility(View.GONE);
					}
					
					playStop = false;
					handler.sendEmptyMessage(Refresh_TimeBar);

					if (checkBoxs[3] != null) {
						checkBoxs[3].setChecked(true);
					}

				}
				timeBar.reset();
				resetToolBar();
				lastClickTimeMills = System.currentTimeMillis();	
			}

			break;
		case R.drawable.liveview_capturepic_selector:
			if (gridAdapter.currentChooseItem != null) {
				// Plays the shutter sound from the app's raw resources before the capture is
				// written into the cache directory.
				Uri uri = Uri.parse("android.resource://"+getActivity().getPackageName()+"/"+R.raw.glnk_shutter_sound);

				Ringtone rt = RingtoneManager.getRingtone(getActivity().getApplicationContext(), uri);
				rt.play();
				gridAdapter.currentChooseItem.doCapture(AppPresenter.getSaveCacheDir(getActivity()).toString());
			}

			break;
		case R.drawable.liveview_stop_single_selector:
			if (gridAdapter.currentChooseItem == null) {
				checkBoxs[3].setChecked(false);
				return;
			}
			// The single-window box is checked while that window plays. The shared flag in
			// Constants records which way it was last switched.
			if (checkBoxs[3].isChecked()) {

				Constants.reSinglePlay = true;
				gridAdapter.replaySingleWin(checkBoxs[3]);
				handler.sendEmptyMessage(Refresh_TimeBar);
			}else {
				Constants.reSinglePlay = false;
				gridAdapter.stopSingleWin(checkBoxs[3]);
				timeBar.clearTimebar();
				refreshTimeBar();
				handler.removeMessages(Refresh_TimeBar);
				timeBar.setRemoteFiles(null);
				timeBar.postInvalidate();
			}
			gridAdapter.currentChooseItem.setChecked(true);
			resetToolBar();
			break;
		case R.id.action_right_bto:
			Intent intent1 = new Intent(getActivity(),ChannelListPlayBackActivity.class);
			intent1.putExtra("isStop", playStop);
			intent1.putExtra("beans", gridAdapter.getCurrentPlayChildren());
			startActivity(intent1);
			break;

		case R.drawable.liveview_enlarge_selector:
			CheckBox smallBox = (CheckBox)v;
			if (smallBox.isChecked()) {
				
				// Zoom is only allowed on a connected window whose remote file is playing.
				// Otherwise the box is reverted at once.
				if (gridAdapter.currentChooseItem==null || !gridAdapter.currentChooseItem.isConnected()||!gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
					smallBox.setChecked(false);
					return;
				}				
				upBarPageChooser.setVisibility(View.INVISIBLE);
				checkBoxs[7].setChecked(false);
				upBarSpeed.setVisibility(View.GONE);
				// Forces the one-window layout. Through the page-chooser listener, this rebuild
				// happens about 100 ms later.
				upBarPageChooser.check(R.id.liveview_page_one_img);
				
				gridview_container.setInterceptZoom(true);
				
				AViewRenderer videoRenderer = gridAdapter.currentChooseItem.getVideoRenderer();
				WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
				int realWidth = wm.getDefaultDisplay().getWidth();
				int realHegiht = wm.getDefaultDisplay().getHeight();
				// Landscape zooms over the full display width and the height minus 19 dp. Portrait
				// uses the width minus 2 px minus 1 dp, and a height of nine tenths of the width:
				// a width of 1080 gives a height of 972.
				if (isLand) {
					gridview_container.setMatrixForVideoStyle(videoRenderer.getMatrix(), realWidth, 
							realHegiht-ViewUtil.dip2px(getActivity(),19),
							videoRenderer.getVideoWidth(), videoRenderer.getVideoHeight(),
							gridAdapter.currentChooseItem.getTop(),null);
				}else {
					gridview_container.setMatrixForVideoStyle(videoRenderer.getMatrix(), 
							realWidth-2-ViewUtil.dip2px(getActivity(),1),
							realWidth*9/10,
							videoRenderer.getVideoWidth(), videoRenderer.getVideoHeight(),
							gridAdapter.currentChooseItem.getTop(),null);
				}
			}else {

				gridview_container.setInterceptZoom(false);
			}
			
			break;
		case R.drawable.playback_cut_s:
			if (gridAdapter.currentChooseItem == null) {
				((CheckBox)v).setChecked(false);
				return;
			}
			gridAdapter.currentChooseItem.doRecord((CheckBox)v, AppPresenter.getSaveCacheDir(getActivity()).toString());
			break;
		case R.drawable.playback_speed_one_s:
			// Checked shows the speed bar in place of the timer, and unchecked brings the timer
			// back. Both cases leave zoom mode and uncheck enlarge.
			if (checkBoxs[7].isChecked()) {
				upBarTimer.setVisibility(View.GONE);
				upBarPageChooser.setVisibility(View.GONE);
				upBarSpeed.setVisibility(View.VISIBLE);
			}else {
				upBarTimer.setVisibility(View.VISIBLE);
				upBarPageChooser.setVisibility(View.GONE);
				upBarSpeed.setVisibility(View.GONE);
			}
			gridview_container.setInterceptZoom(false);
			checkBoxs[6].setChecked(false);
			break;
		case R.drawable.playback_playpause_s:
			// Checked shows the paused state. A disconnected or missing window forces the box back
			// to checked.
			CheckBox playPauseBox = (CheckBox)v;
			
			if(gridAdapter.currentChooseItem == null || !gridAdapter.currentChooseItem.isConnected()){
				playPauseBox.setChecked(true);
				return;
			}
			
			if (playPauseBox.isChecked()) {
				if (gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
					// Before pausing an online device (status above 0), sound is switched off
					// through box 5. If remotePause reports failure, the box returns to the
					// playing state.
					ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject>lastStatusMap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
					if (lastStatusMap.containsKey(gridAdapter.currentChooseItem.getItem().getDevno())) {
						DeviceStatusManager.DeviceStatusObject devStatus = lastStatusMap.get(gridAdapter.currentChooseItem.getItem().getDevno());
						if (devStatus.getDevStatus() > 0) {
							if (checkBoxs.length > 5) {
								checkBoxs[5].setChecked(false);
								gridAdapter.currentChooseItem.doTrack(checkBoxs[5]);
							}
						}
					}
						
					if (!gridAdapter.currentChooseItem.remotePause()) {
						playPauseBox.setChecked(false);
					}
				}
			}else {
				if (!gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
					// Sound is restored from the item's saved track flag only after a successful
					// resume. A failed resume puts the box back to paused.
					if (gridAdapter.currentChooseItem.remoteResume()) {

						ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject>lastStatusMap = DeviceStatusManager.getInstance(MonitorApp.getApp()).getStatusMap();
						if (lastStatusMap.containsKey(gridAdapter.currentChooseItem.getItem().getDevno())) {
							DeviceStatusManager.DeviceStatusObject devStatus = lastStatusMap.get(gridAdapter.currentChooseItem.getItem().getDevno());
							if (devStatus.getDevStatus() > 0) {
								if (checkBoxs.length > 5) {
									checkBoxs[5].setChecked(gridAdapter.currentChooseItem.getItem().isTrack());
									gridAdapter.currentChooseItem.doTrack(checkBoxs[5]);
								}
							}
						}
					}else {
						playPauseBox.setChecked(true);
					}
				}
			}
			break;
		case com.common.gooclient.R.drawable.liveview_alarm_selector:


		break;

		default:
			if (v instanceof PlayItemContainer) {
				final PlayItemContainer currentChoosedView = (PlayItemContainer)v;
				
				// a second click on the same window within 500 ms toggles between single and four-window layout
				if (lastClickedView == currentChoosedView && System.currentTimeMillis() - lastClickTimeMills < 500) {
					windowChange = true;
					if (upBarPageChooser.getCheckedRadioButtonId() == R.id.liveview_page_one_img) {
						upBarPageChooser.check(R.id.liveview_page_four_img);
					}else {
						upBarPageChooser.check(R.id.liveview_page_one_img);
					}
					handler.sendEmptyMessage(Refresh_TimeBar);
				}else {
					lastClickTimeMills = System.currentTimeMillis();
					lastClickedView = currentChoosedView;
				}
				
				// Selecting a different window moves the highlight, resets toolbar and speed, and
				// then either follows the playing position or prepares the time bar for an idle
				// window.
				if (currentChoosedView != gridAdapter.currentChooseItem) {
					gridAdapter.currentChooseItem.setChecked(false);
					gridAdapter.currentChooseItem = currentChoosedView;

					resetToolBar();
					resetSpeedCheck();
					if (gridAdapter.currentChooseItem != null) {
						if (gridAdapter.currentChooseItem.isConnected()) {
							timeBar.setCenterTime(gridAdapter.currentChooseItem.getCurrentRemotePosition());
							timeBar.reset();
							
							handler.sendEmptyMessage(Refresh_TimeBar);
							// Status -2 is excluded from restoring sound here and in the
							// Select_First_Win branch.
							if (gridAdapter.currentChooseItem.getItem().getStatus() != -2) {

								if (checkBoxs.length > 5) {
									checkBoxs[5].setChecked(gridAdapter.currentChooseItem.getItem().isTrack());
									gridAdapter.currentChooseItem.doTrack(checkBoxs[5]);
								}
							}
						}else {
							final long currentTimes = System.currentTimeMillis();
	
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									try {

										// Centre time comes from the item's own VOD start, then
										// from the shared Constants value, then from the start of
										// the current UTC day. Whole days are kept by integer
										// division: 86,400,000 ms per day.
										Date vodBeginTime = gridAdapter.currentChooseItem.getItem().getVodStartTime();
										long beginTime;
										if (vodBeginTime != null) {
											beginTime = vodBeginTime.getTime();
										}else if (Constants.vodStartTime != null) {
											beginTime = Constants.vodStartTime.getTime();
										}else {
											beginTime = (currentTimes/(24*3600*1000))*(24*3600*1000);
										}
										timeBar.setCenterTime(beginTime);
										timeBar.clearTimebar();
										timeBar.reset();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 300);
						}

					}
					
				}else if (isLand) {
					showBar(!isBarShowing);
				}
				DeviceInfo deviceInfo = gridAdapter.currentChooseItem.getItem();
				// An empty or non-single-play window opens the channel list, so a device can be
				// picked for it.
				if(deviceInfo == null || deviceInfo.isEmpty()||!deviceInfo.isSinglePlay()){
					Intent intent = new Intent(getActivity(),ChannelListPlayBackActivity.class);
					intent.putExtra("isStop", playStop);
					intent.putExtra("beans", gridAdapter.getCurrentPlayChildren());
					startActivity(intent);
				}

				// Sound is restored 50 ms later, once the click has been processed, and only for a
				// connected item with status above 0.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						if (gridAdapter.currentChooseItem != null) {
							if (gridAdapter.currentChooseItem.isConnected() &&gridAdapter.currentChooseItem.getItem().getStatus() > 0) {
	
								if (checkBoxs.length > 5) {
									checkBoxs[5].setChecked(gridAdapter.currentChooseItem.getItem().isTrack());
									gridAdapter.currentChooseItem.doTrack(checkBoxs[5]);
								}
							}
						}
						
					}
				}, 50);

				currentChoosedView.clickWithoutNotify(getActivity());
				if (checkBoxs[3] != null) {
					checkBoxs[3].setChecked(gridAdapter.currentChooseItem.isStartPlay());
				}
			}

			break;
		}

	}

	/**
	 * Sets the speed box's icon to match the checked speed. Portrait also hides the speed bar,
	 * shows the timer and unchecks the box; landscape changes only the icon.
	 */
	private void speedBarSet(int resId) {
		if (isLand) {
			switch (resId) {
			case R.id.playback_speed_quarter:
				checkBoxs[7].setButtonDrawable(R.drawable.fullscreen_playback_speed_quarter_s);
				break;
			case R.id.playback_speed_half:
				checkBoxs[7].setButtonDrawable(R.drawable.fullscreen_playback_speed_half_s);
				break;
			case R.id.playback_speed_one:
				checkBoxs[7].setButtonDrawable(R.drawable.fullscreen_playback_speed_one_s);
				break;
			case R.id.playback_speed_double:
				checkBoxs[7].setButtonDrawable(R.drawable.fullscreen_playback_speed_double_s);
				break;
			case R.id.playback_speed_fourfold:
				checkBoxs[7].setButtonDrawable(R.drawable.fullscreen_playback_speed_fourfold_s);
				break;

			default:
				break;
			}
		}else {
			upBarTimer.setVisibility(View.VISIBLE);
			upBarPageChooser.setVisibility(View.GONE);
			upBarSpeed.setVisibility(View.GONE);

			switch (resId) {
			case R.id.playback_speed_quarter:
				checkBoxs[7].setButtonDrawable(R.drawable.playback_speed_quarter_s);
				break;
			case R.id.playback_speed_half:
				checkBoxs[7].setButtonDrawable(R.drawable.playback_speed_half_s);
				break;
			case R.id.playback_speed_one:
				checkBoxs[7].setButtonDrawable(R.drawable.playback_speed_one_s);
				break;
			case R.id.playback_speed_double:
				checkBoxs[7].setButtonDrawable(R.drawable.playback_speed_double_s);
				break;
			case R.id.playback_speed_fourfold:
				checkBoxs[7].setButtonDrawable(R.drawable.playback_speed_fourfold_s);
				break;

			default:
				break;
			}
			checkBoxs[7].setChecked(false);
		}
	}

	private long lastClickTimeMills = 0;
	private View lastClickedView;
	
	/**
	 * Returns the toolbar, upper bars and zoom to their default state for the current window. It
	 * expects currentChooseItem to be set, since isRecording is called without a null check.
	 */
	private void resetToolBar() {
		if (gridAdapter.currentChooseItem.isRecording()) {
			checkBoxs[1].setChecked(true);
		}else {
			checkBoxs[1].setChecked(false);
		}		
		upBarTimer.setVisibility(View.VISIBLE);
		upBarPageChooser.setVisibility(View.GONE);
		upBarSpeed.setVisibility(View.GONE);
		if (gridAdapter.pageCount() > 1) {
			needShowIndicatorsView =  true;
			mIndicatorsViewTv.setVisibility(View.VISIBLE);
			mIndicatorsViewTv.setText((gridview.currentPage()+1) + "/" + gridAdapter.pageCount());
		}else {
			needShowIndicatorsView =  false;
			mIndicatorsViewTv.setVisibility(View.GONE);
		}
		checkBoxs[7].setChecked(false);
		checkBoxs[5].setChecked(false);
		checkBoxs[6].setChecked(false);

		gridview_container.setInterceptZoom(false);

		resetPlayPause();
		resetSpeedCheck();
	}

	

	/**
	 * Checking a radio button fires the speed-bar listener. That writes the speed field,
	 * re-applies the speed to a playing window and updates the icon. Unknown speeds fall back to
	 * 1x.
	 */
	private void resetSpeedCheck() {
		if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
			int speed = gridAdapter.currentChooseItem.getRemoteSpeed();
			if (speed == -4) {
				upBarSpeed.check(R.id.playback_speed_quarter);
			}else if (speed == -2) {
				upBarSpeed.check(R.id.playback_speed_half);
			}else if (speed == 4) {
				upBarSpeed.check(R.id.playback_speed_fourfold);
			}else if (speed == 1) {
				upBarSpeed.check(R.id.playback_speed_one);
			}else if (speed == 2) {
				upBarSpeed.check(R.id.playback_speed_double);
			}else {
				upBarSpeed.check(R.id.playback_speed_one);
			}
			
			
		}else {
			upBarSpeed.check(R.id.playback_speed_one);
		}
	}
	
	private boolean needShowIndicatorsView = false;
    /**
     * One Handler sequences all deferred work on the main thread. The numeric message codes below
     * select the branch, and 0 and 1 are used as raw values.
     */
    Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			    // Message 0 is sent 2 seconds after a landscape layout. It hides the bars in
			    // landscape unless zoom mode is on.
			    showBar(!isLand || gridview_container.isInterceptZoom());
				break;
			case 1:
				showBar(true);
				break;
			case Refresh_TimeBar:
				try {
					refreshTimeBar();
				}catch (Exception e) {
					e.printStackTrace();
				}
				resetPlayPause();
				// Reschedules itself every second until Refresh_TimeBar messages are removed.
				// Callers remove pending ones before sending, to avoid running two loops.
				handler.sendEmptyMessageDelayed(Refresh_TimeBar, 1000);
				break;
			case Select_First_Win:
				selectFirstWindow();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (gridAdapter.currentChooseItem != null &&gridAdapter.currentChooseItem.getItem() != null&&gridAdapter.currentChooseItem.getItem().getStatus() != -2) {

							if (checkBoxs.length > 5) {
								checkBoxs[5].setChecked(gridAdapter.currentChooseItem.getItem().isTrack());
								gridAdapter.currentChooseItem.doTrack(checkBoxs[5]);
							}
						}
						
					}
				}, 500);
				break;
			case EVENT_STOP:
				if (!hidden) {
					EventBus.getDefault().post(new PlayInfoMessage(2));
				}
				break;
			case onPageChanged:
				removeMessages(onPageChanged);
				final int finalNewPageNumber = msg.arg1;
				
				final int currentPageDex ;
				// lastPage filters out repeated notifications for the same page. pausePagesPlay
				// receives the new page number.
				if (finalNewPageNumber >= 0) {
					
					if (lastPage != finalNewPageNumber) {
						if (finalNewPageNumber >= 0) {
							gridAdapter.pausePagesPlay(finalNewPageNumber);
						}
						
						lastPage = finalNewPageNumber;
						if (windowChange) {
							int temp = gridview.getSelectIndex();
							temp =(temp >= 0)?temp:0;
							// Keeps the in-page position when paging after a double-tap. Index 5
							// with 4 windows per page gives 5 % 4 = 1.
							if (gridAdapter.pages.size() > 1) {
								temp = temp%(gridAdapter.pages.get(0).getItems().size());
							}
							currentPageDex = temp;
							selectFirstWindow(finalNewPageNumber,currentPageDex);
						}else {
							currentPageDex = 0;
						}
						windowChange = false;
						DeviceInfo selectInfo = (DeviceInfo) gridAdapter.pages.get(finalNewPageNumber).getItems().get(currentPageDex);
						for (final PlayItemContainer playItemContainer : gridAdapter.currentPlayItems) {
							// A single-play device in the chosen slot becomes the current window.
							// Its grid position is items per page times page plus slot: 4 × 2 + 1
							// = 9. With one window per page, the position is the page number.
							if (playItemContainer.getItem() == selectInfo && selectInfo.isSinglePlay()) {
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										gridAdapter.currentChooseItem.setChecked(false);
										gridAdapter.currentChooseItem = playItemContainer;
					    					
										int gridPosition = 0;
										if (gridAdapter.pages.get(0).getItems().size() == 1) {
											gridPosition = finalNewPageNumber;
										}else {
											gridPosition = gridAdapter.pages.get(0).getItems().size() * finalNewPageNumber + currentPageDex;
										}
										resetToolBar();
										gridview.setSelectIndex(gridPosition);
										gridAdapter.currentChooseItem.setChecked(true);
										if (gridAdapter.currentChooseItem.isConnected()) {
											checkBoxs[3].setChecked(true);
										}
										if(gridAdapter.currentChooseItem!=null && gridAdapter.currentChooseItem.isConnected()&&gridAdapter.currentChooseItem.getItem().getStatus() != -2){
											if (checkBoxs.length > 5) {
												checkBoxs[5].setChecked(gridAdapter.currentChooseItem.getItem().isTrack());
												gridAdapter.currentChooseItem.doTrack(checkBoxs[5]);
											}
										}
				    				}
								});
								break;
							}
						}
					}
				}		
				break;
			case onPageSizeChanged:
				if (gridAdapter.pageCount() > 1) {
					needShowIndicatorsView =  true;
					int curPageDx = gridview.currentPage();
					if (curPageDx >= 0) {
						gridAdapter.pausePagesPlay(gridview.currentPage());
					}
					
					mIndicatorsViewTv.setVisibility(View.VISIBLE);
					mIndicatorsViewTv.setText((gridview.currentPage()+1) + "/" + gridAdapter.pageCount());
				}else {
					needShowIndicatorsView =  false;
					mIndicatorsViewTv.setVisibility(View.GONE);
				}
				
				break;
			case PageChooserCheckedChanged:
				removeMessages(PageChooserCheckedChanged);
				int checkedId = msg.arg1;
				// Maps the chosen layout to a resetPages argument from 1 to 4 and to the matching
				// pageMode.
				switch (checkedId) {
				case R.id.liveview_page_four_img:
					gridAdapter.resetPages(2);
					pageMode = PAGE_MODE_FOUR;
					break;
				case R.id.liveview_page_nine_img:
					gridAdapter.resetPages(3);
					pageMode = PAGE_MODE_NINE;
					break;
				case R.id.liveview_page_sixteen_img:
					gridAdapter.resetPages(4);
					pageMode = PAGE_MODE_SIXTEEN;
					break;
				case R.id.liveview_page_one_img:
					gridAdapter.resetPages(1);
					pageMode = PAGE_MODE_ONE;
					break;
				}

				int selectedWindow = gridview.getSelectIndex();
				selectedWindow = (selectedWindow >= 0)?selectedWindow:0;
				int selectedPage = 0;
				switch (pageMode) {
				case PAGE_MODE_ONE:
					// In one-window mode the page equals the window index: window 5 is on page 5.
					if (selectedWindow % 1 == 0) {
						selectedPage = selectedWindow;
					}else {
						selectedPage = (selectedWindow / 1) + 1;
					}

					break;

				// The page is selectedWindow / 4 rounded down: index 3 gives 0 and index 5 gives 1. The
				// nine and sixteen cases follow the same rule with 9 and 16.
				case PAGE_MODE_FOUR:
					if (selectedWindow % 4 == 0) {
						selectedPage = selectedWindow / 4;
					}else {
						selectedPage = selectedWindow / 4;
					}

					break;
				case PAGE_MODE_NINE:
					if (selectedWindow % 9 == 0) {
						selectedPage = selectedWindow / 9;
					}else {
						selectedPage = selectedWindow / 9;
					}

					break;
				case PAGE_MODE_SIXTEEN:
					if (selectedWindow % 16 == 0) {
						selectedPage = selectedWindow / 16;
					}else {
						selectedPage = selectedWindow / 16;
					}

					break;
				default:

					break;
				}
				if (gridAdapter.pageCount() > 1) {
					needShowIndicatorsView =  true;
					mIndicatorsViewTv.setVisibility(View.VISIBLE);
					mIndicatorsViewTv.setText((gridview.currentPage()+1) + "/" + gridAdapter.pageCount());
				}else {
					needShowIndicatorsView =  false;
					mIndicatorsViewTv.setVisibility(View.GONE);
				}
				// Returns to the page that holds the previously selected window when that page
				// still exists, and to page 0 otherwise.
				if (gridAdapter.pageCount() > 1 && gridAdapter.pageCount() > selectedPage) {
					gridview.restoreCurrentPage(selectedPage);
				}else {
					gridview.restoreCurrentPage(0);
				}


				gridview.notifyDataSetChanged();
				break;
			}
		}
	};

	public void onEventMainThread(PlayInfoMessage msg) {
		// Type 3 stops every window, marks playback stopped and empties the time bar.
		if (msg.ActionType == 3) {

			checkBoxs[4].setChecked(true);
			gridAdapter.stopPlay();
			gridview.notifyDataSetChanged();
			
			mIndicatorsViewTv.setVisibility(View.GONE);
			playStop = true;

			timeBar.clearTimebar();
			refreshTimeBar();
			
			resetToolBar();
			timeBar.setRemoteFiles(null);
			timeBar.postInvalidate();
			return;
		}else if(msg.ActionType == 0){
			if (msg.selectedInfo == null) {
				return;
			}
			ArrayList<DeviceInfo> selectedInfo = msg.selectedInfo;
			gridAdapter.addChildren(selectedInfo);
			if (selectedInfo.size()>0) {
				playStop = false;
			}
			if (gridAdapter.pageCount() > 1) {
				needShowIndicatorsView =  true;
				mIndicatorsViewTv.setVisibility(View.VISIBLE);
				mIndicatorsViewTv.setText(1 + "/" + gridAdapter.pageCount());
			}else {
				needShowIndicatorsView =  false;
				mIndicatorsViewTv.setVisibility(View.GONE);
			}
			
			// The search range covers every selected device: spans of 08:00–10:00 and 09:00–12:00
			// give 08:00–12:00. With an empty list, the previous range is kept.
			for (int i = 0; i < selectedInfo.size(); i++) {
				long startTime = selectedInfo.get(i).getVodStartTime().getTime();
				long endTime = selectedInfo.get(i).getVodEndTime().getTime();
				if (i == 0) {
					vodSearchStartTime = startTime;
					vodSearchEndTime = endTime;
				}
				if (vodSearchStartTime > startTime) {
					vodSearchStartTime = startTime;
				}
				if (vodSearchEndTime < endTime) {
					vodSearchEndTime = endTime;
				}
			}
			timeBar.setVodSearchEndTime(vodSearchEndTime);
			timeBar.setVodSearchStartTime(vodSearchStartTime);
			handler.sendEmptyMessage(Select_First_Win);
			handler.sendEmptyMessage(Refresh_TimeBar);
			timeBar.reset();
			if (gridAdapter.currentChooseItem != null&& selectedInfo.size() > 0) {
				checkBoxs[3].setChecked(true);
				// One second after a selection is added, sound is turned on for the current window
				// and stored on its item.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						gridAdapter.currentChooseItem.setTrackChecked(checkBoxs[5], true);
						gridAdapter.currentChooseItem.getItem().setTrack(true);
					}
				}, 1000);
			}else {
				checkBoxs[3].setChecked(false);
			}
			
		}
	} 
	/**
	 * When a device in the grid reports a status above 0, its window gets a click.
	 */
	public void onEventMainThread(ProtocolInteractive.DeviceStatus msg) {
		if (gridAdapter != null && gridAdapter.getCurrentPlayItems().size() > 0) {
			for(PlayItemContainer item : gridAdapter.getCurrentPlayItems()){
				if (item.getItem().getDevno().equals(msg.gid) && msg.status > 0) {
					item.click();
				}
			}
		}
	}

	/**
	 * Feeds the current window's recorded files and the search range to the time bar. It recentres
	 * on the playback position only when there is at least one file.
	 */
	private void refreshTimeBar() {
		if (gridAdapter.currentChooseItem != null) {
			ArrayList<RemoteFile> remoteFiles = gridAdapter.currentChooseItem.getRemoteFiles();
			timeBar.setRemoteFiles(remoteFiles);
			timeBar.setVodSearchEndTime(vodSearchEndTime);
			timeBar.setVodSearchStartTime(vodSearchStartTime);
			if (remoteFiles != null && remoteFiles.size() > 0) {

				timeBar.setCenterTime(gridAdapter.currentChooseItem.getCurrentRemotePosition());
			}
		}else {

			timeBar.setRemoteFiles(null);
			timeBar.postInvalidate();
		}

	}
	
	/**
	 * Checked means paused. The box shows playing only for a connected window whose remote file is
	 * playing.
	 */
	private void resetPlayPause() {
		checkBoxs[2].setChecked(true);
		if (gridAdapter.currentChooseItem != null&&gridAdapter.currentChooseItem.isConnected()&&gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
			checkBoxs[2].setChecked(false);
		}
	}
	
	private void showBar(boolean isShow) {
		if (isShow) {
			topControlBar.setVisibility(View.VISIBLE);
			bottomToolBar.setVisibility(View.VISIBLE);
		}else {
			topControlBar.setVisibility(View.GONE);
			bottomToolBar.setVisibility(View.GONE);
		}
		isBarShowing = isShow;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View v = View.inflate(getActivity(), R.layout.fragment_playback, null);
		if (rootLayout != null) {
			rootLayout.removeAllViews();			
			rootLayout.addView(v);
	
			switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				isLand = true;
				Constants.isLand = true;
				v.findViewById(R.id.black_view).setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				RelativeLayout rl = v.findViewById(R.id.play_back_rl);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// In landscape, the playback area is given the full display width.
				params.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
				rl.setLayoutParams(params);		
				init(v, true);
				handler.sendEmptyMessageDelayed(0, 2000);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				isLand = false;
				Constants.isLand = false;
				init(v, false);
				break;
			}
			
			// needShowIndicatorsView survives the rebuild, so it restores the page indicator that
			// init left with default visibility.
			if (needShowIndicatorsView) {
				mIndicatorsViewTv.setVisibility(View.VISIBLE);
			}else {
				mIndicatorsViewTv.setVisibility(View.GONE);
			}
		}
	}
	
	
	private final static int PAGE_MODE_ONE = 0;
	private final static int PAGE_MODE_FOUR = 1;
	private final static int PAGE_MODE_NINE = 2;
	private final static int PAGE_MODE_SIXTEEN = 3;
	
	/**
	 * Starts as the four-window mode, matching the page-chooser default in init.
	 */
	private int pageMode = PAGE_MODE_FOUR;
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}

	@Override
	public void onUserTouchDown() {
		if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
			handler.removeMessages(Refresh_TimeBar);
		}
		
	}

	@Override
	public void onUserTouchCancel() {
		if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
			handler.sendEmptyMessage(Refresh_TimeBar);
		}
		
	}

	@Override
	public boolean onTimeChoose(long timePos) {
		if (gridAdapter.currentChooseItem != null) {
			if (!gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
				if (!gridAdapter.currentChooseItem.remoteResume()) {
					gridAdapter.currentChooseItem.setRemoteSpeed(speed);
					checkBoxs[2].setChecked(true);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							if (gridAdapter.currentChooseItem.isConnected() && gridAdapter.currentChooseItem.getItem().getStatus() > 0) {

								if (checkBoxs.length > 5) {
									checkBoxs[5].setChecked(gridAdapter.currentChooseItem.getItem().isTrack());
									gridAdapter.currentChooseItem.doTrack(checkBoxs[5]);
								}
							}
							
						}
					}, 500);
				}
			}
			return gridAdapter.currentChooseItem.seekRemotePosition(timePos);
		}
		return false;
	}
}
