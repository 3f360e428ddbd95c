/*
 * Each cell is built in code as a FrameLayout that stacks the thumbnail, a day label at top left
 * and a check mark at bottom right, with the three views kept in a ViewHolder on the cell's tag so
 * recycled cells skip rebuilding. Cells are square at the GridView's column width. The picture
 * comes from NativeImageLoader: a cached Bitmap is shown at once, otherwise the cell stays empty
 * until the loader's callback finds the ImageView by its path tag and fills it.
 */
package com.tonicartos.widget.jaldezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Cells of the media grid (FragmentImageMgr): a thumbnail of each picture or video, the day
 * written on the first cell of each day group, and a mark on the cells selected in edit mode.
 * Cell i shows element i of the caller's list.
 */
public class StickyGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<GridItem> list;
	private GridView mGridView;

	public StickyGridAdapter(Context context, List<GridItem> list, GridView gridView) {
		this.mContext = context;
		this.list = list;
		this.mGridView = gridView;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Before the grid is laid out the column width may not be positive; then the cell keeps
		// its own size and videos are loaded without a target size.
		int width = mGridView.getColumnWidth();
		if (convertView == null) {
			FrameLayout cell = new FrameLayout(mContext);
			holder = new ViewHolder();
			holder.image = new ImageView(mContext);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(holder.image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			holder.day = new TextView(mContext);
			holder.day.setTextColor(Color.WHITE);
			holder.day.setBackgroundColor(0x80000000);
			cell.addView(holder.day, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
			holder.mark = new ImageView(mContext);
			holder.mark.setImageResource(android.R.drawable.checkbox_on_background);
			cell.addView(holder.mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (width > 0) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
		}

		GridItem item = list.get(position);
		// This relies on the list being ordered so that each section's items are adjacent:
		// sections 0,0,1,1 show the day on positions 0 and 2 only.
		boolean firstOfDay = position == 0 || list.get(position - 1).getSection() != item.getSection();
		holder.day.setText(item.getTime());
		holder.day.setVisibility(firstOfDay ? View.VISIBLE : View.GONE);
		holder.mark.setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);

		String path = item.getPath();
		// The path tag lets the late callback find the view now showing this path; if the cell was
		// reused for another path meanwhile, findViewWithTag does not return it, so a stale bitmap
		// never lands in the wrong cell.
		holder.image.setTag(path);
		NativeImageLoader.NativeImageCallBack callBack = new NativeImageLoader.NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView imageView = (ImageView) mGridView.findViewWithTag(path);
				if (bitmap != null && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		};
		Bitmap bitmap = null;
		if (FileUtil.isVideo(path)) {
			// The loader's cache key includes the size, so video thumbnails are cached once per
			// column width.
			bitmap = NativeImageLoader.getInstance().loadNativeVideo(path,
					width > 0 ? new Point(width, width) : null, callBack);
		} else {
			bitmap = NativeImageLoader.getInstance().loadNativeImageOriginal(path, callBack);
		}
		if (bitmap != null) {
			holder.image.setImageBitmap(bitmap);
		} else {
			// Clearing the image stops a recycled cell from showing its previous picture while the
			// new one loads.
			holder.image.setImageDrawable(null);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView day;
		ImageView mark;
	}
}
