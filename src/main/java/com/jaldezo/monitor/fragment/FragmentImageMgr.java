/*
 * Shows the images and videos found in the app's save-cache directory as a grid grouped into
 * sections by time, and lets the user select items to delete or share. On each resume or reshow,
 * ImageDirScanner rescans the directory. Its callback sorts the items, gives items with equal time
 * the same section number, reverses the order and installs a new StickyGridAdapter. A button in
 * the host activity toggles edit mode. Edit mode shows the share/delete toolbar, and a grid tap
 * then toggles an item's selection instead of opening the pager view.
 */
package com.jaldezo.monitor.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.activity.ViewPagerActivity;
import com.jaldezo.monitor.ui.component.ActionSheet;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.tonicartos.widget.jaldezo.FileUtil;
import com.tonicartos.widget.jaldezo.GridItem;
import com.tonicartos.widget.jaldezo.ImageDirScanner;
import com.tonicartos.widget.jaldezo.StickyGridAdapter;
import com.tonicartos.widget.jaldezo.YMComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * 图片视频管理
 */

public class FragmentImageMgr extends FragmentWithListener implements
		AdapterView.OnItemClickListener {

	private static final String TAG = FragmentImageMgr.class.getSimpleName();
	private View rootView;
	/**
	 * The delete, share and tap handlers all read this field, so they always act on the list from
	 * the most recent scan.
	 */
	private ArrayList<GridItem> mGirdList = new ArrayList<GridItem>();
	private GridView mGridView;
	private ImageDirScanner mDirScanner;
	private ProgressDialog mProgressDialog;
	private ImageButton mRightBar;
	Button image_view_share_btn, image_view_delete_btn;
	LinearLayout image_view_toolbar_layout;
	private StickyGridAdapter mAdapter;
	/**
	 * This field is static and never reset, so section numbers keep rising across scans and across
	 * fragment instances. sectionMap belongs to one instance and is never cleared, so within that
	 * instance a time keeps the number it first got.
	 */
	private static int section = 1;// 段起始位置
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	private boolean isEditMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_image_mgr, container,
				false);
		image_view_toolbar_layout = (LinearLayout) rootView
				.findViewById(R.id.image_view_toolbar_layout);
		image_view_share_btn = (Button) rootView
				.findViewById(R.id.image_view_share_btn);
		image_view_delete_btn = (Button) rootView
				.findViewById(R.id.image_view_delete_btn);
		image_view_share_btn.setOnClickListener(this);
		image_view_delete_btn.setOnClickListener(this);
		mGridView = rootView.findViewById(R.id.asset_grid);
		mGridView.setOnItemClickListener(this);
		// Looked up in the activity's layout rather than rootView, because the right-bar button
		// belongs to the host; it is made visible only when a scan finds at least one item.
		mRightBar = getActivity().findViewById(
				R.id.action_right_bto);
		return rootView;
	}

	@Override
	public void onResume() {
		// Rescanning on every resume picks up files that were added or removed while the fragment
		// was away.
		scanMedia();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && rootView != null) {
			scanMedia();
		} else {
			// Hiding hides the toolbar and leaves edit mode, but the selection flags on the items
			// are not cleared here.
			if (image_view_toolbar_layout != null)
				image_view_toolbar_layout.setVisibility(View.GONE);
			isEditMode = false;
		}
	}

	private void scanMedia() {
		File path = AppPresenter.getSaveCacheDir(getActivity());
		mDirScanner = new ImageDirScanner(getActivity(), path);
		// Results arrive only through this callback, so the grid, adapter and right bar change
		// only when the scan completes.
		mDirScanner.scanImages(new ImageDirScanner.ScanDirCompleteCallBack() {
			@Override
			public void scanComplete(ArrayList<GridItem> list) {
				mGirdList = list;
				// 排序按时间，再分组，分配一个段的头标示。
				Collections.sort(mGirdList, new YMComparator());
				// Sections are numbered in comparator order before the reversal. For example, on a
				// first scan the sorted times A, A, B get sections 1, 1, 2 and are then shown as
				// B, A, A.
				for (ListIterator<GridItem> it = mGirdList.listIterator(); it
						.hasNext();) {
					GridItem megJson = it.next();
					String time = megJson.getTime();
					if (!sectionMap.containsKey(time)) {
						megJson.setSection(section);
						sectionMap.put(time, section);
						section++;
					} else {
						int value = sectionMap.get(time);
						// 设置有相同的时间的消息段位置相同
						megJson.setSection(value);
					}
				}
				// 反顺序显示视频列表
				Collections.reverse(mGirdList);
				// 添加分组GridView
				if (mGirdList.size() == 0) {
					mRightBar.setVisibility(View.GONE);
				} else {
					mRightBar.setVisibility(View.VISIBLE);
				}
				mAdapter = new StickyGridAdapter(getActivity(), mGirdList,
						mGridView);
				mGridView.setAdapter(mAdapter);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.action_right_bto:
			if (mGirdList == null || mGirdList.size() == 0)
				return;
			// Leaving edit mode clears every selection and hides the toolbar; entering it shows
			// the toolbar. The early return above means edit mode cannot be entered while the grid
			// is empty.
			if (isEditMode) {
				((ImageButton) v)
						.setImageResource(com.common.gooclient.R.drawable.device_edit_s);
				image_view_toolbar_layout.setVisibility(View.GONE);
				for (GridItem items : mGirdList) {
					items.setSelect(false);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				((ImageButton) v)
						.setImageResource(com.common.gooclient.R.drawable.images_cancel_btn_selector);
				image_view_toolbar_layout.setVisibility(View.VISIBLE);
			}
			isEditMode = !isEditMode;
			break;

		case R.id.image_view_delete_btn:
			// 删除
			final ArrayList<GridItem> items = new ArrayList<GridItem>();
			ActionSheet.showSheet(getActivity(),
					new ActionSheet.OnActionSheetSelected() {
						@Override
						public void onClick(int whichButton) {
							// Only the first sheet button deletes. A selected item stays in the list
							// if its file could not be removed.
							if (whichButton == 0) {
								for (GridItem bean : mGirdList) {
									if (bean.isSelect()) {
										boolean deleted = false;
										try {
											File file = new File(bean.getPath() );
											// A file also counts as deleted when delete() fails
											// but the file no longer exists; an exception leaves
											// deleted false, so that item stays.
											deleted = file.delete() || !file.exists();
										}catch (Exception e){
											e.printStackTrace();
										}
										if (deleted) items.add(bean);
									}
								}
								mGirdList.removeAll(items);
								mAdapter.notifyDataSetChanged();
								// When the last item goes, edit mode is reset fully, including the
								// button image, so the next non-empty scan starts outside edit
								// mode.
								if (mGirdList.size() == 0) {
									mRightBar
											.setImageResource(com.common.gooclient.R.drawable.device_edit_s);
									mRightBar.setVisibility(View.GONE);
									image_view_toolbar_layout.setVisibility(View.GONE);
									isEditMode = false;
								} else {
									mRightBar.setVisibility(View.VISIBLE);
								}

							}
						}
					}, null);
			break;
		case R.id.image_view_share_btn:
			// 分享
			boolean ishas_video = false;
			ArrayList<Uri> shareFile = new ArrayList<Uri>();
			for (GridItem bean : mGirdList) {
				if (bean.isSelect()) {
					File file = new File(bean.getPath());
					if (FileUtil.isVideo(bean.getPath())) {
						ishas_video = true;
					}
					shareFile.add(Uri.fromFile(file));
				}
			}
			Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
			if (ishas_video) {
				share.setType("*/*");
			} else {
				share.setType("image/*");
			}
			share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareFile);
			startActivity(share);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isEditMode) {
			if (mGirdList == null || mGirdList.size() == 0)
				return;
			// position indexes mGirdList directly; this is the reversed list the adapter was built
			// from, so the indexes line up.
			final GridItem items = mGirdList.get(position);
			items.setSelect(!items.isSelect());
			mAdapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(getActivity(), ViewPagerActivity.class);
			// The whole list travels as an ArrayList extra, which is Serializable, so its GridItem
			// elements must serialize; position lets the pager open at the tapped item.
			intent.putExtra("list", mGirdList);
			intent.putExtra("position", position);
			startActivity(intent);
		}
	}
}
