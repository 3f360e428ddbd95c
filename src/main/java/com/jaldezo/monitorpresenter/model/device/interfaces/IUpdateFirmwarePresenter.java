/*
 * Declares firmware operations on a device: reading its version, starting and stopping an update,
 * and querying the server version with a FirmwareVersionBean.
 */
package com.jaldezo.monitorpresenter.model.device.interfaces;

import com.jaldezo.monitorpresenter.model.device.entry.FirmwareVersionBean;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

public interface IUpdateFirmwarePresenter {
    void  getFirmWareVersion(DeviceInfo mDeviceInfo);
    void   startUpdateFirmware(DeviceInfo mDeviceInfo);
    void stopUpdateFirmWare(DeviceInfo mDeviceInfo);
    void  getSeverFirmWareVersion(FirmwareVersionBean firmwareVersionBean);

}
