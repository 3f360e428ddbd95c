/*
 * Sends the phone's clock settings to a device: 12/24-hour mode, the zone's standard offset, any
 * daylight-saving shift now in effect, and the current time as seconds plus a millisecond
 * remainder. These fill a 40-byte little-endian record sent with the time-sync request type
 * through the shared ProtocolRequest instance. A reply result of 1 reaches onSucceed, any other
 * result goes to onFailed as that value, and replies of other types are ignored.
 */
package com.jaldezo.monitorpresenter.protocol.protocol;

import android.content.Context;
import android.text.format.DateFormat;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IProtocolResponse;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.net.ProtocolRequest;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Date;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class PTL_TimeSync {

	private static final int TLV_T_TIMESYNREQ = 0x03EF;
	private static final int TLV_T_TIMESYNRSP = 0x03F0;

	public static void syncTime(DeviceInfo deviceInfo, Context context,
			final IResultCallBack callBack) {

		_TLV_V_TIMESYNREQ timesynreq = new _TLV_V_TIMESYNREQ();

		if (DateFormat.is24HourFormat(context)) {
			// istwelve is 0 for a 24-hour display and 1 for a 12-hour one.
			timesynreq.istwelve = 0;
		} else {
			timesynreq.istwelve = 1;
		}

		{
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			// ZONE_OFFSET is in milliseconds and excludes daylight saving; UTC+8 gives 28800000 /
			// 1000 = 28800 seconds.
			timesynreq.timezone = cal.get(Calendar.ZONE_OFFSET) / 1000;
		}


		{
			TimeZone time = TimeZone.getDefault();
			if (time.inDaylightTime(new Date(System.currentTimeMillis()))) {
				// dst stays 0 unless the default zone is in daylight time now; a one-hour saving
				// gives 3600000 / 1000 = 3600.
				timesynreq.dst = time.getDSTSavings() / 1000;
			}
		}

		{
			// sec is whole seconds since the epoch and usec the millisecond remainder 0–999, so
			// 1234567 ms gives 1234 and 567.
			timesynreq.sec = Integer
					.parseInt(System.currentTimeMillis() / 1000 + "");
			timesynreq.usec = Integer
					.parseInt(System.currentTimeMillis() % 1000 + "");
		}

		byte[] datas = timesynreq.serialize();

		ProtocolRequest.getInstanse().ProtocolSendData(TLV_T_TIMESYNREQ,
				deviceInfo, datas, new IProtocolResponse() {

					@Override
					public void onFailed(int code) {
						callBack.onFailed(code);
					}

					@Override
					public void onSucceed(int type, byte[] data) {
						if (type == TLV_T_TIMESYNRSP) {
							_TLV_V_TIMESYNRSP timesynrspstr = new _TLV_V_TIMESYNRSP(
									data);

							// Only 1 is success; the device's other result values are passed on as
							// the failure code.
							if (timesynrspstr.result == 1) {
								callBack.onSucceed(timesynrspstr);
							} else {
								callBack.onFailed(timesynrspstr.result);
							}
						}
					}
				});

	}

	private static class _TLV_V_TIMESYNREQ {
		public static final int Data_Size = 40;
		public byte istwelve;
		public int timezone;
		public int dst;
		public byte[] reserve8 = new byte[3];
		public int sec;
		public int usec;

		public byte[] serialize() {
			ByteBuffer wrapped = ByteBuffer.allocate(Data_Size);
			wrapped.order(ByteOrder.LITTLE_ENDIAN);

			// Layout: istwelve at offset 0, three reserve bytes at 1–3, then timezone, dst, sec
			// and usec as ints at 4, 8, 12 and 16; bytes 20–39 stay zero.
			wrapped.put(istwelve);
			wrapped.put(reserve8);
			wrapped.putInt(timezone);
			wrapped.putInt(dst);
			wrapped.putInt(sec);
			wrapped.putInt(usec);

			return wrapped.array();

		}
	}

	private static class _TLV_V_TIMESYNRSP {
		public static final int Data_Size = 4;
		public short result;
		public byte[] reserve = new byte[2];

		public int GetStructSize() {
			return Data_Size;
		}

		public _TLV_V_TIMESYNRSP(byte data[]) {
			ByteBuffer wrapped = ByteBuffer.wrap(data); // big-endian by
			// default
			wrapped.order(ByteOrder.LITTLE_ENDIAN);

			// result is the first little-endian short, followed by two reserve bytes, so four
			// bytes are read.
			result = wrapped.getShort();
			wrapped.get(reserve);
		}
	}


	
}
