package com.jaldezo.monitor.entity;

/**
 * One row of the side menu: its title and its icon drawable id. The icon id also identifies the
 * menu entry.
 */
public class NavDrawerItem {
    private String title;
    private int icon;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
