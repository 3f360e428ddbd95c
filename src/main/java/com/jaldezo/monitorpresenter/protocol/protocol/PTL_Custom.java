/*
 * Sends a caller-built payload under the fixed type code -987 through the shared ProtocolRequest
 * instance and returns the raw reply bytes to an IResult callback, without checking the reply type
 * or parsing anything.
 */
package com.jaldezo.monitorpresenter.protocol.protocol;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IProtocolResponse;
import com.jaldezo.monitorpresenter.protocol.net.ProtocolRequest;

public class PTL_Custom {
	public static void sendDataByManu(DeviceInfo info, byte[] data,
			final IResult callBack) {
		ProtocolRequest.getInstanse().ProtocolSendData(
				-987, info, data,
				new IProtocolResponse() {

					@Override
					public void onFailed(int code) {
						callBack.onFailed(code);
					}

					@Override
					public void onSucceed(int type, byte[] data) {
						callBack.onSucceed(data);
					}
				});
	}

	public interface IResult {
		void onSucceed(byte[] data);

		void onFailed(int code);
	}
}
