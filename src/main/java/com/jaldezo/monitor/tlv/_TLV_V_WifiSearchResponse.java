package com.jaldezo.monitor.tlv;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi networks seen by a device in AP mode (IOCtrl 434): a little-endian 4-byte count, then
 * that many 32-byte NUL-terminated SSIDs.
 */
public class _TLV_V_WifiSearchResponse {

    public static final int SSID_SIZE = 32;

    public List<_TLV_V_WifiInfo> WifiinfoList = new ArrayList<_TLV_V_WifiInfo>();

    public void deserilize(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int count = buffer.getInt();
        WifiinfoList.clear();
        for (int i = 0; i < count; i++) {
            byte[] raw = new byte[SSID_SIZE];
            buffer.get(raw);
            _TLV_V_WifiInfo info = new _TLV_V_WifiInfo();
            info.ssid = cString(raw);
            WifiinfoList.add(info);
        }
    }

    private static String cString(byte[] raw) {
        int len = 0;
        while (len < raw.length && raw[len] != 0) {
            len++;
        }
        return new String(raw, 0, len, Charset.forName("UTF-8"));
    }

    /**
     * One network; lists sort by SSID, ignoring case.
     */
    public static class _TLV_V_WifiInfo implements Comparable<_TLV_V_WifiInfo> {
        public String ssid;

        @Override
        public int compareTo(_TLV_V_WifiInfo other) {
            return ssid.compareToIgnoreCase(other.ssid);
        }
    }
}
