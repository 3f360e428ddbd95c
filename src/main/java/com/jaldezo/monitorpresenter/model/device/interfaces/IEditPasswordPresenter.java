/*
 * Declares the password operations on a device. One changes the account password from original,
 * new and confirmation values. The other two push an updated device record either to the server or
 * to local storage.
 */
package com.jaldezo.monitorpresenter.model.device.interfaces;

import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

public interface IEditPasswordPresenter {
    void editPassword(DeviceInfo mDeviceInfo,
                      String originalPassword,
                      String newPassword,
                      String yzmPassword);

    void SyncPasswordToServer(BeanCollections.DeviceBean devBean);

    void SyncPasswordToNative(BeanCollections.DeviceBean bean);
}
