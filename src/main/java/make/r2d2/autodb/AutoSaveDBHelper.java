/*
 * Maps the public, non-final fields of one bean class to a SQLite table named after the class,
 * using reflection. The constructor opens the writable database, which runs onCreate the first
 * time and builds the table from the TYPES mapping. Inserts and updates turn a bean into
 * ContentValues with bean2ContentValues. Reads turn each cursor row back into a new bean with
 * cursor2Bean. The data methods print any exception and return -1, false or null instead of
 * throwing.
 */
package make.r2d2.autodb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldezo.monitor.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import make.r2d2.annotation.autoincrement;
import make.r2d2.annotation.primary;

public class AutoSaveDBHelper extends SQLiteOpenHelper {

	private String tableName;
	private Class<?> beanClass;
	/**
	 * Maps a Java field type to its declared column type. Fields whose type is not a key here,
	 * such as a boxed Integer, get no column. boolean is stored as INTEGER 0 or 1.
	 */
	public static final Map<Class<?>, String> TYPES = new HashMap<Class<?>, String>();

	static {
		TYPES.put(byte.class, "BYTE");
		TYPES.put(boolean.class, "INTEGER");
		TYPES.put(short.class, "SHORT");
		TYPES.put(int.class, "INTEGER");
		TYPES.put(long.class, "LONG");
		TYPES.put(String.class, "TEXT");
		TYPES.put(byte[].class, "BLOB");
		TYPES.put(float.class, "FLOAT");
		TYPES.put(double.class, "DOUBLE");
	}

	/**
	 * This one handle, opened in the constructor, is used by every operation.
	 */
	SQLiteDatabase sqlDb;

	public AutoSaveDBHelper(Context context, String name, Class<?> beanClass, int version) {
		super(context, name, null, version);
		this.beanClass = beanClass;
		this.tableName = this.beanClass.getSimpleName();
		// getWritableDatabase may call onCreate or onUpgrade, and both need beanClass and
		// tableName. That is why this comes after they are set.
		this.sqlDb = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(getTableBuildingSQL());
	}

	/**
	 * The SQL says IF NOT EXISTS, so running this when the table already exists changes nothing.
	 */
	public void CreateTable() {
		String tableBuildingSQL = getTableBuildingSQL();
		sqlDb.execSQL(tableBuildingSQL);
	}

	private String getTableBuildingSQL() {
		StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		builder.append(tableName).append("(");
		Field fields[] = beanClass.getFields();
		// Walks the fields in reverse getFields order. The flag n puts commas only between columns
		// that are written. Example: a String name and a primary, autoincrement int _id give
		// "Bean(name TEXT,_id INTEGER PRIMARY KEY AUTOINCREMENT)" if _id comes first in the array.
		for (int i = fields.length - 1, n = 0; i >= 0; i--) {
			Field field = fields[i];
			String type = TYPES.get(field.getType());
			if (null != type && !nouseField(field)) {
				if (n != 0) {
					builder.append(",");
				} else {
					n = 1;
				}
				builder.append(field.getName() + " " + type);

				if (field.isAnnotationPresent(primary.class)) {
					builder.append(" PRIMARY KEY");
					// The == test works because both values are the same interned "INTEGER"
					// literal from TYPES. It matches only int and boolean fields, since SQLite
					// allows AUTOINCREMENT only on an INTEGER PRIMARY KEY.
					if ("INTEGER" == TYPES.get(field.getType()) && field.isAnnotationPresent(autoincrement.class)) {
						builder.append(" AUTOINCREMENT");
					}
				}
			}
		}
		builder.append(")");
		return builder.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and every row in it.
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		onCreate(db);
	}

	public synchronized int insert(Object obj) {
		try {
			// The long row id is narrowed to int. SQLiteDatabase.insert returns -1 on failure.
			return (int) sqlDb.insert(tableName, null, bean2ContentValues(obj));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Inserts all the beans or none of them. The first negative id stops the loop, and the
	 * transaction is then not marked successful, so endTransaction rolls it back. A null or empty
	 * list returns true without touching the database.
	 */
	public synchronized boolean insertList(List<?> objs) {
		boolean ok = true;
		if (objs != null && objs.size() > 0) {
			try {
				sqlDb.beginTransaction();
				for (Object obj : objs) {
					long id = sqlDb.insert(tableName, null, bean2ContentValues(obj));
					if (id < 0) {
						ok = false;
						break;
					}
				}
				if (ok) {
					sqlDb.setTransactionSuccessful();
				}
				// The finally block still runs after this return, so every beginTransaction is
				// matched by endTransaction.
				return ok;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (sqlDb != null) {
						sqlDb.endTransaction();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			return false;
		}
		return true;
	}

	public synchronized int insert(ContentValues values) {
		try {
			return (int) sqlDb.insert(tableName, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public synchronized int delete(String whereClause, String[] whereArgs) {
		try {
			return sqlDb.delete(tableName, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Unlike the other data methods, this one is not synchronized.
	 */
	public void clear() {
		try {
			sqlDb.execSQL("DELETE FROM " + tableName + ";");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized int update(Object obj, String whereClause, String[] whereArgs) {
		try {
			return sqlDb.update(tableName, bean2ContentValues(obj), whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public synchronized ArrayList<?> getAll() {
		ArrayList<?> beanLst = null;
		String sql = "select * from " + tableName;
		Cursor cursor = null;
		try {
			cursor = sqlDb.rawQuery(sql, null);
			beanLst = cursor2Bean(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return beanLst;
	}

	public synchronized ArrayList<?> query(String sql, String[] selectionArgs) {
		ArrayList<?> beanLst = null;
		Cursor cursor = null;
		try {
			// Text that does not start with "select" or "SELECT" is treated as a WHERE clause. For
			// example, "age > ?" becomes "select * from Bean where age > ?". Mixed case such as
			// "Select" is also given the prefix.
			if (!sql.startsWith("select") && !sql.startsWith("SELECT")) {
				sql = "select * from " + tableName + " where " + sql;
			}
			cursor = sqlDb.rawQuery(sql, selectionArgs);
			beanLst = cursor2Bean(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return beanLst;
	}

	public ContentValues bean2ContentValues(Object bean) {
		ContentValues c = new ContentValues();
		Field[] fields = beanClass.getFields();
		try {
			for (Field f : fields) {
				if (!f.isAccessible()) {
					f.setAccessible(true);
				}
				if (f.isAnnotationPresent(primary.class)) {
					continue;
				}
				if (nouseField(f)) {
					continue;
				}
				String name = f.getName();
				Object obj = f.get(bean);
				if (obj instanceof String) {
					c.put(name, (String) obj);
				} else if (obj instanceof Integer) {
					c.put(name, (Integer) obj);
				} else if (obj instanceof Double) {
					c.put(name, (Double) obj);
				} else if (obj instanceof Long) {
					c.put(name, (Long) obj);
				} else if (obj instanceof Float) {
					c.put(name, (Float) obj);
				} else if (obj instanceof Boolean) {
					c.put(name, (Boolean) obj);
				} else if (obj instanceof Byte) {
					c.put(name, (Byte) obj);
				} else if (obj instanceof Short) {
					c.put(name, (Short) obj);
				} else if (obj instanceof byte[]) {
					c.put(name, (byte[]) obj);
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return c;
	}

	public ArrayList<?> cursor2Bean(Cursor cursor) {
		ArrayList<Object> beanList = new ArrayList<Object>();
		// Keeps the current row if the cursor has already moved. Otherwise it moves to the first
		// row. An empty cursor gives an empty list.
		if (!cursor.isBeforeFirst() || cursor.moveToFirst()) {
			Field[] fields = beanClass.getFields();
			do {
				Object obj = null;
				try {
					try {
						// Needs a no-argument constructor that newInstance can call.
						obj = beanClass.newInstance();
					} catch (Exception e) {
						e.printStackTrace();
					}
					for (Field f : fields) {
						if (!f.isAccessible()) {
							f.setAccessible(true);
						}
						if (nouseField(f)) {
							continue;
						}
						// A field with no matching column (index -1) keeps its constructor value.
						// A narrower SELECT therefore yields beans that are only partly filled.
						int columnIdx = cursor.getColumnIndex(f.getName());
						LogUtil.d("AutoSaveDBHelper ", "columnIdx= " + columnIdx);
						if (columnIdx == -1) {
							continue;
						}
						if (!f.isAccessible()) {
							f.setAccessible(true);
						}
						Class<?> type = f.getType();
						if (type == String.class) {
							f.set(obj, cursor.getString(columnIdx));
						} else if (type == int.class) {
							f.set(obj, cursor.getInt(columnIdx));
						} else if (type == double.class) {
							f.set(obj, cursor.getDouble(columnIdx));
						} else if (type == long.class) {
							f.set(obj, cursor.getLong(columnIdx));
						} else if (type == float.class) {
							f.set(obj, cursor.getFloat(columnIdx));
						} else if (type == boolean.class) {
							// Only the value 1 reads back as true.
							f.set(obj, cursor.getInt(columnIdx) == 1 ? true : false);
						} else if (type == byte.class) {
							f.set(obj, (byte) cursor.getShort(columnIdx));
						} else if (type == short.class) {
							f.set(obj, cursor.getShort(columnIdx));
						} else if (type == byte[].class) {
							f.set(obj, cursor.getBlob(columnIdx));
						}
					}
					// If setting any field throws, this row is not added, and the loop goes on
					// with the next row.
					beanList.add(obj);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		return beanList;
	}

	// Only public, non-final fields are mapped to columns
	private boolean nouseField(Field field) {
		// Static fields are not excluded, so a public static non-final field passes this check and
		// becomes a column.
		if ((field.getModifiers() & Modifier.PUBLIC) == 0) {
			return true;
		}
		if ((field.getModifiers() & Modifier.FINAL) != 0) {
			return true;
		}
		return false;
	}
}
