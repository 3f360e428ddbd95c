/*
 * Stand-in for the push service: the push service that carries a device's alarm to the phone
 * stands outside this project. This stand-in delivers an alarm (device id, channel, type, time)
 * to PushMsgManager's receiving entry point.
 */
package com.jaldezo.stubs.push;

import android.content.Context;

import com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager;

public class PushService {

    /** channel counts from 0; time is the alarm time as text. */
    public static void deliverAlarm(Context context, String devId, int channel, String type, String time) {
        PushMsgManager.receiveAlarm(context, devId, String.valueOf(channel), type, time);
    }
}
