/*
 * Declares the operations for adding or editing a device: exposing the form binder, fetching
 * channel count and names, and saving to the server or locally.
 */
package com.jaldezo.monitorpresenter.model.device.interfaces;

import com.jaldezo.monitorpresenter.model.device.entry.EquipmentBean;

public interface IEquipmentPresenter {
    EquipmentBean getEquipmentBean();
    void autoGetChannel();
    void autoGetChannelName();
    void addDeviceToServer();
    void editDeviceToServer();
    void addDeviceToNative();
    void editDeviceToNative();

}
