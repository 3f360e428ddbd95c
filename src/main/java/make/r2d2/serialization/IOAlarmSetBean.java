package make.r2d2.serialization;

import java.nio.charset.Charset;

/**
 * Device replies about the IO alarm switches (IOCtrl 1084 answers a set, 1086 a get), read
 * little-endian like the other device records.
 */
public class IOAlarmSetBean {

	/**
	 * Reply to a set: result is a 4-byte int at offset 0, 1 when the device took the setting.
	 */
	public static class _SetAlarmSwitchStrRst {
		public int result;

		public _SetAlarmSwitchStrRst(byte[] data) {
			NArchive archive = NArchive.createFromBuffer(data, true);
			result = archive.readInt();
		}
	}

	/**
	 * Reply to a get: the switch states as text, up to the first NUL byte.
	 */
	public static class _GetAlarmSwitchStrRst {
		public String alarmSwitchStr;

		public _GetAlarmSwitchStrRst(byte[] data) {
			int len = 0;
			while (len < data.length && data[len] != 0) {
				len++;
			}
			alarmSwitchStr = new String(data, 0, len, Charset.forName("UTF-8"));
		}
	}
}
