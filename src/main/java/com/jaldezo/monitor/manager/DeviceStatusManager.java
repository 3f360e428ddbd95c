package com.jaldezo.monitor.manager;

import android.content.Context;
import android.content.Intent;

import com.jaldezo.monitor.util.ULog;

import java.util.concurrent.ConcurrentHashMap;

import glnk.io.OnDeviceStatusChangedListener;

/**
 * Receives the glnk SDK's device status callbacks (SDKInitManager registers it), keeps the last
 * status of every device id in statusMap and tells the screens through Context.sendBroadcast.
 * The map entry is written before the broadcast, because receivers ignore ids not in the map.
 */
public class DeviceStatusManager implements OnDeviceStatusChangedListener {
    private static final String TAG = "DeviceStatusManager";

    public static final String ACTION_ON_CHANGED = "com.jaldezo.monitor.manager.DeviceStatusManager.OnChanged.CALL";
    public static final String ACTION_ON_PUSH_SVR_INFO = "com.jaldezo.monitor.manager.DeviceStatusManager.onPushSvrInfo.CALL";

    /**
     * Last known status per device id (devno).
     */
    public static ConcurrentHashMap<String, DeviceStatusObject> statusMap = new ConcurrentHashMap<String, DeviceStatusObject>();

    private static DeviceStatusManager instance;
    private Context mContext;

    private DeviceStatusManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceStatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceStatusManager(context);
        }
        return instance;
    }

    public ConcurrentHashMap<String, DeviceStatusObject> getStatusMap() {
        return statusMap;
    }

    private DeviceStatusObject getOrCreate(String devId) {
        DeviceStatusObject object = statusMap.get(devId);
        if (object == null) {
            object = new DeviceStatusObject();
            DeviceStatusObject old = statusMap.putIfAbsent(devId, object);
            if (old != null) {
                object = old;
            }
        }
        return object;
    }

    /**
     * Status as the SDK reports it: above 0 online, 0 offline, negative values are errors
     * (-1 bad GID, -2 offline).
     */
    @Override
    public void onChanged(String devId, int status) {
        ULog.d(TAG, "onChanged devId = " + devId + " status = " + status);
        if (devId == null) {
            return;
        }
        getOrCreate(devId).setDevStatus(status);
        Intent intent = new Intent(ACTION_ON_CHANGED);
        intent.putExtra("devId", devId);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onPushSvrInfo(String devId, String ip, int port) {
        ULog.d(TAG, "onPushSvrInfo devId = " + devId + " ip = " + ip + " port = " + port);
        if (devId == null) {
            return;
        }
        DeviceStatusObject object = getOrCreate(devId);
        object.setPushSvrIp(ip);
        object.setPushSvrPort(port);
        Intent intent = new Intent(ACTION_ON_PUSH_SVR_INFO);
        intent.putExtra("devId", devId);
        mContext.sendBroadcast(intent);
    }

    /**
     * What is known about one device: its status and the push server it reported.
     */
    public static class DeviceStatusObject {
        private volatile int devStatus;
        private volatile String pushSvrIp;
        private volatile int pushSvrPort;

        public int getDevStatus() {
            return devStatus;
        }

        public void setDevStatus(int devStatus) {
            this.devStatus = devStatus;
        }

        public String getPushSvrIp() {
            return pushSvrIp;
        }

        public void setPushSvrIp(String pushSvrIp) {
            this.pushSvrIp = pushSvrIp;
        }

        public int getPushSvrPort() {
            return pushSvrPort;
        }

        public void setPushSvrPort(int pushSvrPort) {
            this.pushSvrPort = pushSvrPort;
        }
    }
}
