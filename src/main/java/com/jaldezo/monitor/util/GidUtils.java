/*
 * Checks whether an id string starts with one of seven fixed two-letter prefixes, and returns
 * false for null or empty input.
 */
package com.jaldezo.monitor.util;

import android.text.TextUtils;

public class GidUtils {

    /**
     * 判断gid是否以指定前缀开头
     *
     * @param gid gid
     * @return 是否匹配前缀
     */
    public static boolean isTaoShiGid(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return false;
        }
        // The match is case-sensitive, so "ts123" returns true while "TS123" returns false.
        if (gid.startsWith("av") || gid.startsWith("sa") || gid.startsWith("jr")
                || gid.startsWith("wh") || gid.startsWith("ts")
                || gid.startsWith("se") || gid.startsWith("ee")) {
            return true;
        }
        return false;
    }

}
