package com.jaldezo.monitor.flow;

import make.r2d2.annotation.autoincrement;
import make.r2d2.annotation.primary;

/**
 * One row of the traffic table that FlowCountService keeps through AutoSaveDBHelper: the bytes
 * one package moved on one day. Every public non-final field is a column; _id is the key.
 */
public class AppTraficStatisBean {

    @primary
    @autoincrement
    public int _id;

    public String pkgName;
    public int uid;
    /** Day of the row, "yyyyMMdd". */
    public String date;
    /** Time the row was started, in ms. */
    public long dateMs;
    /** Last reading of the package's traffic counter (received + sent). */
    public long totalBytes;
    /** Bytes counted on this day. */
    public long transmitBytes;
    /** Part of transmitBytes counted while on the mobile network. */
    public long mobileTransmitBytes;
    /** Seconds with traffic, in steps of 5. */
    public int totalTime;

    public AppTraficStatisBean() {
    }
}
