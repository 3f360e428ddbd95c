/*
 * Declares one operation to synchronise a device's time, given its info and an Android context.
 */
package com.jaldezo.monitorpresenter.model.device.interfaces;

import android.content.Context;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

public interface ISyncTimePresenter {
    void syncEquipmentTime(DeviceInfo mDeviceInfo, Context context);
}
