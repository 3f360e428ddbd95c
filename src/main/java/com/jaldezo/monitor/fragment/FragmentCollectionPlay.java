/*
 * Shows the user's collection packages, each a named set of device channels, as an expandable list
 * in which channels can be tapped to select them and then opened together in live view. Loading,
 * rebuilding and selection counting all pass through one Handler: message 102 or 100 rebuilds the
 * groups from the cached package and device lists, 0 recounts the checked channels and updates the
 * start button, 2 dismisses the wait dialog, 3 clears everything and 101 fetches the packages
 * again. Long presses rename or delete a package or drop one channel. When logged in, these go to
 * the server through ProtocolInteractive on a pool thread; when logged out, they edit the shared
 * cached package list and save it as JSON in preferences. Either way the change ends by sending a
 * Handler message that reloads the list, so the groups are rebuilt only inside that Handler.
 */
package com.jaldezo.monitor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.common.gooclient.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.ui.component.ChannelExpandableListView;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.db.DBDiviceInfoBean;
import com.jaldezo.monitorpresenter.model.device.entry.SaveSuccess;
import com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager;

import de.greenrobot.event.EventBus;

import glnk.client.GlnkClient;

import java.util.ArrayList;
import java.util.List;

public class FragmentCollectionPlay  extends Fragment {
    private static final String TAG = "ChannelListActivity";
    EListAdapter adapter;
    boolean isStop;
    ChannelExpandableListView listView;
    String mGid;
    /**
     * Backing data for the adapter, which reads this field on every call, so replacing or clearing
     * it shows up on the next notifyDataSetChanged. getJSONObject fills it with one Group per
     * cached package.
     */
    ArrayList<Group> groups = new ArrayList<Group>();

    RelativeLayout main_layout;
    RelativeLayout start_liveview_layout;
    /**
     * Channels currently checked across all groups. Message 0 recomputes this list from scratch
     * and the start button hands it to live view; its size drives the button label and the
     * 16-channel limit.
     */
    ArrayList<DeviceInfo> selectedChildren = new ArrayList<DeviceInfo>();
    TextView start_liveview;
    /**
     * Handler message codes. 100 shares the rebuild branch with 102, and 101 triggers a fresh
     * package fetch. The switch also uses the bare codes 0, 2 and 3 for recounting, dialog
     * dismissal and clearing.
     */
    private static final int GET_DB_DATA = 100;
    private static final int GET_COLLECTION_TYPE = 101;
    private static final int GET_COLLECTION_PACKAGE_DATA = 102;


    /**
     * Linear scan with DeviceInfo.equals. Message 0 uses it so that a child equal to one already
     * collected is not added twice.
     */
    private boolean hasCollectionPackage(DeviceInfo child,ArrayList<DeviceInfo> selectedChildren) {
        for (int i = 0; i < selectedChildren.size(); i++) {
            if (child.equals(selectedChildren.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the fragment. The
     * pool threads below only send or post to it, which keeps list and view changes on that one
     * thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Recount: refresh the list, then rebuild selectedChildren from the checked flags
                // of every child. For example, two checked children in one group and one in
                // another give three entries and a label ending in (3). With none checked, the bar
                // turns grey and stops taking clicks.
                case 0:
                    adapter.notifyDataSetChanged();

                    selectedChildren.clear();
                    for (Group group : groups) {
                        for (int j = 0; j < group.getChildrenCount(); j++) {
                            DeviceInfo child = group.getChildItem(j);
                            if (!hasCollectionPackage(child, selectedChildren)) {
                                if (child.isChecked()) {
                                    selectedChildren.add(child);
                                }
                            }
                        }
                    }

                    // The label is reset before appending; otherwise each recount would add
                    // another count suffix.
                    start_liveview.setText(R.string.kStartLiveView);
                    if (selectedChildren.size() > 0) {
                        start_liveview_layout.setBackground(getResources().getDrawable(R.drawable.list_under_bar));

                        start_liveview.setClickable(true);
                        start_liveview.append("(" + selectedChildren.size() + ")");
                    } else {
                        start_liveview_layout.setBackgroundColor(getResources().getColor(R.color.bg_aaaaaa));
                        start_liveview.setClickable(false);
                    }
                    break;
                // Sent 2000 ms after initView, after each package fetch and on the Close_Completed
                // event. mActivity is cast to MainActivity to hide its navigation.
                case 2:
                    mPdWait.dismiss();
                    if (mActivity != null) {
                        ((MainActivity) mActivity).hideNavigation();
                    }
                    break;
                // Sent when the server answers code 2 in getCollectionPackage. It drops all groups
                // and the shared cached package list, so the list shows empty.
                case 3:
                    groups.clear();

                    if (AppPresenter.BeanCollections.mCollectionPackageArrayList != null) {
                        AppPresenter.BeanCollections.mCollectionPackageArrayList.clear();
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // Collapses repeated refetch requests already queued into this one before fetching
                // again.
                case 101:
                    removeMessages(101);

                    getCollectionPackage();
                    adapter.notifyDataSetChanged();
                    break;
                // The database restore (100) and the normal load (102) both rebuild the groups
                // from the cached lists.
                case GET_DB_DATA:
                case 102:
                    getJSONObject();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

    };

    private DialogUtil mPdWait;
    private PopupWindow mPopupWindow;
    private View mView;
    private TextView mViewTypeTv;
    private EditText mPlayNewViewNameEdt;
    private TextView mCannelTv;
    private TextView mConfirmTv;
    private RelativeLayout mPopupRl;
    private boolean process = false;
    private Context mContext;
    private Activity mActivity;
    private LinearLayout mCollectionLl;

    /**
     * Keeps the context and host activity for later use; message 2 checks mActivity before casting
     * it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context;
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. mView also serves as the anchor for the rename popup.
        mView = View.inflate(mContext, com.jaldezo.sydefen5.R.layout.channel_fragment, null);
        // Registered here and unregistered in onDestroyView. The onEventMainThread methods receive
        // posts only while the fragment is registered.
        EventBus.getDefault().register(this);
        initView(mView);
        return mView;
    }

    /**
     * Wires the start button, list, listeners and orientation handling, then queues the first
     * load. The groups list is replaced here before the adapter exists. The initial message 102
     * rebuilds from cache without a server fetch; the server is asked only on message 101.
     */
    private void initView(View view) {
        main_layout=view.findViewById(R.id.main_layout);
        start_liveview_layout = view.findViewById(com.jaldezo.sydefen5.R.id.start_liveview_layout);
        mPdWait = new DialogUtil(mContext);
        // Fallback dismissal: the wait dialog and navigation are hidden after 2000 ms even if no
        // fetch ever reports back.
        handler.sendEmptyMessageDelayed(2, 2 * 1000);
        start_liveview = view.findViewById(com.jaldezo.sydefen5.R.id.start_liveview);
        start_liveview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabled at once to stop repeated taps. It is enabled again on the over-limit
                // path and in onResume.
                start_liveview.setEnabled(false);
                // Live view takes at most 16 channels. With 17 or more selected, a toast is shown
                // and the button stays usable.
                if (selectedChildren.size() > 16) {
                    start_liveview.setEnabled(true);
                    ToastUtil.showToast(mContext, getResources().getString(R.string.kStartMostChannel16));
                    return;
                }
                // Opens MainActivity on the preview page and posts PlayInfoMessage(2) right away.
                // 1000 ms later it posts the selected channels with type 1 and the layout code
                // from getChannelNum; for example, 6 channels give code 3.
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("pos", R.drawable.new_menu_preview);
                startActivity(intent);
                EventBus.getDefault().post(new PlayInfoMessage(2));
                // A new local Handler, separate from the field, used only for this one-second
                // delay.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Reads selectedChildren when the delay ends, so changes made within that
                        // second are what gets sent.
                        EventBus.getDefault().post(new PlayInfoMessage(selectedChildren, 1, getChannelNum(selectedChildren.size())));
                    }
                }, 1000);
                // This fragment is still registered, so it also receives this string through
                // onEventMainThread(String) and ignores it there.
                EventBus.getDefault().post("Hidden_Channel_List");
            }
        });
        groups = new ArrayList<Group>();

        listView = view.findViewById(com.jaldezo.sydefen5.R.id.channel_expandablelistview);
        adapter = new EListAdapter(mContext);
        listView.setAdapter(adapter);

        // First load from the cached lists; see the message 102 branch.
        handler.sendEmptyMessage(GET_COLLECTION_PACKAGE_DATA);

        // Pull to refresh reloads nothing; it only closes the refresh indicator after 3000 ms.
        listView.setonRefreshListener(new ChannelExpandableListView.OnRefreshListener() {
            public void onRefresh() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 3000);
            }
        });


        // Keeps at most one group open by collapsing every other group when one expands.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < groups.size(); i++) {
                    if (i != groupPosition) {
                        listView.collapseGroup(i);
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // With login state 2 but no login instance, the long press is consumed with a
                // toast and no dialog opens.
                if (2 == AppPreferences.getPreferences(mContext, "Settings").getLoginState() && null == AppPresenter.loginInstance) {
                    Toast.makeText(mContext, getString(com.jaldezo.sydefen5.R.string.your_app_account_is_not_logged_in), Toast.LENGTH_SHORT).show();
                    return true;
                }
                final ChannelExpandableListView listView = (ChannelExpandableListView) parent;
                // The flat row position is converted to a packed position. A child position of -1
                // means the press was on a group header, which opens the rename/delete dialog
                // instead of the channel delete dialog.
                long packedPosition = listView.getExpandableListPosition(position);
                int groupPosition = listView.getPackedPositionGroup(packedPosition);
                int childPosition = listView.getPackedPositionChild(packedPosition);
                if (childPosition == -1) {
                    return onLongClick(groupPosition);
                } else {
                    return onLongClickChild(groupPosition, childPosition);
                }
            }
        });

        // Applies the status bar rule for the current orientation once at creation, since
        // onConfigurationChanged fires only on later changes.
        onConfigurationChanged(getResources().getConfiguration());
    }


    /**
     * Shows a one-item dialog whose item 0 deletes the pressed channel. It returns true so the
     * long press is consumed.
     */
    private boolean onLongClickChild(final int groupPosition, final int childPosition) {
        final String[] items = {getString(R.string.kDelete)};
        final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, com.jaldezo.sydefen5.R.style.MyDialogStyle);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            private static final int Delete = 0;

            @Override
            public void onClick(DialogInterface arg0, int itemId) {
                switch (itemId) {
                    case Delete:
                        deleteDeviceOne(groupPosition, childPosition);
                        break;
                }
            }
        });
        dialog.show();
        return true;
    }

    /**
     * When logged in, fetches the package list on a pool thread. Code 1 sends 102 to rebuild the
     * list and 2 to hide the wait dialog at once. 500 ms later it saves the cached packages as
     * JSON, or as an empty string when there are none, as the service copy in preferences. Code 2
     * sends 3 to clear the list. Any other code, or an empty ua, sends nothing, which leaves the
     * delayed message 2 from initView to hide the dialog. When logged out, it only rebuilds from
     * cache.
     */
    private void getCollectionPackage() {

        if (null != AppPresenter.loginInstance) {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    final String ua = AppPresenter.loginInstance.ua;
                    if (!TextUtils.isEmpty(ua)) {
                        int code = ProtocolInteractive.getInstance().getCollectionPackage(ua);
                        if (1 == code) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ArrayList<BeanCollections.CollectionPackage> list = AppPresenter.BeanCollections.mCollectionPackageArrayList;
                                    AppPreferences pre = AppPreferences.getPreferences(getContext(), "Settings");
                                    if (null != list && list.size() > 0) {

                                        Gson gson = new Gson();
                                        String collectionJson = gson.toJson(list);


                                        if (null != pre) {
                                            pre.saveServiceCollectionPackage(collectionJson);
                                        }
                                    } else {

                                        if (null != pre) {
                                            pre.saveServiceCollectionPackage("");
                                        }
                                    }

                                }
                            }, 500);
                            // Sent right away, so this rebuild runs before the delayed preferences
                            // save above.
                            handler.sendEmptyMessage(102);
                            handler.sendEmptyMessage(2);
                        } else if (2 == code) {
                            handler.sendEmptyMessage(3);
                            handler.sendEmptyMessage(2);
                        }
                    }
                }
            });
        } else {

            handler.sendEmptyMessage(102);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Removes one channel from a package. When logged in, it sends flag 0 with the group's package
     * names and the pressed child's device number and channel. On success it refetches through
     * message 101; on failure nothing happens. When logged out, it edits the cached list as
     * described below and refreshes through the same message.
     */
    private void deleteDeviceOne(final int groupPosition, final int childPosition) {

        if (null != AppPresenter.loginInstance) {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    BeanCollections.SetCollectionPackage setCollectionPackage = new BeanCollections.SetCollectionPackage();
                    // The group is looked up on the pool thread when the task runs, by the
                    // position captured at the long press.
                    Group group = (Group) adapter.getGroup(groupPosition);
                    setCollectionPackage.ua = AppPresenter.loginInstance.ua;
                    setCollectionPackage.devno = group.children.get(childPosition).getDevno();
                    setCollectionPackage.flag = "0";
                    setCollectionPackage.packageName = group.packageName;
                    setCollectionPackage.jaldezoPackage1 = group.jaldezoPackage;
                    setCollectionPackage.channel = group.children.get(childPosition).getChannel() + "";
                    int res = ProtocolInteractive.getInstance().setCollectionPackage(setCollectionPackage);
                    if (res == 1) {
                        handler.sendEmptyMessage(GET_COLLECTION_TYPE);
                    }
                }
            });
        } else {
            // Logged out: the group's package name is matched against the cached packages, and the
            // child's device number and channel decide what is removed.
            Group group = (Group) adapter.getGroup(groupPosition);
            ArrayList<BeanCollections.CollectionPackage> collectionList = AppPresenter.BeanCollections.mCollectionPackageArrayList;
            BeanCollections.NativeCollectionPackageList nativeCollectionPackageList = new BeanCollections.NativeCollectionPackageList();
            // The local delete works on the shared cached list in place and saves the whole list
            // after each change. If the package holds more than one device, only the matching
            // device is touched: one of its channels is removed when it has several, otherwise the
            // device entry goes. The same holds for a single device with several channels. A
            // package with a single device entry on a single channel is removed as a whole.
            for (int i = 0; i < collectionList.size(); i++) {
                if (group.packageName.equals(collectionList.get(i).packageName)) {
                    if (collectionList.get(i).mDevnoList.size() > 1 || collectionList.get(i).mDevnoList.get(0).channel.size() > 1) {
                        for (int k = 0; k < collectionList.get(i).mDevnoList.size(); k++) {
                            if (group.children.get(childPosition).getDevno().equals(collectionList.get(i).mDevnoList.get(k).devno)) {
                                if (collectionList.get(i).mDevnoList.get(k).channel.size() > 1) {
                                    for (int j = 0; j < collectionList.get(i).mDevnoList.get(k).channel.size(); j++) {
                                        if (group.children.get(childPosition).getChannel() == collectionList.get(i).mDevnoList.get(k).channel.get(j)) {
                                            collectionList.get(i).mDevnoList.get(k).channel.remove(j);
                                            AppPresenter.BeanCollections.mCollectionPackageArrayList = collectionList;
                                            nativeCollectionPackageList.mList = collectionList;
                                            Gson gson = new Gson();
                                            String json = gson.toJson(nativeCollectionPackageList);
                                            AppPreferences pre = AppPreferences.getPreferences(getContext(), "Settings");
                                            // Without preferences the method returns before saving
                                            // or refreshing, so only the in-memory removal
                                            // remains.
                                            if (null == pre) {
                                                return;
                                            }
                                            pre.saveNativeCollectionPackage(json);
                                            Log.d(TAG, "本地收藏 json =====" + json);
                                            // Message 101 calls getCollectionPackage, which, while
                                            // logged out, only rebuilds from cache and hides the
                                            // dialog.
                                            handler.sendEmptyMessage(GET_COLLECTION_TYPE);
                                        }
                                    }
                                } else {
                                    collectionList.get(i).mDevnoList.remove(k);
                                    AppPresenter.BeanCollections.mCollectionPackageArrayList = collectionList;
                                    nativeCollectionPackageList.mList = collectionList;
                                    Gson gson = new Gson();
                                    String json = gson.toJson(nativeCollectionPackageList);
                                    AppPreferences pre = AppPreferences.getPreferences(getContext(), "Settings");
                                    if (null == pre) {
                                        return;
                                    }
                                    pre.saveNativeCollectionPackage(json);
                                    handler.sendEmptyMessage(GET_COLLECTION_TYPE);
                                }

                            }

                        }

                    } else {
                        collectionList.remove(i);
                        AppPresenter.BeanCollections.mCollectionPackageArrayList = collectionList;
                        nativeCollectionPackageList.mList = collectionList;
                        Gson gson = new Gson();
                        String json = gson.toJson(nativeCollectionPackageList);
                        AppPreferences pre = AppPreferences.getPreferences(getContext(), "Settings");
                        if (null == pre) {
                            return;
                        }
                        pre.saveNativeCollectionPackage(json);
                        handler.sendEmptyMessage(GET_COLLECTION_TYPE);
                    }

                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the start button that its click handler disabled, once the fragment is back
        // in the foreground.
        start_liveview.setEnabled(true);

    }
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Drops queued recount (0) and database-rebuild (100) messages before the fragment goes
        // away.
        handler.removeMessages(0);
        handler.removeMessages(GET_DB_DATA);
        super.onDestroy();
    }

    /**
     * Rebuilds the groups from the cached packages. The device list is dlist when logged in and
     * nativeDeviceList when logged out; it falls back to dlist when that one is null or empty.
     * When no device list exists at all, the groups stay cleared and no refresh is sent. With
     * login state 2, the list is instead restored from the database in the background, and
     * GET_DB_DATA then rebuilds the groups from it.
     */
    private void getJSONObject() {
        // Cleared first, so every early return below leaves the list empty.
        groups.clear();

        if (null != MonitorApp.mBeanCollections) {
            // Logged in, the server device list is used; logged out, the native list is tried
            // first.
            ArrayList<BeanCollections.DeviceBean> jsonDeviceList = MonitorApp.mBeanCollections.dlist;

            ArrayList<BeanCollections.CollectionPackage> mCollectionPackageArrayList = MonitorApp.mBeanCollections.mCollectionPackageArrayList;

            if (null == AppPresenter.loginInstance) {
                jsonDeviceList = MonitorApp.mBeanCollections.nativeDeviceList;
            }

            if (null == jsonDeviceList || jsonDeviceList.size() == 0) {
                jsonDeviceList = MonitorApp.mBeanCollections.dlist;
            }

            if (null == jsonDeviceList) {
                if (2 == AppPreferences.getPreferences(mContext, "Settings").getLoginState()) {
                    ThreadPoolUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<DBDiviceInfoBean> persons = AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().loadAll();
                            ArrayList<BeanCollections.DeviceBean> list = new ArrayList<>();
                            if (null != persons && persons.size() > 0) {
                                // Only the first stored row is read. Each element of its JSON's
                                // dlist array becomes one DeviceBean.
                                String json = persons.get(0).getJson();
                                JsonParser parser = new JsonParser();
                                JsonElement el = parser.parse(json);
                                JsonObject jobject = el.getAsJsonObject();
                                JsonElement element = jobject.get("dlist");
                                if (element.isJsonArray()) {
                                    JsonArray jarr = jobject.get("dlist").getAsJsonArray();
                                    if (null != jarr) {
                                        for (JsonElement de : jarr) {
                                            Gson gson = new Gson();
                                            BeanCollections.DeviceBean deviceBean = gson.fromJson(de, BeanCollections.DeviceBean.class);
                                            list.add(deviceBean);
                                        }
                                    }
                                }
                                // The restored list becomes the cached dlist, and each device
                                // number is registered with GlnkClient. The rebuild is then queued
                                // 1000 ms later; an empty table queues nothing.
                                AppPresenter.BeanCollections.dlist = list;
                                for (BeanCollections.DeviceBean bean : list) {
                                    GlnkClient.getInstance().addGID(bean.devno);
                                }
                                handler.sendEmptyMessageDelayed(GET_DB_DATA, 1000);
                            }
                        }
                    });
                }
                return;
            }
            // One Group per package, in package order. For each device entry, every device with
            // the same number adds one child per listed channel. For example, chanums "4" and
            // channel [0, 2] give children for channels 0 and 2, named with the camera label plus
            // 1 and 3, unless chNameMap has the keys "0" or "2".
            if (null != mCollectionPackageArrayList) {
                for (int i = 0; i < mCollectionPackageArrayList.size(); i++) {
                    Group group = new Group(mCollectionPackageArrayList.get(i).packageName, mCollectionPackageArrayList.get(i).jaldezoPackage);
                    for (int j = 0; j < mCollectionPackageArrayList.get(i).mDevnoList.size(); j++) {
                        BeanCollections.Devno devno = mCollectionPackageArrayList.get(i).mDevnoList.get(j);
                        for (BeanCollections.DeviceBean bean : jsonDeviceList) {
                            if (bean.devno.equals(devno.devno)) {

                                // A device whose channel count is not all digits adds no children.
                                if (isNumeric(bean.chanums)) {
                                    for (int k = 0; k < Integer.valueOf(bean.chanums); k++) {
                                        String chname = mContext.getResources().getString(R.string.kCamera) + (k + 1);
                                        // The channel-name map is parsed from chaname once and
                                        // kept on the bean for later rebuilds. Its keys are
                                        // zero-based channel numbers as strings.
                                        if (null == bean.chNameMap) {
                                            bean.chNameMap = BeanCollections.splitterChName(bean.chaname);
                                            if (bean.chNameMap.containsKey(k + "")) {
                                                chname = bean.chNameMap.get(k + "");
                                            }
                                        } else {
                                            if (bean.chNameMap.containsKey(k + "")) {
                                                chname = bean.chNameMap.get(k + "");
                                            }
                                        }
                                        // devno.channel holds zero-based channel numbers; only
                                        // those equal to k become children.
                                        for (int l = 0; l < devno.channel.size(); l++) {
                                            if (k == devno.channel.get(l)) {
                                                DeviceInfo child = new DeviceInfo(bean.devno,
                                                        bean.devname, bean.devuser,
                                                        bean.devpwd, k,
                                                        chname, bean.gidtype,
                                                        Integer.valueOf(bean.chanums), bean.status);
                                                group.addChildrenItem(child);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Added even when no device matched, so a package with no known devices still
                    // shows as an empty group.
                    groups.add(group);
                }
                // The recount runs 100 ms later and refreshes the list and the start button. With
                // no package list, no group is built and no refresh is sent.
                handler.sendEmptyMessageDelayed(0, 100);
            }
        }
    }

    /**
     * 判断字符串是否是数字
     */
    public boolean isNumeric(String str) {
        // Walks from the last character to the first and returns true once the index passes 0, so
        // every character must be a digit. "16" gives true, "1a" gives false at 'a', and "" gives
        // false. A sign, as in "-1", also gives false.
        int i = str.length();
        if (i == 0) {
            return false;
        }
        do {
            if (--i < 0) {
                return true;
            }
        } while (Character.isDigit(str.charAt(i)));
        return false;
    }

    /**
     * Group dialog: the items come from a string array resource, and index 0 opens rename while
     * index 1 deletes the package. The array's order must match these constants.
     */
    private boolean onLongClick(final int groupPosition) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, com.jaldezo.sydefen5.R.style.MyDialogStyle);
        dialog.setItems(R.array.channel_long_click_operate, new DialogInterface.OnClickListener() {
            private static final int Delete = 1;
            private static final int Edit = 0;


            @Override
            public void onClick(DialogInterface arg0, int itemId) {
                switch (itemId) {
                    case Edit:
                        initEditPackageName(groupPosition);
                        break;
                    case Delete:
                        delColletionPackage(groupPosition);
                        break;
                }
            }
        });
        dialog.show();
        return true;
    }

    /**
     * A new full-screen, focusable popup is built on every call and centred over the fragment's
     * root view. The fields set in initEditView point at the latest popup's views.
     */
    private void initEditPackageName(int position) {
        View view = LayoutInflater.from(mContext).inflate(com.jaldezo.sydefen5.R.layout.popup_window_edit, null);
        initEditView(view, position);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setTouchable(true);
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Cancel and a tap on the backdrop both dismiss the popup. Confirm disables itself and trims
     * the name. It rejects an empty name or one already used by a cached package, re-enabling
     * itself after each toast. Only a valid name reaches setCollectionPackage.
     */
    private void initEditView(View view, final int position) {
        mViewTypeTv = view.findViewById(com.jaldezo.sydefen5.R.id.view_type_tv);
        mPlayNewViewNameEdt = view.findViewById(com.jaldezo.sydefen5.R.id.play_new_view_name_edt);
        mCannelTv = view.findViewById(com.jaldezo.sydefen5.R.id.cannel_tv);
        mConfirmTv = view.findViewById(com.jaldezo.sydefen5.R.id.confirm_tv);
        mPopupRl = view.findViewById(com.jaldezo.sydefen5.R.id.popup_rl);
        mCannelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        mConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmTv.setEnabled(false);
                String packageName = mPlayNewViewNameEdt.getText().toString().trim();

                if (TextUtils.isEmpty(packageName)) {
                    Toast.makeText(getActivity(), "方案名不合法", Toast.LENGTH_SHORT).show();
                    mConfirmTv.setEnabled(true);
                    return;
                }

                // Exact, case-sensitive comparison against the cached package names, so "A" and
                // "a" count as different.
                if (hasCollectionPackageName(packageName)) {
                    Toast.makeText(getActivity(), "方案名已存在", Toast.LENGTH_SHORT).show();
                    mConfirmTv.setEnabled(true);
                    return;
                }

                setCollectionPackage(packageName, position);
            }
        });
        mPopupRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Renames the package at position. When logged in, the request and refetch run on a pool
     * thread. The popup closes and confirm is enabled again only when both calls return 1;
     * otherwise the popup stays open with confirm disabled. When logged out, the matching cached
     * entry is renamed and saved as JSON, and the popup closes before message 101 reloads the
     * list.
     */
    private void setCollectionPackage(final String packageName, final int position) {
        if (null != AppPresenter.loginInstance) {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    BeanCollections.SetCollectionPackage setCollectionPackage = new BeanCollections.SetCollectionPackage();
                    Group group = (Group) adapter.getGroup(position);
                    setCollectionPackage.ua = AppPresenter.loginInstance.ua;
                    setCollectionPackage.devno = group.children.isEmpty() ? "" : group.children.get(0).getDevno();
                    // Flag "4" renames the package. The first child supplies the device number and
                    // channel; an empty group sends none and channel 0. After success the package
                    // list is fetched again before message 101 rebuilds the groups from it.
                    setCollectionPackage.flag = "4";
                    setCollectionPackage.packageName = packageName;
                    setCollectionPackage.jaldezoPackage1 = group.jaldezoPackage;
                    setCollectionPackage.channel = group.children.isEmpty() ? "0" : group.children.get(0).getChannel() + "";
                    int res = ProtocolInteractive.getInstance().setCollectionPackage(setCollectionPackage);
                    if (res == 1) {
                        String ua = AppPresenter.loginInstance.ua;
                        if (!TextUtils.isEmpty(ua)) {
                            int code = ProtocolInteractive.getInstance().getCollectionPackage(ua);
                            if (code == 1) {
                                handler.sendEmptyMessage(GET_COLLECTION_TYPE);
                                // This runs on a pool thread, so the popup and button are reached
                                // through the activity's UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mPopupWindow.isShowing()) {
                                            mPopupWindow.dismiss();
                                        }
                                        mConfirmTv.setEnabled(true);
                                    }
                                });
                            }
                        }
                    }
                }
            });
        } else {
            Group group = (Group) adapter.getGroup(position);
            ArrayList<BeanCollections.CollectionPackage> collectionList = AppPresenter.BeanCollections.mCollectionPackageArrayList;
            BeanCollections.NativeCollectionPackageList nativeCollectionPackageList = new BeanCollections.NativeCollectionPackageList();
            for (int i = 0; i < collectionList.size(); i++) {
                if (group.packageName.equals(collectionList.get(i).packageName)) {
                    collectionList.get(i).packageName = packageName;
                    AppPresenter.BeanCollections.mCollectionPackageArrayList = collectionList;
                    nativeCollectionPackageList.mList = collectionList;
                    Gson gson = new Gson();
                    String json = gson.toJson(nativeCollectionPackageList);
                    AppPreferences pre = AppPreferences.getPreferences(getContext(), "Settings");
                    // Without preferences it returns before the popup closes or the list reloads.
                    if (null == pre) {
                        return;
                    }
                    pre.saveNativeCollectionPackage(json);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                        }
                    });
                    handler.sendEmptyMessage(GET_COLLECTION_TYPE);
                }
            }
        }
    }

    /**
     * Returns false for a missing or empty cached list; otherwise it returns true on the first
     * package whose name equals the given one.
     */
    private boolean hasCollectionPackageName(String packageName) {
        ArrayList<BeanCollections.CollectionPackage> collectionList = AppPresenter.BeanCollections.mCollectionPackageArrayList;
        if (null != collectionList && collectionList.size() != 0) {
            for (int i = 0; i < collectionList.size(); i++) {
                String name = collectionList.get(i).packageName;
                if (packageName.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes the whole package. When logged in, the request runs on a pool thread and success
     * refetches through message 101. When logged out, the matching cached entry is removed and the
     * list saved as JSON. getCollectionPackage is then called directly; in this state it only
     * rebuilds from cache and hides the dialog.
     */
    private void delColletionPackage(final int groupPosition) {
        if (null != AppPresenter.loginInstance) {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    BeanCollections.SetCollectionPackage setCollectionPackage = new BeanCollections.SetCollectionPackage();
                    Group group = (Group) adapter.getGroup(groupPosition);
                    setCollectionPackage.ua = AppPresenter.loginInstance.ua;
                    setCollectionPackage.devno = group.children.isEmpty() ? "" : group.children.get(0).getDevno();
                    // Flag "3" deletes the whole package. The request carries the first child's
                    // device number, or none for an empty group. The channel is always sent as "0".
                    setCollectionPackage.flag = "3";
                    setCollectionPackage.packageName = group.packageName;
                    setCollectionPackage.jaldezoPackage1 = group.jaldezoPackage;
                    setCollectionPackage.channel = "0";
                    int res = ProtocolInteractive.getInstance().setCollectionPackage(setCollectionPackage);
                    if (res == 1) {
                        //删除成功
                        handler.sendEmptyMessage(GET_COLLECTION_TYPE);
                    }
                }
            });
        } else {
            Group group = (Group) adapter.getGroup(groupPosition);
            ArrayList<BeanCollections.CollectionPackage> collectionList = AppPresenter.BeanCollections.mCollectionPackageArrayList;
            BeanCollections.NativeCollectionPackageList nativeCollectionPackageList = new BeanCollections.NativeCollectionPackageList();
            for (int i = 0; i < collectionList.size(); i++) {
                if (group.packageName.equals(collectionList.get(i).packageName)) {
                    collectionList.remove(i);
                    AppPresenter.BeanCollections.mCollectionPackageArrayList = collectionList;
                    nativeCollectionPackageList.mList = collectionList;
                    Gson gson = new Gson();
                    String json = gson.toJson(nativeCollectionPackageList);
                    AppPreferences pre = AppPreferences.getPreferences(getContext(), "Settings");
                    if (null == pre) {
                        return;
                    }
                    pre.saveNativeCollectionPackage(json);
                    getCollectionPackage();
                }
            }
        }
    }

    /**
     * Attached to each child row: a tap toggles that channel through the adapter. The long-press
     * handler returns false, so it does not consume the press.
     */
    class Child_CheckBox_Click implements View.OnClickListener, View.OnLongClickListener {
        private int groupPosition;
        private int childPosition;

        Child_CheckBox_Click(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public boolean onLongClick(View arg0) {
            return false;
        }

        @Override
        public void onClick(View v) {
            adapter.handleClick(childPosition, groupPosition);
        }

    }

    /**
     * Checking a group's box checks all of its children and unchecks every child in all other
     * groups, so this action leaves a selection in one group only. Message 0 then recounts; for
     * example, a group of 5 gives a label ending in (5).
     */
    class Group_CheckBox_Click implements View.OnClickListener {
        private int groupPosition;

        Group_CheckBox_Click(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        @Override
        public void onClick(View v) {
            for (int i = 0; i < groups.size(); i++) {
                int len = groups.get(i).getChildrenCount();
                if (i == groupPosition) {
                    for (int j = 0; j < len; j++) {
                        groups.get(i).getChildItem(j).setChecked(true);
                    }
                } else {
                    for (int j = 0; j < len; j++) {
                        groups.get(i).getChildItem(j).setChecked(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Presents groups as headers and their channels as rows, reading the outer groups field on
     * each call. Group and child ids are their positions.
     */
    public class EListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

        private Context context;

        public EListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Flips the child's checked flag, then lets message 0 refresh the list and recount the
         * selection.
         */
        public void handleClick(int childPosition, int groupPosition) {
            Group group = groups.get(groupPosition);
            DeviceInfo child = group.getChildItem(childPosition);
            child.toggle();
            handler.sendEmptyMessage(0);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Group group = groups.get(groupPosition);
            return group.getChildItem(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getChildrenCount();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Group rows reuse views through ViewHolder. The box shows only when
         * AppPresenter.CheckIfNeedSelectAllChannels() is true. getCheckState picks its look: 0 is
         * unchecked; 1 (some children) is checked with the group selector; 2 (all children) is
         * checked with the item selector. The divider is hidden when the group is open or is the
         * last one.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final Group group = (Group) getGroup(groupPosition);
            ViewHolder holder = null;
            if (null == convertView) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(com.jaldezo.sydefen5.R.layout.channel_list_item, null);

                holder = new ViewHolder();
                holder.rootview = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_rootview);
                holder.type = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_icon);
                holder.tv = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_0);
                holder.checkBox = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_state_imageview);
                holder.divider = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_list_group_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (AppPresenter.CheckIfNeedSelectAllChannels()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.tv.setText(group.getTitle());

            holder.type.setImageResource(com.jaldezo.sydefen5.R.drawable.plan);
            int state = group.getCheckState();
            switch (state) {
                case 0:
                    holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
                    holder.checkBox.setChecked(false);
                    break;

                case 1:
                    holder.checkBox.setBackgroundResource(R.drawable.channel_groupbox_selector);
                    holder.checkBox.setChecked(true);
                    break;

                case 2:
                    holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
                    holder.checkBox.setChecked(true);
                    break;
            }
            if (listView.isGroupExpanded(groupPosition)) {
                holder.divider.setVisibility(View.GONE);
            } else {
                if (groupPosition == groups.size() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
            // A new listener on each bind, so a recycled view carries the group position it now
            // shows.
            holder.checkBox.setOnClickListener(new Group_CheckBox_Click(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Child rows look up their views on each bind instead of through a holder. The icon
         * reflects the device status, and the text reads device name, a dash and channel name. The
         * row itself takes taps and long presses, and its own checkbox is hidden.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final DeviceInfo child = ((Group) getGroup(groupPosition)).getChildItem(childPosition);

            if (null == convertView) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(com.jaldezo.sydefen5.R.layout.channel_list_child_item, null);

            }
            TextView text_0 = null;
            TextView text_1 = null;
            ImageView imageView = null;
            text_0 = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_0);
            text_1 = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_text_1);
            imageView = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_icon);

            int deviceIsOnline = child.getStatus();

            // Cases fall through, but each chain ends on the same image. -1, -2, -5400 and 0 show
            // the offline icon, 1, 2 and 3 show the online one, and any other value shows the
            // offline icon.
            switch (deviceIsOnline) {
                case -1:
                    imageView.setImageResource(R.drawable.list_equipment);
                case -2:
                    imageView.setImageResource(R.drawable.list_equipment);
                case -5400:
                    imageView.setImageResource(R.drawable.list_equipment);
                case 0:
                    imageView.setImageResource(R.drawable.list_equipment);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.list_equipment_online);
                case 2:
                    imageView.setImageResource(R.drawable.list_equipment_online);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.list_equipment_online);
                    break;
                default:
                    imageView.setImageResource(R.drawable.list_equipment);
                    break;
            }

            if (null != child) {
                text_0.setText(child.getDevname() + " - " + child.getChannelName());
                text_1.setVisibility(View.GONE);
            }
            CheckBox state = convertView.findViewById(com.jaldezo.sydefen5.R.id.channel_listitem_state_cbox);
            state.setVisibility(View.GONE);
            convertView.setOnClickListener(new Child_CheckBox_Click(groupPosition, childPosition));
            convertView.setOnLongClickListener(new Child_CheckBox_Click(groupPosition, childPosition));

            return convertView;
        }

        /**
         * Returns true, marking any child click delivered here as handled.
         */
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, int childPosition, long id) {
            return true;
        }

        private class ViewHolder {
            LinearLayout rootview;
            ImageView type;
            TextView tv;
            CheckBox checkBox;
            TextView divider;
            ImageView iv_deviceisonline;
        }

    }

    /**
     * One collection package. packageName is the shown title, jaldezoPackage is sent back with
     * every change request, and children are the channel rows that getJSONObject builds.
     */
    public class Group {
        private int type = 0;
        private String id;
        private String jaldezoPackage;
        private String packageName;
        private String gidtype;
        private ArrayList<DeviceInfo> children;
        private int status = 0;

        public Group(String packageName, String jaldezoPackage) {
            super();

            this.packageName = packageName;
            this.jaldezoPackage = jaldezoPackage;
            children = new ArrayList<DeviceInfo>();
        }

        public String getGidtype() {
            return gidtype;
        }

        public void setGidtype(String gidtype) {
            this.gidtype = gidtype;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return packageName;
        }

        public void addChildrenItem(DeviceInfo item) {
            children.add(item);
        }

        public int getChildrenCount() {
            return children.size();
        }

        public DeviceInfo getChildItem(int index) {
            return children.get(index);
        }

        /**
         * Counts checked children: none gives 0, all gives 2, and some gives 1. With 3 children
         * and 1 checked, the result is 1; an empty group gives 0.
         */
        public int getCheckState() {
            int num = 0;
            for (int i = 0; i < children.size(); ++i) {
                if (getChildItem(i).getChecked()) {
                    ++num;
                }
            }
            if (num == 0) {
                return 0;
            } else if (num == children.size()) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * Maps a channel count to a layout code for live view. && binds tighter than ||, so 0 and 2 to
     * 4 give 2. 1 gives 1, 5 to 9 give 3, 10 and above give 4, and a negative count gives 0. For
     * example, 4 gives 2 and 9 gives 3.
     */
    private int getChannelNum(int n) {
        int outCha = 0;
        if (n == 1) {
            outCha = 1;
        } else if (1 < n && n < 5 || n == 0) {
            outCha = 2;
        } else if (4 < n && n < 10) {
            outCha = 3;
        } else if (n > 9) {
            outCha = 4;
        }
        return outCha;
    }


    /**
     * Event posted with close set to true when a SaveSuccess event reports success.
     */
    public class FinishEvent {
        private boolean close;

        public boolean isClose() {
            return close;
        }

        public void setClose(boolean close) {
            this.close = close;
        }

        public FinishEvent(boolean close) {
            this.close = close;
        }
    }

    /**
     * Portrait shows the status bar and landscape hides it; other orientations leave it unchanged.
     * initView also calls this for the starting orientation.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {

            case Configuration.ORIENTATION_PORTRAIT:
                ActivityUtil.hideStatusBar(getActivity(), false);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                ActivityUtil.hideStatusBar(getActivity(), true);
                break;
            default:
                break;
        }
    }

    /**
     * EventBus delivers this on the main thread while the fragment is registered. Only
     * Close_Completed acts, hiding the wait dialog through message 2. Other strings, including
     * Hidden_Channel_List, are ignored.
     */
    public void onEventMainThread(String msg) {
        if (msg.equals("Close_Completed")) {
            handler.sendEmptyMessage(2);

        }
    }


    /**
     * Forwards a successful save as FinishEvent(true); a failed save posts nothing.
     */
    public void onEventMainThread(SaveSuccess success) {
        if (success.success) {
            EventBus.getDefault().post(new FinishEvent(true));
        }
    }

    /**
     * A group matches when its first child's device number equals the event's gid. Only the first
     * match gets the status, and then the list refreshes. Empty groups never match.
     */
    public void onEventMainThread(ProtocolInteractive.DeviceStatus msg) {
        for (Group group : groups) {
            if (group.children.size() > 0 && msg.gid.equals(group.children.get(0).getDevno())) {
                group.setStatus(msg.status);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Linear search of PushMsgManager.pushAddressList for an exact, case-sensitive match.
     */
    private boolean addressExist(String address) {
        for (String s : PushMsgManager.pushAddressList) {
            if (s.equals(address)) {
                return true;
            }
        }
        return false;
    }
}
