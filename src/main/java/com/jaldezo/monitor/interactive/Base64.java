package com.jaldezo.monitor.interactive;

/**
 * Standard Base64 (RFC 2045 alphabet, lines of 76 characters ending in '\n'), the same text
 * android.util.Base64.DEFAULT gives, so any standard decoder reads it back.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.DEFAULT);
    }

    /**
     * Line breaks and other whitespace in data are skipped.
     */
    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
