package com.jaldezo.monitor.tlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wi-Fi settings sent to a device in AP mode (IOCtrl 435): three fixed 32-byte NUL-terminated
 * fields, name (the device gid), then ssid, then password, 96 bytes in all. The caller copies
 * at most 31 bytes into each and puts the 0 after them.
 */
public class TLV_V_WifiConfigRequest {

    public static final int FIELD_SIZE = 32;

    public byte[] name = new byte[FIELD_SIZE];
    public byte[] ssid = new byte[FIELD_SIZE];
    public byte[] password = new byte[FIELD_SIZE];

    public byte[] serialize() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(FIELD_SIZE * 3);
        out.write(name, 0, FIELD_SIZE);
        out.write(ssid, 0, FIELD_SIZE);
        out.write(password, 0, FIELD_SIZE);
        return out.toByteArray();
    }
}
