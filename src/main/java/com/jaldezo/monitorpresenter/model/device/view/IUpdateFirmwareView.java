/*
 * View contract for firmware updates, covering dialog control, version results, progress and stop
 * results. Server states 1 to 4 and the error codes share numbers but travel through different
 * callbacks.
 */
package com.jaldezo.monitorpresenter.model.device.view;

import com.jaldezo.monitorpresenter.model.device.entry.FirmwareVersionBean;

public interface IUpdateFirmwareView {
    static final int CODE_NEED_TO_UPGRADE = 1;//需要更新
    static final int CODE_DONT_NEED_UPGRADE = 2;//版本相同 不需要更新
    static final int CODE_VERSIOV_TOO_LARGE = 3;//本地版本大 不需要更新
    static final int CODE_VERSIOV_ERR = 4;//版本号错误

    static final int Code_Result_succeed = 0;
    /**
     * ERR_GET_FAILED shares the value 0 with Code_Result_succeed, and the presenter sends it
     * through onGetServeVersionSucceed as the state for a server reply of -1.
     */
    final static int ERR_COMMUNICATION_RESULT = -1;
    final static int ERR_GET_FAILED = 0;

    final static int Err_Account_Info = 1;
    final static int Err_Time_Out = 2;
    final static int Err_Login_Failed = 3;
    final static int Err_Connect_Failed = 4;

    void showDialog();
    void dismissDialog();

    void onGetEquipmentVersionSucceed(FirmwareVersionBean bean);

    void onGetEquipmentVersionFail(int code);

    void onGetServeVersionSucceed(int state, String version);

    void onGetServeVersionFail(int code);

    void stopUpdateResult(int result);

    void updateFirmwareStatus(int status, int totalSize, int currentLength);

    void getUpdateStatusFail(int result);
}
