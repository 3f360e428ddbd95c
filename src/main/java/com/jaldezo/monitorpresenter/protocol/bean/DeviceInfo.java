/*
 * Holds the ids, login credentials and channel number of one device.
 */
package com.jaldezo.monitorpresenter.protocol.bean;

/**
 * 设备描述
 */
public class DeviceInfo {
	public String did;
	public String devGid;

	public String devAccount;
	public String devPassword;
	public int devChannel;

}
