/*
 * Shows a list of local pictures and videos, received in the starting intent, as swipeable
 * full-screen pages. It opens at a given index, and the title shows the 1-based page number over
 * the total. Picture pages are zoomable, while video pages show a thumbnail with a centred play
 * button that starts LocalVideoPlayActivity. Taps toggle a full-screen mode that hides both bars.
 * The delete button removes the current file and its page, and the share button hands the file to
 * another app through an ACTION_VIEW intent. The adapter, the click handlers and the title all
 * read the same list, and a delete changes that list in place.
 */
package com.jaldezo.monitor.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.ui.component.ActionSheet;
import com.jaldezo.monitor.ui.component.HackyViewPager;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitor.util.ViewUtil;
import com.tonicartos.widget.jaldezo.FileUtil;
import com.tonicartos.widget.jaldezo.GridItem;
import com.tonicartos.widget.jaldezo.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Acts as the click listener for the share, delete and play buttons, and as the tap listener for
 * every PhotoView page.
 */
public class ViewPagerActivity extends BaseActivity implements View.OnClickListener,PhotoViewAttacher.OnViewTapListener {
	// Declare Variables
	private HackyViewPager mViewPager;
	SamplePagerAdapter mAdapter;
	LinearLayout image_view_toolbar_layout;
	RelativeLayout image_navigationbar_layout;
	Button image_view_share_btn;
	Button image_view_delete_btn;
	TextView image_view_title;
	LinearLayout image_view_back_btn_container;
	/**
	 * Shared by the tap handlers and setFullScreen, and passed to the video player so it opens in
	 * the same mode.
	 */
	private boolean isFullScreen = false;
	private static final String TAG = "ViewPagerActivity";
	/**
	 * The one list behind the pages. The adapter reads it, and a delete removes entries from it.
	 */
	ArrayList<GridItem> mGirdList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_pager);
		// The "list" extra must hold a serialized ArrayList of GridItem.
		mGirdList=(ArrayList<GridItem>) getIntent().getSerializableExtra("list");
		mViewPager = findViewById(R.id.view_pager);
		image_navigationbar_layout = findViewById(R.id.image_navigationbar_layout);
		image_view_title = findViewById(R.id.image_view_title); 
		image_view_back_btn_container=findViewById(R.id.image_view_back_btn_container);
		image_view_toolbar_layout = findViewById(R.id.image_view_toolbar_layout); 
		image_view_share_btn = findViewById(R.id.image_view_share_btn);
		image_view_delete_btn = findViewById(R.id.image_view_delete_btn);
		image_view_share_btn.setOnClickListener(this);
		image_view_delete_btn.setOnClickListener(this);
		// Falls back to the first page when the intent has no "position" extra.
		int position = getIntent().getIntExtra("position", 0);
		mAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(mAdapter);
		// The adapter is set first, so the pager has pages to jump to.
		mViewPager.setCurrentItem(position);
		// A 0-based index is shown 1-based: position 2 of 5 items reads "3/5".
		image_view_title.setText((position + 1) + "/" + mGirdList.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				image_view_title.setText((i+1)+"/"+mGirdList.size());
			} 
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			} 
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Calling the handler directly applies the portrait or landscape layout for the starting
		// orientation, not only on later changes.
		onConfigurationChanged(getResources().getConfiguration());
	}

	/**
	 * Builds one page per list entry. Items are recreated, not reused, whenever the data changes.
	 */
	class SamplePagerAdapter extends PagerAdapter { 
		@Override
		public int getCount() {
			if(mGirdList!=null){
				return mGirdList.size();
			}
			// A null list yields zero pages.
			return 0;
		} 
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView =new PhotoView(container.getContext()); 
			View view = photoView;

			photoView.setOnViewTapListener(ViewPagerActivity.this);
			final String photoPath=mGirdList.get(position).getPath();
			// The path is stored as the tag, so an image that arrives later can find this page
			// with findViewWithTag. If the page has already been destroyed, the lookup returns
			// null and the bitmap is dropped.
			photoView.setTag(photoPath);
			//判断图片还是视频
			if(FileUtil.isPicture(photoPath)){
				// The loader may hand back a bitmap at once, or else deliver it later through the
				// callback.
				Bitmap bm = NativeImageLoader.getInstance().loadNativeImageOriginal(photoPath, new NativeImageLoader.NativeImageCallBack(){ 
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) mViewPager.findViewWithTag(path); 
						if(bitmap!=null&&mImageView!=null){
							mImageView.setImageBitmap(bitmap);
						}
					} 
				});
				if (bm != null) {
					photoView.setImageBitmap(bm);
				} else {
					// The placeholder stays until the callback replaces it.
					photoView.setImageResource(R.drawable.image_no_image_bg);
				} 
				container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				view = photoView;
			}else if(FileUtil.isVideo(photoPath)){
				// Video thumbnails are fixed in size; only pictures can be zoomed.
				photoView.setZoomable(false);
				//缩略图  
				Bitmap vedioBitmap = NativeImageLoader.getInstance().loadNativeVideo(photoPath,null,new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) mViewPager.findViewWithTag(path);
						if(bitmap!=null&&mImageView!=null){
							mImageView.setImageBitmap(bitmap);							
						} 
					}
				});
				if(vedioBitmap!=null){
					photoView.setImageBitmap(vedioBitmap);
				} else {
					photoView.setImageResource(R.drawable.image_no_image_bg);
				} 
				//播放按钮
				ImageButton image_button=new ImageButton(container.getContext());
				image_button.setBackgroundResource(com.common.gooclient.R.drawable.image_videoplay_selector);
				// The tag carries the page index, so onClick knows which item to play.
				image_button.setTag(position);
				image_button.setOnClickListener(ViewPagerActivity.this);

				RelativeLayout.LayoutParams rp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rp.addRule(RelativeLayout.CENTER_IN_PARENT);
				RelativeLayout relativeLayout=new RelativeLayout(container.getContext());
				relativeLayout.addView(photoView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				relativeLayout.addView(image_button, rp);
				// Touches outside the play button reach this layout, and onClick treats them as a
				// full-screen toggle.
				relativeLayout.setOnClickListener(ViewPagerActivity.this);
				container.addView(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				view = relativeLayout ;
			}
			// The returned view is the key object that isViewFromObject matches and destroyItem
			// removes.
			return view;
		} 

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) { 
			container.removeView((View) object); 
		} 
		@Override
		public boolean isViewFromObject(View view, Object object) { 
			return view == object;
		}  
		@Override
		public int getItemPosition(Object object) { 
			// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so after a
			// delete each index shows its shifted item.
			return PagerAdapter.POSITION_NONE;
		}



	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// Deletion waits for a choice in the action sheet: button 0 deletes, and button 1 does
		// nothing.
		case R.id.image_view_delete_btn:
			ActionSheet.showSheet(ViewPagerActivity.this, new ActionSheet.OnActionSheetSelected() {
				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:
						if(mGirdList.size()==0)return;
						GridItem gridItem =mGirdList.get(mViewPager.getCurrentItem());
						File file = new File(gridItem.getPath());
						boolean deleted = false;
						try {
							// A file that is already missing also counts as deleted.
							deleted = file.delete() || !file.exists();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The item stays in the viewer if its file could not be removed.
						if(!deleted)return;
						// The current index is read before notifyDataSetChanged, so it still
						// points at the item whose file was just removed.
						mGirdList.remove(mViewPager.getCurrentItem());
						mAdapter.notifyDataSetChanged();
						if(mGirdList.size()==0){
							finish();
							return ;
						}
						// After a removal the pager stays at the same index, now showing the next
						// item, or the last one if the last was deleted. For example, deleting
						// item 5 of 5 shows "4/4".
						image_view_title.setText((mViewPager.getCurrentItem()+1)+"/"+mGirdList.size());

						break; 
					case 1:
						break;
					}
				} 
			}, null);
			break;
		case R.id.image_view_share_btn :
			if(mGirdList==null||mGirdList.size()<=0){
				return ;
			} 
			GridItem item =mGirdList.get(mViewPager.getCurrentItem());
			
			
			ULog.d(TAG, "onClick item.getPath() = " + item.getPath());
			
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			File dataFile = new File(item.getPath());
			boolean isVideo = FileUtil.isVideo(item.getPath());
			Uri contentUri = null;
			// On API 24 and up a content URI from the FileProvider, with a read grant, is used
			// instead of a file URI.
			if (Build.VERSION.SDK_INT >= 24) {
				 contentUri = FileProvider.getUriForFile(this, getString(R.string.authorities_fp), dataFile);
				 it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				contentUri = Uri.fromFile(dataFile);
			}
			
			// The MIME type follows the file kind: "video/mp4" for videos, otherwise "image/png".
			if (isVideo) { 
				it.setDataAndType(contentUri, "video/mp4");
			} else {
				it.setDataAndType(contentUri, "image/png");
			} 
			startActivity(it);
			break;
		default:
			// The play buttons and the video page layouts have no matching id, so their clicks
			// land here and are told apart by view type.
			if(v instanceof ImageButton){
				int postion=(Integer) v.getTag();
				Intent intent=new Intent(this,LocalVideoPlayActivity.class);
				intent.putExtra("path", mGirdList.get(postion).getPath());
				intent.putExtra("isFullScreen",isFullScreen);
				startActivity(intent);
			}
			if(v instanceof RelativeLayout){
				isFullScreen=!isFullScreen;
				setFullScreen(isFullScreen);
			}
			break;
		} 
	} 

	@Override
	public void onViewTap(View view, float x, float y) {
		isFullScreen=!isFullScreen;
		setFullScreen(isFullScreen);
	}

	/**
	 * Full screen hides the toolbar and the navigation bar on a black window. Leaving it shows
	 * both bars on a white window.
	 */
	private void setFullScreen(boolean isFullScreen){
		if(isFullScreen){
			image_view_toolbar_layout.setVisibility(View.GONE);
			image_navigationbar_layout.setVisibility(View.GONE); 
			getWindow().setBackgroundDrawableResource(com.common.gooclient.R.color.black);
		}else{
			image_view_toolbar_layout.setVisibility(View.VISIBLE);
			image_navigationbar_layout.setVisibility(View.VISIBLE); 
			getWindow().setBackgroundDrawableResource(com.common.gooclient.R.color.white);
			
		}
	}
	
	public void backClick(View view) {
		this.finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  // Portrait shows the status bar and the back button with a navigation bar height of 49.
		  // Landscape hides both and uses 30. Both heights pass through ViewUtil.dip2px.
		  switch(newConfig.orientation){
	        case Configuration.ORIENTATION_PORTRAIT://竖向为1

	        	ActivityUtil.hideStatusBar(this,false);
	        	image_view_back_btn_container.setVisibility(View.VISIBLE);
	        	image_navigationbar_layout.getLayoutParams().height = ViewUtil.dip2px(this, 49);
	            break;
	        case Configuration.ORIENTATION_LANDSCAPE://横向为2

	        	ActivityUtil.hideStatusBar(this,true);
	        	image_view_back_btn_container.setVisibility(View.GONE);
	        	image_navigationbar_layout.getLayoutParams().height = ViewUtil.dip2px(this, 30);
	            break;
	        default:
	            break;
	        }
		super.onConfigurationChanged(newConfig);
	}


}
