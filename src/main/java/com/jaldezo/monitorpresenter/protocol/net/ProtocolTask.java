/*
 * Holds one queued request, with its target device, payload, type, callback and listener, plus the
 * Glnk channel opened for it. ProtocolRequest's worker calls connectToDev, the handler calls
 * sendData once authorization succeeds and keepalive while it waits, and disconnectDev ends it.
 * complete() turns true once the channel is released or failed to start, which is what the worker
 * waits for.
 */
package com.jaldezo.monitorpresenter.protocol.net;

import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.utils.Encrypt;

import glnk.client.GlnkChannel;

public class ProtocolTask {
    private static final String TAG = "ProtocolTask";
    public ProtocolRequest.DataSourcListener dataSoureListener;
    private GlnkChannel channel = null;
    public long taskId;
    public int taskType;
    public DeviceInfo taskDevice;
    public byte[] dataArr;
    public IProtocolResponse callBack;
    /**
     * Set through setEncryDoor by ProtocolRequest before connecting.
     */
    private boolean PWD_ENCRY_DOOR = true;     //密码是否加密
    /**
     * True only between a successful channel.start and disconnectDev.
     */
    private boolean taskExecuted = false;   //任务是否正在执行

    /**
     * 连接设备
     */
    public synchronized void connectToDev() {
        // Reuses a channel left from an earlier call; disconnectDev sets it back to null.
        if (channel == null) {
            channel = new GlnkChannel(dataSoureListener);
        }

        //按开关决定是否传递加密后的密码
        if (PWD_ENCRY_DOOR) {
            // Password bytes go through Encrypt when the flag is on; gid and account are sent as
            // their default-charset bytes either way.
            byte[] data = Encrypt.getEncryPwdByte(taskDevice.devPassword);
            channel.setMetaData(taskDevice.devGid.getBytes(), taskDevice.devAccount.getBytes(),
                    data, 0, 3, 0);
        } else {
            channel.setMetaData(taskDevice.devGid.getBytes(), taskDevice.devAccount.getBytes(),
                    taskDevice.devPassword.getBytes(), 0, 3, 0);
        }

        ULog.v(TAG, "start to connect device");
        channel.setModeChangeable(false);

        int ret = channel.start();
        // A nonzero start result fails the task at once with TLV_T_CONNECT_FAILED and leaves it
        // complete, so the worker moves on.
        if (ret == 0) {
            taskExecuted = true;
        } else {
            callBack.onFailed(IProtocolResponse.TLV_T_CONNECT_FAILED);
            disconnectDev();
        }
    }

    /**
     * 关闭连接
     * 操作完毕，必须关闭连接
     */
    public synchronized void disconnectDev() {
        ULog.v(TAG, "close connected");
        taskExecuted = false;

        if (null != channel) {
            channel.stop();
            channel.release();
            channel = null;
        }
    }


    //发送保活数据
    public synchronized void keepalive() {
        if (null != channel) {
            channel.keepliveReq();
        }
    }


    /**
     * 通道连接成功后发送数据
     */
    public synchronized void sendData() {
        if (null != channel) {
            int ret;
            // Bare-data tasks go through sendManuData; every other task goes through sendData
            // tagged with its type.
            if (ProtocolRequest.TYPE_BARE_DATA == taskType) {
                ret = channel.sendManuData(dataArr);
            } else {
                ret = channel.sendData(taskType, dataArr);
            }
            ULog.v(TAG, "start send data");
            if (ret != 0) {
                ULog.w(TAG, "send data fail");
                // The callback gets the channel's own return code, not one of the TLV constants,
                // and the disconnect marks the task complete.
                callBack.onFailed(ret);
                disconnectDev();
            } else {
                ULog.v(TAG, "send data successed");
            }
        } else {
            ULog.w(TAG, "channel is null");
        }
    }

    public void setEncryDoor(boolean encryDoor) {
        this.PWD_ENCRY_DOOR = encryDoor;
    }

    /**
     * 任务是否结束
     */
    public boolean complete() {
        return !taskExecuted;
    }
}
