package com.jaldezo.monitorpresenter.model.push.entry;

import java.io.Serializable;

/**
 * One alarm pushed by a device: which device (gid) and channel, the alarm type and time, the
 * device and channel names shown in the popup, and whether the user has looked at it. PushId
 * identifies the message in the push store. Also posted on EventBus when it arrives.
 */
public class PushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String PushId;
    public String gid;
    /** Channel number as text, counted from 0. */
    public String channelId;
    private String type;
    private String alarmTime;
    private String recordName;
    private String channelName;
    private boolean haveWatched;

    public PushMessage(String pushId, String gid, String channelId, String type, String alarmTime,
                       String recordName, String channelName, boolean haveWatched) {
        this.PushId = pushId;
        this.gid = gid;
        this.channelId = channelId;
        this.type = type;
        this.alarmTime = alarmTime;
        this.recordName = recordName;
        this.channelName = channelName;
        this.haveWatched = haveWatched;
    }

    public String gid() {
        return gid;
    }

    public String channelId() {
        return channelId;
    }

    public String type() {
        return type;
    }

    public String alarmTime() {
        return alarmTime;
    }

    /** Name of the device that raised the alarm. */
    public String recordName() {
        return recordName;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean isHaveWatched() {
        return haveWatched;
    }

    public void setHaveWatched(boolean haveWatched) {
        this.haveWatched = haveWatched;
    }
}
