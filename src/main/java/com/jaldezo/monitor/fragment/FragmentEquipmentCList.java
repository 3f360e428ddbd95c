/*
 * Shows the device list from one of two shared lists: the local list
 * (MonitorApp.mBeanCollections.nativeDeviceList) when AppPresenter.loginInstance is null, and the
 * account list (dlist) otherwise. The adapter, clicks and long presses all choose between them by
 * that same test. refreshDeviceList rereads both references on resume and when the fragment is
 * unhidden, toggles the empty-state layout and redraws. A tap opens EquipmentInfoActivity; a long
 * press confirms deletion, done locally on the main thread or through the server on a pool thread.
 * Results return over EventBus: an Integer closes the wait dialog, and a matching device status
 * redraws the list.
 */
package com.jaldezo.monitor.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.EquipmentInfoActivity;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.AppPresenter;

import common.device.EyeDeviceManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FragmentEquipmentCList extends FragmentWithListener implements AdapterView.OnItemClickListener
        , AdapterView.OnItemLongClickListener {
    private static final String TAG = "FragmentEquipmentCList";

    private View rootView;
    private Context mContext;
    private DialogUtil mPdWait;
    /**
     * Volatile because delDevice sets it on the main thread and a pool thread clears it; while
     * true, further delete requests return at once.
     */
    private volatile boolean isProcess = false;

    private int delPosition;
    private EquipmentListAdapter equipmentAdapter;
    ListView listView;
    /**
     * Holds the same object as MonitorApp.mBeanCollections.dlist, not a copy, so removals through
     * it change the shared list.
     */
    ArrayList<BeanCollections.DeviceBean> deviceList;
    /**
     * Shares its object with nativeDeviceList in the same way; it is the list shown while no login
     * exists.
     */
    ArrayList<BeanCollections.DeviceBean> olddevicelist;
    LinearLayout no_info_layout;

    /**
     * Keeps EventBus from registering twice when onCreateView runs again on the retained instance;
     * onDestroyView clears it.
     */
    private boolean isEventBusRegister = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object survives configuration changes, so fields such as the list
        // references persist while onCreateView builds a fresh view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_equipment_clist, container, false);
        initView(rootView);

        mPdWait = new DialogUtil(getActivity());
        // Registration follows initView, so an event handler that calls equipmentAdapter finds it
        // already set.
        if (!isEventBusRegister) {
            EventBus.getDefault().register(this);
            isEventBusRegister = true;
        }
        return rootView;
    }

    /**
     * The adapter reads the fragment's list fields directly, so it is given no data here; the
     * fragment itself handles both click kinds.
     */
    private void initView(View rootView) {
        equipmentAdapter = new EquipmentListAdapter();
        listView = rootView.findViewById(R.id.list_view_equipment);
        listView.setAdapter(equipmentAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        no_info_layout = rootView.findViewById(R.id.no_info_layout);
    }


    public void onResume() {
        super.onResume();
        ULog.d(TAG, "onResume  = ");
        // Every resume rereads the shared lists, so devices added or removed elsewhere appear
        // here.
        refreshDeviceList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isEventBusRegister) {
            EventBus.getDefault().unregister(this);
            isEventBusRegister = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        ULog.d(TAG, "onHiddenChanged hidden = " + hidden);
        // onHiddenChanged can arrive before any view exists; refreshDeviceList needs
        // no_info_layout and equipmentAdapter, which only initView sets.
        if (!hidden && rootView != null) {
            refreshDeviceList();
        }
    }

    @Override
    public void onHide() {
        // Only hides the ListView; the lists and adapter stay as they are, and onShow makes the
        // view visible again.
        super.onHide();
        ULog.d(TAG, "onHide  = ");
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        ULog.d(TAG, "onShow  = ");
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads both references on every call because the shared collection can be given a new list
     * object, as the local delete does. Example: with no login and three local devices, the empty
     * layout is hidden and getCount returns 3. With a login and a null dlist, the empty layout is
     * shown and getCount returns 0.
     */
    private void refreshDeviceList() {
        deviceList = MonitorApp.mBeanCollections.dlist;
        olddevicelist = MonitorApp.mBeanCollections.nativeDeviceList;
        if (AppPresenter.loginInstance == null) {
            if (olddevicelist != null && olddevicelist.size() != 0) {
                no_info_layout.setVisibility(View.GONE);
            } else {
                no_info_layout.setVisibility(View.VISIBLE);
            }
        } else {
            if (deviceList != null && deviceList.size() != 0) {
                no_info_layout.setVisibility(View.GONE);
            } else {
                no_info_layout.setVisibility(View.VISIBLE);
            }
        }
        equipmentAdapter.notifyDataSetChanged();
    }

    /**
     * Gets the Integer that delDevice posts, and any other Integer posted on the default bus. A 1
     * means the server delete succeeded and the collection package was fetched again, so the list
     * is redrawn. A 0 (no login) or any other value only closes the wait dialog.
     */
    public void onEventMainThread(Integer result) {
        mPdWait.dismiss();
        if (result == 1) {
            equipmentAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Redraws if the status gid equals a devno in either list. A device present in both lists
     * causes two redraws, since each loop breaks only out of itself.
     */
    public void onEventMainThread(ProtocolInteractive.DeviceStatus deviceStatus) {
        if (deviceList == null) {
        } else {
            for (BeanCollections.DeviceBean d : deviceList) {
                if (deviceStatus.gid.equals(d.devno)) {
                    equipmentAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        if (olddevicelist == null) {
        } else {
            for (BeanCollections.DeviceBean d : olddevicelist) {
                if (deviceStatus.gid.equals(d.devno)) {
                    equipmentAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

    }


    /**
     * getItem returns null and getItemId returns 0, so click handlers look rows up by position in
     * the fragment's lists, not through the adapter.
     */
    class EquipmentListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Uses the same login test as getView, so the row count and the row contents always
            // come from one list.
            if (AppPresenter.loginInstance == null) {
                if (olddevicelist != null) {
                    return olddevicelist.size();
                } else {
                    return 0;
                }
            } else {
                if (deviceList != null) {
                    return deviceList.size();
                } else {
                    return 0;
                }
            }
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Edits deviceList whatever the login state, unlike the other adapter members.
         */
        public void remove(int delPosition) {
            if (deviceList != null) {
                deviceList.remove(delPosition);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view, and caches its three child views
            // in a ViewHolder tag for later reuse.
            if (convertView == null) {
                convertView = ((LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.localdevice_listview_item, null);
                ViewHolder holder = new ViewHolder();
                holder.devicemanager_device_icon = (ImageView) convertView
                        .findViewById(R.id.devicemanager_device_icon);
                holder.devName = (TextView) convertView
                        .findViewById(R.id.devicemanager_device_name);
                holder.devInfo = (TextView) convertView
                        .findViewById(R.id.devicemanager_device_info);

                convertView.setTag(holder);
            }
            ArrayList<BeanCollections.DeviceBean> mList;
            if (AppPresenter.loginInstance == null) {
                //未登录状态
                mList = olddevicelist;
            } else {
                mList = deviceList;
            }
            // With the list null no row data is bound, though getCount then returns 0 anyway.
            if (mList != null) {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                int devStatus = mList.get(position).status;//设备状态
                // 1、2、3 显示在线图标，其余显示离线图标
                switch (devStatus) {
                    case 1:
                    case 2:
                    case 3:
                        holder.devicemanager_device_icon.setImageResource(com.common.gooclient.R.drawable.list_equipment_online);
                        break;
                    // The listed negative codes pick the same drawable as default.
                    case -5400:
                    case -2:
                    case -1:
                        holder.devicemanager_device_icon.setImageResource(com.common.gooclient.R.drawable.list_equipment);
                        break;
                    default:
                        holder.devicemanager_device_icon.setImageResource(com.common.gooclient.R.drawable.list_equipment);
                        break;
                }
                // A gidtype of "2" replaces whichever status icon was just set with the IP icon.
                if (mList.get(position).gidtype.equals("2")) {
                    holder.devicemanager_device_icon.setImageResource(R.drawable.list_equipment_ip);
                }
                holder.devName.setText(mList.get(position).devname);
                BeanCollections.DeviceBean d = mList.get(position);
                String deviceNumText = null;
                // Example: devno "A1" and chanums 4 give "A1,", the channel-number label, ":4".
                deviceNumText = d.devno + "," + getString(com.common.gooclient.R.string.kChannelNum) + ":" + d.chanums;
                holder.devInfo.setText(deviceNumText);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView devicemanager_device_icon;
            TextView devInfo;
            TextView devName;
        }

    }

    /**
     * The isProcess check allows only one delete at a time; the finally block releases it even if
     * the call throws. The wait dialog opens after the task is submitted and is closed by
     * onEventMainThread(Integer). With no login on the worker, 0 is posted so the dialog still
     * closes.
     */
    private void delDevice(final BeanCollections.DeviceBean dev) {
        if (isProcess) {
            return;
        }
        isProcess = true;
        ThreadPoolUtil.execute(new Runnable() {
            public void run() {
                try {
                    if (AppPresenter.loginInstance == null) {
                        EventBus.getDefault().post(0);
                        return;
                    }
                    final int result = ProtocolInteractive.getInstance().delDevice(AppPresenter.loginInstance.ua,
                            dev.devno);
                    // On success the collection package is requested before the result is posted,
                    // so the redraw follows that refresh.
                    if (result == 1) {
                        ProtocolInteractive.getInstance().getCollectionPackage(AppPresenter.loginInstance.ua );
                    }
                    EventBus.getDefault().post(result);
                } finally {
                    isProcess = false;
                }
            }
        });
        mPdWait.showDialog();
    }

    /**
     * Every path returns true, consuming the long press so no item click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int pos, long id) {
    // 账号登录模式下尚未登录时不允许删除设备
    if (2 == AppPreferences.getPreferences(getActivity(), "Settings").getLoginState()
            && AppPresenter.loginInstance == null) {
        // Nothing is deleted in this state; only the toast shows.
        Toast.makeText(mContext, getString(R.string.your_app_account_is_not_logged_in), Toast.LENGTH_SHORT).show();
        return true;
    }

    // With no login, deletion is purely local. Otherwise it goes through the server in
    // delDevice.
    if (AppPresenter.loginInstance == null) {
        // Local path: changes lists and saved preferences directly, with no server call.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(com.common.gooclient.R.string.kWarning))
                .setIcon(android.R.drawable.ic_lock_power_off)
                .setMessage(getString(com.common.gooclient.R.string.kConformDelete))
                .setPositiveButton(getString(com.common.gooclient.R.string.kConfirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        delPosition = which;
                        // pos was captured when the dialog opened, and the list is indexed again
                        // when the user confirms.
                        String devnoDel = olddevicelist.get(pos).devno;
                        // 删除之前判断是否播放
                        if (FragmentPreview.isDevicePlaying(devnoDel) || FragmentPlayback.isDevicePlaying(devnoDel)) {
                            // Posts PlayInfoMessage(2) and shows the message, then returns without
                            // removing anything.
                            EventBus.getDefault().post(new PlayInfoMessage(2));
                            AppPresenter.showMessage(getString(com.common.gooclient.R.string.kDeviceIsPlaying_prevent_delete));
                            return;
                        }
                        // Runs before the removal below, because it reads the device name through
                        // pos.
                        EyeDeviceManager.getInstance().removeDeviceInfo(olddevicelist.get(pos).devname);
                        olddevicelist.remove(pos);
                        // olddevicelist already refers to the shared list; this keeps
                        // nativeDeviceList pointing at the edited object.
                        MonitorApp.mBeanCollections.nativeDeviceList = olddevicelist;

                        EyeDeviceManager.getInstance().updataDeviceList();

                        ArrayList<BeanCollections.NativeCollectionChannel> mNativeCollectionChannel =
                                AppPresenter.BeanCollections.mNativeCollectionChannelArrayList;
                        if (mNativeCollectionChannel != null && mNativeCollectionChannel.size() > 0) {
                            // The i-- after a removal rechecks the element that shifted into slot
                            // i. Example: entries X, X, Y while deleting X: i=0 removes the first
                            // X, returns to 0, removes the second, then checks Y. Each removal
                            // saves the whole list as JSON. A null preferences object returns
                            // early and skips the later steps, including the redraw.
                            for (int i = 0; i < mNativeCollectionChannel.size(); i++) {
                                if (mNativeCollectionChannel.get(i).devno.equals(devnoDel)) {
                                    mNativeCollectionChannel.remove(i);
                                    i--;
                                    Gson gson = new Gson();
                                    BeanCollections.NativeCollectionChannelList nativeCollectionList = new BeanCollections.NativeCollectionChannelList();
                                    nativeCollectionList.mList = mNativeCollectionChannel;
                                    String json = gson.toJson(nativeCollectionList);
                                    AppPreferences mAppPreferences = AppPreferences.getPreferences(getContext(), "Settings");
                                    if (mAppPreferences == null) return;

                                    mAppPreferences.saveNativeCollectionChannel(json);
                                    AppPresenter.BeanCollections.mNativeCollectionChannelArrayList = mNativeCollectionChannel;
                                }
                            }
                        }

                        // A package with more than one devno loses the matching entry, and a
                        // one-device package that matches is dropped whole. Example: deleting "A"
                        // turns package [A, B] into [B] and removes package [A]. Exceptions are
                        // caught so the redraw below still runs.
                        try {
                            // 从收藏分组中移除该设备
                            ArrayList<BeanCollections.CollectionPackage> mCollectionPackage = AppPresenter.BeanCollections.mCollectionPackageArrayList;
                            if (mCollectionPackage != null && mCollectionPackage.size() > 0) {
                                for (int i = 0; i < mCollectionPackage.size(); i++) {
                                    BeanCollections.NativeCollectionPackageList nativeCollectionPackageList = new BeanCollections.NativeCollectionPackageList();
                                    if (mCollectionPackage.get(i).mDevnoList.size() > 1) {
                                        for (int j = 0; j < mCollectionPackage.get(i).mDevnoList.size(); j++) {
                                            if (devnoDel.equals(mCollectionPackage.get(i).mDevnoList.get(j).devno)) {
                                                mCollectionPackage.get(i).mDevnoList.remove(j);
                                                AppPresenter.BeanCollections.mCollectionPackageArrayList = mCollectionPackage;
                                                nativeCollectionPackageList.mList = mCollectionPackage;
                                                String jsonDataPackage = new Gson().toJson(nativeCollectionPackageList);
                                                AppPreferences mAppPreferences = AppPreferences.getPreferences(getContext(), "Settings");
                                                if (mAppPreferences == null) return;
                                                mAppPreferences.saveNativeCollectionPackage(jsonDataPackage);
                                            }
                                        }
                                    } else {
                                        if (devnoDel.equals(mCollectionPackage.get(i).mDevnoList.get(0).devno)) {
                                            mCollectionPackage.remove(i);
                                            i--;
                                            AppPresenter.BeanCollections.mCollectionPackageArrayList = mCollectionPackage;
                                            nativeCollectionPackageList.mList = mCollectionPackage;
                                            String jsonDataPackage = new Gson().toJson(nativeCollectionPackageList);
                                            AppPreferences mAppPreferences = AppPreferences.getPreferences(getContext(), "Settings");
                                            if (mAppPreferences == null) return;
                                            mAppPreferences.saveNativeCollectionPackage(jsonDataPackage);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Redraws from olddevicelist, which now lacks the deleted device.
                        equipmentAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(getString(com.common.gooclient.R.string.kCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .show();
    } else {
        // Account path: the confirm button checks playback and then hands the device to delDevice;
        // the local lists are not edited here.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(com.common.gooclient.R.string.kWarning))
                .setIcon(android.R.drawable.ic_lock_power_off)
                .setMessage(getString(com.common.gooclient.R.string.kConformDelete))
                .setPositiveButton(getString(com.common.gooclient.R.string.kConfirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        delPosition = which;
                        // As in the local path, pos indexes deviceList again at confirm time.
                        String devnoDel = deviceList.get(pos).devno;
                        // 删除之前判断是否播放
                        if (FragmentPreview.isDevicePlaying(devnoDel) || FragmentPlayback.isDevicePlaying(devnoDel))
                            AppPresenter.showMessage(getString(com.common.gooclient.R.string.kDeviceIsPlaying_prevent_delete));
                        else
                            delDevice(deviceList.get(pos));
                    }
                }).setNegativeButton(getString(com.common.gooclient.R.string.kCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .show();
    }
    return true;
}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Intent intent = new Intent(getActivity(), EquipmentInfoActivity.class);
        // Uses the account list when logged in and the local list otherwise. An index past the
        // shown list does nothing.
        if (AppPresenter.loginInstance != null && deviceList != null && deviceList.size() > pos) {
            // Passes the device bean itself as the "dev" extra.
            intent.putExtra("dev", deviceList.get(pos));
            startActivity(intent);
        } else if (AppPresenter.loginInstance == null && olddevicelist != null && olddevicelist.size() > pos) {
            intent.putExtra("dev", olddevicelist.get(pos));
            startActivity(intent);
        }
    }


    /**
     * Builds a confirm dialog whose one button only dismisses it.
     */
    private void showHintDialog(String hint) {
        DialogUtil.getConfirmDialog(mContext, hint, getString(com.common.gooclient.R.string.yes), new DialogUtil.onPositiveListener() {
            @Override
            public void showDialogPositive(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

}
