/*
 * Maps one bean class to one SQLite table named after its simple class name, with a column for
 * each public non-final field whose type is in TYPES. The constructor opens the writable database
 * at once, and every later method shares that handle. Writes turn a bean into ContentValues
 * without its primary key, so SQLite assigns it; reads run SQL and cursor2Bean builds fresh bean
 * instances, matching columns to fields by name. Most data methods are synchronized on the helper;
 * clear, CreateTable and the converters are not.
 */
package r2d2.autodb;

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

/**
 * 要求表结构中，有且只有一个主键。 required table structure, there is only one primary key .
 */

public class AutoSaveDBHelper extends SQLiteOpenHelper {

	/**
	 * Decides which field types get a column; under SQLite affinity rules BYTE, SHORT and LONG get
	 * NUMERIC affinity and FLOAT and DOUBLE get REAL.
	 */
	public static final Map<Class<?>, String> TYPES;
	
	/**
	 * 定义包含变量类型与sqlite类型的映射
	 */
	static {
		TYPES = new HashMap<Class<?>, String>();
		TYPES.put(byte.class, "BYTE");
		// Stored as an integer; cursor2Bean reads 1 as true and any other value as false.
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
	 * 此数据库需要管理的表对应的类及表名
	 */
	private Class<?> beanClass;
	private String tableName;
	/**
	 * The one handle used by all reads and writes, opened in the constructor.
	 */
	SQLiteDatabase sqlDb;

	public AutoSaveDBHelper(Context context, String databaseName,
			Class<?> beanClass, int version) {
		super(context, databaseName, null, version);
		this.beanClass = beanClass;
		// Two bean classes with the same simple name in one database would share this table.
		tableName = beanClass.getSimpleName();
		// Opening may call onCreate or onUpgrade, which read beanClass and tableName, so both must
		// be set first.
		this.sqlDb = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(getTableBuildingSQL());
	}

	/**
	 * 新建表，可动态调用
	 */
	public void CreateTable() {
		// IF NOT EXISTS makes a repeat call do nothing; an existing table keeps its old columns.
		String tableBuildingSQL = getTableBuildingSQL();
		sqlDb.execSQL(tableBuildingSQL);
	}

	/**
	 * 建表语句
	 * 
	 * @return 建表SQL
	 */
	private String getTableBuildingSQL() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(tableName);
		builder.append("(");

		Field[] fields = beanClass.getFields();
		boolean isNotHead = false;
		// 倒序获取成员列表
		for (int i = fields.length - 1; i >= 0; i--) {

			Field field = fields[i];
			String sqlType = TYPES.get(field.getType());
			// Skips unmapped types and non-public or final fields; if none remain the statement
			// ends "Name()" with no columns.
			if (sqlType == null||nouseField(field)) {// 仅仅处理包含的变量列表
				continue;
			}
			if (isNotHead) {
				builder.append(",");
			} else {
				isNotHead = true;
			}
			builder.append(field.getName() + " " + sqlType);
			// 检查主键属性，此属性在子类中通过注解配置
			if (field.isAnnotationPresent(primary.class)) {
				builder.append(" PRIMARY KEY");
				// 是否自增
				if (TYPES.get(field.getType()) == "INTEGER"
						&& field.isAnnotationPresent(autoincrement.class)) {
					builder.append(" AUTOINCREMENT");
				}
			}
		}
		builder.append(")");

		return builder.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored row is lost on a version change; the table is rebuilt from the current
		// fields.
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		onCreate(db);
	}

	/**
	 * 单个插入数据
	 * 
	 * @param bean
	 * @return 新行的ID，失败返回-1
	 */
	public synchronized int insert(Object bean) {
		int ret;
		try {
			// The long row id is narrowed to int.
			ret = (int) sqlDb.insert(tableName, null,
					bean2ContentValues(bean));
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	/**
	 * 批量插入数据
	 * 
	 * @param updateList
	 */
	public synchronized boolean insertList(List<?> updateList) {
		// A null or empty list returns true without touching the database.
		if (null != updateList && updateList.size() > 0) {
			try {
				sqlDb.beginTransaction();
				boolean isAble = true;
				for (Object bean : updateList) {
					long rows = sqlDb.insert(tableName, null,
							bean2ContentValues(bean));
					// Leaving without setTransactionSuccessful makes endTransaction roll back the
					// whole batch, and the method then returns false.
					if (rows < 0) {// 插入失败，终止插入
						isAble = false;
						break;
					}
				}
				if (isAble) {
					sqlDb.setTransactionSuccessful();
				} else {
					// The finally block still runs endTransaction, which rolls back the rows
					// inserted so far.
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					if (null != sqlDb) {
						sqlDb.endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * 插入数据
	 * 
	 * @param cv
	 * @return 新行的ID，失败返回-1
	 */
	public synchronized int insert(ContentValues cv) {
		int ret;
		try {
			ret = (int) sqlDb.insert(tableName, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	/**
	 * 删除指定条件的记录<br />
	 * 
	 * @param where
	 *            where条件语句，若为空则清空列表。
	 * @param args
	 */
	public synchronized int delete(String where, String[] args) {

		int ret = 0;
		try {
			// A null where deletes every row; the count of deleted rows is returned, or -1 on an
			// exception.
			ret = sqlDb.delete(tableName, where, args);
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		try {
			// Exceptions are only printed, so the caller cannot tell whether rows were removed.
			sqlDb.execSQL("DELETE FROM " + tableName + ";");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param bean
	 * @param whereCause
	 *            ex: user.devSn=?
	 * @param whereArgs
	 *            ex: xxx-xxxx-xxx
	 * @return 更新的行数，失败返回-1
	 */
	public synchronized int update(Object bean, String whereCause,
			String[] whereArgs) {
		int ret = -1;
		try {
			// The primary key is left out of the values, so an update never changes it, while
			// every other mapped field, even at its default, overwrites its column.
			ret = sqlDb.update(tableName, bean2ContentValues(bean),
					whereCause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 查询所有
	 * 
	 * @return 所有记录
	 */
	public synchronized ArrayList<?> getAll() {

		ArrayList<?> list = null;
		Cursor cursor = null;
		try {
			// Returns null on an exception and an empty list when the table has no rows.
			cursor = sqlDb.rawQuery("select * from " + tableName, null);
			list = cursor2Bean(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != cursor) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 查询
	 * 
	 * @param selection
	 *            where过滤条件：word='pool agreement'；以select开头时作为完整的查询语句
	 * @param selectionArgs
	 * @return 查询结果，失败返回null
	 */
	public synchronized ArrayList<?> query(String selection,
			String[] selectionArgs) {
		Cursor cursor = null;
		ArrayList<?> list = null;
		try {
			String exeQuery = "select * from " + tableName + " where "
					+ selection;
			// Only an all-lower or all-upper "select" prefix counts: "_id>?" becomes "select *
			// from T where _id>?". A null selection throws inside the try, so the method returns
			// null.
			if (selection.startsWith("select")
					|| selection.startsWith("SELECT")) {
				exeQuery = selection;
			}

			cursor = sqlDb.rawQuery(exeQuery, selectionArgs);

			// Rows become beanClass instances, so a full query should return columns named like
			// its fields.
			list = cursor2Bean(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != cursor) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * bean2ContentValues(将对象的成员写入到ContentValues中，主键除外)
	 * 
	 * @param bean
	 * @return
	 */
	public ContentValues bean2ContentValues(Object bean) {
		// Fields come from beanClass, not the bean's own class; a bean of another class makes get
		// throw, which is caught, and the values gathered so far are returned.
		ContentValues cv = new ContentValues();
		Field[] fArr = beanClass.getFields();
		try {
			for (Field f : fArr) {
				if(!f.isAccessible())
					f.setAccessible(true);
				// Leaving the primary key out lets SQLite assign it on insert.
				if (f.isAnnotationPresent(primary.class)||nouseField(f)) {
					continue;
				}
				String fieldName = f.getName();
				Object objValue = f.get(bean);
				// A null value matches no branch, so that column is omitted: insert uses the
				// column default and update leaves it unchanged.
				if (objValue instanceof String) {
					cv.put(fieldName, (String) objValue);
				} else if (objValue instanceof Integer) {
					cv.put(fieldName, (Integer) objValue);
				} else if (objValue instanceof Double) {
					cv.put(fieldName, (Double) objValue);
				} else if (objValue instanceof Long) {
					cv.put(fieldName, (Long) objValue);
				} else if (objValue instanceof Float) {
					cv.put(fieldName, (Float) objValue);
				} else if (objValue instanceof Boolean) {
					cv.put(fieldName, (Boolean) objValue);
				} else if (objValue instanceof Byte) {
					cv.put(fieldName, (Byte) objValue);
				} else if (objValue instanceof Short) {
					cv.put(fieldName, (Short) objValue);
				} else if (objValue instanceof byte[]) {
					cv.put(fieldName, (byte[]) objValue);
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return cv;
	}

	/**
	 * 将游标内容转化为Java对象
	 * 
	 * @param cursor
	 *            游标
	 * @return 游标所指定的内容
	 */
	public ArrayList<?> cursor2Bean(Cursor cursor) {
		ArrayList<Object> list = new ArrayList<Object>();

		// A cursor already positioned on a row is read from that row; an empty cursor gives an
		// empty list.
		if (cursor.isBeforeFirst()) {
			if (!cursor.moveToFirst()) {// 游标为空
				return list;
			}
		}
		Field[] fArr = beanClass.getFields();
		// cursor遍历定位
		do {
			Object item = null;
			try {
				// Needs a no-arg constructor; if it fails, item stays null, the first f.set
				// throws, and the generic catch drops that row.
				item = beanClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				for (Field f : fArr) {
					if(f.isAccessible()){
						f.setAccessible(true);
					}
					if (nouseField(f)) {
						continue;
					}
					int columnIdx = cursor.getColumnIndex(f.getName());
					LogUtil.d("AutoSaveDBHelper ", "columnIdx= " + columnIdx);
					// Fields with no matching column keep their default values.
					if(columnIdx==-1)
						continue;
					if (f.isAccessible()) {
						f.setAccessible(true);
					}

					Class<?> varType = f.getType();
					if (varType == String.class) {
						f.set(item, cursor.getString(columnIdx));
					} else if (varType == int.class) {
						f.set(item, cursor.getInt(columnIdx));
					} else if (varType == double.class) {
						f.set(item, cursor.getDouble(columnIdx));
					} else if (varType == long.class) {
						f.set(item, cursor.getLong(columnIdx));
					} else if (varType == float.class) {
						f.set(item, cursor.getFloat(columnIdx));
					} else if (varType == boolean.class) {
						f.set(item, cursor.getInt(columnIdx) == 1 ? true
								: false);
					} else if (varType == byte.class) {
						// Narrowing keeps the low 8 bits, so a stored 300 reads back as 44.
						f.set(item, (byte) cursor.getShort(columnIdx));
					} else if (varType == short.class) {
						f.set(item, cursor.getShort(columnIdx));
					} else if (varType == byte[].class) {
						f.set(item, cursor.getBlob(columnIdx));
					}

				}
				// Reached only if every field was set; one failing field drops the whole row.
				list.add(item);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} while (cursor.moveToNext());

		return list;
	}

	/**
	 * 是否是不可用的变量(非public或有final修饰)
	 * 
	 * @param f
	 * @return
	 */
	private boolean nouseField(Field f) {

		// Static is not checked, so a public static non-final field is treated as a column.
		return ((f.getModifiers() & Modifier.PUBLIC) == 0)
				|| ((f.getModifiers() & Modifier.FINAL) != 0);
	}

}
