/*
 * Receives protocol callbacks once AppPresenter.initAppPresenter has registered it with
 * ProtocolInteractive. It copies each result into the shared AppPresenter.BeanCollections. Every
 * handler except onExit and onGetPushSeverInfo reads or writes that field, so those handlers fail
 * if it is null. Device status changes are written into every matching bean and then announced on
 * the default EventBus.
 */
package com.jaldezo.monitorpresenter;

import android.util.Log;

import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.IProtocolInteractive;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager;

import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ProtocolListener implements IProtocolInteractive {

	private static final String TAG = "ProtocolListener";

	@Override
	public void onGetDeviceList(ArrayList<BeanCollections.DeviceBean> dlist) {
		// 列表排序&&支持中文
		if (null!=dlist&&dlist.size()>1) {
			// Sorts the list in place by device name with a Chinese-locale Collator, so Chinese
			// names follow collation order rather than raw character codes. Null lists and lists
			// of one item are stored unsorted.
			Collections.sort(dlist, new Comparator<BeanCollections.DeviceBean>() {

				@Override
				public int compare(BeanCollections.DeviceBean o1, BeanCollections.DeviceBean o2) {
					Collator collator = Collator.getInstance(Locale.CHINESE);//比较器
					return collator.compare(o1.devname, o2.devname);
				}

			});
		}
		// Replaces the stored list outright, even when dlist is null.
		AppPresenter.BeanCollections.dlist = dlist;
	}

	@Override
	public void onGetFavoriteList(
			ArrayList<BeanCollections.FavoriteDeviceBean> clist) {
		AppPresenter.BeanCollections.clist = clist;
	}

	@Override
	public void onDeviceStatusChange(String gid, int status) {
		LogUtil.v("add_device", "onPushSvrInfo gid:" + gid + ",\n" + "status:"
				+ status);
		// A device may appear in both the server list and the native list, so both are scanned.
		// Every bean whose devno equals gid is updated.
		if (null!=AppPresenter.BeanCollections.dlist) {
			for (BeanCollections.DeviceBean db : AppPresenter.BeanCollections.dlist) {
				if (db.devno.equals(gid)) {
					db.status = status;
				}
			}
		}
		if (null!=AppPresenter.BeanCollections.nativeDeviceList) {
			for (BeanCollections.DeviceBean db : AppPresenter.BeanCollections.nativeDeviceList) {
				if (db.devno.equals(gid)) {
					db.status = status;
				}
			}
		}
		// The event is posted after the beans are updated, so subscribers that read the lists
		// already see the new status.
		EventBus.getDefault().post(new ProtocolInteractive.DeviceStatus(gid, status));
		ULog.d("ProtocolListener","gid>>>>>>>>>>"+gid+"，isQuery>>>>>>>>>>"+status);
	}

	@Override
	public void onAddDeviceSucceed(BeanCollections.DeviceBean model) {
		AppPresenter.BeanCollections.addDevice(model);
	}

	@Override
	public void onEditDeviceSucceed(BeanCollections.DeviceBean model) {
		AppPresenter.BeanCollections.editDevice(model);
	}

	@Override
	public void onDeleteDeviceSucceed(String gid) {
		AppPresenter.BeanCollections.delDevice(gid);
	}

	@Override
	public void onGetGlobalShowList(
			ArrayList<BeanCollections.GlobalShowBean> globalShowList) {
		AppPresenter.BeanCollections.globalShowList = globalShowList;
	}

	@Override
	public void onExit() {
		ULog.v(TAG,"清除保存的地址，避免下次重复");
		// Empties the shared push-address list held by PushMsgManager.
		PushMsgManager.pushAddressList.clear();
	}

	@Override
	public void onCollectionChannel(String gid, String channel) {
		Log.v(TAG,"gid ===" + gid + "\n channelList ====" + channel);
		AppPresenter.BeanCollections.collectionChannel(gid,channel);
	}

	@Override
	public void onNativeCollectionChannel(ArrayList<BeanCollections.NativeCollectionChannel> mNativeCollectionChannelArrayList) {
		//保存接受内容
		AppPresenter.BeanCollections.mNativeCollectionChannelArrayList=mNativeCollectionChannelArrayList;
	}


	@Override
	public void onCollectionPackages(ArrayList<BeanCollections.CollectionPackage> mCollectionPackageArrayList) {
		AppPresenter.BeanCollections.mCollectionPackageArrayList=mCollectionPackageArrayList;
	}

	/**
	 * Exact string comparison. It returns true on the first match and false for an empty list.
	 */
	private boolean addressExist(String address) {// 判读报警加速器是否在list中
		for (String addr : PushMsgManager.pushAddressList) {
			if (addr.equals(address))
				return true;
		}
		return false;
	}

	@Override
	public void onGetPushSeverInfo(String gid, String saddr, int spush) {
	}

}
