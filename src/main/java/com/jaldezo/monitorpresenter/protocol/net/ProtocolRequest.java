/*
 * Runs device requests one at a time over Glnk channels. ProtocolSendData wraps each request in a
 * ProtocolTask, queues it in mTasks, makes sure a pool worker is draining the queue, and schedules
 * a 60-second timeout for it. The worker connects each task in turn and waits until it is
 * complete. Channel events reach DataSourcListener on library threads and are posted to myHandler,
 * which sends the payload after authorization, keeps the link alive, delivers results or failures
 * to the task's callback and then stops the task. currentTask and taskCompleted are shared by the
 * worker, the timeout runnables and the handler.
 */
package com.jaldezo.monitorpresenter.protocol.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.utils.DataUtil;
import com.jaldezo.monitorpresenter.protocol.utils.ProtocolThreadPool;

import glnk.client.DataSourceListener2;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ProtocolRequest {
    /**
     * Published through double-checked locking in getInstanse; volatile keeps other threads from
     * seeing a partly built instance.
     */
    private static volatile ProtocolRequest singleton = null;
    private static final String TAG = "ProtocolRequest";
    /**
     * Pending tasks in arrival order; the current task has been polled out, so it is no longer
     * here. It is created on the first getInstanse call, so that call must come before
     * ProtocolSendData.
     */
    public static ConcurrentLinkedQueue<ProtocolTask> mTasks;
    /**
     * The task whose channel is open; handler messages other than TIME_OUT act on it, and
     * stopCurrentTask clears it.
     */
    private ProtocolTask currentTask;
    /**
     * True when no worker is draining the queue; executeTask starts a worker only while this is
     * true and clears it at once, so a second call does not start a second worker.
     */
    private boolean taskCompleted = true;
    /**
     * Copied into every task built here, replacing the task's own default, so passwords go out
     * without Encrypt while this stays false.
     */
    private boolean PWD_ENCRY_DOOR = false;

    private static final int CONNECTED_FAILED = -10;

    /**
     * Message code for the repeating keepalive; stopCurrentTask removes any pending one.
     */
    private static final int CONNECT_KEEPALIEV = 5566;
    //回调信息
    private static final int RETURN_DATA = 1;
    private static final int RETURN_MANU_DATA = 2;
    private static final int TIME_OUT = 3;
    private static final int AUTHORIZED_SUCCEED = 0;
    private static final int AUTHORIZED_FAILED = -1;

    private static final String Bundle_Key = "data";

    /**
     * Task type that tells ProtocolTask.sendData to use sendManuData instead of sendData with a
     * type.
     */
    public static final int TYPE_BARE_DATA = -987;

    /**
     * Milliseconds a task may stay queued or current before its timeout runnable reports
     * TLV_T_TIME_OUT.
     */
    private static final int time_out_value = 60000;
    /**
     * Milliseconds between keepalive requests while a task is connected.
     */
    private static final int time_keepalive_value = 20000;

    /**
     * Built with no Looper, so it runs on the Looper of the thread that first calls getInstanse;
     * every callback delivered from here, and every stopCurrentTask it makes, runs on that thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            byte[] data;
            switch (message.what) {
                case CONNECTED_FAILED:
                    ULog.w(TAG, "connected fail");
                    // Only the current task's listener counts; a disconnect reported by an earlier
                    // task's channel after it was stopped carries a different listener and is
                    // ignored.
                    if (null != currentTask && currentTask.dataSoureListener == message.obj) {
                        currentTask.callBack.onFailed(IProtocolResponse.TLV_T_CONNECT_FAILED);
                        stopCurrentTask();
                    }
                    break;
                case AUTHORIZED_SUCCEED:
                    ULog.v(TAG, "authorized succeed");
                    if (null != currentTask) {
                        // The payload goes out only after the device accepts the credentials; the
                        // first keepalive follows 20 seconds later.
                        currentTask.sendData();

                        Message message_keep = new Message();
                        message_keep.what = CONNECT_KEEPALIEV;
                        myHandler.sendMessageDelayed(message_keep, time_keepalive_value);
                    }
                    break;
                case AUTHORIZED_FAILED:
                    ULog.w(TAG, "login fail");
                    // Authorization result 2 maps to wrong account info (2); any other result that
                    // is not 1 maps to login failed (-10).
                    if (2 == message.arg1) {
                        currentTask.callBack.onFailed(IProtocolResponse.TLV_T_LOGIN_ERR_INFO);
                    } else {
                        currentTask.callBack.onFailed(IProtocolResponse.TLV_T_LOGIN_FAILED);
                    }
                    stopCurrentTask();
                    break;
                case CONNECT_KEEPALIEV:
                    ULog.v(TAG, "keep alive");
                    // Reschedules itself every 20 seconds until stopCurrentTask removes the
                    // pending keepalive.
                    currentTask.keepalive();

                    Message message2 = new Message();
                    message2.what = CONNECT_KEEPALIEV;
                    myHandler.sendMessageDelayed(message2, time_keepalive_value);
                    break;
                case RETURN_DATA:
                    int type = message.arg1;
                    // Type 49 leaves the task current with its channel and keepalive running, so
                    // it ends by timeout, disconnect or a later reply.
                    if (49 == type) {
                        //简单指令不回调
                        break;
                    }
                    try {
                        data = message.getData().getByteArray(Bundle_Key);
                        ULog.v(TAG, "return  data = " + DataUtil.getHexString(data));
                        // The IO control type is passed through as procolSucceedType; the task is
                        // stopped even if the callback throws.
                        currentTask.callBack.onSucceed(message.arg1, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stopCurrentTask();
                    break;
                case RETURN_MANU_DATA:
                    try {
                        data = message.getData().getByteArray(Bundle_Key);
                        ULog.v(TAG, "return manu data = " + DataUtil.getHexString(data));
                        // Manufacturer data carries no type, so arg1 is 0 here.
                        currentTask.callBack.onSucceed(message.arg1, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stopCurrentTask();
                    break;
                case TIME_OUT:
                    ULog.w(TAG, "time out");
                    ((IProtocolResponse) message.obj).onFailed(IProtocolResponse.TLV_T_TIME_OUT);
                    // arg1 1 marks a task that timed out while still queued; it never opened a
                    // channel, so the current task, which belongs to another request, is left
                    // alone.
                    if (1 != message.arg1) {
                        stopCurrentTask();
                    }
                    break;
            }
            super.handleMessage(message);
        }
    };

    /**
     * 单例模式
     *
     * @return 单例唯一标识
     */
    public static ProtocolRequest getInstanse() {
        if (singleton == null) {
            synchronized (ProtocolRequest.class) {
                if (singleton == null) {
                    singleton = new ProtocolRequest();
                }
                if (null == mTasks) {
                    mTasks = new ConcurrentLinkedQueue<ProtocolTask>();
                }
            }
        }
        return singleton;
    }

    /**
     * 处理通信事件
     */
    public synchronized void ProtocolSendData(int type, DeviceInfo deviceInfo, byte[] srcData,
                                              final IProtocolResponse callBack) {
        ULog.v(TAG, "src data = " + DataUtil.getHexString(srcData));
        final ProtocolTask task = new ProtocolTask();
        // This clock value is the key that hasTask and the timeout runnable use to find the task.
        task.taskId = System.currentTimeMillis();
        task.taskType = type;
        task.taskDevice = deviceInfo;
        task.dataArr = srcData;
        task.callBack = callBack;
        // Each task gets its own listener so handler messages can be matched to it.
        task.dataSoureListener = new DataSourcListener();
        task.setEncryDoor(PWD_ENCRY_DOOR);

        mTasks.add(task);

        // Starts a queue worker if none is running; the task itself is connected later, on the
        // worker thread.
        executeTask();
        // One pooled thread per request sleeps for the full 60 seconds, then checks whether the
        // task is still waiting or still current.
        ProtocolThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time_out_value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Still queued after 60 seconds: fail it with arg1 1 and drop it, so the worker
                // never connects it.
                if (hasTask(task.taskId)) {
                    ULog.v(TAG, "\u8fd8\u672a\u6267\u884c");
                    Message message = new Message();
                    message.what = TIME_OUT;
                    message.arg1 = 1;
                    message.obj = callBack;
                    myHandler.sendMessage(message);
                    mTasks.remove(task);
                }
                // Still current after 60 seconds: the handler fails and stops it, letting the
                // worker move on. A task that already finished matches neither check, and the
                // runnable just ends.
                if (currentTask != null && currentTask.taskId == task.taskId) {
                    Message message = new Message();
                    message.what = TIME_OUT;
                    message.obj = callBack;
                    myHandler.sendMessage(message);
                }

            }
        });
    }

    /**
     * 新添任务是否还在队列中
     */
    private boolean hasTask(long taskId) {
        for (ProtocolTask task : mTasks) {
            if (task.taskId == taskId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 循环执行队列中任务
     */
    private synchronized void executeTask() {
        // Empty queue: mark idle so the next ProtocolSendData starts a worker.
        if (0 >= mTasks.size()) {
            taskCompleted = true;
            return;
        }
        if (taskCompleted) {
            ProtocolThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    while (mTasks.size() > 0) {
                        // Polls every 50 ms until the current task's channel is released, which
                        // happens when the handler stops it or its connect fails.
                        while (null != currentTask && (!currentTask.complete())) {
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (mTasks.size() > 0) {
                            // Releases the previous task's channel and keepalive before the next
                            // one connects, so only one channel is open at a time.
                            stopCurrentTask();

                            // May be null if a timeout runnable removed the last task after the
                            // size check.
                            currentTask = mTasks.poll();
                            if(currentTask != null){
                                currentTask.connectToDev();
                            }


                            taskCompleted = false;
                        }
                    }
                    // Re-checks under the lock, so a task added after the loop's last size check
                    // gets a new worker instead of waiting.
                    synchronized (ProtocolRequest.this) {
                        taskCompleted = true;
                        executeTask();
                    }
                }
            });
            // Set before returning, so a call arriving before the worker starts does not launch
            // another.
            taskCompleted = false;
        }
    }

    /**
     * 停止当前任务
     */
    private void stopCurrentTask() {
        // Keepalives are cancelled first so none fires after the task is gone.
        myHandler.removeMessages(CONNECT_KEEPALIEV);
        if (null != currentTask) {
            currentTask.disconnectDev();
            currentTask = null;
        }
    }

    /**
     * Glnk设备事件处理
     */
    public class DataSourcListener extends DataSourceListener2 {
        @Override
        public void onPermision(int result) {
        }

        /**
         * 连接过程中IO控制过程。
         *
         * @param type Io控制命令类型
         * @param data 不同命令类型包含的附加数据不同
         */
        @Override
        public void onIOCtrl(int type, byte[] data) {
            super.onIOCtrl(type, data);
            ULog.v(TAG, "onIOCtrl type = " + type + " data:" + new String(data));

            // Hands the reply to the handler thread; arg1 carries the IO control type so the
            // handler can skip type 49.
            Bundle bundle = new Bundle();
            bundle.putByteArray(Bundle_Key, data);
            Message message = new Message();
            message.what = RETURN_DATA;
            message.arg1 = type;
            message.setData(bundle);
            myHandler.sendMessage(message);

        }

        /**
         * 授权结果回调。
         *
         * @param result 返回结果，1为成功
         */
        @Override
        public void onAuthorized(int result) {
            super.onAuthorized(result);
            ULog.i(TAG, "onAuthorized result:" + result);
            // 1 means authorized; otherwise the raw result goes in arg1 so the handler can tell
            // code 2 apart.
            if (result == 1) {
                Message message = new Message();
                message.what = AUTHORIZED_SUCCEED;
                myHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = AUTHORIZED_FAILED;
                message.arg1 = result;
                myHandler.sendMessage(message);
            }
        }

        /**
         * 连接断开。
         *
         * @param errcode 错误码
         */
        @Override
        public void onDisconnected(int errcode) {
            super.onDisconnected(errcode);
            ULog.v(TAG, "onDisconnected errcode = " + errcode);
            Message message = new Message();
            message.what = CONNECTED_FAILED;
            message.arg1 = errcode;
            // The listener itself is sent so the handler can check it against the current task's.
            message.obj = this;
            myHandler.sendMessage(message);
        }

        /**
         * 通道连接成功。
         */
        @Override
        public void onConnected(int mode, String ip, int port) {
            ULog.v(TAG, "connect device succeed");
            super.onConnected(mode, ip, port);
        }

        /**
         * 回调事件
         *
         * @param data
         */
        @Override
        public void onIOCtrlByManu(byte[] data) {
            ULog.v(TAG, "onIOCtrlByManu");
            Bundle bundle = new Bundle();
            bundle.putByteArray(Bundle_Key, data);
            Message message = new Message();
            message.what = RETURN_MANU_DATA;
            message.setData(bundle);
            myHandler.sendMessage(message);
            super.onIOCtrlByManu(data);
        }
    }
}
