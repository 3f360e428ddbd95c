package com.jaldezo.monitorpresenter.model.device.view;

import android.view.View;

public interface IEquipmentView {

    void showDialog();
    void showDialog(String message);

    /**
     * Exactly four channel names, passed positionally.
     */
    void setChannelName(String name, String name1, String name2, String name3);

    void setChannelNums(String output_channel);


    //显示对话框，包含了对话框是否可以被取消消失
    void showMessage(int type, int cancel);

    View getRootView();

    String[] getAlarmSwitch();

    void showMessage(String message);
}
