/*
 * Binds one device record to the form widgets inside a given view. The chained bind calls look up
 * each widget by id. bingData then copies the record into those widgets, and getDeviceBean reads
 * them back into the same record. The registration label decides how devno is split or built: it
 * holds either the GID or an ip:port pair. The bind calls must come before the other two. Any
 * widget left unbound is skipped when writing and reads back as empty text.
 */
package com.jaldezo.monitorpresenter.model.device.entry;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.R;

public class EquipmentBean {
    private Context mContext;
    private View rootView;
    private TextView regTypeTxt;
    private EditText deviceNameEdt, ipAddressEdt, portEdt, gidEdt, usernameEdt, passwordEdt, channelNumEdt;
    private TextView alarmTxt;

    private BeanCollections.DeviceBean deviceBean;

    public EquipmentBean(Context c, View rootView,BeanCollections.DeviceBean deviceBean) {
        this.mContext = c;
        this.rootView = rootView;
        this.deviceBean=deviceBean;
    }

    /**
     * Each bind method returns this so the calls can chain; an id missing from rootView makes
     * findViewById return null, which leaves that widget unbound.
     */
    public EquipmentBean bingRegisterTypeTxt(int id) {
        regTypeTxt = rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingDeviceNameEdt(int id) {
        deviceNameEdt = rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingIpEdt(int id) {
        ipAddressEdt = rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingportEdt(int id) {
        portEdt = rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingGidEdt(int id) {
        gidEdt = rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingAccountEdt(int id) {
        usernameEdt = rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingPasswordEdt(int id) {
        passwordEdt = rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingChannelNumEdt(int id) {
        channelNumEdt = rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingAlarmTxt(int id) {
        alarmTxt = rootView.findViewById(id);
        return this;
    }

    /**
     * Does nothing without a record, and any null field leaves its widget's current text
     * untouched.
     */
    public void bingData() {
        if (deviceBean == null){
            return;
        }
        // A gidtype of "1" shows "P2P/Cloud", any other non-null value shows "IP/DDNS", and null
        // keeps the label as it is.
        setTxtText(regTypeTxt,deviceBean.gidtype==null?null:(deviceBean.gidtype.equals("1")?"P2P/Cloud":"IP/DDNS"));
        if("1".equals(deviceBean.gidtype)){
            setEdtText(gidEdt, deviceBean.devno);
        }else if(deviceBean.devno!=null){
            String[] spl=deviceBean.devno.split(":");
            if(spl.length==2){
                setEdtText(ipAddressEdt, spl[0]);
                setEdtText(portEdt, spl[1]);
            }
        }
        setEdtText(deviceNameEdt, deviceBean.devname);
        setEdtText(usernameEdt, deviceBean.devuser);
        setEdtText(passwordEdt, deviceBean.devpwd);
        setEdtText(channelNumEdt, deviceBean.chanums);
        String open = mContext.getString(R.string.kOpen);
        String close = mContext.getString(R.string.kClose);
        // A pushflag of "1" shows the localized open string and any other value shows the close
        // string.
        setTxtText(alarmTxt, deviceBean.pushflag==null?null:(deviceBean.pushflag.equals("1")?open:close));

    }

    /**
     * The open argument must equal the text shown for an enabled alarm, because pushflag comes
     * from comparing the label with it. The record passed to the constructor is changed in place
     * and returned; a new one is created only when none was given.
     */
    public BeanCollections.DeviceBean getDeviceBean(String open) {
        if (deviceBean == null) {
            deviceBean = new BeanCollections.DeviceBean();
        }
        String regType= getTxtContent(regTypeTxt);
        String gid = getEdtContent(gidEdt);
        String deviceName = getEdtContent(deviceNameEdt);

        String username = getEdtContent(usernameEdt);
        String password = getEdtContent(passwordEdt);
        String channelNum = getEdtContent(channelNumEdt);
        String ip = getEdtContent(ipAddressEdt);
        String alarm = getTxtContent(alarmTxt);
        String port=getEdtContent(portEdt);

        if(regType.equals("P2P/Cloud")){
            deviceBean.gidtype="1";
            deviceBean.devno=gid;
        }else{
            deviceBean.gidtype="2";
            deviceBean.devno=ip+":"+port;
            ULog.d("EquipmentBean", "ip 地址时的gid ====="+deviceBean.devno);
        }
        deviceBean.devname = deviceName;
        deviceBean.devuser = username;
        deviceBean.devpwd = password;
        deviceBean.chanums = channelNum;
        // The alarm label yields "1" only when it equals open, and "0" otherwise.
        deviceBean.pushflag = alarm.equals(open)?"1":"0";

        return deviceBean;
    }

    private void setEdtText(EditText v, String txt) {
        if (v != null) {
            if (txt != null) {
                v.setText(txt);
            }
        }
    }

    private void setTxtText(TextView v,String txt){
        if(v!=null){
            if(txt!=null){
                v.setText(txt);
            }
        }
    }

    /**
     * An unbound widget reads as "", so callers never get null, and bound text is trimmed.
     */
    private String getEdtContent(EditText v) {
        if (v == null)
            return "";
        return v.getText().toString().trim();
    }
    private String getTxtContent(TextView v){
        if(v==null)
            return "";
        return v.getText().toString().trim();
    }
}
