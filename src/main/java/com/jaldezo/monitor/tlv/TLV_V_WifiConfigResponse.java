package com.jaldezo.monitor.tlv;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Device answer to the Wi-Fi settings (IOCtrl 436): a little-endian 4-byte result at offset 0.
 * 0 means failure, 1 success; some devices answer 48 on success.
 */
public class TLV_V_WifiConfigResponse {

    private int result;

    public void deserialize(byte[] data) {
        result = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
    }

    public int getResult() {
        return result;
    }
}
