/*
 * Holds integer codes for a device message protocol, plus a little-endian byte decoder. Most
 * message types come as request/response pairs in which the response code is the request code plus
 * one, such as 0x040C and 0x040D. Stream kinds, view modes and data types are small ordinals. The
 * constants are compile-time values only, and bytesToInt is a standalone helper that keeps no
 * state.
 */
package com.jaldezo.monitor.filelistplayback;

public class TlvConstants {
    public static final int TLV_T_SET_VIDEO_INFO_REQ = 0x040C;
    public static final int TLV_T_SET_VIDEO_INFO_RSP = 0x040D;
    public static final int TLV_T_GET_VIDEO_INFO_REQ = 0x040E;
    public static final int TLV_T_GET_VIDEO_INFO_RSP = 0x040F;

    public static final int TLV_T_SYNC_TIME_REQ = 0x03EF;
    public static final int TLV_T_SYNC_TIME_RSP = 0x03F0;

    public static final int TLV_T_RENEW_PASSWORD_REQ = 0x01C1;
    public static final int TLV_T_RENEW_PASSWORD_RSP = 0x01C2;

    /**
     * owsp ctrl change view mode
     */
    public static final int TLV_T_VIDEOMODE_REQ = 0x01AF;
    public static final int TLV_T_VIDEOMODE_RSP = 0x01B0;


    //search wifi list
    public static final int TLV_T_SEARCH_WIFILIST_REQ = 0x01B1;
    public static final int TLV_T_SEARCH_WIFILIST_RSP = 0x01B2;

    //config wifi
    public static final int TLV_T_WIFI_CONFIGURE_REQ = 0x01B3;
    public static final int TLV_T_WIFI_CONFIGURE_RSP = 0x01B4;

    //get storage or soft disk
    public static final int TLV_T_GETDEVICESTORAGE_REQ = 0x04C6;
    public static final int TLV_T_GETDEVICESTORAGE_RSP = 0x04C7;

    public static final int TLV_T_FORMATDEVICESTORAGE_REQ = 0x04C8;
    public static final int TLV_T_FORMATDEVICESTORAGE_RSP = 0x04C9;

    public static final int TLV_T_REBOOT_REQ = 0x0416;
    public static final int TLV_T_REBOOT_RSP = 0x0417;

    public static final int TLV_T_RECOVERY_REQ = 0x0418;
    public static final int TLV_T_RECOVERY_RSP = 0x0419;


    public static final int APP_JSON_CMD_REQ = 0x3A07;
    public static final int APP_JSON_CMD_RSP = 0x3A08;

    public static final int TLV_T_GET_DEVICE_INFO_REQ = 0x04D5;
    public static final int TLV_T_GET_DEVICE_INFO_RSP = 0x04D6;
    /**
     * 通话接通(msg)
     */
    public static final int CALL_ANSWERED = 0x3A06;

    public static final int TLV_T_MONIOR_INFO_REQ = 0xFF00;
    public static final int TLV_T_MONIOR_INFO_RSP = 0xFF01;

    /**
     * Stream selectors 0 to 3 and view modes 4 to 7 form separate ranges, so a value from one
     * group never equals a value from the other.
     */
    public static final int GLNK_STREAM_MAIN = 0;
    public static final int GLNK_STREAM_SUB = 1;
    public static final int GLNK_LOCAL_PLAYBACK = 2;
    public static final int GLNK_DIRECT_CHANNEL = 3;

    public static final int OWSP_VIEWMODE_LLD = 4;
    public static final int OWSP_VIEWMODE_LD = 5;
    public static final int OWSP_VIEWMODE_SD = 6;
    public static final int OWSP_VIEWMODE_HD = 7;

    public static final int DATA_TYPE_VIDEO = 0x00;
    public static final int DATA_TYPE_AUDIO = 0x01; 	//音频
    public static final int DATA_TYPE_VIDEO_AUDIO = 0x02;     //音视频
    public static final int DATA_TYPE_TRANSPARENT = 0x00; //透传

    /**
     * Reads four bytes starting at offset as a little-endian int, with the byte at offset as the
     * lowest. Masking each byte with 0xFF stops sign extension, so a byte 0xFF adds 255 rather
     * than -1. Example: bytes 01 02 00 00 give 0x0201 = 513, and a fourth byte of 0x80 or more
     * gives a negative result. The array must reach index offset + 3, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static int bytesToInt(byte[] src, int offset) {
        int value;
        value = (src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24);
        return value;
    }
}
