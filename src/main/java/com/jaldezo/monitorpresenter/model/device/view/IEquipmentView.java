package com.jaldezo.monitorpresenter.model.device.view;

import android.view.View;

public interface IEquipmentView {

    void showDialog();
    void showDialog(String message);

    /**
     * The device's channel-name reply as JSON (empty for any other reply), with the user,
     * password and GID it was requested with.
     */
    void setChannelName(String channelJson, String user, String password, String gid);

    void setChannelNums(String output_channel);


    //显示对话框，包含了对话框是否可以被取消消失
    void showMessage(int type, int cancel);

    View getRootView();

    String[] getAlarmSwitch();

    void showMessage(String message);
}
