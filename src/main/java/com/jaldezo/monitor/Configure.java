package com.jaldezo.monitor;

import android.os.Environment;
import android.provider.Settings;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitorpresenter.AppPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 真正的配置
 * Real configuration
 */
public class Configure implements IConfigure {
    //=========公司相关配置Company related configuration=========
    public static CompanyVersion COMPANY_VERSION = CompanyVersion.TAOSHI;//设置公司版本Set company version
    @Override
    public void setCompanyVersion(final CompanyVersion companyVersion) {
        // COMPANY_VERSION is static, so this changes the version seen by every Configure instance
        // and by direct readers of the field.
        COMPANY_VERSION = companyVersion;
    }
    public static final String App_Name_VMSgo = "VMSgo";
    public static final String App_Name_OnlyView = "OnlyView";
    /**
     * volatile covers only reassignment of the list reference, not changes to the list contents.
     */
    public static volatile List<String> LIST = new ArrayList<>();
    public static volatile List<String> RESET_LIST = new ArrayList<>();
    //=========获取公司版本Obtain company version=========
    @Override
    public String getCompanyVersion() {
        // Every constant's toString returns its own name, e.g. TAOSHI gives "TAOSHI".
        return COMPANY_VERSION.toString();
    }
    @Override
    public CompanyVersion getDefaultCompanyVersion() {
        // Fixed value, independent of anything stored by setCompanyVersion.
        return CompanyVersion.TAOSHI;
    }

    //=========获取应用相关配置,如app名称,语言等Get app-related configuration, such as app name,language,etc.
    @Override
    public String getLanguage() {
        return MonitorApp.getLanguage();
    }

    @Override
    public String getPhoneType() {
        return MonitorApp.getPhoneType();
    }

    @Override
    public String getUserURl() {
        return AppPresenter.getStringRes(R.string.user_url);
    }

    @Override
    public String getAppName() {
        return AppPresenter.getStringRes(R.string.App_Name);
    }

    @Override
    public String getLowerCaseAppName() {
        return AppPresenter.getStringRes(R.string.app_name_lower_case);
    }

    @Override
    public String getPushPrefix() {
        return AppPresenter.getStringRes(R.string.push_id_prefix);
    }

    @Override
    public int getSoftIcon() {
        return AppPresenter.getIntRes(R.drawable.soft_icon);
    }

    @Override
    public String getPushToken() {
        // Push prefix resource, a slash, then the ANDROID_ID value: prefix "p" and ID "abc" give
        // "p/abc".
        return AppPresenter.getStringRes(R.string.push_id_prefix) + "/" + getIMEI();
    }

    public String getIMEI() {
        // Reads Settings.Secure.ANDROID_ID; MonitorApp.AppContext must already be set, or this
        // throws NullPointerException.
        return Settings.Secure.getString(MonitorApp.AppContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    @Override
    public String getMediaPath() {
        // The folder name comes from the App_Name resource, so changing that string moves the
        // media directory.
        return Environment.getExternalStorageDirectory().getPath() + "/" + getAppName() + "/media";
    }

    /**
     * 是否需要全局演示
     * Whether a global demo is needed
     */
    @Override
    public boolean CheckIfNeedGGlobalDemo() {
        return AppPresenter.getBooleanRes(R.bool.need_global_demo);
    }

    /**
     * 检查行车记录 支持的版本
     * Check the supported versions of running records
     */
    @Override
    public int CheckRecordSupportVersion() {
        return AppPresenter.getIntRes(R.integer.record_version);
    }

    /**
     * 是否使用新版推送
     * Whether to use the new  version module push
     */
    @Override
    public boolean PushIsNewVersion() {
        return AppPresenter.getBooleanRes(R.bool.push_version_new);
    }

    /**
     * 播放界面是否需要底部云台控制
     * Whether the play screen needs the PTZ control bar
     */
    @Override
    public boolean CheckIfNeedPtzBar() {
        return AppPresenter.getBooleanRes(R.bool.need_ptz_bar);
    }

    /**
     * 是否需要添加设备的时候全选
     * Do you need to select all channels when adding
     */
    @Override
    public boolean CheckIfNeedSelectAllChannels() {
        return AppPresenter.getBooleanRes(R.bool.need_select_all_channels);
    }

    /**
     * 是否需要处理设备配置(添加)
     * Do you need to process device configuration (add)
     */
    @Override
    public boolean CheckIfNeedAddConfig() {
        return AppPresenter.getBooleanRes(R.bool.need_add_config_device);
    }

    /**
     * 注册是否进行相应的验证码验证
     * Whether to verify the corresponding verification code for registration
     */
    @Override
    public boolean CheckIfRegisterNeedVerify() {
        // Always true; no resource controls it.
        return true;
    }

    /**
     * 支持注册的方式类型
     * Support Registration Type
     */
    @Override
    public int GetSupportRegisterType() {
        // Always 0; no resource controls it.
        return 0;
    }

}
