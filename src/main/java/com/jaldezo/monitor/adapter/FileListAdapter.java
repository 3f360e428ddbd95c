/*
 * Builds each row in code as a vertical pair of text views. The two views are kept in a ViewHolder
 * on the row's tag, so recycled rows skip rebuilding. setList swaps in the caller's list and asks
 * the ListView to redraw. Before any list is set, getCount reports zero rows.
 */
package com.jaldezo.monitor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldezo.monitor.filelistplayback.PlayBackTime;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the remote recording search (SearchPlaybackActivity): the file name and its start and
 * end time. It shows the caller's list itself, so position i is element i of that list.
 */
public class FileListAdapter extends BaseAdapter {
    private Context mContext;
    private List<PlayBackTime> mList;

    public FileListAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<PlayBackTime> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView and getItem are not asked for positions
        // before setList.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is built only when the ListView has none to recycle. Otherwise the holder
        // stored on the tag is reused.
        if (convertView == null) {
            // 10 dp in pixels; at density 3.0 this is 30 px.
            int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            holder = new ViewHolder();
            holder.name = new TextView(mContext);
            holder.name.setTextSize(16);
            holder.time = new TextView(mContext);
            holder.time.setTextSize(13);
            row.addView(holder.name);
            row.addView(holder.time);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PlayBackTime item = mList.get(position);
        holder.name.setText(item.getFileName());
        // The end is shown as a time only, without a date. Every field is zero-padded: hour 9,
        // minute 7 prints as "09:07". Locale.US keeps the digits ASCII whatever the device
        // language.
        holder.time.setText(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d - %02d:%02d:%02d",
                item.getStartYear(), item.getStartMonth(), item.getStartDay(),
                item.getStartHour(), item.getStartMin(), item.getStartSecond(),
                item.getEndHour(), item.getEndMin(), item.getEndSecond()));
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView time;
    }
}
