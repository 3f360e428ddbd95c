/*
 * Runs a reboot or a factory reset on a device through LTProtocolController and turns the callback
 * into a result code for the view. Each call shows the view's dialog first, and both callbacks
 * dismiss it before reporting.
 */
package com.jaldezo.monitorpresenter.model.device.presenter;

import android.content.Context;

import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.model.device.interfaces.IInitSettingPresenter;
import com.jaldezo.monitorpresenter.model.device.view.IInitSettingView;
import com.jaldezo.monitorpresenter.protocol.LTProtocolController;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;

public class InitSettingPresenter implements IInitSettingPresenter {
    private final static String TAG = "InitSettingPresenter";
    private Context mContext;
    private IInitSettingView initSettingView;
    public InitSettingPresenter(Context context, IInitSettingView syncTimeView){
        mContext = context;
        this.initSettingView = syncTimeView;
    }
    @Override
    public void rebootEquipment(DeviceInfo deviceInfo) {
        initSettingView.showDialog();
        LTProtocolController.startReboot(deviceInfo, new IResultCallBack() {
            @Override
            public void onFailed(int errorCode){
                initSettingView.dismissDialog();
                ULog.i(TAG,"onFailure："+errorCode);
                // Failure codes are mapped -10 to 3, 2 to 1, 3 to 4 and 4 to 2. Any other code
                // only dismisses the dialog and logs, and no result reaches the view.
                switch (errorCode){
                    case -10:
                        initSettingView.rebootResult(3);
                        break;
                    case 2:
                        initSettingView.rebootResult(1);
                        break;
                    case 3:
                        initSettingView.rebootResult( 4);
                        break;
                    case 4:
                        initSettingView.rebootResult( 2);
                        break;
                }
            }

            @Override
            public void onSucceed(Object result){
                initSettingView.dismissDialog();
                // Success always reports 0, whatever the result object holds.
                initSettingView.rebootResult(0);
            }
        });
    }

    @Override
    public void factoryResetEquipment(DeviceInfo deviceInfo) {
        initSettingView.showDialog();
        // Factory reset uses the same failure mapping as reboot, so the view gets the same numbers
        // for the same failure codes.
        LTProtocolController.startFactoryReset(deviceInfo, new IResultCallBack() {
            @Override
            public void onFailed(int errorCode){
                initSettingView.dismissDialog();
                ULog.i(TAG,"onFailure："+errorCode);
                switch (errorCode){
                    case -10:
                        initSettingView.resetFactoryResult(3);
                        break;
                    case 2:
                        initSettingView.resetFactoryResult(1);
                        break;
                    case 3:
                        initSettingView.resetFactoryResult( 4);
                        break;
                    case 4:
                        initSettingView.resetFactoryResult( 2);
                        break;
                }
            }

            @Override
            public void onSucceed(Object result){
                initSettingView.dismissDialog();
                initSettingView.resetFactoryResult(0);
            }
        });
    }
}
