/*
 * Static helpers that convert between primitive values and byte arrays in both little-endian and
 * big-endian order, plus hex dumping and Java object serialization. The byte-array readers index
 * from position 0, or from a given offset, and assume the array is long enough, so a short array
 * throws ArrayIndexOutOfBoundsException. Writers allocate a new array on each call.
 */
package com.jaldezo.monitorpresenter.protocol.utils;

import com.jaldezo.monitor.util.ULog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

// -----------------------------------------------------------------------------
// *** 数据处理
// ----------------------------------------------------------------------------
public class DataUtil
{
	/**
	 * 小端字节序byte数组转Int
	 *
	 * @param byteArr
	 * @return
	 */
	public static int bytes2int(byte[] byteArr)
	{
		int result = 0;
		for (int i = 0; i < 4; i++)
		{
			// Byte 3 is shifted in first, so it ends up most significant. For example,
			// {0x78,0x56,0x34,0x12} gives 0x12345678, and masking with 0xff stops each byte from
			// sign-extending.
			result = (result << 8) | (byteArr[3 - i] & 0xff);
		}
		return result;
	}

	/**
	 * 小端字节序byte数组转Int
	 *
	 * @param bytesLen
	 *            数组长度
	 * @param byteArr
	 *            字节数组
	 * @return
	 */
	public static int bytes2int(byte[] byteArr, int bytesLen)
	{
		int result = 0;
		for (int i = 0; i < bytesLen; i++)
		{
			// This reads bytes 0 to bytesLen-1 with byte 0 least significant, so bytesLen 2 with
			// {0x34,0x12} gives 0x1234; with more than 4 bytes the earliest bytes are shifted out
			// of the int.
			result = (result << 8) | (byteArr[bytesLen - 1 - i] & 0xff);
		}
		return result;
	}

	/**
	 * 小端字节序byte数组转short
	 *
	 * @param byteArr
	 * @return
	 */
	public static short bytes2short(byte[] byteArr)
	{
		short result = 0;
		for (int i = 0; i < 2; i++)
		{
			// Byte 1 becomes the high byte, so {0x00,0x80} gives (short)0x8000, which is -32768.
			result = (short) ((result << 8) | (short) (byteArr[1 - i] & 0xff));
		}
		return result;
	}

	/**
	 * 将Int转换为字节数组
	 *
	 * @param a
	 *            Int
	 * @return 返回二进制流
	 */
	public static byte[] int2bytes(int a)
	{
		byte[] result = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			// This writes the most significant byte first, the opposite order to bytes2int:
			// 0x12345678 becomes {0x12,0x34,0x56,0x78}.
			result[i] = (byte) (a >>> (24 - i * 8));
		}
		return result;
	}

	/**
	 * 按字节重排int型的IP
	 *
	 * @param _ip
	 * @return
	 */
	public static int ChangeIndex(int _ip)
	{
		byte[] btIp = new byte[4];

		btIp[0] = (byte) (_ip & 255);
		btIp[1] = (byte) ((_ip >> 8) & 255);
		btIp[2] = (byte) ((_ip >> 16) & 255);
		btIp[3] = (byte) ((_ip & 0xff000000) >> 24);

		int result = bytes2int(btIp);

		return result;
	}

	/**
	 * 取随机数
	 *
	 * @return 返回32位随机数
	 */
	public static int random()
	{
		// A new Random is created on every call, and the result covers the whole int range,
		// negatives included.
		Random r = new Random();
		return r.nextInt();
	}

	/**
	 * 将Long转换为字节数组
	 *
	 * @param a
	 *            Long
	 * @return 返回二进制流
	 */
	public static byte[] long2bytes(long a)
	{
		byte[] result = new byte[8];

		for (int i = 0; i < 8; i++)
		{
			result[i] = (byte) (a >>> (56 - i * 8));
		}

		// The big-endian bytes are reversed, so the returned array is little-endian:
		// 0x0102030405060708L becomes {08,07,06,05,04,03,02,01}.
		return new byte[] { result[7], result[6], result[5], result[4], result[3], result[2], result[1], result[0] };
	}

	/**
	 * 自定义字节顺序
	 *
	 * @param _source
	 *            源byte数组
	 * @param _len
	 *            长度
	 * @return 返回多字节的二进制流
	 */
	public static byte[] ChangeByteOrder(byte[] _source, int _len)
	{
		byte[] result = new byte[_len];
		for (int i = 0; i < _len; i++)
		{
			// Only the first _len bytes are reversed into a new array, so _source must hold at
			// least _len elements.
			result[i] = _source[_len - i - 1];
		}

		return result;
	}

	/**
	 * 将byte数组转换为Long
	 *
	 * @param a
	 *            字节数组
	 * @return 返回Long值
	 */
	public static long byte2long(byte[] a)
	{
		int lengthA = 8;
		long result = 0;
		long ba;
		int i = 0;
		int shift = 0;
		while (i < lengthA)
		{
			ba = a[i];
			if (ba < 0)
			{
				// Adding 256 turns a negative byte into its unsigned value, so -1 becomes 255. The
				// 8-bit shifts never overlap, which makes += act like OR, and the result is
				// little-endian over exactly 8 bytes.
				ba += 256;
			}
			result += ba << shift;
			shift += 8;
			i++;
		}
		return result;
	}

	/**
	 * 将byte数组转换为Long 长度小于4个字节
	 *
	 * @param offset
	 *            数组偏移坐标
	 * @param bytesLen
	 *            数组长度
	 * @param a
	 *            字节数组
	 * @return 返回Long值
	 */
	public static long byte2longB(byte[] a, int offset, int bytesLen)
	{
		long result = 0;
		int lengthA = bytesLen;

		// At most 4 bytes are read, starting at offset, with the lowest byte first.
		if (lengthA > 4)
		{
			lengthA = 4;
		}

		result = result | (a[0 + offset] & 0x80);
		result = result | (a[offset] & 0x7f);
		for (int i = 1; i < lengthA; i++)
		{
			final int tmp = offset + i;
			// ORing the 0x80 part and the 0x7f part sets the same bits as 0xff would. Using the
			// long mask 0x80L keeps bit 31 from sign-extending when i is 3, so {0x01,0,0,0x80}
			// gives 2147483649 rather than a negative value.
			result = result | ((a[tmp] & 0x80L) << (i * 8));
			result = result | ((a[tmp] & 0x7f) << (i * 8));
		}

		return result;
	}

	/**
	 * 将BOOL数组转换为Long
	 *
	 * @param bitArray
	 *            byte数组
	 * @return 返回Long值
	 */
	public static long byteFuckLong(byte[] bitArray)
	{
		long result = 0;

		for (int i = 0; i < 64; i++)
		{
			// Only elements equal to 1 set bit i, and any other value counts as 0. The array needs
			// 64 elements, and a 1 at index 63 makes the result negative.
			if (bitArray[i] == 1)
			{
				result += 1L << i;
			}
		}
		return result;
	}

	/**
	 * 将short 转换成byte 数组
	 *
	 * @param value
	 *            short对象
	 * @return 返回字符集合
	 */
	public static byte[] short2bytes(final short value)
	{
		final byte[] bytesDst = new byte[2];
		// This is big-endian, so 0x1234 becomes {0x12,0x34}.
		bytesDst[0] = (byte) ((value & 0xff00) >> 8);
		bytesDst[1] = (byte) (value & 0xff);
		return bytesDst;
	}

	/**
	 * htonl 函数
	 *
	 * @return 返回htonl规定的byte数组
	 */
	public byte[] htonl(int _index)
	{
		// Unlike the other helpers this is an instance method; it produces the same big-endian
		// layout as int2bytes.
		final byte[] outBytes = new byte[4];
		outBytes[0] = (byte) ((_index >> 24) & 0xff);
		outBytes[1] = (byte) ((_index >> 16) & 0xff);
		outBytes[2] = (byte) ((_index >> 8) & 0xff);
		outBytes[3] = (byte) (_index & 0xff);
		return outBytes;
	}

	/**
	 * ntoh 函数
	 *
	 * @return 返回字节序反转后的int
	 */
	public static int ntohl(int _index)
	{
		int outBytes = 0;
		// This swaps all four bytes, so 0x12345678 becomes 0x78563412; the top byte uses >>> so
		// the sign bit is not copied down.
		outBytes = ((_index & 0xff) << 24) | ((_index & 0xff00) << 8) | ((_index & 0xff0000) >> 8) | ((_index & 0xff000000) >>> 24);
		return outBytes;
	}

	/**
	 * byte数组转Hex字符串
	 *
	 * @return 返回byte数组Hex字符串
	 */
	public static String getHexString(byte[] _Data)
	{

		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < _Data.length; ++i)
		{
			String str = Integer.toHexString(_Data[i] & 0xFF);
			if (str.length() == 1)
			{
				str = "0" + str;
			}
			// Every group of four bytes starts with a space, including the first, so
			// {01,02,03,04,0A} gives " 01020304 0A".
			if ((i % 4) == 0)
			{
				sb.append(" " + str.toUpperCase());
				continue;
			}
			sb.append(str.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 将二进制转化为对象
	 *
	 * @return 返回object对象
	 */
	public static Object ByteToObject(byte[] dataBytes)
	{
		Object object = null;
		try
		{
			final ByteArrayInputStream bais = new ByteArrayInputStream(dataBytes);
			final ObjectInputStream ois = new ObjectInputStream(bais);
			// On any exception the error is logged and null is returned, so null can mean either a
			// failed read or a stored null.
			object = ois.readObject();
			bais.close();
			ois.close();
		}
		catch (final Exception e)
		{
			ULog.d("DataUtil", "translation" + e.getMessage());
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 将对象转化为二进制
	 *
	 * @return 返回byte[]对象
	 */
	public static byte[] ObjectToByte(final Object object)
	{
		byte[] bais = null;
		try
		{
			// 序列化
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final ObjectOutputStream oos = new ObjectOutputStream(baos);
			// The object must be serializable; otherwise the exception is logged and null is
			// returned.
			oos.writeObject(object);
			bais = baos.toByteArray();
			baos.close();
			oos.close();
		}
		catch (final Exception e)
		{
			ULog.d("DataUtil", "translation" + e.getMessage());
			e.printStackTrace();
		}
		return bais;
	}




	// end of class DataUtil
}
