package com.jaldezo.monitor.interactive;

import java.util.ArrayList;

public interface IProtocolInteractive {
    /**
     * 退出程序
     */
    void onExit();
    /**
     * 获取设备列表
     * @param listDevice
     */
    void onGetDeviceList(ArrayList<BeanCollections.DeviceBean> listDevice);
    /**
     * 成功添加设备的回调
     * @param device
     */
    void onAddDeviceSucceed(BeanCollections.DeviceBean device);
    /**
     * 编辑设备成功
     * @param device
     */
    void onEditDeviceSucceed(BeanCollections.DeviceBean device);
    /**
     * 删除设备成功
     * @param devno
     */
    void onDeleteDeviceSucceed(String devno);
    /**
     * 获取展示列表
     * @param listGlobalShow
     */
    void onGetGlobalShowList(ArrayList<BeanCollections.GlobalShowBean> listGlobalShow);
    void onGetFavoriteList(ArrayList<BeanCollections.FavoriteDeviceBean> listFavoriteDevice);
    void onNativeCollectionChannel(ArrayList<BeanCollections.NativeCollectionChannel> mNativeCollectionChannelArrayLists);
    void onCollectionChannel(String deviceno, String channelList);
    void onCollectionPackages(ArrayList<BeanCollections.CollectionPackage> mCollectionPackageArrayLists);
    /**
     * 收到消息推送服务器信息
     * @param gid 设备gid
     * @param sip 服务器ip地址
     * @param port 服务器端口号
     */
    void onGetPushSeverInfo(String gid, String sip, int port);
    /**
     * 设备状态改变
     * @param deviceno 设备编号
     * @param status 设备状态（0：离线， 1：在线）
     */
    void onDeviceStatusChange(String deviceno, int status);
}
