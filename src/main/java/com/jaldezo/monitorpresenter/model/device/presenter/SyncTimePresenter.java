/*
 * Asks LTProtocolController to set a device's time, showing the view's dialog while the call runs
 * and reporting a result code through syncResult.
 */
package com.jaldezo.monitorpresenter.model.device.presenter;

import android.content.Context;

import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.model.device.interfaces.ISyncTimePresenter;
import com.jaldezo.monitorpresenter.model.device.view.ISyncTimeView;
import com.jaldezo.monitorpresenter.protocol.LTProtocolController;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;

public class SyncTimePresenter implements ISyncTimePresenter {
    private final static String TAG = "SyncTimePresenter";
    private Context mContext;
    private ISyncTimeView syncTimeView;
    public SyncTimePresenter(Context context,ISyncTimeView syncTimeView){
        mContext = context;
        this.syncTimeView = syncTimeView;
    }
    @Override
    public void syncEquipmentTime(DeviceInfo deviceInfo,Context context) {
        syncTimeView.showDialog();
        // The context passed to this method is handed to startSyncTime, not the one kept from the
        // constructor.
        LTProtocolController.startSyncTime(deviceInfo,context,new IResultCallBack() {
            @Override
            public void onFailed(int errorCode){
                syncTimeView.dismissDialog();
                ULog.i(TAG,"onFailure："+errorCode);
                // Failures map -10 to 3, 2 to 1, 3 to 4 and 4 to 2, as in InitSettingPresenter.
                // Other codes close the dialog without a result, and success gives 0.
                switch (errorCode){
                    case -10:
                        syncTimeView.syncResult(3);
                        break;
                    case 2:
                        syncTimeView.syncResult(1);
                        break;
                    case 3:
                        syncTimeView.syncResult( 4);
                        break;
                    case 4:
                        syncTimeView.syncResult( 2);
                        break;
                }
            }

            @Override
            public void onSucceed(Object result){
                syncTimeView.dismissDialog();
                syncTimeView.syncResult(0);
            }
        });
    }
}
