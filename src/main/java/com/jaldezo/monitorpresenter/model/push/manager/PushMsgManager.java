package com.jaldezo.monitorpresenter.model.push.manager;

import android.content.Context;
import android.content.Intent;

import com.jaldezo.monitor.activity.MessageActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.push.entry.PushMessage;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared alarm state: every received message (pushMessageList, shown by FragmentAlarm), the
 * alarms still waiting for the popup (alarList, taken by PushPresenter), the push server
 * addresses of this session and whether the popup is sounding. receiveAlarm is where an alarm
 * delivered by the push service enters the app.
 */
public class PushMsgManager {
    private static final String TAG = "PushMsgManager";

    public static ConcurrentLinkedQueue<PushMessage> alarList = new ConcurrentLinkedQueue<PushMessage>();
    public static List<PushMessage> pushMessageList = new CopyOnWriteArrayList<PushMessage>();
    public static List<String> pushAddressList = new CopyOnWriteArrayList<String>();
    /** True while the alarm popup plays its sound. */
    public static boolean showMessage = false;

    /**
     * Stores the alarm, adds it to the alarm list and the popup queue, tells FragmentAlarm and
     * opens the alarm popup. channelId is the channel number as text, counted from 0.
     */
    public static void receiveAlarm(Context context, String gid, String channelId, String type, String alarmTime) {
        ULog.d(TAG, "receiveAlarm gid = " + gid + " channel = " + channelId + " type = " + type + " time = " + alarmTime);
        int channel = Integer.parseInt(channelId);
        String channelName = context.getString(com.common.gooclient.R.string.kchannelname) + (channel + 1);
        PushMessage message = new PushMessage(UUID.randomUUID().toString(), gid, channelId, type,
                alarmTime, getDeviceName(gid), channelName, false);

        PushDBManager.insertPushMessage(message);
        pushMessageList.add(message);
        alarList.add(message);
        EventBus.getDefault().post(message);

        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("alarmMessage", message);
        // MessageActivity cancels the notification with this id; none is posted here.
        intent.putExtra("channel_id", channel);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The device's name from the account or local device list, else the gid itself.
     */
    private static String getDeviceName(String gid) {
        BeanCollections beans = AppPresenter.BeanCollections;
        if (beans != null) {
            if (beans.dlist != null) {
                for (BeanCollections.DeviceBean bean : beans.dlist) {
                    if (gid != null && gid.equals(bean.devno)) {
                        return bean.devname;
                    }
                }
            }
            if (beans.nativeDeviceList != null) {
                for (BeanCollections.DeviceBean bean : beans.nativeDeviceList) {
                    if (gid != null && gid.equals(bean.devno)) {
                        return bean.devname;
                    }
                }
            }
        }
        return gid;
    }
}
