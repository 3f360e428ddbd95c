/*
 * Shows push alarm messages in a list with the newest first, and lets the user open the alarm's
 * camera, delete one message, clear them all, or open alarm settings. The list is the shared
 * PushMsgManager.pushMessageList, which initView prunes to devices still in the device list.
 * MessageAdapter reads that list directly, so every change to it is followed by a notify call.
 * EventBus delivers new-message and login events between registration in onCreateView and
 * unregistration in onDestroyView. Deletions go to PushDBManager as well as to the in-memory list.
 */
package com.jaldezo.monitor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.AlarmSettingActivity;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitor.util.ViewUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.push.entry.PushMessage;
import com.jaldezo.monitorpresenter.model.push.manager.PushDBManager;
import com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentAlarm extends FragmentWithListener implements AdapterView.OnItemClickListener {
    private static final String TAG = "FragmentAlarm";
    ListView listView;
    MessageAdapter msgAdapter;
    TextView show_alarm_setting_list_textview;
    LinearLayout no_info_layout;

    /**
     * Once initView runs, this is the same object as PushMsgManager.pushMessageList, not a copy,
     * so removals here change the shared list. It stays null until onCreateView, so onResume and
     * the event handlers rely on the view having been created.
     */
    List<PushMessage> alarList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_alarm, container, false);
        // initView runs before registering so that alarList and msgAdapter are already set when
        // the first event arrives.
        initView(v);
        // Paired with the unregister in onDestroyView, so a recreated view registers again only
        // after the old registration was removed.
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ULog.d(TAG, "点击时间 time onResume====------->6");
        // Only hides the empty placeholder; it is made visible again only by the clear-all and
        // single-delete paths.
        if (alarList.size() > 0)//list大于0 info隐藏
            no_info_layout.setVisibility(View.GONE);
        //判断是否登陆 决定是否显示定制
        if (null != AppPresenter.loginInstance) {
            // When logged in, the button gets its normal look and is clickable; otherwise it is
            // greyed out and disabled.
            show_alarm_setting_list_textview.setBackground(getResources().getDrawable(com.common.gooclient.R.drawable.local_config_button_selector));
            show_alarm_setting_list_textview.setEnabled(true);
        } else {
            show_alarm_setting_list_textview.setBackgroundColor(getResources().getColor(com.common.gooclient.R.color.bg_aaaaaa));
            show_alarm_setting_list_textview.setEnabled(false);
        }
        // Makes the list rebind every visible row from alarList, so rows reflect changes made to
        // the shared list while the fragment was paused.
        msgAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initView(View v) {
        //设备列表为空 清除list
        alarList = PushMsgManager.pushMessageList;
        // With no device list, every message is dropped; otherwise, messages whose gid matches no
        // device's devno are removed.
        if (null == AppPresenter.BeanCollections.dlist) {
            alarList.clear();
        } else {
            // Walks backwards so that removing index j doesn't shift entries not yet checked: for
            // [a, b, c] with b unknown, j=2 keeps c, j=1 removes b and j=0 keeps a.
            for (int j = alarList.size() - 1; j >= 0; j--){
                if (!haveThisGid(alarList.get(j).gid))
                    alarList.remove(j);
            }
        }

        msgAdapter = new MessageAdapter(getActivity());
        listView = v.findViewById(R.id.alarm_list);
        listView.setAdapter(msgAdapter);
        listView.setOnItemClickListener(this);
        show_alarm_setting_list_textview = v.findViewById(R.id.show_alarm_setting_list_textview);
        show_alarm_setting_list_textview.setOnClickListener(this);

        no_info_layout = v.findViewById(R.id.no_info_layout);
        // The placeholder is hidden only when messages remain after pruning.
        if (alarList.size() > 0)//list大于0 info隐藏
            no_info_layout.setVisibility(View.GONE);

    }

    /**
     * Linear scan comparing each device's devno with gid, returning false when the list is null.
     * It is called once per message, so pruning costs messages × devices comparisons.
     */
    private boolean haveThisGid(String gid) {
        if (null == AppPresenter.BeanCollections.dlist)
            return false;
        for (BeanCollections.DeviceBean deviceBean : AppPresenter.BeanCollections.dlist) {
            if (deviceBean.devno.equals(gid))
                return true;
        }
        return false;
    }

    /**
     * Row clicks are handled by the listeners set on each row's root in getView, so this stays
     * empty.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v) {
        // 定制提醒消息
        if (v.getId() == R.id.show_alarm_setting_list_textview) {
            // Login is checked again here, in addition to setEnabled, so a click while logged out
            // opens nothing.
            if (null != AppPresenter.loginInstance) {
                startActivity(new Intent(getActivity(), AlarmSettingActivity.class));
            }
            //删除所有提醒
        } else if (v.getId() == R.id.action_right_bto) {
            // An empty list shows a toast instead of the confirmation dialog.
            if (alarList.size() > 0) {
                new AlertDialog.Builder(getActivity()).setTitle(getString(com.common.gooclient.R.string.kWarning)).setIcon(android.R.drawable.ic_lock_power_off).setMessage(getString(com.common.gooclient.R.string.kClearAlarmInformation)).setPositiveButton(getString(com.common.gooclient.R.string.kConfirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the stored messages first, then the shared in-memory list, then
                        // redraws the list.
                        PushDBManager.clearPushMessage();
                        alarList.clear();
                        msgAdapter.notifyDataSetChanged();
                        //显示提示无消息
                        no_info_layout.setVisibility(View.VISIBLE);
                    }
                }).setNegativeButton(getString(com.common.gooclient.R.string.kCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                ToastUtil.showToast(getActivity(), com.common.gooclient.R.string.kNoAlarmMessage);
            }
        }
    }


    /**
     * Reads alarList on every call instead of holding its own copy, so counts and rows follow any
     * change to the shared list once it is notified.
     */
    class MessageAdapter extends BaseAdapter {
        private final String TAG = getClass().getSimpleName();
        private Context mContext;

        public MessageAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return alarList.size();
        }

        @Override
        public Object getItem(int position) {
            return alarList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position and is not tied to a message.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row inflates its views and caches them in a ViewHolder; a recycled row reuses
            // the holder stored in its tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_news_alarm_list, null);
                holder = new ViewHolder();
                holder.lyRoot = ViewUtil.getLinearLayoutById(convertView, R.id.ly_root);
                holder.tvNameChannel = ViewUtil.getTextViewById(convertView, R.id.tv_name_channel);
                holder.tvGid = ViewUtil.getTextViewById(convertView, R.id.tv_gid);
                holder.tvAlarmType = ViewUtil.getTextViewById(convertView, R.id.tv_alarm_type);
                holder.tvTime = ViewUtil.getTextViewById(convertView, R.id.tv_alalrm_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 列表倒序显示，最新的消息在最上面
            final int i = alarList.size();
            // Maps the display position to the list index in reverse: with 5 messages, position 0
            // shows index 4 and position 4 shows index 0. The listeners below capture both i and
            // position.
            final PushMessage item = alarList.get(i - 1 - position);

            String cameraName = "";
            // Messages without a channelId get an empty name instead of a lookup.
            if (!TextUtils.isEmpty(item.channelId))
                cameraName = getDeviceAndChannelName(item.gid, item.channelId);

            holder.tvNameChannel.setText(cameraName);
            holder.tvGid.setText(item.gid());
            holder.tvAlarmType.setText(item.type());
            holder.tvTime.setText(item.alarmTime());
            setTextColor(item.isHaveWatched(), holder);

            // A row click switches the main activity to live view and looks in
            // MonitorApp.mBeanCollections.dlist for the device whose devno equals the message gid.
            // It then marks the message watched, stores that, and requests playback.
            holder.lyRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("comfrom", "alarm");
                    bundle.putString("gid", item.gid());
                    ((MainActivity) getActivity()).switchLiveShow();
                    LogUtil.v("FreecamPro", "gid=" + item.gid());

                    // Holds at most one DeviceInfo because the loop breaks at the first match; if
                    // no device matches, the posted list is empty.
                    final ArrayList<DeviceInfo> selectedChildren = new ArrayList<DeviceInfo>();
                    DeviceInfo g = new DeviceInfo();

                    if (MonitorApp.mBeanCollections.dlist != null) {
                        for (BeanCollections.DeviceBean d : MonitorApp.mBeanCollections.dlist) {
                            if (d.devno.equals(item.gid())) {
                                // channelId must be decimal text here, because Integer.valueOf
                                // throws NumberFormatException otherwise.
                                if (!TextUtils.isEmpty(item.channelId()))
                                    g.setChannel(Integer.valueOf(item.channelId()));
                                g.setDevname(d.devname);
                                g.setDevuser(d.devuser);
                                g.setDevpwd(d.devpwd);
                                g.setDevno(d.devno);
                                g.setGidtype(d.gidtype);
                                selectedChildren.add(g);

                                item.setHaveWatched(true);
                                // Redraws so the row switches to the grey watched colour; the
                                // change is then persisted.
                                MessageAdapter.this.notifyDataSetChanged();
                                PushDBManager.updatePushMessage(item);
                                break;
                            }
                        }
                        //启动切换
                        ThreadPoolUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on a pool thread and waits one second after switchLiveShow
                                // before posting PlayInfoMessage with the chosen devices and 1.
                                // Nothing is posted when the device list is null.
                                SystemClock.sleep(1000);
                                EventBus.getDefault().post(new PlayInfoMessage(selectedChildren, 1));
                            }
                        });
                    }

                }
            });
            holder.lyRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(getActivity()).setTitle(getString(com.common.gooclient.R.string.kWarning))
                            .setMessage(getString(com.common.gooclient.R.string.kConformDelete))
                            .setPositiveButton(getString(com.common.gooclient.R.string.kConfirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uses the index captured when this row was bound, deleting
                                    // the database record first and then the same entry from the
                                    // list.
                                    PushDBManager.deletePushMessage(alarList.get(i - 1 - position));
                                    alarList.remove(i - 1 - position);
                                    msgAdapter.notifyDataSetChanged();
                                    // Deleting the last message brings back the empty placeholder.
                                    if (alarList.isEmpty())
                                        no_info_layout.setVisibility(View.VISIBLE);

                                }
                            }).setNegativeButton(getString(com.common.gooclient.R.string.kCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    // Returning true consumes the long press so the row's normal click doesn't
                    // also fire.
                    return true;
                }
            });
            return convertView;
        }


        /**
         * Unwatched messages are black and watched ones grey, across all four text fields.
         */
        private void setTextColor(boolean isHaveWatched, ViewHolder holder) {
            int type_color = getResources().getColor(com.common.gooclient.R.color.black);
            if (isHaveWatched) {
                type_color = getResources().getColor(com.common.gooclient.R.color.grey_6e6e6e);
            }
            holder.tvAlarmType.setTextColor(type_color);
            holder.tvNameChannel.setTextColor(type_color);
            holder.tvGid.setTextColor(type_color);
            holder.tvTime.setTextColor(type_color);
        }

        private class ViewHolder {

            public LinearLayout lyRoot;
            public TextView tvNameChannel;
            public TextView tvGid;
            public TextView tvAlarmType;
            public TextView tvTime;
        }

    }

    /**
     * EventBus calls this on the main thread for each posted PushMessage. The event object isn't
     * added here; the adapter redraws from the shared list, and the placeholder is hidden if the
     * list now has entries.
     */
    public void onEventMainThread(PushMessage info) {
        if (alarList.size() > 0)//list大于0 info隐藏
            no_info_layout.setVisibility(View.GONE);
        msgAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(String msg) {
        // Only the Login_Success string enables the settings button; nothing here disables it
        // again, which is left to onResume.
        if ("Login_Success".equals(msg)) {
            if (null != AppPresenter.loginInstance) {
                show_alarm_setting_list_textview.setBackground(getResources().getDrawable(com.common.gooclient.R.drawable.local_config_button_selector));
                show_alarm_setting_list_textview.setEnabled(true);
            }
        }
    }


    // 根据gid和channelid 获取设备和通道名称
    private String getDeviceAndChannelName(String gid, String channelId) {
        // Returns the gid when there is no device list, and an empty string when no device
        // matches.
        if (null == AppPresenter.BeanCollections.dlist)
            return gid;
        String name = "";
        for (BeanCollections.DeviceBean deviceBean : AppPresenter.BeanCollections.dlist) {
            if (deviceBean.devno.equals(gid)) {
                // The default name is the kCamera string plus the channel number counted from 1,
                // so channelId "0" gives that string followed by 1.
                String channelName = getResources().getString(com.common.gooclient.R.string.kCamera) + (Integer.valueOf(channelId) + 1);
                // Channel names are parsed from chaname once and cached on the device bean in
                // chNameMap; later calls read the cache.
                if (null == deviceBean.chNameMap) {
                    deviceBean.chNameMap = BeanCollections.splitterChName(deviceBean.chaname);
                    if (deviceBean.chNameMap.containsKey(channelId)) {
                        channelName = deviceBean.chNameMap.get(channelId);
                    }
                } else {
                    if (deviceBean.chNameMap.containsKey(channelId)) {
                        channelName = deviceBean.chNameMap.get(channelId);
                    }
                }
                // If several devices share the gid, the last match wins.
                name = deviceBean.devname + "-" + channelName;
            }
        }
        return name;
    }
}
