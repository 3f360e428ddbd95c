/*
 * Holds a firmware version as four string parts, built either from four values or by splitting a
 * dotted string. It can report whether any part is blank. It can also produce a copy in which each
 * part is encoded separately with EncryptUtils.encoderJson under EncryptUtils.RC4_KEY.
 */
package com.jaldezo.monitorpresenter.model.device.entry;

import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.network.utils.EncryptUtils;

public class FirmwareVersionBean {
    private static final String TAG = FirmwareVersionBean.class.getName();
    private String AppCom;
    private String SolCom;
    private String ReleaseTime;
    private String HDVersion;
    public FirmwareVersionBean(String appCom, String solCom, String releaseTime, String HDVerion) {
        this.AppCom = appCom;
        this.SolCom = solCom;
        this.ReleaseTime = releaseTime;
        this.HDVersion = HDVerion;
    }
    public FirmwareVersionBean(String date){
        String[] dates=date.split("\\.");
        //2018.8.13.17
        if(dates.length==4){
            this.AppCom=dates[0];
            this.SolCom=dates[1];
            this.ReleaseTime=dates[2];
            this.HDVersion=dates[3];
        }
    }
    public String getReleaseTime() {
        return ReleaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        ReleaseTime = releaseTime;
    }

    public String getAppCom() {
        return AppCom;
    }

    public void setAppCom(String appCom) {
        AppCom = appCom;
    }

    public String getSolCom() {
        return SolCom;
    }

    public void setSolCom(String solCom) {
        SolCom = solCom;
    }

    public String getHDVersion() {
        return HDVersion;
    }

    public void setHDVersion(String HDVerion) {
        HDVersion = HDVerion;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("FirmwareVersionBean{AppCom='").append(AppCom).append('\'')
                .append(", SolCom='").append(SolCom).append('\'')
                .append(", ReleaseTime='").append(ReleaseTime).append('\'')
                .append(", HDVersion='").append(HDVersion).append('\'')
                .append('}')
                .toString();
    }

    /**
     * True when any part is blank after trimming; all four parts must be non-null, so a bean from
     * a dotted string with the wrong number of parts throws NullPointerException here.
     */
    public boolean isNull() {
        return this.AppCom.trim().equals("") ||
                this.SolCom.trim().equals("") ||
                this.ReleaseTime.trim().equals("") ||
                this.HDVersion.trim().equals("");
    }

    /**
     * Encodes each part on its own with the same key and returns a new bean built with the
     * four-value constructor, leaving this one unchanged; the encoded result is logged at verbose
     * level.
     */
    public FirmwareVersionBean getEncryptionBody() {
        String key = EncryptUtils.RC4_KEY;
        FirmwareVersionBean resultBean = new FirmwareVersionBean(EncryptUtils.encoderJson(getAppCom(), key),
                EncryptUtils.encoderJson(getSolCom(), key),
                EncryptUtils.encoderJson(getReleaseTime(), key),
                EncryptUtils.encoderJson(getHDVersion(), key));
        ULog.v(TAG, "on getEncryptionBody resultBean："+resultBean.toString());
        return resultBean;

    }
}
