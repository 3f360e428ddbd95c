/*
 * Holds one grid page's ordered DeviceInfo slots; getItems returns the live list itself, so
 * callers edit it directly.
 */
package com.jaldezo.monitor.pagerdraggrid.example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Page {
    private List<DeviceInfo> items = new ArrayList<DeviceInfo>();

    public List<DeviceInfo> getItems() {
        return items;
    }

    public void setItems(List<DeviceInfo> items) {
        this.items = items;
    }

    public void addItem(DeviceInfo item){
        items.add(item);
    }

    public void swapItems(int pos1, int pos2) {
        Collections.swap(items, pos1, pos2);
    }

    /**
     * Returns the removed slot so the page-move methods can append it elsewhere.
     */
    public DeviceInfo removeItem(int pagePosition) {
        DeviceInfo item = items.get(pagePosition);
        items.remove(pagePosition);
        return item;
    }

    public void deleteItem(int pagePosition){
        items.remove(pagePosition);
    }
}
