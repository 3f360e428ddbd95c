package com.jaldezo.monitorpresenter.protocol;

import android.app.Application;
import android.content.Context;

import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.protocol.PLT_Version;
import com.jaldezo.monitorpresenter.protocol.protocol.PTL_Account;
import com.jaldezo.monitorpresenter.protocol.protocol.PTL_Init;
import com.jaldezo.monitorpresenter.protocol.protocol.PTL_Lock;
import com.jaldezo.monitorpresenter.protocol.protocol.PTL_TimeSync;

import glnk.client.GlnkClient;

public class LTProtocolController {
    public static void init(Application application) {
        if (!GlnkClient.supported()) {
            ULog.e("LTProtocolController", "\u6682\u4e0d\u652f\u6301\u8be5\u624b\u673a");
            return;
        }
        //GlnkClient对像
        GlnkClient glnkClient=GlnkClient.getInstance();
        //Glnk初始化 ：context:Application,appid,appkey,client_id,传组编号:0普通组，1沉默组
        glnkClient.init(application,"YOUR_APP_ID","YOUR_APP_KEY","YOUR_CLIENT_ID",1,1);
        //打开／关闭获取服务器是否为首次访问状态
        glnkClient.setStatusAutoUpdate(true);
        //glnk开始
        glnkClient.start();
    }

    /**
     * APP门锁解锁
     * @param deviceInfo 设备属性
     * @param pwd 解锁门锁指令
     * @param callBack 回调函数
     */
    public static void startUnLock(DeviceInfo deviceInfo, String pwd, IResultCallBack callBack) {
        PTL_Lock.unLock(deviceInfo, pwd, callBack);
    }

    /**
     * APP修改门锁密码
     * @param deviceInfo 设备属性
     * @param oldUnLockPwdCmd 旧解锁密码指令
     * @param newLockPwdCmd 新解锁密码指令
     * @param mCallBack 回调函数
     */
    public static void startEditPassword(DeviceInfo deviceInfo, String oldUnLockPwdCmd,
                                         String newLockPwdCmd, IResultCallBack mCallBack) {
        PTL_Lock.editPassword(deviceInfo, oldUnLockPwdCmd, newLockPwdCmd, mCallBack);
    }



    /**
     * APP修改远程登录密码
     * @param deviceInfo 设备属性
     * @param oldAccountPwdCmd 旧远程密码指令
     * @param newAccountPwdCmd 新远程密码指令
     * @param mCallBack 回调函数
     */
    public static void startEditAccountPassword(DeviceInfo deviceInfo, String oldAccountPwdCmd,
                                                String newAccountPwdCmd, IResultCallBack mCallBack) {
        PTL_Account.editAccountPassword(deviceInfo, oldAccountPwdCmd, newAccountPwdCmd, mCallBack);
    }

    /**
     * APP同步手机时间给设备
     * @param deviceInfo 设备属性
     * @param context 上下文
     * @param mCallBack 回调函数
     */
    public static void startSyncTime(DeviceInfo deviceInfo, Context context,
                                     final IResultCallBack mCallBack) {
        PTL_TimeSync.syncTime(deviceInfo, context, mCallBack);
    }

    /**
     * APP重启互动终端
     * @param deviceInfo 设备属性
     * @param mCallBack 回调函数
     */
    public static void startReboot(DeviceInfo deviceInfo, IResultCallBack mCallBack) {
        PTL_Init.rebootDevice(deviceInfo, mCallBack);
    }

    /**
     * APP恢复出厂设置
     * @param deviceInfo 设备属性
     * @param mCallBack 回调函数
     */
    public static void startFactoryReset(DeviceInfo deviceInfo, IResultCallBack mCallBack) {
        PTL_Init.resetDevice(deviceInfo, mCallBack);
    }

    /**
     * APP查询设备固件版本
     * @param deviceInfo 设备属性
     * @param iResultCallBack 回调函数
     */
    public static void startGetFirmwareVersion(DeviceInfo deviceInfo, IResultCallBack iResultCallBack) {
        PLT_Version.getDeviceVersion(deviceInfo, iResultCallBack);
    }

    /**
     * APP升级开始
     * @param deviceInfo 设备属性
     * @param iResultCallBack 回调函数
     */
    public static void startUpdateFirmware(DeviceInfo deviceInfo, IResultCallBack iResultCallBack) {
        PLT_Version.startUpdateFirmware(deviceInfo, iResultCallBack);
    }

    /**
     * APP升级结束
     * @param deviceInfo 设备属性
     * @param iResultCallBack 回调函数
     */
    public static void stopFirmwareUpdate(DeviceInfo deviceInfo, IResultCallBack iResultCallBack) {
        PLT_Version.stopUpdate(deviceInfo, iResultCallBack);
    }


}
