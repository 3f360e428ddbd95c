/*
 * Holds a gid and a channel number as two public, mutable fields.
 */
package com.jaldezo.monitor.entity;

public class AddDeviceMessage {
    public String gid;
    public int channel;
    public AddDeviceMessage(String gid, int channel){
        this.gid = gid;
        this.channel = channel;
    }
}
