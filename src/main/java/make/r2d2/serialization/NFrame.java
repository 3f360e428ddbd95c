/*
 * Holds a frame header (timestamp, ms reference number, frame type, data length) and moves it
 * through an NArchive with one method that reads when the archive is loading and writes otherwise,
 * in the fixed order long, byte, int, int. measureDataLength runs that same method on a scratch
 * buffer to size what it emits beyond the header.
 */
package make.r2d2.serialization;

/**
 * 帧封装。
 **/
public class NFrame {
	// 毫秒参考值（GPS）。
	public static final int MS_NO_GPS = -1;
	// 毫秒参考值（室内）。
	public static final int MS_NO_INDOOR = -2;
	// 毫秒参考值（第一个毫秒参考帧）。
	public static final int MS_NO_FEV = 1;

	// 数据时间，FILETIME 格式（自1601年起，以100纳秒为单位）。
	private long m_dataTime = System.currentTimeMillis() * 10000 + 116444736000000000L;
	// 毫秒参考数据编号，取值见 MS_NO_* 常量。
	private int m_msNo = MS_NO_FEV;
	// 帧类型。
	private int m_frameType;
	// 数据长度。
	private int m_dataLength;

	/**
	 * 帧序列化。
	 * 
	 * @param archive
	 *            存档类。
	 **/
	public void Serialization(NArchive archive) throws Exception {
		// Both branches must keep the same order and widths; the layout 8+1+4+4 = 17 bytes is what
		// measureDataLength subtracts.
		if (archive.isLoading()) {
			m_dataTime = archive.readLong();
			m_msNo = archive.readByte();
			m_frameType = archive.readInt();
			m_dataLength = archive.readInt();
		} else {
			archive.writeLong(m_dataTime);
			// The cast keeps only the low 8 bits, so msNo values outside -128..127 do not survive
			// a round trip.
			archive.writeByte((byte) m_msNo);
			archive.writeInt(m_frameType);
			archive.writeInt(m_dataLength);
		}
	}

	/**
	 * 数据时间。
	 **/
	public long getDataTime() {
		// The default is now in 100 ns ticks: ms×10000 plus 116444736000000000, the tick count
		// from 1601 to 1970, so epoch ms 0 gives exactly that constant.
		return m_dataTime;
	}

	public void setDataTime(long dataTime) {
		m_dataTime = dataTime;
	}

	/**
	 * 时间数据编号。
	 **/
	public int getMsNo() {
		return m_msNo;
	}

	public void setMsNo(int msNo) {
		m_msNo = msNo;
	}

	/**
	 * 帧类型。
	 **/
	public int getFrameType() {
		return m_frameType;
	}

	public void setFrameType(int frameType) {
		m_frameType = frameType;
	}

	/**
	 * 数据长度。
	 **/
	public int getDataLength() {
		return m_dataLength;
	}

	public void setDataLength(int value) {
		m_dataLength = value;
	}

	/**
	 * 测量数据长度（不含17字节帧头）。
	 **/
	public int measureDataLength() throws Exception {
		NArchive ar = NArchive.createBuffer(false);
		ar.open();
		Serialization(ar);
		// The fields here alone take 17 bytes, so for this class the result is 0; an override of
		// Serialization that appends data makes it that data's size.
		int ret = ar.getOffset() - 17;
		ar.close();

		return ret;
	}

	private int m_offset = 0;
	
	public void setOffset(int offset) {
		m_offset = offset;
	}
	
	public int getOffset() {
		return m_offset;
	}
}
