/*
 * Drives the add and edit screen for a device. Each save or detection action first reads the form
 * into a DeviceBean through equipmentBean.getDeviceBean, passing the state of the first alarm
 * switch. Server saves run on the thread pool through ProtocolInteractive, and local saves go
 * through EyeDeviceManager and the shared nativeDeviceList. Results reach the UI as
 * EquipmentEventMsg posts on the default EventBus, with 0 as the first argument for edits and 1
 * for adds. Channel count and channel names are read by starting a GlnkChannel whose inner
 * listener reports to the view. Both listeners set the shared autoGetChannelNum flag on
 * authorization, and the polling thread started by autoGetChannel reads it to choose between
 * events 2 and 5.
 */
package com.jaldezo.monitorpresenter.model.device.presenter;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.sydefen.protocol.APP_GET_CHANNEL_NAME_REQ_SEND;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.device.entry.EquipmentBean;
import com.jaldezo.monitorpresenter.model.device.entry.EquipmentEventMsg;
import com.jaldezo.monitorpresenter.model.device.interfaces.IEquipmentPresenter;
import com.jaldezo.monitorpresenter.model.device.view.IEquipmentView;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileValues;
import common.utils.DButils;

import de.greenrobot.event.EventBus;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.List;

public class EquipmentPresenter implements IEquipmentPresenter {
    private static final String TAG = "EquipmentPresenter";
    private Context mContext;
    private IEquipmentView equipmentView;
    /**
     * Channel opened by autoGetChannel to read the channel count. MySettingDataSource reads the
     * count and stops the channel through this field, and a new detection stops the previous
     * channel first.
     */
    private GlnkChannel currentChannel;
    /**
     * Channel opened by autoGetChannelName. Its listener sends the name request through this
     * field, and each new request stops the channel held before it.
     */
    private GlnkChannel mChannel;
    /**
     * Blocks a second add or edit while one is queued. The worker clears it as its first step, so
     * it covers only the time until the task starts running.
     */
    private boolean isProcess = false;
    private EquipmentBean equipmentBean;
    // The devno the screen was opened with: the form's devno changes with an edited address.
    private String openedDevno;
    /**
     * Set true by either listener's onAuthorized and polled by the wait loop in autoGetChannel.
     * Both auto-get methods reset it to false.
     */
    private boolean autoGetChannelNum = false;
    /**
     * Countdown of one-second checks for the polling loop, reset to 15 each time the loop starts.
     */
    private int waitChannelAutoGetTime = 15;

    /**
     * Command code of the channel-name request sent in GetChannelNameDateSource.onAuthorized. The
     * response type below is the one onIOCtrl accepts.
     */
    private final int APP_GET_CHANNEL_NAME_REQ = 0x3A01;
    private final int APP_GET_CHANNEL_NAME_RSP = 0x3A02;

    public  EquipmentPresenter(Context context, IEquipmentView equipmentView, BeanCollections.DeviceBean deviceBean){
        mContext = context;
        this.equipmentView = equipmentView;
        equipmentBean = new EquipmentBean(mContext,this.equipmentView.getRootView(),deviceBean);
        // Without a bean, openedDevno stays null, and editDeviceToNative compares it with equals,
        // so editing needs a bean.
        if (deviceBean != null) openedDevno = deviceBean.devno;
    }

    @Override
    public EquipmentBean getEquipmentBean() {
        return equipmentBean;
    }

    @Override
    public void editDeviceToServer() {
        // The form is read here on the calling thread, before the busy check, and the worker uses
        // the bean read at the moment of the save.
        final BeanCollections.DeviceBean devBean = equipmentBean.getDeviceBean(equipmentView.getAlarmSwitch()[0]);
        if (isProcess) {
            return;
        }
        isProcess = true;

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag before the request lets another save be queued while this one
                // is still waiting on the server.
                isProcess = false;
                BeanCollections.EditDeviceBean bean = new BeanCollections.EditDeviceBean();
                bean.ua = AppPresenter.loginInstance.ua;
                bean.chaname = devBean.chaname;
                bean.did = devBean.did;
                bean.dname = devBean.devname;
                bean.dchanums = devBean.chanums;
                bean.duser = devBean.devuser;
                bean.dpwd = devBean.devpwd;
                bean.comid = devBean.comid;
                bean.status = devBean.status;
                bean.gidtype = devBean.gidtype;
                bean.dev = devBean.devno;
                bean.pushflag = devBean.pushflag;
                bean.remark = "";
                bean.apns2_flag = 1;
                ULog.d(TAG, "editDeviceToServer pushflag = " + devBean.pushflag);
                // A name clash only blocks devices with gidtype "1". The check passes over the
                // entry whose devno equals this one, so keeping the device's own name is allowed.
                // Event 7 is posted without any server call.
                if (isDeviceNameExist(bean) && bean.gidtype.equals("1")) {
                    EventBus.getDefault().post(new EquipmentEventMsg(0, 7));
                    return;
                }

                int success = ProtocolInteractive.getInstance().editDevice(bean);
                // The return value of editDevice is passed on unchanged as the event's second
                // argument.
                EventBus.getDefault().post(new EquipmentEventMsg(0, success));
            }
        });
        equipmentView.showDialog();
    }

    @Override
    public void editDeviceToNative() {
        BeanCollections.DeviceBean deviceBean = equipmentBean.getDeviceBean(equipmentView.getAlarmSwitch()[0]);

        FileValues.initFileValues(mContext);
        EyeDeviceManager edm = EyeDeviceManager.getInstance();
        edm.setContext(mContext);

        String name = "";
        // Loads the stored devices only if the manager has not loaded them yet; otherwise it only
        // logs.
        if (!edm.isLoaded())
            edm.loadStoreAll();
        else {
            ULog.e("", "do not load device");
        }

        EyeDeviceInfo inputBean = null;
        List<EyeDeviceInfo> list = edm.findAllAtList();
        for (EyeDeviceInfo bean : list) {
            if (openedDevno.equals(bean.getUID()) || openedDevno.equals(bean.getHost()  + ":" + bean.getPort())) {
                name = bean.getDeviceName();
                bean.setDid(deviceBean.did);
                bean.setDeviceName(deviceBean.devname);
                bean.setUser(deviceBean.devuser);
                bean.setPassword(deviceBean.devpwd);
                bean.setChannelName(deviceBean.chaname);
                // The channel count text is parsed as a decimal integer and narrowed to a byte, so
                // "16" is stored as 16.
                bean.setChanTotal(Integer.valueOf(deviceBean.chanums).byteValue());
                if (deviceBean.gidtype.equals("1")) {
                    bean.setDid(deviceBean.did);
                } else {
                    // For address devices, host and port are only replaced when splitting the new
                    // devno on ':' gives exactly two parts, and the second part must be a decimal
                    // port. Otherwise they keep their old values.
                    String[] split = deviceBean.devno.split(":");
                    if (split.length == 2) {
                        bean.setHost(split[0]);
                        bean.setPort(Integer.valueOf(split[1]));
                    }
                }
                bean.setAlarmOpen(Integer.valueOf(deviceBean.pushflag));

                inputBean = bean;
                // The dialog is shown for each matching entry, and if several entries match, the
                // last one becomes inputBean.
                this.equipmentView.showDialog();
            }
        }
        // If no stored entry matched, nothing is saved and no event is posted.
        if(null == inputBean){
            return;
        }
        // The check runs after the bean was changed, so it tests the new name against the native
        // list. The device's own UID is excluded. A refused edit puts the stored name back, since
        // the next save finds its row by that name.
        if (isDeviceNameExist(inputBean) && deviceBean.gidtype.equals("1")) {
            inputBean.setDeviceName(name);
            EventBus.getDefault().post(new EquipmentEventMsg(0, 7));
            return;
        }
        edm.updateStore(name, inputBean.getUID());
        edm.updataDeviceList();

        // The shared in-memory list is then brought in line, matching entries by the opened devno.
        // For address devices, the entry's devno is rewritten to the new host:port.
        if (AppPresenter.BeanCollections.nativeDeviceList != null) {
            for (BeanCollections.DeviceBean bean : AppPresenter.BeanCollections.nativeDeviceList) {
                if (bean.devno.equals(openedDevno)) {
                    bean.devname = inputBean.getDeviceName();
                    bean.devuser = inputBean.getUser();
                    bean.devpwd = inputBean.getPassword();
                    bean.chaname = inputBean.getChannelName();
                    bean.chanums = Integer.valueOf(inputBean.getChanTotal()).toString();
                    if (deviceBean.gidtype.equals("1")) {
                        bean.did = inputBean.getDid();
                    } else {
                        bean.devno = inputBean.getHost() + ":" + inputBean.getPort();
                    }
                    // An Integer 1 is posted once for each entry updated, separate from the result
                    // event below.
                    EventBus.getDefault().post(new Integer(1));
                }
            }
        }
        // Result 1 is posted once the store is written, even when no entry in the shared list
        // matched.
        EventBus.getDefault().post(new EquipmentEventMsg(0, 1));
    }

    @Override
    public void addDeviceToServer() {
        final BeanCollections.DeviceBean devBean = equipmentBean.getDeviceBean(equipmentView.getAlarmSwitch()[0]);
        if (isProcess) {
            return;
        }
        isProcess = true;
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                isProcess = false;
                boolean isExist = false;
                int success;
                BeanCollections.AddDeviceBean bean = new BeanCollections.AddDeviceBean();
                bean.ua = AppPresenter.loginInstance.ua;
                bean.chaname = devBean.chaname;
                bean.dname = devBean.devname;
                bean.dchanums = devBean.chanums;
                bean.duser = devBean.devuser;
                bean.dpwd = devBean.devpwd;
                bean.gidtype = devBean.gidtype;
                bean.dev = devBean.devno;
                bean.pushflag = devBean.pushflag;
                bean.remark = "";
                bean.apns2_flag = 1;
                ULog.d(TAG, "addDeviceToServer = " + devBean.pushflag);

                // Existing devices are checked in list order, and for each one the name is tested
                // before the devno. The first hit posts 8 for a name or 6 for a devno and stops
                // the loop. Both comparisons are exact and case-sensitive.
                if (AppPresenter.BeanCollections != null && AppPresenter.BeanCollections.dlist != null) {
                    for (BeanCollections.DeviceBean bean1 : AppPresenter.BeanCollections.dlist) {
                        if (bean1.devname.equals(bean.dname)) {
                            EventBus.getDefault().post(new EquipmentEventMsg(1, 8));
                            isExist = true;
                            break;
                        }
                        if (bean1.devno.equals(bean.dev)) {
                            EventBus.getDefault().post(new EquipmentEventMsg(1, 6));
                            isExist = true;
                            break;
                        }
                    }
                }
                // Only when no clash is found is the device added. The VIP info request follows
                // the add whatever addDevice returned, and the event carries that return code and
                // the devno.
                if (!isExist) {
                    success = ProtocolInteractive.getInstance().addDevice(bean);
                    ProtocolInteractive.getInstance().getSingleVIPInfo(devBean.devno,devBean.devname);
                    EventBus.getDefault().post(new EquipmentEventMsg(1, success, bean.dev));
                }
            }
        });
        equipmentView.showDialog();
    }

    @Override
    public void addDeviceToNative() {
        final BeanCollections.DeviceBean deviceBean = equipmentBean.getDeviceBean(equipmentView.getAlarmSwitch()[0]);
        if (isProcess) {
            return;
        }
        isProcess = true;
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                isProcess = false;
                boolean isExist = false;

                // Same clash rules and event codes as addDeviceToServer, but checked against the
                // local list.
                if (AppPresenter.BeanCollections != null && AppPresenter.BeanCollections.nativeDeviceList != null) {
                    for (BeanCollections.DeviceBean bean : AppPresenter.BeanCollections.nativeDeviceList) {
                        if (bean.devname.equals(deviceBean.devname)) {
                            EventBus.getDefault().post(new EquipmentEventMsg(1, 8));
                            isExist = true;
                            break;
                        }
                        if (bean.devno.equals(deviceBean.devno)) {
                            EventBus.getDefault().post(new EquipmentEventMsg(1, 6));
                            isExist = true;
                            break;
                        }
                    }
                }

                if (!isExist) {
                    try {
                        if (deviceBean != null && AppPresenter.BeanCollections != null && AppPresenter.BeanCollections.nativeDeviceList != null) {
                            // The bean is added to the shared list first. An exception here,
                            // including one from the VIP info call, is printed, and the save to
                            // the store still goes ahead.
                            AppPresenter.BeanCollections.nativeDeviceList.add(deviceBean);
                            ProtocolInteractive.getInstance().getSingleVIPInfo(deviceBean.devno,deviceBean.devname);

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    int ret = 1;
                    EyeDeviceManager edm = EyeDeviceManager.getInstance();
                    edm.setContext(mContext);
                    if (!edm.isLoaded())
                        edm.loadStoreAll();
                    else {
                        ULog.e(TAG, "do not load device");
                    }

                    // The converted entry is appended to the list findAllAtList returns, and then
                    // saveStore is called with the device name. ret ends as 1 when saveStore
                    // returns true and 2 otherwise.
                    edm.findAllAtList().add(DButils.beanToInfo(deviceBean));
                    if (edm.saveStore(deviceBean.devname))
                        ret = 1;
                    else {
                        ret = 2;
                    }
                    ULog.d("EquipmentPresenter", "ret ====" + ret + "\ndeviceBean.devno ==" + deviceBean.devno);
                    ULog.d("EquipmentPresenter", "ret ====" + ret + "\ndeviceBean.devno ==" + deviceBean.chaname);
                    edm.updataDeviceList();
                    EventBus.getDefault().post(new EquipmentEventMsg(1, ret, deviceBean.devno));
                }
            }
        });
        equipmentView.showDialog();
    }

    @Override
    public void autoGetChannel() {

        // The channel and its listener are built before the user check, but the channel is only
        // started when a user name is set. An empty or null user returns with no dialog and no
        // event.
        BeanCollections.DeviceBean deviceBean = equipmentBean.getDeviceBean(equipmentView.getAlarmSwitch()[0]);
        MySettingDataSource dataSource = new MySettingDataSource();
        GlnkChannel glnkChannel = new GlnkChannel(dataSource);

        if(isNull(deviceBean.devuser)){
            return;
        }
        autoGetChannelNum = false;

        String devno = deviceBean.devno;
        String devuser = deviceBean.devuser;
        String devpwd = deviceBean.devpwd;
        // Devices with gidtype "1" connect with their devno as ID; the others connect by address
        // and port.
        if(deviceBean.gidtype.equals("1")){
            glnkChannel.setMetaData(devno, devuser, devpwd, 0, 3, 0);
        }
        else {
            int i = devno.lastIndexOf(":");
            String address = devno.substring(0,i);
            int port = Integer.parseInt(devno.substring(i+1));
            ULog.d(TAG,"ip === " + address);
            ULog.d(TAG,"port === " + port);
            glnkChannel.setMetaData2(address, port, devuser, devpwd, 0, 3, 0);
        }

        glnkChannel.setModeChangeable(true);

        // onAuthorized reads the channel count from this field, so it must be set to the channel
        // before it is started.
        if (currentChannel != null) currentChannel.stop();
        currentChannel = glnkChannel;
        glnkChannel.start();

        ULog.d(TAG, "autoGetChannel gid = " + devno + "\n" + "user = " + devuser);
        equipmentView.showDialog();
        // The count field is cleared so that an old value does not stay on screen while detection
        // runs.
        equipmentView.setChannelNums("");
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                waitChannelAutoGetTime = 15;
                // Checks the flag up to 15 times, one second apart. Because of the post-decrement,
                // a counter still above zero after the loop shows that the loop broke early.
                while (waitChannelAutoGetTime-- > 0) {
                    if(autoGetChannelNum) break;
                    SystemClock.sleep(1000);
                }
                // A counter at or below zero is treated as a timeout and posts event 5; otherwise
                // event 2 reports that the listener answered.
                if(waitChannelAutoGetTime<=0){
                    EventBus.getDefault().post(new EquipmentEventMsg(5, 0));
                }
                else {
                    EventBus.getDefault().post(new EquipmentEventMsg(2, 0));
                }
            }
        });
    }

    @Override
    public void autoGetChannelName() {
        BeanCollections.DeviceBean deviceBean = equipmentBean.getDeviceBean(equipmentView.getAlarmSwitch()[0]);

        // The previous name channel is stopped before mChannel is replaced, so at most one name
        // channel is held at a time.
        GetChannelNameDateSource dataSource = new GetChannelNameDateSource();
        if (mChannel != null) mChannel.stop();
        mChannel = new GlnkChannel(dataSource);

        // With no user, the new channel stays in mChannel but is never started.
        if(isNull(deviceBean.devuser)){
            return;
        }
        String devno = deviceBean.devno;
        String devuser = deviceBean.devuser;
        String devpwd = deviceBean.devpwd;

        // The listener keeps the user, password and devno so it can pass them to the view together
        // with the names.
        dataSource.setUPG(devuser, devpwd, devno);
        // This always uses the ID form of setMetaData, whatever the device's gidtype is.
        mChannel.setMetaData(devno, devuser, devpwd, 0, 3, 0);
        mChannel.start();
        ULog.d(TAG, "autoGetChannelName gid = " + devno + "\n" + "user = " + devuser);
        autoGetChannelNum = false;
    }
    /**
     * Listener for the count channel. It only acts in onAuthorized; the other callbacks just log
     * the connection steps.
     */
    class MySettingDataSource extends DataSourceListener2 {

        @Override
        public void onConnected(int mode, String ip, int port) {
            super.onConnected(mode, ip, port);
            ULog.i(TAG, " onConnected");
        }

        @Override
        public void onDisconnected(int arg) {
            super.onDisconnected(arg);
            ULog.i(TAG, " onDisconnected" + arg);

        }

        @Override
        public void onPermision(int arg) {

        }

        @Override
        public void onAuthorized(int arg) {
            super.onAuthorized(arg);
            ULog.i(TAG, " onAuthorized channel ==== " + arg);
            // On result 1, the count is read from the device info map under "channelNum", where it
            // must be an Integer. The channel is stopped and the count is sent to the view as
            // text, so 4 becomes "4".
            if (arg == 1) {
                int channelNum = (Integer)currentChannel.getDeviceInfo().get("channelNum");
                currentChannel.stop();
                autoGetChannelNum = true;
                equipmentView.setChannelNums("" + channelNum);
                ULog.i(TAG, " onAuthorized channel ==== " + channelNum);
            } else if(arg ==2 ) {
                currentChannel.stop();
                autoGetChannelNum = true;
                equipmentView.setChannelNums("-1");
            }
            else {
                ULog.i(TAG, " onAuthorized failed = " + arg);
            }
        }

        @Override
        public void onConnecting() {
            super.onConnecting();
            ULog.i(TAG, " onConnecting");
        }
    }
    /**
     * Listener for the name channel. Once authorized, it asks for the names of all channels and
     * passes the reply to the view with the stored user, password and devno.
     */
    class GetChannelNameDateSource extends DataSourceListener2 {
        private String mUser = null;
        private String mPassword = null;
        private String mGid = null;

        public void setUPG(String user, String password, String gid) {
            mUser = user;
            mPassword = password;
            mGid = gid;
        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            super.onConnected(mode, ip, port);
            ULog.i(TAG, " onConnected");
        }

        @Override
        public void onDisconnected(int arg) {
            super.onDisconnected(arg);
            ULog.i(TAG, " onDisconnected");
        }

        @Override
        public void onPermision(int arg) {

        }

        @Override
        public void onAuthorized(int arg) {
            super.onAuthorized(arg);

            // Only result 1 sends the request, and it also sets the shared flag.
            if (arg == 1) {
                autoGetChannelNum = true;
                JsonObject jo = new JsonObject();
                jo.addProperty("channel", "all");
                String js = jo.toString();
                APP_GET_CHANNEL_NAME_REQ_SEND msg = new APP_GET_CHANNEL_NAME_REQ_SEND();
                // len is the byte length of the JSON in the platform's default charset, and
                // {"channel":"all"} is 17 bytes. The serialized message goes out with code 0x3A01
                // on mChannel.
                msg.len = js.getBytes().length;
                msg.json = js;
                mChannel.sendData(APP_GET_CHANNEL_NAME_REQ, msg.seriealize());
            }

        }

        @Override
        public void onIOCtrl(int type, byte[] data) {
            super.onIOCtrl(type, data);

            // The bytes are decoded with the default charset. When both braces are present, the
            // text is cut from the first '{' to the last '}', which drops anything around the
            // JSON.
            String str = new String(data);
            if (str.contains("{") && str.contains("}")) {
                str = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
            }
            // Only the channel-name response code passes text through. Any other type reports an
            // empty name.
            if ((type == APP_GET_CHANNEL_NAME_RSP)) {
                equipmentView.setChannelName(str, mUser, mPassword, mGid);
            } else {
                equipmentView.setChannelName("", mUser, mPassword, mGid);
            }
        }

        @Override
        public void onConnecting() {
            super.onConnecting();
            ULog.i(TAG, " onConnecting");
        }
    }

    /**
     * Returns true when another device in the list has the same name but a different devno. The
     * entry with the same devno is the device itself and does not count. Null input or a missing
     * list gives false.
     */
    private boolean isDeviceNameExist(BeanCollections.EditDeviceBean deviceBean) {
        if (deviceBean == null) {
            return false;
        }
        List<BeanCollections.DeviceBean> devList = AppPresenter.BeanCollections.nativeDeviceList;
        // When logged in, the server list dlist is searched; otherwise the local list is searched.
        if(AppPresenter.loginInstance != null){
            devList = AppPresenter.BeanCollections.dlist;
        }
        if (devList == null) {
            return false;
        }

        for (BeanCollections.DeviceBean devBean : devList) {
            if (deviceBean.dname.equals(devBean.devname)) {
                if (!deviceBean.dev.equals(devBean.devno)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same test for a local device, always run against nativeDeviceList, with the device's UID
     * compared to each devno.
     */
    private boolean isDeviceNameExist(EyeDeviceInfo deviceBean) {
        if (deviceBean == null) {
            return false;
        }
        List<BeanCollections.DeviceBean> devList = AppPresenter.BeanCollections.nativeDeviceList;
        if (devList == null) {
            return false;
        }

        for (BeanCollections.DeviceBean devBean : devList) {
            if (deviceBean.getDeviceName().equals(devBean.devname)) {
                if (!deviceBean.getUID().equals(devBean.devno)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * True for null or an empty string; a string of spaces counts as a value.
     */
    private boolean isNull(String str) {
        return str == null || str.length() == 0;
    }
}
