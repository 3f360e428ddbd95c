/*
 * A message that carries a list of DeviceInfo entries, an ActionType chosen from the four
 * constants below, and a channel number. The Parcelable methods return 0 and write nothing.
 */
package com.jaldezo.monitor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;

import java.util.ArrayList;

public class PlayInfoMessage implements Parcelable {

    public ArrayList<DeviceInfo> selectedInfo;
    public int ActionType;
    public int channel;
    /**
     * Play_Back is 0, so it also matches an ActionType field that was never set.
     */
    public static final int Play_Live = 1;
    public static final int Stop_Live = 2;
    public static final int Play_Back = 0;
    public static final int Stop_Back = 3;

    /**
     * Starts with an empty list, and channel stays 0 here and in the two-argument constructor.
     */
    public PlayInfoMessage(int type){
        selectedInfo = new ArrayList<>();
        this.ActionType = type;
    }
    public PlayInfoMessage(ArrayList<DeviceInfo> arrayList, int Type) {
        this.selectedInfo = arrayList;
        this.ActionType = Type;
    }
    public PlayInfoMessage(ArrayList<DeviceInfo> arrayList, int Type, int channel) {
        this.selectedInfo = arrayList;
        this.ActionType = Type;
        this.channel = channel;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {

    }

}
