/*
 * Dialog callbacks and the result code for a time sync, where 0 is success and 1 to 4 are failure
 * reasons.
 */
package com.jaldezo.monitorpresenter.model.device.view;

public interface ISyncTimeView {
    final static int Code_Sync_succeed = 0;
    final static int Err_Old_Password = 1;
    final static int Err_Time_Out = 2;
    final static int Err_Login_Failed = 3;
    final static int Err_Connect_Failed = 4;

    void dismissDialog();

    void showDialog();

    void syncResult(int result);
}
