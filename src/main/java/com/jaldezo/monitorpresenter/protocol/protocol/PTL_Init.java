/*
 * Reboots or factory-resets a device by sending an empty payload with the matching request type
 * through the shared ProtocolRequest instance. On a reply of the paired response type, the
 * caller's onSucceed receives the empty string. Replies of any other type are ignored, and
 * transport failures pass their code through.
 */
package com.jaldezo.monitorpresenter.protocol.protocol;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IProtocolResponse;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.net.ProtocolRequest;

public class PTL_Init {


	private final static int TLV_T_DEVICE_REBOOT_OPT_REQ = 0x416;
	private final static int TLV_T_DEVICE_REBOOT_OPT_RSP = 0x417;

	private final static int TLV_T_FACTORY_RESET_OPT_REQ = 0x418;

	private final static int TLV_T_FACTORY_RESET_OPT_RSP = 0x419;

	public static void rebootDevice(DeviceInfo deviceInfo,
			final IResultCallBack callBack) {

		String str = "";
		// An empty string gives a zero-length payload, so the request type alone selects the
		// operation.
		byte[] datas = str.getBytes();

		ProtocolRequest.getInstanse().ProtocolSendData(
				TLV_T_DEVICE_REBOOT_OPT_REQ, deviceInfo, datas,
				new IProtocolResponse() {

					@Override
					public void onFailed(int code) {
						callBack.onFailed(code);
					}

					@Override
					public void onSucceed(int type, byte[] data) {
						if (type == TLV_T_DEVICE_REBOOT_OPT_RSP) {
							// No reply data is read; success is signalled by the response type
							// alone.
							callBack.onSucceed(str);
						}
					}
				});
	}

	public static void resetDevice(DeviceInfo deviceInfo,
			final IResultCallBack callBack) {

		String str = "";
		byte[] datas = str.getBytes();

		ProtocolRequest.getInstanse().ProtocolSendData(
				TLV_T_FACTORY_RESET_OPT_REQ, deviceInfo, datas,
				new IProtocolResponse() {

					@Override
					public void onFailed(int code) {
						callBack.onFailed(code);
					}

					@Override
					public void onSucceed(int type, byte[] data) {
						if (type == TLV_T_FACTORY_RESET_OPT_RSP) {
							callBack.onSucceed(str);
						}
					}
				});
	}

}
