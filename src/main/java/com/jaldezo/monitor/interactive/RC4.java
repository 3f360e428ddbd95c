package com.jaldezo.monitor.interactive;

import java.nio.charset.Charset;

/**
 * RC4 over UTF-8 text, as the account and VIP servers expect. The cipher itself is RC4Test.RC4
 * (plain RC4, key taken as its bytes); this class only converts between text and bytes.
 */
public class RC4 {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Encrypts the UTF-8 bytes of data with key.
     */
    public static byte[] encry_RC4_byte(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        return RC4Test.RC4(data.getBytes(UTF_8), key);
    }

    /**
     * Decrypts data with key and reads the result as UTF-8 text.
     */
    public static String decry_RC4(byte[] data, String key) {
        if (data == null || key == null) {
            return null;
        }
        return new String(RC4Test.RC4(data, key), UTF_8);
    }
}
