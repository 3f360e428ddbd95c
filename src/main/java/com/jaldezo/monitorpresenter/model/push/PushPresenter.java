/*
 * Runs the incoming-alarm screen from the shared static queue PushMsgManager.alarList. The
 * constructor takes the head message for display, refusing shows the next message or closes the
 * screen once the queue is empty, and the back key discards one queued message. startAlarmAudio
 * must create the player first, because answerMessage returns early without it. Answering opens
 * the main screen, marks the message watched and then posts two EventBus events from a pool
 * thread.
 */
package com.jaldezo.monitorpresenter.model.push;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;

import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.push.entry.PushMessage;
import com.jaldezo.monitorpresenter.model.push.entry.ReceivePushMsg;
import com.jaldezo.monitorpresenter.model.push.manager.PushDBManager;
import com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PushPresenter implements IPushPresenter {

    private static final String TAG = "PushPresenter";
    private IPushView pushView;
    /**
     * Holds the current alarm, and is null if the queue was empty when the constructor polled it.
     */
    private PushMessage alarmMessage;
    // 报警铃声
    private MediaPlayer alarmAudio;
    private Context mContext;
    /**
     * Stays 0, or keeps its last value, when the alarm's channel id does not parse.
     */
    private int channelId = 0;
    private final int loopCount = 5;
    /**
     * Counts completed plays for the manual loop in startAlarmAudio. It is never reset, so it
     * carries across every start call on this presenter.
     */
    private int currentLoopCount = 0;

    public PushPresenter(Context context, IPushView view) {
        mContext = context;
        pushView = view;
        initView();
    }

    private void initView() {
        // poll removes the head of the queue and returns null when the queue is empty.
        alarmMessage = PushMsgManager.alarList.poll();
        pushView.setNewMessage(alarmMessage);
    }

    @Override
    public void answerMessage() {
        // Answering is also ignored once stopAlarmAudio has released the player.
        if (alarmAudio == null) return;

        try {
            // If alarmMessage is null, this throws inside the try and is caught, and the check
            // below then returns. A non-numeric id leaves channelId unchanged.
            channelId = Integer.valueOf(alarmMessage.channelId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (alarmMessage == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("comfrom", "alarm");
        bundle.putString("gid", "" + alarmMessage.gid());
        bundle.putString("channelid", "" + channelId);
        // The jump is requested before the device list check, so it happens even when dlist is
        // null, while the watched marking and the events below are then skipped.
        pushView.jumpToMainActivity(bundle);
        //这里首先拿到DeviceInfo和gid
        if (AppPresenter.BeanCollections.dlist == null) return;
        final ArrayList selectedChildren = new ArrayList<>();
        DeviceInfo deviceInfo = new DeviceInfo();
        // The first device whose devno equals the alarm's gid fills one DeviceInfo. If nothing
        // matches, selectedChildren stays empty but is still posted below.
        for (BeanCollections.DeviceBean nodeModel : AppPresenter.BeanCollections.dlist) {
            if (nodeModel.devno.equals(alarmMessage.gid())) {
                deviceInfo.setChannel(channelId);
                deviceInfo.setDevname(nodeModel.devname);
                deviceInfo.setDevuser(nodeModel.devuser);
                deviceInfo.setDevpwd(nodeModel.devpwd);
                deviceInfo.setDevno(nodeModel.devno);
                //获取当前的 设备的GidType
                deviceInfo.setGidtype(nodeModel.gidtype);
                selectedChildren.add(deviceInfo);

                LogUtil.i(TAG, "devname=" + deviceInfo.getDevname() + " devno = " + deviceInfo.getDevno());
                break;
            }
        }
        // Every stored message with the same PushId is marked watched and written back through
        // PushDBManager, so duplicates are all updated.
        for (PushMessage pushMessage : PushMsgManager.pushMessageList) {
            if (pushMessage.PushId.equals(alarmMessage.PushId)) {
                pushMessage.setHaveWatched(true);
                PushDBManager.updatePushMessage(pushMessage);
            }
        }

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // 这里发送数据到主界面
                SystemClock.sleep(500);
                // ReceivePushMsg is posted about 500 ms after the task starts and PlayInfoMessage
                // about 1000 ms after that, always in this order and off the caller's thread.
                EventBus.getDefault().post(new ReceivePushMsg());
                SystemClock.sleep(1000);
                EventBus.getDefault().post(new PlayInfoMessage(selectedChildren, 1, 1));
            }
        });
        // finishActivity runs at once without waiting for the posting task, and the alarm player
        // is not released here.
        pushView.finishActivity();
    }

    @Override
    public void refusedMessage() {
        // With no next alarm, the ringtone is released and the screen closes. Otherwise the next
        // alarm replaces alarmMessage and the ringtone keeps playing.
        if (PushMsgManager.alarList.isEmpty()) {
            //如果 当前队列里面已经是空的消息的话  ，直接就拒绝掉吧 停掉铃声等等
            if (alarmAudio != null) {
                alarmAudio.release();
                alarmAudio = null;
            }
            pushView.finishActivity();
        } else {
            // 有消息 显示下一条消息
            PushMessage message = alarmMessage = PushMsgManager.alarList.poll();
            pushView.setNewMessage(message);
            ULog.i(TAG, "caneJBButton 显示新的报警");
        }
    }

    @Override
    public void startAlarmAudio(int resId) {
        if (alarmAudio == null) {
            // An existing player is reused. MediaPlayer.create returns null when the resource
            // cannot be prepared, which skips the whole block and leaves showMessage unchanged.
            alarmAudio = MediaPlayer.create(mContext, resId);
        }
        if (alarmAudio != null) {
            alarmAudio.setLooping(false);
            // 播放报警声音
            alarmAudio.start();
            alarmAudio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 播放音频播放完毕事件
                    ULog.d(TAG, "MediaPlayer Complete. " + currentLoopCount);

                    // Looping is done by hand. On a fresh presenter, the completions at counts 0
                    // to 4 restart playback and the one at count 5 stops it, so the sound plays
                    // six times.
                    if (currentLoopCount == loopCount) {
                        mp.stop();
                    } else {
                        mp.start();
                    }
                    currentLoopCount++;
                }
            });
            // showMessage is set only when a player exists, while stopAlarmAudio clears it
            // unconditionally.
            PushMsgManager.showMessage = true;
        }
    }

    @Override
    public void stopAlarmAudio() {
        PushMsgManager.showMessage = false;
        if (alarmAudio != null) {
            alarmAudio.release();
            alarmAudio = null;
        }
    }

    /**
     * The discarded message is never shown or marked watched.
     */
    @Override
    public void pressKeyBack() {
        // 返回时移除队列中的下一条报警消息
        PushMsgManager.alarList.poll();
    }

}
