/*
 * Carries one equipment-operation event: a type code taken from the constants, an integer result,
 * and an info string.
 */
package com.jaldezo.monitorpresenter.model.device.entry;

public class EquipmentEventMsg {
    /**
     * 编辑设备事件
     */
    public static final int EDIT_DEVICE = 0;
    /**
     * 添加设备事件
     */
    public static final int ADD_DEVICE = 1;
    /**
     * 获取通道事件
     */
    public static final int GET_CHANNEL = 2;
    /**
     * 修改密码事件
     */
    public static final int MODIFY_PASSWORD = 3;
    /**
     * 获取通道名事件
     */
    public static final int GET_CHANNEL_NAME = 4;
    /**
     * 无法获取通道名事件
     */
    public static final int GET_CHANNEL_TIME_OUT = 5;
    /**
     * 事件类型
     */
    public int type;
    /**
     * 操作结果
     */
    public int result;
    /**
     * 附加信息
     */
    public String info;

    public EquipmentEventMsg(int type, int result, String info) {
        this.type = type;
        this.result = result;
        this.info = info;
    }

    /**
     * Sets info to an empty string rather than null, so readers can use it without a check.
     */
    public EquipmentEventMsg(int type, int result) {
        this.type = type;
        this.result = result;
        this.info = "";
    }
}
