package com.sydefen.protocol;

import com.jaldezo.monitorpresenter.protocol.utils.DataUtil;

/**
 * Byte-order helpers for the device records in this package. The wire order is little-endian:
 * int2bytes/short2bytes give big-endian bytes, which serialize turns around with
 * ChangeByteOrder, and bytes2int/bytes2short read little-endian bytes directly. The work is done
 * by DataUtil, which holds the same conversions as static methods.
 */
public class MyUtil {

	public byte[] int2bytes(int value) {
		return DataUtil.int2bytes(value);
	}

	public byte[] short2bytes(short value) {
		return DataUtil.short2bytes(value);
	}

	/**
	 * Returns the first len bytes of source in reverse order.
	 */
	public byte[] ChangeByteOrder(byte[] source, int len) {
		return DataUtil.ChangeByteOrder(source, len);
	}

	/**
	 * Reads bytes[0..3] as a little-endian int.
	 */
	public int bytes2int(byte[] bytes) {
		return DataUtil.bytes2int(bytes);
	}

	/**
	 * Reads bytes[0..1] as a little-endian short.
	 */
	public short bytes2short(byte[] bytes) {
		return DataUtil.bytes2short(bytes);
	}
}
