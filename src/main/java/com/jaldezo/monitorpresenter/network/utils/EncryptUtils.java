package com.jaldezo.monitorpresenter.network.utils;

import com.jaldezo.monitor.interactive.ProtocolUtil;

/**
 * Base64(RC4(text)) encoding of the firmware server's fields. Same scheme and key as the account
 * server, so the work is done by ProtocolUtil.
 */
public class EncryptUtils {

    public static String RC4_KEY = ProtocolUtil.RC4_KEY;

    public static String encoderJson(String json, String key) {
        return ProtocolUtil.encoderJson(json, key);
    }

    public static String decoderJson(String json) {
        return ProtocolUtil.decoderJson(json, RC4_KEY);
    }
}
