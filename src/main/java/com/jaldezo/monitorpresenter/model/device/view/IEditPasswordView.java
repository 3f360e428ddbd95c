/*
 * Result codes and dialog callbacks for the password change screen. Success is 1 and 0 means an
 * empty value, unlike the sibling views where 0 is success.
 */
package com.jaldezo.monitorpresenter.model.device.view;

public interface IEditPasswordView {
    final static  int Code_Modify_succeed = 1;
    final static  int Err_Value_Null = 0;
    final static  int Err_Old_Password = 2;
    final static  int Err_Time_Out = 3;
    final static  int Err_Login_Failed = 4;
    final static  int Err_Connect_Failed = 5;
    final static  int Err_Confirm_Match = 6;
    final static  int Err_New_Old_Equal = 7;
    final static  int Err_Modify_Failed = 8;


    void dismissDialog();
    void SyncResults(int resrul);
    void showDialog();
    void editResult(int result);
}
