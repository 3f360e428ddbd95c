/*
 * Unlocks a lock on a device channel and changes the lock password. Each operation fills a
 * fixed-size little-endian request record, sends it through the shared ProtocolRequest instance
 * and decodes a 4-byte reply. Passwords are copied into zero-filled fixed arrays, so longer ones
 * are truncated and shorter ones are zero-padded. A reply result of 1 reaches onSucceed with the
 * decoded reply. Any other result goes to onFailed as the result value itself, and replies of
 * other types are ignored.
 */
package com.jaldezo.monitorpresenter.protocol.protocol;

import com.jaldezo.monitor.util.ULog;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IProtocolResponse;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.net.ProtocolRequest;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PTL_Lock {
	private static final String TAG = "PTL_Lock";

	private final static int TLV_T_RENEW_GLOCKPWD_REQ = 0x1DD;
	private final static int TLV_T_RENEW_UNGLKPWD_RSP = 0x1DE;

	private final static int TLV_T_LOCK_REQ = 0x1A9;
	private final static int TLV_T_LOCK_RSP = 0x1AA;

	public static void unLock(DeviceInfo deviceInfo, String pwd,
			final IResultCallBack callBack) {
		byte[] lockPwd = new byte[_TLV_V_Lock_Req.lockPwdLen];
		byte[] bytes = pwd.getBytes();

		// Copies at most 32 bytes: a 40-byte password keeps its first 32, and a 4-byte one is
		// followed by 28 zeros.
		System.arraycopy(bytes, 0, lockPwd, 0,
				bytes.length > lockPwd.length ? lockPwd.length : bytes.length);

		_TLV_V_Lock_Req reqStruct = new _TLV_V_Lock_Req();

		reqStruct.deviceId = 0;
		// action 1 and delayTime 5 are fixed values sent with every unlock.
		reqStruct.action = 1;
		// The sent channel is one-based: devChannel 0 goes out as 1, and the byte cast keeps only
		// the low 8 bits.
		reqStruct.channel = (byte) (deviceInfo.devChannel + 1);
		reqStruct.delayTime = 5;
		reqStruct.lockPwd = lockPwd;
		reqStruct.reverse = new byte[2];

		byte[] datas = reqStruct.serialize();

		ProtocolRequest.getInstanse().ProtocolSendData(TLV_T_LOCK_REQ,
				deviceInfo, datas, new IProtocolResponse() {

					@Override
					public void onFailed(int code) {
						callBack.onFailed(code);
					}

					@Override
					public void onSucceed(int type, byte[] data) {
						if (type == TLV_T_LOCK_RSP) {
							_TLV_V_Lock_Rsp rspStruct = new _TLV_V_Lock_Rsp(
									data);

							ULog.i(TAG, "result = " + rspStruct.result);

							if (rspStruct.result == 1) {
								callBack.onSucceed(rspStruct);
							} else {
								// Any result other than 1 is passed on unchanged as the failure
								// code.
								callBack.onFailed(rspStruct.result);
							}

						}
					}
				});
	}

	public static void editPassword(DeviceInfo deviceInfo, String oldPassword,
			String newPassword, final IResultCallBack callBack) {
		byte[] oldPwd = new byte[_TLV_V_EDIT_LOCKPWD_Req.oldPwdLen];
		{
			byte[] bytes = oldPassword.getBytes();
			// Each password is cut to 16 bytes or zero-padded up to 16 in the same way.
			System.arraycopy(bytes, 0, oldPwd, 0,
					bytes.length > oldPwd.length ? oldPwd.length
							: bytes.length);
		}

		byte[] newPwd = new byte[_TLV_V_EDIT_LOCKPWD_Req.newPwdLen];
		{
			byte[] bytes = newPassword.getBytes();
			System.arraycopy(bytes, 0, newPwd, 0,
					bytes.length > newPwd.length ? newPwd.length : bytes.length);

		}

		_TLV_V_EDIT_LOCKPWD_Req reqStruct = new _TLV_V_EDIT_LOCKPWD_Req();
		reqStruct.newPwd = newPwd;
		reqStruct.oldPwd = oldPwd;
		// reserve is replaced by a 2-byte array, so serialize writes 2 reserve bytes and the last
		// 6 of the 40-byte buffer stay zero.
		reqStruct.reserve = new byte[2];
		byte[] datas = reqStruct.serialize();

		ProtocolRequest.getInstanse().ProtocolSendData(TLV_T_RENEW_GLOCKPWD_REQ,
				deviceInfo, datas, new IProtocolResponse() {

					@Override
					public void onFailed(int code) {
						callBack.onFailed(code);
					}

					@Override
					public void onSucceed(int type, byte[] data) {
						if (type == TLV_T_RENEW_UNGLKPWD_RSP) {
							_TLV_V_EDIT_LOCKPWD_Rsp rspStruct = new _TLV_V_EDIT_LOCKPWD_Rsp(
									data);
							if (rspStruct.result == 1) {
								callBack.onSucceed(rspStruct);
							} else {
								callBack.onFailed(rspStruct.result);
							}
						}
					}
				});

	}

	private static class _TLV_V_EDIT_LOCKPWD_Req {

		public static final int reservelen = 8;
		public static final int newPwdLen = 16;
		public static final int oldPwdLen = 16;
		/**
		 * 16 + 16 + 8 = 40 bytes, laid out as old password, new password, then reserve.
		 */
		public static final int Data_Size = newPwdLen + oldPwdLen + reservelen;
		public byte oldPwd[] = new byte[oldPwdLen];
		public byte newPwd[] = new byte[newPwdLen];
		public byte reserve[] = new byte[reservelen];

		public byte[] serialize() {
			ByteBuffer wrapped = ByteBuffer.allocate(Data_Size);
			wrapped.order(ByteOrder.LITTLE_ENDIAN);

			wrapped.put(oldPwd);
			wrapped.put(newPwd);
			wrapped.put(reserve);

			return wrapped.array();

		}
	}

	private static class _TLV_V_EDIT_LOCKPWD_Rsp {

		public static final int Data_Size = 4;
		public int result;
		public int reserve;

		public _TLV_V_EDIT_LOCKPWD_Rsp(byte[] data) {
			ByteBuffer wrapped = ByteBuffer.wrap(data); // big-endian by
			// default
			wrapped.order(ByteOrder.LITTLE_ENDIAN);

			// Two little-endian shorts are read into int fields and sign-extended, so reply bytes
			// FF FF give -1.
			result = wrapped.getShort();
			reserve = wrapped.getShort();
		}

		public int GetStructSize() {
			return Data_Size;
		}
	}

	private static class _TLV_V_Lock_Req {
		public static final int lockPwdLen = 32;
		/**
		 * 4 + 2 + 1 + 1 + 2 + 32 = 42 bytes, exactly what serialize writes, in the order deviceId,
		 * password, delayTime, channel, action, reverse.
		 */
		public static final int Data_Size = 4 + 2 + 1 + 1 + 2 + lockPwdLen;

		public int deviceId;
		public short delayTime;
		public byte channel;
		public byte action;
		public byte[] lockPwd = new byte[lockPwdLen];
		public byte[] reverse = new byte[2];

		public byte[] serialize() {
			ByteBuffer wrapped = ByteBuffer.allocate(Data_Size);
			wrapped.order(ByteOrder.LITTLE_ENDIAN);

			wrapped.putInt(deviceId);
			// Puts exactly lockPwdLen bytes, so lockPwd must hold at least 32; the array built in
			// unLock has exactly that length.
			wrapped.put(lockPwd, 0, lockPwdLen);
			wrapped.putShort(delayTime);
			wrapped.put(channel);
			wrapped.put(action);
			// reverse must be 2 bytes here or put overflows the 42-byte buffer; unLock sets it to
			// a fresh 2-byte array.
			wrapped.put(reverse);

			return wrapped.array();
		}
	}


	private static class _TLV_V_Lock_Rsp {

		public int GetStructSize() {
			return Data_Size;
		}

		public static final int Data_Size = 4;
		public short result;
		public short reverse;

		public _TLV_V_Lock_Rsp(byte[] data) {
			ByteBuffer wrapped = ByteBuffer.wrap(data); // big-endian by
			// default
			wrapped.order(ByteOrder.LITTLE_ENDIAN);

			// result is the first little-endian short, and unLock treats 1 as success.
			result = wrapped.getShort();
			reverse = wrapped.getShort();
		}
	}


}
