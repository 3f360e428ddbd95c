package com.jaldezo.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.monitor.entity.NavDrawerItem;
import com.jaldezo.sydefen5.R;

import java.util.ArrayList;

/**
 * Rows of the side menu: icon and title of each NavDrawerItem. The ListView marks the chosen
 * row (setItemChecked), which the row layout shows as its activated background.
 */
public class NavDrawerListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;

    /**
     * appName (the caller passes AppPresenter.getAppName()) does not change the rows.
     */
    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems, String appName) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems == null ? 0 : navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nav_drawer, parent, false);
        }
        ImageView imgIcon = convertView.findViewById(R.id.icon);
        TextView txtTitle = convertView.findViewById(R.id.title);
        NavDrawerItem item = navDrawerItems.get(position);
        imgIcon.setImageResource(item.getIcon());
        txtTitle.setText(item.getTitle());
        return convertView;
    }
}
