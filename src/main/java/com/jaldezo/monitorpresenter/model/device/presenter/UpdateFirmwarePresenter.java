/*
 * Drives the firmware update screen by calling the device protocol controller or the HTTP API,
 * showing a wait dialog and turning each asynchronous reply into a view callback.
 * getFirmWareVersion parses the device's JSON reply into a FirmwareVersionBean, which is the type
 * getSeverFirmWareVersion sends to the server to get a comparison state. startUpdateFirmware
 * forwards progress, and stopUpdateFirmWare reports how a cancel went. Every device failure path
 * maps the protocol status codes -10, 2, 3 and 4 onto the view's own Err_ constants, and any other
 * code reaches no failure callback.
 */
package com.jaldezo.monitorpresenter.model.device.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.model.device.entry.FirmwareVersionBean;
import com.jaldezo.monitorpresenter.model.device.interfaces.IUpdateFirmwarePresenter;
import com.jaldezo.monitorpresenter.model.device.view.IUpdateFirmwareView;
import com.jaldezo.monitorpresenter.network.APIInteractive;
import com.jaldezo.monitorpresenter.network.INetworkResponse;
import com.jaldezo.monitorpresenter.network.utils.EncryptUtils;
import com.jaldezo.monitorpresenter.protocol.LTProtocolController;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.protocol.PLT_Version;

public class UpdateFirmwarePresenter implements IUpdateFirmwarePresenter {

    private static final String TAG = "UpdateFirmwarePresenter";
    private IUpdateFirmwareView updateFirmwareView;
    private Context mContext;

    public UpdateFirmwarePresenter(Context context, IUpdateFirmwareView view) {
        mContext = context;
        updateFirmwareView = view;
    }

    @Override
    public void getFirmWareVersion(DeviceInfo deviceInfo) {
        ULog.i(TAG, "start get Device FirmWare Version.");
        // Both callbacks dismiss the dialog before parsing or mapping, so it closes even if the
        // reply cannot be handled.
        updateFirmwareView.showDialog();
        LTProtocolController.startGetFirmwareVersion(deviceInfo, new IResultCallBack() {
            @Override
            public void onSucceed(Object result) {
                updateFirmwareView.dismissDialog();
                // The controller delivers the version as a JSON string, and any other result type
                // would make this cast throw ClassCastException.
                String jsonStr = (String) result;
                ULog.i(TAG, "getFirmWareVersion succeed：" + jsonStr);
                // Gson fills the FirmwareVersionBean fields whose names match the JSON keys.
                FirmwareVersionBean versionBean = new Gson().fromJson(jsonStr, FirmwareVersionBean.class);
                updateFirmwareView.onGetEquipmentVersionSucceed(versionBean);
            }

            @Override
            public void onFailed(int statusCode) {
                updateFirmwareView.dismissDialog();
                ULog.i(TAG, "getFirmWareVersion Failed：" + statusCode);
                // 设备返回码转换为界面错误码
                switch (statusCode) {
                    // The two code sets use different numbers, so the mapping cannot be skipped:
                    // device status 3 becomes Err_Connect_Failed (4) and 4 becomes Err_Time_Out
                    // (2).
                    case -10:
                        updateFirmwareView.onGetEquipmentVersionFail(IUpdateFirmwareView.Err_Login_Failed);
                        break;
                    case 2:
                        updateFirmwareView.onGetEquipmentVersionFail(IUpdateFirmwareView.Err_Account_Info);
                        break;
                    case 3:
                        updateFirmwareView.onGetEquipmentVersionFail(IUpdateFirmwareView.Err_Connect_Failed);
                        break;
                    case 4:
                        updateFirmwareView.onGetEquipmentVersionFail(IUpdateFirmwareView.Err_Time_Out);
                        break;
                }
            }
        });
    }

    @Override
    public void getSeverFirmWareVersion(FirmwareVersionBean versionBean) {
        // A null bean returns before the dialog is shown, so the view gets no callback at all.
        if (versionBean == null) return;
        ULog.i(TAG, "start get Sever FirmWare，versionBean:" + versionBean.toString());
        updateFirmwareView.showDialog();
        try {
            // An exception thrown while the request is issued is reported the same way as
            // onFailure, with ERR_COMMUNICATION_RESULT (-1).
            APIInteractive.getFirmwareVersion(versionBean, new INetworkResponse() {
                @Override
                public void onSucceed(String msg) {
                    updateFirmwareView.dismissDialog();
                    ULog.i(TAG, "结果数据:" + msg);
                    JsonParser parser = new JsonParser();
                    // The reply must be a JSON object with the string fields re, downurl, version
                    // and md5, and each one is read raw and then passed through
                    // EncryptUtils.decoderJson before use.
                    JsonObject asJsonObject = parser.parse(msg).getAsJsonObject();
                    String re = asJsonObject.get("re").getAsString();
                    String url = asJsonObject.get("downurl").getAsString();
                    String version = asJsonObject.get("version").getAsString();
                    String md5 = asJsonObject.get("md5").getAsString();
                    re = EncryptUtils.decoderJson(re);
                    url = EncryptUtils.decoderJson(url);
                    version = EncryptUtils.decoderJson(version);
                    md5 = EncryptUtils.decoderJson(md5);
                    // url and md5 are decoded only for this log line, and the view receives just
                    // the state and the version.
                    ULog.i(TAG, "re:" + re + ",URL:" + url + ",version:" + version + ",md5:" + md5);

                    int updateState;
                    // re must decode to a decimal integer, and trim drops surrounding whitespace
                    // first. A server state of -1 becomes ERR_GET_FAILED (0), and any other value,
                    // such as 1 (CODE_NEED_TO_UPGRADE), reaches the view unchanged.
                    int serverState = Integer.valueOf(re.trim());
                    if (serverState == -1) {
                        updateState = IUpdateFirmwareView.ERR_GET_FAILED;
                    } else {
                        updateState = serverState;
                    }
                    updateFirmwareView.onGetServeVersionSucceed(updateState, version);
                }

                @Override
                public void onFailure(int code) {
                    ULog.w(TAG, "onFailure code:" + code);
                    updateFirmwareView.dismissDialog();
                    updateFirmwareView.onGetServeVersionFail(IUpdateFirmwareView.ERR_COMMUNICATION_RESULT);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            updateFirmwareView.dismissDialog();
            updateFirmwareView.onGetServeVersionFail(IUpdateFirmwareView.ERR_COMMUNICATION_RESULT);
        }
    }

    @Override
    public void startUpdateFirmware(DeviceInfo deviceInfo) {
        // The wait dialog shows the progress response: its status, total size and current length
        // are forwarded unchanged. A failure closes it.
        updateFirmwareView.showDialog();
        // onSucceed never dismisses the dialog, so it stays up across progress reports.
        LTProtocolController.startUpdateFirmware(deviceInfo, new IResultCallBack() {
            @Override
            public void onSucceed(Object result) {
                // The result must be a PLT_Version._TLV_V_VersionProgressResponse, whose status,
                // totalSize and currentLength are read directly as fields.
                PLT_Version._TLV_V_VersionProgressResponse response = (PLT_Version._TLV_V_VersionProgressResponse) result;
                ULog.i(TAG, "状态：" + response.status);
                ULog.i(TAG, "总长：" + response.totalSize);
                ULog.i(TAG, "当前：" + response.currentLength);
                updateFirmwareView.updateFirmwareStatus(response.status, response.totalSize, response.currentLength);
            }

            @Override
            public void onFailed(int code) {
                updateFirmwareView.dismissDialog();
                ULog.i(TAG, "stopUpdateFirmWare Failed：" + code);
                // This is the same device-code mapping as getFirmWareVersion, reported through
                // getUpdateStatusFail instead.
                switch (code) {
                    case -10:
                        updateFirmwareView.getUpdateStatusFail(IUpdateFirmwareView.Err_Login_Failed);
                        break;
                    case 2:
                        updateFirmwareView.getUpdateStatusFail(IUpdateFirmwareView.Err_Account_Info);
                        break;
                    case 3:
                        updateFirmwareView.getUpdateStatusFail(IUpdateFirmwareView.Err_Connect_Failed);
                        break;
                    case 4:
                        updateFirmwareView.getUpdateStatusFail(IUpdateFirmwareView.Err_Time_Out);
                        break;
                }
            }
        });
    }

    @Override
    public void stopUpdateFirmWare(DeviceInfo deviceInfo) {
        // Success and failure both close the wait dialog and go through stopUpdateResult. Success
        // is Code_Result_succeed (0); failures use the mapped error codes.
        LTProtocolController.stopFirmwareUpdate(deviceInfo, new IResultCallBack() {
            @Override
            public void onSucceed(Object result) {
                updateFirmwareView.dismissDialog();
                ULog.i(TAG, "stopUpdateFirmWare succeed");
                updateFirmwareView.stopUpdateResult(IUpdateFirmwareView.Code_Result_succeed);
            }

            @Override
            public void onFailed(int code) {
                updateFirmwareView.dismissDialog();
                ULog.i(TAG, "stopUpdateFirmWare Failed：" + code);
                // Code_Result_succeed is 0 and the mapped errors are 1 to 4, so the caller can
                // tell success from each failure by value alone.
                switch (code) {
                    case -10:
                        updateFirmwareView.stopUpdateResult(IUpdateFirmwareView.Err_Login_Failed);
                        break;
                    case 2:
                        updateFirmwareView.stopUpdateResult(IUpdateFirmwareView.Err_Account_Info);
                        break;
                    case 3:
                        updateFirmwareView.stopUpdateResult(IUpdateFirmwareView.Err_Connect_Failed);
                        break;
                    case 4:
                        updateFirmwareView.stopUpdateResult(IUpdateFirmwareView.Err_Time_Out);
                        break;
                }
            }
        });
    }
}
