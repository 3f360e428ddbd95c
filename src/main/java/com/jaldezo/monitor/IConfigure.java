package com.jaldezo.monitor;

/**
 * 实现该接口,进行业务相关配置
 * Implementing this interface, configured for business
 */
public interface IConfigure {
    /**
     * The setter takes the enum but getCompanyVersion returns its text; Configure keeps it in a
     * static field shared by every instance.
     */
    void setCompanyVersion(CompanyVersion version);
    String getCompanyVersion();
    /**
     * A separate value from the current one; in Configure, setCompanyVersion does not change it.
     */
    CompanyVersion getDefaultCompanyVersion();
    String getLanguage();
    String getPhoneType();
    String getUserURl();
    String getAppName();
    String getLowerCaseAppName();
    String getPushPrefix();
    int  getSoftIcon();

    /**
     * In Configure this is the push prefix, a slash, and the ANDROID_ID value.
     */
    String getPushToken();

    String getMediaPath();

    /**
     * 是否需要全局演示
     * Whether a global demo is needed
     */
    boolean CheckIfNeedGGlobalDemo();

    /**
     * 检查行车记录 支持的版本
     * Check the supported versions of running records
     */
    int CheckRecordSupportVersion();

    /**
     * 是否使用新版推送
     * Whether to use the new  version module push
     */
    boolean PushIsNewVersion();

    /**
     * 播放界面是否需要底部云台控制
     * Whether the play screen needs the PTZ control bar
     */
    boolean CheckIfNeedPtzBar();

    /**
     * 是否需要添加设备的时候全选
     * Do you need to select all channels when adding
     */
    boolean CheckIfNeedSelectAllChannels();

    /**
     * 是否需要处理设备配置(添加)
     * Do you need to process device configuration (add)
     */
    boolean CheckIfNeedAddConfig();

    /**
     * 注册是否进行相应的验证码验证
     * Whether to verify the corresponding verification code for registration
     */
    boolean CheckIfRegisterNeedVerify();

    /**
     * 支持注册的方式类型
     * Support Registration Type
     */
    int GetSupportRegisterType();
}
