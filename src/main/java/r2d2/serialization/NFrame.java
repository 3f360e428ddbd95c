/*
 * Holds a frame header (timestamp, msNo, frame type, data length) and moves it through an
 * NArchive, reading when the archive is loading and writing otherwise. measureDataLength writes
 * the header into a fresh buffer archive and subtracts the fixed 17-byte header size from the
 * archive's offset.
 */
package r2d2.serialization;

import make.r2d2.serialization.NArchive;

public class NFrame {

	public static final int MS_NO_GPS = -1;

	public static final int MS_NO_INDOOR = -2;

	public static final int MS_NO_FEV = 1;

	private long m_dataTime;
	
	private int m_msNo;

	private int m_frameType;

	private int m_dataLength;

	/**
	 * Not part of the serialized header; starts at 0 and changes only through setOffset.
	 */
	private int m_offset;

	public NFrame() {
		// Windows FILETIME: 100 ns ticks since 1601-01-01
		m_dataTime = System.currentTimeMillis() * 10000 + 116444736000000000L;
		m_msNo = MS_NO_FEV;
		m_offset = 0;

	}

	/**
	 * Both branches must keep the same field order and widths (8, 1, 4, 4 bytes), or loading
	 * misaligns every later field.
	 */
	public void Serialization(NArchive r) throws Exception {
		if (r.isLoading()) {
			m_dataTime = r.readLong();
			m_msNo = r.readByte();
			m_frameType = r.readInt();
			m_dataLength = r.readInt();
		} else {
			r.writeLong(m_dataTime);
			// Only the low 8 bits are written, so msNo must fit a byte; the negative MS_NO_
			// constants do.
			r.writeByte((byte) m_msNo);
			r.writeInt(m_frameType);
			r.writeInt(m_dataLength);
		}
	}

	public long getDataTime() {
		return m_dataTime;
	}

	public void setDataTime(long dataTime) {
		this.m_dataTime = dataTime;
	}

	public int getMsNo() {
		return m_msNo;
	}

	public void setMsNo(int msNo) {
		this.m_msNo = msNo;
	}

	public int getFrameType() {
		return m_frameType;
	}

	public void setFrameType(int frameType) {
		this.m_frameType = frameType;
	}

	public int getDataLength() {
		return m_dataLength;
	}

	public void setDataLength(int dataLength) {
		this.m_dataLength = dataLength;
	}

	public int measureDataLength() throws Exception {
		int dataLength;
		NArchive r = NArchive.createBuffer(false);
		r.open();
		Serialization(r);
		// subtract the frame header: msNo + dataTime + frameType + dataLength
		dataLength = r.getOffset() - (1 + 8 + 4 + 4);
		r.close();
		return dataLength;
	}

	public void setOffset(int o) {
		m_offset = o;
	}

	public int getOffset() {
		return m_offset;
	}

}
