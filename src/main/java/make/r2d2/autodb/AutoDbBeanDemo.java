/*
 * A sample bean for the reflective table helper: db_version is a constant, and _id is the key
 * column that SQLite numbers itself. Its toString reads every public field by reflection, logs
 * each name and value, and builds one "name[value]" line per field.
 */
package make.r2d2.autodb;

import com.jaldezo.monitor.util.ULog;

import java.lang.reflect.Field;

import make.r2d2.annotation.autoincrement;
import make.r2d2.annotation.primary;

public class AutoDbBeanDemo {

	/**
	 * Being final, this is skipped by the helper's column filter. It still appears in toString,
	 * because getFields also returns public static fields.
	 */
	public static final int db_version = 1;

	/**
	 * The helper declares this column INTEGER PRIMARY KEY AUTOINCREMENT and leaves it out of
	 * inserted values, so SQLite assigns it.
	 */
	@primary
	@autoincrement
	public int _id;

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Field fields[] = this.getClass().getFields();
		try {
			for (Field f : fields) {
				if (!f.isAccessible()) {
					f.setAccessible(true);
				}
				String name = f.getName();
				Object obj = f.get(this);
				ULog.d(AutoDbBeanDemo.class.getName(), "name:" + name + " " + obj);
				// Values of any other type, including null, are logged but left out. A byte array
				// shows only its length, for example "data[][16]".
				if (obj instanceof Byte) {
					sb.append(name + "[" + obj + "]\n");
				} else if (obj instanceof Short) {
					sb.append(name + "[" + obj + "]\n");
				} else if (obj instanceof Integer) {
					sb.append(name + "[" + obj + "]\n");
				} else if (obj instanceof Long) {
					sb.append(name + "[" + obj + "]\n");
				} else if (obj instanceof String) {
					sb.append(name + "[" + obj + "]\n");
				} else if (obj instanceof byte[]) {
					sb.append(name + "[][" + ((byte[]) obj).length + "]\n");
				} else if (obj instanceof Boolean) {
					sb.append(name + "[" + obj + "]\n");
				} else if (obj instanceof Float) {
					sb.append(name + "[" + obj + "]\n");
				} else if (obj instanceof Double) {
					sb.append(name + "[" + obj + "]\n");
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
