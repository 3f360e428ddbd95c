package com.jaldezo.monitor;

import java.util.Date;

/**
 * Plain mutable static fields shared app-wide; vodStartTime stays null until assigned.
 */
public class Constants {
    public static boolean isLand = false;//是否是横屏Whether it's landscape orientation.
    public static boolean needShowDeviceName = false;//是否显示设备名称Whether to Display the Device Name
    public static boolean reSinglePlay = false;//是否重新播放单个通道Whether to replay a single channel
    public static Date vodStartTime = null;//历史回放的开始时间History Play Start Time
}
