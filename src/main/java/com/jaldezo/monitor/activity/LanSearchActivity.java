/*
 * Scans the local network for devices and lets the user pick one the app does not already know,
 * returning its gid to the caller. Device numbers the app already holds are collected into
 * deviceMap from the app's device list, or from the native list when that list is null. Each
 * search hit is appended to mData and marked isHas. When the search finishes, the hits are copied
 * into mData1 and a REFRESH message rebuilds the list adapter over mData1. The searcher is started
 * in initData and again from the refresh icon, and it is released in onDestroy.
 */
package com.jaldezo.monitor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.gooclient.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitor.util.ViewUtil;
import com.jaldezo.monitorpresenter.AppPresenter;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LanSearchActivity extends BaseActivity implements OnLanSearchListener, View.OnClickListener
{
	private static final String TAG = "LanSearchActivity";

	/**
	 * Extra key under which the chosen gid is returned in the result Intent.
	 */
	public static final String LANSEARCHRESULT = "lansearchresult";

	/**
	 * Handler message code that rebuilds the list once a search has finished.
	 */
	private static final int REFRESH = 5;

	private ProgressBar progressBar;

	private ListView mLvResult = null;
	private LanSearchAdapter mAdapter = null;
	/**
	 * mData collects hits while a search runs, and mData1 is the snapshot that the list shows and
	 * that clicks read, so the visible list changes only when a search finishes.
	 */
	private ArrayList<HashMap<String, Object> > mData = null;
	private ArrayList<HashMap<String, Object> > mData1 = new ArrayList<HashMap<String, Object> >();

	private DialogUtil mPdWait;
	private LanSearchIndep mLanSearcher = null;
	private boolean searching = false;
	private ImageView mRefreshIv;
	private ImageButton button_back;
	private LinearLayout llWaitPlease;
	/**
	 * Used as a set of device numbers the app already holds; each key maps to itself.
	 */
	private Map<String, String> deviceMap;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.jaldezo.sydefen5.R.layout.activity_lansearch);
		initView();
		mPdWait = new DialogUtil(this);
		// initUI must run before initData, because initData sets the adapter on mLvResult and
		// shows mPdWait.
		initUI();
		initData();
	}

	private void initUI()
	{
		mLvResult = findViewById(com.jaldezo.sydefen5.R.id.lv_result);
		ViewUtil.getImageButtonById(this, com.jaldezo.sydefen5.R.id.button_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setCentralProgressBarVisible(boolean enable)
	{
		if (enable)
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.GONE);
	}

	private void initData()
	{ 
		deviceMap = new HashMap<String, String>();
		// The native list is consulted only when dlist is null; an empty dlist leaves deviceMap
		// empty.
		ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
		if (dlist != null) {
			for (int i = 0; i < MonitorApp.mBeanCollections.dlist.size(); i++) {
				BeanCollections.DeviceBean db = MonitorApp.mBeanCollections.dlist.get(i);
				deviceMap.put(db.devno, db.devno);
			}
		} else{
			if (MonitorApp.mBeanCollections.nativeDeviceList!=null) {
				for (int i = 0; i < MonitorApp.mBeanCollections.nativeDeviceList.size(); i++) {
					BeanCollections.DeviceBean db = MonitorApp.mBeanCollections.nativeDeviceList.get(i);
					deviceMap.put(db.devno, db.devno);
				}
			}
		} 
		mData = new ArrayList<HashMap<String, Object> >();
		mAdapter = new LanSearchAdapter(this);
		mLvResult.setAdapter(mAdapter);
		mAdapter.setItems(mData);
		mAdapter.notifyDataSetChanged();

		mLvResult.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id)
			{ 
				// The position indexes mData1, which matches the list the REFRESH handler and
				// onResume bind.
				Map<String, Object> item = mData1.get(position);
				if (item!=null&&item.containsKey("isHas")) {
					boolean isadd = Boolean.valueOf( item.get("isHas").toString());
					// Only entries with isHas true, meaning gids not found in deviceMap, are
					// returned; clicking a known device does nothing.
					if (isadd) {
						Intent data = new Intent();
						data.putExtra(LANSEARCHRESULT, item.get("gid").toString());
						setResult(RESULT_OK, data);
						finish();
					} 
				}
			}
		});

		// The activity is the listener, so hits arrive through onSearched2 and completion through
		// onSearchFinish; the wait dialog is dismissed in the REFRESH handler.
		mLanSearcher = new LanSearchIndep(this, this);
		mLanSearcher.start();
		mPdWait.showDialog();
	}

	@Override
	public void onResume(){
		super.onResume();

		// mAdapter is non-null once initData has run, so each resume rebinds the list to the last
		// finished result set.
		if (mAdapter!=null) {
			mAdapter = new LanSearchAdapter(this);
			mLvResult.setAdapter(mAdapter);
			mAdapter.setItems(mData1);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy()
	{
		mLanSearcher.release();
		mLanSearcher = null;

		// Drops any queued REFRESH so the handler does not rebuild the list after the activity is
		// destroyed.
		handler.removeMessages(REFRESH);
		mData = null;

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{ 
		super.onPause();
	}

	class ListViewItem
	{
		TextView tvName;
	}

	/**
	 * getItem and getItemId return placeholders, so callers read rows through the items list
	 * rather than through the adapter.
	 */
	class LanSearchAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private Context mContext = null;
		private ArrayList<HashMap<String, Object> > items = null;

		public void setItems( ArrayList<HashMap<String, Object> > list) {
			items = list;
		}
		public LanSearchAdapter(Context cc) {
			mContext = cc;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			mInflater = LayoutInflater.from(mContext);
			ListViewItem lvvi;
			View v;

			// Reuses a recycled row and its ListViewItem holder from the view tag, and inflates a
			// new row only when none is passed in.
			if (convertView == null) {
				lvvi = new ListViewItem();
				v = mInflater.inflate(com.jaldezo.sydefen5.R.layout.item_lan_search_list, null);

				lvvi.tvName = v.findViewById(com.jaldezo.sydefen5.R.id.tv_name);
				v.setTag(lvvi);
			}
			else {
				v = convertView;
				lvvi = (ListViewItem) v.getTag();
			}

			HashMap<String, Object> item = items.get(position);
			lvvi.tvName.setText( (String) item.get("gid"));

			// Already-known gids (isHas false) are drawn red, and new ones black.
			boolean isadd = Boolean.valueOf( item.get("isHas").toString()); 
			if (!isadd) {
				lvvi.tvName.setTextColor(Color.RED); 
			} else { 
				lvvi.tvName.setTextColor(Color.BLACK); 
			}

			return v;
		}
	}

	@Override
	public void onSearchFinish()
	{
		ULog.d(TAG, "onSearchFinish");
		// Copies the collected hits into the displayed list, then posts REFRESH so the views are
		// rebuilt on the handler's looper thread.
		mData1.clear();
		mData1.addAll(mData);
		handler.sendEmptyMessage( REFRESH);
	}

	private Handler handler = new Handler() 
	{
		@Override 
		public void handleMessage(Message msg) 
		{ 
			super.handleMessage(msg); 
			switch(msg.what) 
			{ 
			case REFRESH:
			{
				// A toast is shown when the search found nothing, and the dialog is dismissed in
				// both cases.
				if (mData!=null&& mData.size()>0) {

				}else{
					ToastUtil.showToast(LanSearchActivity.this, R.string.kNoDevice);
				}
				mPdWait.dismiss();

				mAdapter = new LanSearchAdapter(LanSearchActivity.this);
				mAdapter.setItems(mData1);
				mLvResult.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			}

			default: 
				break; 
			} 
		} 

	};

	@Override
	public void onSearched(String gid, String ip){

	}
	@Override
	public void onSearched2(String gid, String ip)
	{
		Map<String, Object> item = new HashMap<String, Object> ();
		// Under the OnlyView app name, a gid that is null or does not start with "ch" or "vn" is
		// dropped.
		if (AppPresenter.getAppName().equals("OnlyView")) {
			if (gid==null||!(gid.startsWith("ch")||gid.startsWith("vn"))) {
				return;
			}
		} 
		item.put("gid", gid);
		item.put("ip", ip);
		// For example, if deviceMap holds "A1", a hit for "A1" gets isHas false (red, not
		// selectable), while a hit for "B2" gets true.
		if (deviceMap!=null) {
			if (deviceMap.containsKey(gid)) {
				item.put("isHas", false);
			}else {
				item.put("isHas", true);
			}
		}
		mData.add((HashMap<String, Object>) item);
	}
	private void initView() 
	{ 
		mRefreshIv = findViewById(com.jaldezo.sydefen5.R.id.refresh_iv); 
		mRefreshIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Clears pending hits and restarts the scan, but mData1, and so the visible list, keeps
		// the previous results until the new search finishes.
		if (v.getId()==com.jaldezo.sydefen5.R.id.refresh_iv) {
			if (mLanSearcher!=null) {
				mData.clear();
				mLanSearcher.start();
				mPdWait.showDialog();
			}
			
		}
	}
}
