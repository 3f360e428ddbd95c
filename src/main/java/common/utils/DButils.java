package common.utils;

import android.text.TextUtils;

import com.jaldezo.monitor.interactive.BeanCollections;

import common.device.EyeDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between the local device store's records (EyeDeviceInfo) and the device beans the
 * screens use (BeanCollections.DeviceBean). The two methods undo each other, so a device saved
 * from a bean and loaded again gives the same bean fields:
 * devname-deviceName, devuser-user, devpwd-password, chaname-channelName, chanums-chanTotal,
 * pushflag-alarmOpen ("0"/"1"), did-did, status-status, devno-UID.
 * An IP device (gidtype "2", devno "host:port") also keeps host and port; a record with a host
 * is read back as gidtype "2", any other as a P2P device (gidtype "1").
 */
public class DButils {

	public static List<BeanCollections.DeviceBean> oldDatasToBean(List<EyeDeviceInfo> infos) {
		List<BeanCollections.DeviceBean> beans = new ArrayList<BeanCollections.DeviceBean>();
		for (EyeDeviceInfo info : infos) {
			BeanCollections.DeviceBean bean = new BeanCollections.DeviceBean();
			bean.devname = info.getDeviceName();
			bean.devuser = info.getUser();
			bean.devpwd = info.getPassword();
			bean.chaname = info.getChannelName();
			// chanTotal is stored as a byte; read it unsigned so 128..255 come back unchanged.
			bean.chanums = String.valueOf(info.getChanTotal() & 0xff);
			bean.pushflag = String.valueOf(info.getAlarmOpen());
			bean.did = info.getDid();
			bean.status = info.getStatus();
			if (!TextUtils.isEmpty(info.getHost())) {
				bean.gidtype = "2";
				bean.devno = info.getHost() + ":" + info.getPort();
			} else {
				bean.gidtype = "1";
				bean.devno = info.getUID();
			}
			beans.add(bean);
		}
		return beans;
	}

	public static EyeDeviceInfo beanToInfo(BeanCollections.DeviceBean bean) {
		EyeDeviceInfo info = new EyeDeviceInfo(bean.devname);
		info.setUser(bean.devuser);
		info.setPassword(bean.devpwd);
		info.setChannelName(bean.chaname);
		if (!TextUtils.isEmpty(bean.chanums)) {
			info.setChanTotal(Integer.valueOf(bean.chanums).byteValue());
		}
		if (!TextUtils.isEmpty(bean.pushflag)) {
			info.setAlarmOpen(Integer.valueOf(bean.pushflag));
		}
		info.setDid(bean.did);
		info.setStatus(bean.status);
		// The UID is the lookup key of EyeDeviceManager.updateStore, so IP devices carry their
		// devno there too.
		info.setUID(bean.devno);
		if ("2".equals(bean.gidtype)) {
			String[] hostPort = bean.devno.split(":");
			if (hostPort.length == 2) {
				info.setHost(hostPort[0]);
				info.setPort(Integer.valueOf(hostPort[1]));
			}
		}
		return info;
	}
}
