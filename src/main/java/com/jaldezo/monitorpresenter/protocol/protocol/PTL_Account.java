/*
 * Changes a device account's password. The account name, old password and new password are packed
 * into a fixed 64-byte record, sent with the renew-password request type through the shared
 * ProtocolRequest instance, and the 4-byte reply is decoded. A reply result of 1 reaches the
 * caller's onSucceed with the decoded reply, any other result becomes onFailed(8), and transport
 * failures keep their own code. Replies of a different type are ignored.
 */
package com.jaldezo.monitorpresenter.protocol.protocol;

import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IProtocolResponse;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.net.ProtocolRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PTL_Account {

	private final static String TAG = "PTL_Account";

	private final static int TLV_T_RENEW_PASSWORD_REQ = 0x1C1;
	private final static int TLV_T_RENEW_PASSWORD_RSP = 0x1C2;

	public static void editAccountPassword(DeviceInfo deviceInfo,
			String oldPassword, String newPassword,
			final IResultCallBack callBack) {

		// The account name comes from deviceInfo.devAccount, not from the caller's arguments.
		byte[] datas = _TLV_V_RenewUserPwdRequest.packetDataByte(
				deviceInfo.devAccount, oldPassword, newPassword);

		ProtocolRequest.getInstanse().ProtocolSendData(
				TLV_T_RENEW_PASSWORD_REQ, deviceInfo, datas,
				new IProtocolResponse() {

					@Override
					public void onFailed(int code) {
						ULog.i(TAG, "修改密码失败:"+code);
						callBack.onFailed(code);
					}

					@Override
					public void onSucceed(int type, byte[] data) {
						if (type == TLV_T_RENEW_PASSWORD_RSP) {
							// Decoding sits outside any try, so a reply shorter than 4 bytes
							// throws BufferUnderflowException from this handler.
							_TLV_V_RenewUserPwdResponse tlv_v_RenewUserPwdResponse = new _TLV_V_RenewUserPwdResponse(
									data);
							if (tlv_v_RenewUserPwdResponse.result == 1) {
								ULog.i(TAG, "修改密码成功");
								callBack.onSucceed(tlv_v_RenewUserPwdResponse);
							}else{
								ULog.i(TAG, "修改密码失败");
								// A rejected change is reported with the fixed code 8, not with
								// the device's result value.
								callBack.onFailed(8);
							}
						}
					}
				});

	}

	/**
	 * 更新用户密码 请求信息
	 * 
	 */
	private static class _TLV_V_RenewUserPwdRequest {
		/**
		 * 32 + 16 + 16 = 64 bytes: the name, then the old password, then the new password.
		 */
		public final static int Data_Size = 32 + 16 + 16;

		public static String packetData(String account, String oldPwd,
				String newPwd) {
			// Decodes the packed bytes with the platform charset; the empty string is returned
			// only when packetDataByte gives null.
			byte[] datas = packetDataByte(account, oldPwd, newPwd);
			if (datas != null)
				return new String(datas);

			return "";
		}

		public static byte[] packetDataByte(String account, String oldPwd,
				String newPwd) {
			// Any null argument yields an empty payload instead of the 64-byte record, and that
			// empty array is what gets sent.
			if (account == null || oldPwd == null || newPwd == null)
				return "".getBytes();

			_TLV_V_RenewUserPwdRequest tlv_v_RenewUserPwdRequest = new _TLV_V_RenewUserPwdRequest();

			// 旧密码
			{
				byte[] tempBytes = oldPwd.getBytes();
				int len = tempBytes.length;

				// Copies at most 16 bytes, so a longer password keeps its first 16 with no
				// terminator; a 6-byte one gets a zero at index 6, on top of the already
				// zero-filled array.
				len = len > tlv_v_RenewUserPwdRequest.oldPwd.length ? tlv_v_RenewUserPwdRequest.oldPwd.length
						: len;

				System.arraycopy(tempBytes, 0,
						tlv_v_RenewUserPwdRequest.oldPwd, 0, len);
				if (len < tlv_v_RenewUserPwdRequest.oldPwd.length)
					tlv_v_RenewUserPwdRequest.oldPwd[len] = 0;
			}
			// 新密码
			{
				byte[] tempBytes = newPwd.getBytes();
				int len = tempBytes.length;

				len = len > tlv_v_RenewUserPwdRequest.newPwd.length ? tlv_v_RenewUserPwdRequest.newPwd.length
						: len;

				System.arraycopy(tempBytes, 0,
						tlv_v_RenewUserPwdRequest.newPwd, 0, len);
				if (len < tlv_v_RenewUserPwdRequest.newPwd.length)
					tlv_v_RenewUserPwdRequest.newPwd[len] = 0;

			}

			// 名称
			{
				byte[] tempBytes = account.getBytes();
				int len = tempBytes.length;

				// The name field takes up to 32 bytes, truncated and terminated the same way as
				// the passwords.
				len = len > tlv_v_RenewUserPwdRequest.name.length ? tlv_v_RenewUserPwdRequest.name.length
						: len;

				System.arraycopy(tempBytes, 0, tlv_v_RenewUserPwdRequest.name,
						0, len);
				if (len < tlv_v_RenewUserPwdRequest.name.length)
					tlv_v_RenewUserPwdRequest.name[len] = 0;

			}

			try {
				return tlv_v_RenewUserPwdRequest.serialize();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;

		}

		// 用户名
		byte name[] = new byte[32];
		// 密码
		byte[] oldPwd = new byte[16];
		// 密码
		byte[] newPwd = new byte[16];

		private _TLV_V_RenewUserPwdRequest() {
		}

		private byte[] serialize() throws IOException {
			// The put order (name, old password, new password) fixes the wire layout and fills
			// exactly the 64 bytes, whatever order the fields were set in above.
			ByteBuffer wrapped = ByteBuffer.allocate(Data_Size);
			wrapped.order(ByteOrder.LITTLE_ENDIAN);

			// 用户名
			wrapped.put(name);

			wrapped.put(oldPwd);

			wrapped.put(newPwd);
			return wrapped.array();
		}

		public static int GetStructSize() {
			return Data_Size;
		}
	}

	/**
	 * 更新用户密码 返回信息
	 * 
	 */
	private static class _TLV_V_RenewUserPwdResponse {
		public final static int Data_Size = 4;
		/**
		 * result and reverse are the two little-endian shorts that make up the 4-byte reply.
		 */
		public short result;
		public short reverse;

		public int GetStructSize() {
			return Data_Size;
		}

		public _TLV_V_RenewUserPwdResponse(byte data[]) {
			ByteBuffer wrapped = ByteBuffer.wrap(data);
			wrapped.order(ByteOrder.LITTLE_ENDIAN);

			result = wrapped.getShort();
			reverse = wrapped.getShort();
		}
	}

}
