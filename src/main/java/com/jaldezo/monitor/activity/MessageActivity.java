/*
 * Shows a pushed alarm as a popup that can appear over the lock screen and turn the display on,
 * filling four text views from the PushMessage in the launch intent. init cancels the matching
 * notification, fills the views, creates the PushPresenter and starts the alarm sound 200 ms
 * later; onNewIntent reruns it for a later alarm. Extra messages from setNewMessage wait in the
 * static queue, which the two buttons consume.
 */
package com.jaldezo.monitor.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.model.push.IPushPresenter;
import com.jaldezo.monitorpresenter.model.push.IPushView;
import com.jaldezo.monitorpresenter.model.push.PushPresenter;
import com.jaldezo.monitorpresenter.model.push.entry.PushMessage;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 豫期推送消息弹出窗口设计
 */
public class MessageActivity extends Activity implements IPushView {
    private static final String TAG = "MessageActivity";

    /**
     * Static, so one backlog is shared by every instance; add appends at the tail and remove takes
     * the head.
     */
    public static ConcurrentLinkedQueue<PushMessage> pusMsgList = new ConcurrentLinkedQueue<>();

    private TextView JBInfoType;
    private TextView JBInfoTime;
    private TextView JBInfoDev;
    private TextView JBInfoChan;
    private IPushPresenter presenter;
    /** Disabled by the view button; enabled again when this popup is destroyed. */
    private KeyguardManager.KeyguardLock kl;
    /**
     * It is built on the main thread while the activity is constructed, so the no-argument
     * constructor binds it to the main looper. The override adds nothing to normal dispatch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

        }

        ;
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ULog.w(TAG, "MessageActivity: " + this + " onCreate");

        // The popup shows above the keyguard and wakes the screen without unlocking; the keyguard
        // is disabled only from the view button.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_message2);

        initView();
        init();
    }

    private void initView() {
        JBInfoType = findViewById(R.id.JBInfo_type);
        JBInfoTime = findViewById(R.id.JBInfo_time);
        JBInfoDev = findViewById(R.id.JBInfo_device);
        JBInfoChan = findViewById(R.id.JBInfo_channelid);

        Button seeJB = findViewById(R.id.seeJB);
        seeJB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wakeUpAndUnlock(MessageActivity.this);

                // Viewing drops the whole backlog instead of paging through it, then answers once.
                pusMsgList.clear();

                // 答复豫期服务器
                presenter.answerMessage();
            }
        });

        Button caneJB = findViewById(R.id.caneJB);
        caneJB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With more than one message queued, the head is shown and the rest kept;
                // otherwise the queue is emptied and the alarm refused. With three queued, two
                // presses show the first two, and the third press clears and refuses, so the last
                // one is never shown.
                if (pusMsgList.size() > 1) {
                    PushMessage pushMsg = pusMsgList.remove();
                    showAlarmMessage(pushMsg);

                } else {
                    pusMsgList.clear();
                    // 注销豫期推送消息
                    // 答复豫期服务器
                    presenter.refusedMessage();

                }
            }
        });
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP makes the acquire itself light the screen. A failure to disable the
     * keyguard is only printed, so the wake step still runs.
     */
    private void wakeUpAndUnlock(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("unLock");
        //解锁
        try {
            kl.disableKeyguard();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                , "bright");

        wl.acquire(10000); //点亮屏幕
        wl.release(); //任务结束后释放
    }

    private void init() {
        // 999 is the default for a missing channel_id, so only other ids cancel a notification; an
        // id of exactly 999 is treated as absent.
        int cancelId = getIntent().getIntExtra("channel_id", 999);
        if (cancelId != 999) {
            ULog.d(TAG, " onCreate 取消通知 = " + cancelId);
            final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(cancelId);
        }

        // One try covers all the view filling: a wrong extra type or a failing getter stops the
        // remaining fields from being set, but the presenter below is still created.
        if (getIntent() != null && getIntent().hasExtra("alarmMessage")) {
            try {
                PushMessage pushMsg = (PushMessage) getIntent().getSerializableExtra("alarmMessage");

                int channelid = 0;
                try {
                    channelid = Integer.valueOf(pushMsg.channelId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //获取报警类型
                JBInfoType.setText(pushMsg.type());
                //获取报警时间
                JBInfoTime.setText(pushMsg.alarmTime());

                //获取设备名称
                String deivceName = "From " + pushMsg.recordName();
                JBInfoDev.setText(deivceName);

                //获取报警通道
                JBInfoChan.setText(pushMsg.getChannelName());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        presenter = new PushPresenter(this, this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.startAlarmAudio(com.common.gooclient.R.raw.alarm);
            }
        }, 200);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ULog.d(TAG, "MessageActivity: " + this + " onNewIntent");

        // Reruns the whole setup on this existing instance, with the new alarm's intent.
        setIntent(intent);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != presenter) {
            presenter.stopAlarmAudio();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // kl is set only after the view button has run, so a popup closed any other way has
        // nothing to re-enable.
        if (kl != null) {
            kl.reenableKeyguard();
        }

        presenter.stopAlarmAudio();
    }

    @Override
    public void finishActivity() {
        finish();
    }


    @Override
    public void jumpToMainActivity(Bundle bundle) {
        // 跳转到Main界面
        Intent mainIntent = new Intent(MessageActivity.this, MainActivity.class);
        // If MainActivity is already in the task, CLEAR_TOP finishes the activities above it; the
        // bundle travels under the key AlarmMessage.
        mainIntent.setFlags(mainIntent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("AlarmMessage", bundle);
        startActivity(mainIntent);
    }

    @Override
    public void setNewMessage(PushMessage msg) {

        // Null is ignored; other messages queue behind any waiting ones without changing what is
        // on screen.
        if (msg == null) {
            return;
        }

        pusMsgList.add(msg);
    }

    /**
     * Unlike init, the device line uses gid(), and the channel label is the kchannelname string
     * plus the one-based channel number.
     */
    public void showAlarmMessage(PushMessage msg) {


        if (msg == null) {
            return;
        }

        int channelid = 0;
        try {
            // A missing or non-numeric channelId leaves 0, which is shown as channel 1; channelId
            // "3" is shown as channel 4.
            channelid = Integer.valueOf(msg.channelId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取报警类型
        JBInfoType.setText(msg.type());
        //获取报警时间
        JBInfoTime.setText(msg.alarmTime());

        //获取设备名称
        String deivceName = "From " + msg.gid();
        JBInfoDev.setText(deivceName);

        //获取报警通道
        String channelname = getResources().getString(com.common.gooclient.R.string.kchannelname) + (channelid + 1);
        JBInfoChan.setText(channelname);
    }
}
