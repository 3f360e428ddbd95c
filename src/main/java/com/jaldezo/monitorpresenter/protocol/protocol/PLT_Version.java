/*
 * Requests the device's firmware version, starts a firmware update and stops one. Each operation
 * packs a small little-endian payload, sends it with a request type code through the shared
 * ProtocolRequest instance, and hands the reply to an IProtocolResponse. Each reply handler acts
 * only when the reply type matches the paired response code. A reply of any other type is dropped
 * without calling the caller's callback. Parsing errors inside the handlers are caught and
 * reported as onFailed(-1), while transport failures pass their own code through unchanged.
 */
package com.jaldezo.monitorpresenter.protocol.protocol;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IProtocolResponse;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.net.ProtocolRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PLT_Version {
	private final static String TAG = "PLT_Version";

	private final static int TLV_T_VERSION_FIRMWARE_REQ = 0x1D5;
	private final static int TLV_T_VERSION_FIRMWARE_RSP = 0x1D6;

	private final static int TLV_T_UPDATE_FIRMWARE_REQ = 0x4C4;
	private final static int TLV_T_UPDATE_FIRMWARE_RSP = 0x4C5;
	
	private final static int TLV_T_STOP_UPDATE_FIRMWARE_REQ = 0x4CA;
	private final static int TLV_T_STOP_UPDATE_FIRMWARE_RSP = 0x4CB;

	/**
	 * 
	 * @param deviceInfo
	 * @param callBack
	 *            succeedCallBack data参数值为版本号
	 */
	public static void getDeviceVersion(DeviceInfo deviceInfo,
			final IResultCallBack callBack) {
		// Builds a zeroed 32-byte buffer whose first little-endian int is the argument, so passing
		// 0 yields 32 zero bytes.
		byte[] datas = _TLV_V_VersionRequest.packetDataByte(0);

		ProtocolRequest.getInstanse().ProtocolSendData(
				TLV_T_VERSION_FIRMWARE_REQ, deviceInfo, datas,
				new IProtocolResponse() {

					@Override
					public void onFailed(int code) {
						callBack.onFailed(code);
					}

					@Override
					public void onSucceed(int type, byte[] data) {
						if (type == TLV_T_VERSION_FIRMWARE_RSP) {

							try {
								// The constructor copies exactly 256 bytes, so a reply shorter
								// than that throws inside the try and ends in onFailed(-1).
								_TLV_V_VersionResponse tlv_v_VersionResponse = new _TLV_V_VersionResponse(
										data);
								// Decodes the whole 256-byte buffer with the platform default
								// charset, padding included.
								String version = new String(
										tlv_v_VersionResponse.VersionBuf);
								// String.trim strips leading and trailing characters at or below a
								// space, which includes NUL padding; a buffer holding four text
								// bytes then 252 zeros yields just those four characters.
								callBack.onSucceed(version.trim());

							} catch (Exception e) {
								callBack.onFailed(-1);
								e.printStackTrace();
							}

						}
					}
				});

	}

	public static void startUpdateFirmware(DeviceInfo deviceInfo,
			final IResultCallBack callBack) {

		// On Android the default charset is UTF-8, so this payload is a single zero byte.
		String test = "\0";

		byte[] datas = test.getBytes();

		ProtocolRequest.getInstanse().ProtocolSendData(
				TLV_T_UPDATE_FIRMWARE_REQ, deviceInfo, datas,
				new IProtocolResponse() {

					@Override
					public void onFailed(int code) {
						callBack.onFailed(code);
					}

					@Override
					public void onSucceed(int type, byte[] data) {
						if (type == TLV_T_UPDATE_FIRMWARE_RSP) {
							try {
								// The reply must hold at least 12 bytes for the three ints; a
								// shorter one throws BufferUnderflowException and is reported as
								// onFailed(-1).
								_TLV_V_VersionProgressResponse tlv_v_VersionProgressResponse = new _TLV_V_VersionProgressResponse(
										data);
								// The callback receives the parsed progress object itself, and the
								// caller reads its status, totalSize and currentLength fields.
								callBack.onSucceed(tlv_v_VersionProgressResponse);
							} catch (Exception e) {
								callBack.onFailed(-1);
								e.printStackTrace();
							}
						}
					}
				});

	}
	
	public static void stopUpdate(DeviceInfo deviceInfo,
			final IResultCallBack callBack) {

		String test = "\0";

		byte[] datas = test.getBytes();

		ProtocolRequest.getInstanse().ProtocolSendData(
				TLV_T_STOP_UPDATE_FIRMWARE_REQ, deviceInfo, datas,
				new IProtocolResponse() {

					@Override
					public void onFailed(int code) {
						callBack.onFailed(code);
					}

					@Override
					public void onSucceed(int type, byte[] data) {
						if (type == TLV_T_STOP_UPDATE_FIRMWARE_RSP) {
							try {
								_TLV_V_StopUpdateResponse stopUpdateResponse = new _TLV_V_StopUpdateResponse(
										data);
								// Only a result of exactly 1 counts as success; any other value,
								// like a parse error, maps to onFailed(-1), so the device's own
								// value is not passed on.
								if(stopUpdateResponse.result == 1){
									callBack.onSucceed(stopUpdateResponse);
								}else{
									callBack.onFailed(-1);
								}
							} catch (Exception e) {
								callBack.onFailed(-1);
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * Stop-update reply: one little-endian int at offset 0; resever is not filled from the data.
	 */
	public static class _TLV_V_StopUpdateResponse {
		public int result;// =1成功 其他 失败
		public byte resever[] = new byte[2];

		public _TLV_V_StopUpdateResponse(byte data[]) {
			ByteBuffer wrapped = ByteBuffer.wrap(data);
			wrapped.order(ByteOrder.LITTLE_ENDIAN);

			result = wrapped.getInt();
		}
	}
	
	/**
	 * Progress reply: three consecutive little-endian ints at offsets 0, 4 and 8.
	 */
	public static class _TLV_V_VersionProgressResponse {
		public int status;
		public int totalSize;
		
		/**
		 * 当前传过来的数据长度
		 */
		public int currentLength;
		public byte resever[] = new byte[2];

		public _TLV_V_VersionProgressResponse(byte data[]) {
			ByteBuffer wrapped = ByteBuffer.wrap(data);
			wrapped.order(ByteOrder.LITTLE_ENDIAN);

			status = wrapped.getInt();
			totalSize = wrapped.getInt();
			currentLength = wrapped.getInt();
		}
	}

	/**
	 * 请求系统版本
	 * 
	 */
	private static class _TLV_V_VersionRequest {
		private final static int Data_Size = 32;

		/**
		 * serialize declares IOException, but its ByteBuffer calls throw none, so the array is
		 * what gets returned.
		 */
		public static byte[] packetDataByte(int reverse) {
			_TLV_V_VersionRequest tlv_v_VersionRequest = new _TLV_V_VersionRequest();

			tlv_v_VersionRequest.reverse = reverse;

			try {
				return tlv_v_VersionRequest.serialize();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		int reverse;

		private _TLV_V_VersionRequest() {
		}

		private byte[] serialize() throws IOException {
			// Only the first 4 bytes are written; the other 28 of the 32-byte buffer stay zero.
			ByteBuffer wrapped = ByteBuffer.allocate(Data_Size);
			wrapped.order(ByteOrder.LITTLE_ENDIAN);

			wrapped.putInt(reverse);

			return wrapped.array();
		}

	}
	
	/**
	 * 返回版本号
	 * 
	 */
	private static class _TLV_V_VersionResponse {
		private final static int Data_Size = 256;

		/**
		 * Only the arraycopy affects the result: it takes the first 256 bytes of data and throws
		 * if data is shorter.
		 */
		public _TLV_V_VersionResponse(byte[] data) {
			ByteBuffer wrapped = ByteBuffer.wrap(data);
			wrapped.order(ByteOrder.LITTLE_ENDIAN);

			System.arraycopy(data, 0, VersionBuf, 0, VersionBuf.length);
		}

		public byte[] VersionBuf = new byte[Data_Size];
	}

}
