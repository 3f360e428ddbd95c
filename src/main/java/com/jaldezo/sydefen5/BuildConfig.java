package com.jaldezo.sydefen5;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.jaldezo.sydefen5";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "4.1.0";
    public static final int VERSION_CODE = 1652175302;
}
