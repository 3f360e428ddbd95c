package make.r2d2.serialization;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian archive over a byte buffer. One archive either loads (reads) or saves (writes);
 * NFrame.Serialization asks isLoading() and then reads or writes its fields in the same order.
 * <p>
 * createFromBuffer works in place on the caller's array, so written bytes land in it and writing
 * past its end fails. createBuffer owns a buffer that grows as it is written, used to measure
 * what a Serialization writes (getOffset).
 */
public class NArchive {

	private final boolean m_loading;
	private final boolean m_growable;
	private ByteBuffer m_buffer;

	private NArchive(byte[] buffer, boolean loading, boolean growable) {
		m_loading = loading;
		m_growable = growable;
		m_buffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Reads from or writes into buf itself, starting at offset 0.
	 */
	public static NArchive createFromBuffer(byte[] buf, boolean loading) {
		return new NArchive(buf, loading, false);
	}

	/**
	 * An empty archive in memory that grows as it is written.
	 */
	public static NArchive createBuffer(boolean loading) {
		return new NArchive(new byte[64], loading, true);
	}

	/**
	 * Moves to offset 0. A buffer archive is usable without it.
	 */
	public boolean open() {
		m_buffer.position(0);
		return true;
	}

	/**
	 * Nothing to flush or release for a buffer archive.
	 */
	public void close() {
	}

	public boolean isLoading() {
		return m_loading;
	}

	/**
	 * Bytes read or written so far.
	 */
	public int getOffset() {
		return m_buffer.position();
	}

	public long readLong() {
		return m_buffer.getLong();
	}

	public byte readByte() {
		return m_buffer.get();
	}

	public int readInt() {
		return m_buffer.getInt();
	}

	public void writeLong(long value) {
		ensure(8);
		m_buffer.putLong(value);
	}

	public void writeByte(byte value) {
		ensure(1);
		m_buffer.put(value);
	}

	public void writeInt(int value) {
		ensure(4);
		m_buffer.putInt(value);
	}

	public void writeShort(short value) {
		ensure(2);
		m_buffer.putShort(value);
	}

	private void ensure(int size) {
		if (!m_growable || m_buffer.remaining() >= size) {
			return;
		}
		int capacity = Math.max(m_buffer.capacity() * 2, m_buffer.position() + size);
		ByteBuffer bigger = ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
		m_buffer.flip();
		bigger.put(m_buffer);
		m_buffer = bigger;
	}
}
