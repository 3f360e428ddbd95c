package com.jaldezo.monitor;

public class RecordVersionManager {
    /**
     * 行车记录版本：0表示老版本，1表示新版，2表示老版本和新版都支持
     * Driving record version: 0 is the old version, 1 is the new version, 2 means both the old version and the new version are supported.
     */
    public static final int VERSION_TYPE_OLD = 0;

    public static final int VERSION_TYPE_NEW = 1;

    public static final int VERSION_TYPE_BOTH = 2;

    private static RecordVersionManager mInstance;

    /**
     * volatile so other threads see the most recently set type.
     */
    private volatile int mVersionType;

    private RecordVersionManager() {
        mVersionType = VERSION_TYPE_OLD;
    }

    /**
     * Created on first call, starting as VERSION_TYPE_OLD.
     */
    public static RecordVersionManager getInstance() {
        if (mInstance == null) {
            mInstance = new RecordVersionManager();
        }
        return mInstance;
    }

    /**
     * 获得当前的版本
     * Driving Record Version
     */
    public int getVersionType() {
        return mVersionType;
    }


    /**
     * 设置新的版本
     * Set up a new version
     */
    public void setVersionType(int versionType) {
        // Values outside 0 to 2 are ignored and the previous type stays, e.g. 3 changes nothing.
        if (versionType != VERSION_TYPE_OLD && versionType != VERSION_TYPE_NEW && versionType != VERSION_TYPE_BOTH) {
            return;
        }
        mVersionType = versionType;
    }
}
