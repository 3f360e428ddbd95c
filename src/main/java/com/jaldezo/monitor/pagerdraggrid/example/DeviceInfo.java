/*
 * Holds one device channel's settings and UI state as a mutable serializable bean. The full
 * constructor copies its arguments and derives ip and port from devno when devno has the form
 * host:port, and setGidtype repeats that derivation from the current devno. setDevno, setIp and
 * setPort change only their own field, so ip and port can drift from devno until setGidtype runs
 * again. The other members are plain accessors, plus the chainable setEmpty and setChecked and the
 * toggle method.
 */
package com.jaldezo.monitor.pagerdraggrid.example;

import java.io.Serializable;
import java.util.Date;

public class DeviceInfo implements Serializable {

    private String devComId;

    /** 是否跟踪监视 */
    private boolean track;
    /**
     * Defaults to 0; the full constructor overwrites it with its last argument.
     */
    private int status = 0;
    /** 是否单画面播放 */
    private boolean isSinglePlay = true;

    private String gidtype;
    /** ip or domain */
    private String ip;
    /** port */
    private int port;

    private Date vodStartTime;
    private Date vodEndTime;

    /** 空设备 */
    private boolean isEmpty = true;
    /** 选择状态 */
    private boolean isChecked;
    /** 设备编号 */
    private String devno;
    /** 设备用户名 */
    private String devuser;
    /** 设备密码 */
    private String devpwd;
    private int channel;
    private String devname;
    private String channelName;
    private int channelNums;
    /** 是否收藏 */
    private boolean isCollection = false;
    /** 是否收藏组 */
    private boolean isCollectionPackage = false;

    public DeviceInfo() {
    }

    /**
     * devno must be non-null, since split is called on it without a check.
     */
    public DeviceInfo(String devno, String devname, String devuser,
                      String devpwd, int channel, String channelName, String gidtype, int channelNums, int deviceStaus) {
        this.devno = devno;
        this.devuser = devuser;
        this.devpwd = devpwd;
        this.channel = channel;
        this.devname = devname;
        this.isChecked = false;
        this.channelName = channelName;
        this.gidtype = gidtype;
        this.channelNums = channelNums;
        this.status = deviceStaus;

        // devno in "host:port" form is split into ip and port
        String[] arr = devno.split(":");

        if (arr != null) {
            try {
                if (arr.length == 2) {
                    ip = arr[0];
                    port = Integer.parseInt(arr[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ip = devno;
            }
        }
    }


    public boolean isCollectionPackage() {
        return isCollectionPackage;
    }

    public void setCollectionPackage(boolean isCollectionPackage) {
        this.isCollectionPackage = isCollectionPackage;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean isCollection) {
        this.isCollection = isCollection;
    }

    public boolean isTrack() {
        return track;
    }

    public void setTrack(boolean track) {
        this.track = track;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getChannelNums() {
        return channelNums;
    }

    public void setChannelNums(int channelNums) {
        this.channelNums = channelNums;
    }

    public boolean isSinglePlay() {
        return isSinglePlay;
    }

    public String getGidtype() {
        return gidtype;
    }

    public void setSinglePlay(boolean isSinglePlay) {
        this.isSinglePlay = isSinglePlay;
    }

    /**
     * Besides storing gidtype, this re-derives ip and port from devno. There is no try block, so a
     * non-numeric port makes Integer.parseInt throw NumberFormatException out of this setter after
     * gidtype is already set. A null devno skips the step.
     */
    public void setGidtype(String gidtype) {
        this.gidtype = gidtype;

        if (devno != null) {
            String[] arr = devno.split(":");

            if (arr != null) {
                if (arr.length == 2) {
                    ip = arr[0];
                    port = Integer.parseInt(arr[1]);
                }
            }
        }
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public Date getVodStartTime() {
        return vodStartTime;
    }

    public void setVodStartTime(Date vodStartTime) {
        this.vodStartTime = vodStartTime;
    }

    public Date getVodEndTime() {
        return vodEndTime;
    }

    public void setVodEndTime(Date vodEndTime) {
        this.vodEndTime = vodEndTime;
    }

    /**
     * 是否是空设备
     */
    public boolean isEmpty() {
        return isEmpty;
    }

    /**
     * Returns this so calls can be chained, e.g. new
     * DeviceInfo().setEmpty(false).setChecked(true).
     */
    public DeviceInfo setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
        return this;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Flips the checked flag; isChecked and getChecked both read this same field.
     */
    public void toggle() {
        this.isChecked = !this.isChecked;
    }

    public boolean getChecked() {
        return isChecked;
    }

    /**
     * Synchronized on this instance, and returns this for chaining.
     */
    public synchronized DeviceInfo setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        return this;
    }


    public String getDevno() {
        return devno;
    }

    /**
     * Only stores devno; ip and port keep their old values until setGidtype re-parses it.
     */
    public void setDevno(String devno) {
        this.devno = devno;
    }

    public String getDevuser() {
        return devuser;
    }

    public void setDevuser(String devuser) {
        this.devuser = devuser;
    }

    public String getDevpwd() {
        return devpwd;
    }

    public void setDevpwd(String devpwd) {
        this.devpwd = devpwd;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getDevname() {
        return devname;
    }

    public void setDevname(String devname) {
        this.devname = devname;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getDevComId() {
        return devComId;
    }

    public void setDevComId(String devComId) {
        this.devComId = devComId;
    }
}
