/*
 * Declares two device-level operations a settings presenter must provide, each taking the target
 * device's info.
 */
package com.jaldezo.monitorpresenter.model.device.interfaces;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

public interface IInitSettingPresenter {


    //恢复出厂设置
    void factoryResetEquipment(DeviceInfo mDeviceInfo);
    //重启设备
    void rebootEquipment(DeviceInfo mDeviceInfo);

}
