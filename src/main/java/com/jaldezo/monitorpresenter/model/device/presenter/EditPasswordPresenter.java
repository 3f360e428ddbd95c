/*
 * Handles password editing and device-record syncing for a password view. editPassword checks its
 * inputs and reports failures to the view as numeric codes. Otherwise it sends the change through
 * LTProtocolController and maps the callback statuses to view codes. SyncPasswordToServer sends
 * the record from a pool thread and posts the return code back through mHandler.
 * SyncPasswordToNative updates the matching stored device and the in-memory native device list.
 */
package com.jaldezo.monitorpresenter.model.device.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.interfaces.IEditPasswordPresenter;
import com.jaldezo.monitorpresenter.model.device.view.IEditPasswordView;
import com.jaldezo.monitorpresenter.protocol.LTProtocolController;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileValues;

public class EditPasswordPresenter implements IEditPasswordPresenter {
    private static final String TAG = "EditPasswordPresenter";
    private Handler mHandler;
    private IEditPasswordView editPasswordView;
    private Context mContext;
    /**
     * Set before the server task is submitted and cleared as soon as that task starts running, so
     * it only blocks repeat calls until the task begins, not until editDevice returns.
     */
    private boolean isProcess=false;

    public EditPasswordPresenter(Context context, IEditPasswordView editPasswordView) {
        this.mContext = context;
        this.editPasswordView = editPasswordView;
        // A Handler built without arguments binds to the current thread's Looper, so the
        // constructor must run on a thread that has one; SyncPasswordToServer posts its result
        // back to that thread.
        mHandler = new Handler();
    }


    /**
     * 修改密码
     *
     * @param mDeviceInfo
     * @param originalPassword
     * @param newPassword
     * @param yzmPassword
     */
    @Override
    public void editPassword(DeviceInfo mDeviceInfo, String originalPassword, String newPassword, String yzmPassword) {
        // isNull receives the new and confirmation passwords, so code 0 means one of those is null
        // or empty; the original password is not checked here and must be non-null for the
        // comparison below.
        if (isNull(newPassword, yzmPassword)) {
            editPasswordView.editResult(0);
            return;
        }
        // Code 6 when the confirmation differs from the new password.
        if (!newPassword.equals(yzmPassword)) {
            editPasswordView.editResult(6);
            return;
        }
        // At this point the confirmation equals the new password, so code 7 means the new password
        // is the same as the original.
        if (originalPassword.equals(yzmPassword)) {
            editPasswordView.editResult(7);
            return;
        }
        editPasswordView.showDialog();

        LTProtocolController.startEditAccountPassword(mDeviceInfo, originalPassword, newPassword,
                new IResultCallBack() {
                    @Override
                    public void onFailed(int failStatus) {
                        editPasswordView.dismissDialog();
                        ULog.i(TAG, "onFailure：" + failStatus);
                        // Failure statuses map to view codes as 2 to 2, 3 to 5, 4 to 3, -10 to 4,
                        // and anything else to 8; success reports 1, so each code from 0 to 8
                        // names one outcome.
                        switch (failStatus) {
                            case 2:
                                editPasswordView.editResult(2);
                                break;
                            case 3:
                                editPasswordView.editResult(5);
                                break;
                            case 4:
                                editPasswordView.editResult(3);
                                break;
                            case -10:
                                editPasswordView.editResult(4);
                                break;
                            default:
                                editPasswordView.editResult(8);
                                break;
                        }
                    }

                    @Override
                    public void onSucceed(Object o) {
                        ULog.i(TAG, "onSucceed");
                        editPasswordView.dismissDialog();
                        editPasswordView.editResult(1);
                    }
                });


    }

    @Override
    public void SyncPasswordToServer(BeanCollections.DeviceBean devBean) {
        if(isProcess){
            return;
        }
        isProcess=true;
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                isProcess=false;
                // Copies the device record into the server's edit format; ua comes from
                // AppPresenter.loginInstance, which must already be set, remark is always cleared
                // and apns2_flag always set to 1.
                BeanCollections.EditDeviceBean bean = new BeanCollections.EditDeviceBean();
                bean.ua = AppPresenter.loginInstance.ua;
                bean.chaname = devBean.chaname;
                bean.did = devBean.did;
                bean.dname = devBean.devname;
                bean.dchanums = devBean.chanums;
                bean.duser = devBean.devuser;
                bean.dpwd = devBean.devpwd;
                bean.status = devBean.status;
                bean.gidtype = devBean.gidtype;
                bean.dev = devBean.devno;
                bean.comid = devBean.comid;
                bean.pushflag = devBean.pushflag;
                bean.remark = "";
                bean.apns2_flag = 1;
                final int ret = ProtocolInteractive.getInstance().editDevice(bean);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        editPasswordView.SyncResults(ret);
                    }
                });
            }
        });
        // The dialog is requested after the task is submitted; the result later reaches
        // SyncResults on the handler's thread.
        editPasswordView.showDialog();
    }

    @Override
    public void SyncPasswordToNative(BeanCollections.DeviceBean bean) {
        // File values are initialised on every call, but the stored device list is loaded only
        // when the manager has not loaded it yet.
        FileValues.initFileValues(mContext);
        EyeDeviceManager mDeviceManager = EyeDeviceManager.getInstance();
        mDeviceManager.setContext(mContext);
        if (!mDeviceManager.isLoaded()) mDeviceManager.loadStoreAll();
        else ULog.e("", "do not load device");
        String oldName = "";
        EyeDeviceInfo sameDev=null;
        // A stored device matches when its UID equals devno for P2P devices, or when host + ":" +
        // port equals it for IP devices; every match is updated, but only the last one is kept in
        // sameDev and oldName.
        for (EyeDeviceInfo info : mDeviceManager.findAllAtList()) {
            if (bean.devno.equals(info.getUID()) || bean
                    .devno.equals(info.getHost() + ":" + info.getPort())) {
                oldName = info.getDeviceName();
                sameDev = info;
                info.setDid(bean.did);
                info.setDeviceName(bean.devname);
                info.setUser(bean.devuser);
                info.setPassword(bean.devpwd);
                info.setChannelName(bean.chaname);
                // chanums must be a decimal integer string or Integer.valueOf throws
                // NumberFormatException, and it is narrowed to a byte, so "300" would store 44.
                info.setChanTotal(Integer.valueOf(bean.chanums).byteValue());
                if (bean.gidtype.equals("1")) {//P2P
                    info.setDid(bean.did);
                } else {
                    String[] gids = bean.devno.split(":");
                    if (gids.length == 2) {
                        info.setHost(gids[0]);
                        // The port part must parse as an integer for the same reason, and pushflag
                        // below must as well.
                        info.setPort(Integer.valueOf(gids[1]));
                    }
                }
                info.setAlarmOpen(Integer.valueOf(bean.pushflag));
                // The dialog is requested once for each matching device.
                editPasswordView.showDialog();
            }
        }
        // With no match the method returns without calling SyncResults, so the view gets no result
        // at all.
        if(sameDev==null){
            return;
        }
        // Persists the change under the device's previous name and UID, then refreshes the
        // manager's list.
        mDeviceManager.updateStore(oldName,sameDev.getUID());
        mDeviceManager.updataDeviceList();
        // Mirrors the stored values into every in-memory entry with the same devno; for IP devices
        // devno is rebuilt from the stored host and port.
        if (AppPresenter.BeanCollections.nativeDeviceList != null) {
            for (BeanCollections.DeviceBean bean1 : AppPresenter.BeanCollections.nativeDeviceList) {
                if (bean1.devno.equals(bean.devno)) {
                    bean1.devname = sameDev.getDeviceName();
                    bean1.devuser = sameDev.getUser();
                    bean1.devpwd = sameDev.getPassword();
                    bean1.chaname = sameDev.getChannelName();
                    bean1.chanums = Integer.valueOf(sameDev.getChanTotal()).toString();
                    if (bean.gidtype.equals("1")) {//P2P
                        bean1.did = sameDev.getDid();
                    } else {
                        bean1.devno = sameDev.getHost() + ":" + sameDev.getPort();
                    }
                }
            }
        }
        // Reports code 1 once the local store and the in-memory list are updated.
        editPasswordView.SyncResults(1);

    }

    /**
     * 判断空值
     *
     * @param originalPassword
     * @param newPassword
     * @return true 为空
     */
    private boolean isNull(String originalPassword, String newPassword) {
        // True when either value is null or empty.
        return originalPassword == null || newPassword == null || TextUtils.isEmpty(originalPassword) || TextUtils.isEmpty(newPassword);
    }
}
