/*
 * Declares a file-like byte stream contract: open and close, buffer reads and writes, seeking by
 * the SEEK_SET/SEEK_CUR/SEEK_END modes, position, end-of-file and flushing.
 */
package r2d2.serialization;

public interface NFile {

	public static final int SEEK_SET = 0;
	public static final int SEEK_CUR = 1;
	public static final int SEEK_END = 2;

	public boolean open();

	public void close();

	public int write(byte[] buf, int offs);

	public int read(byte[] buf, int offs) throws Exception;

	public void seek(int offs, int mode);

	public int tell();

	public boolean isEof();

	public void flush();
}
