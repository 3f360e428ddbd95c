/*
 * A sample bean for AutoSaveDBHelper: _id becomes an INTEGER PRIMARY KEY AUTOINCREMENT column,
 * while db_version, being final, gets no column. toString walks the public fields by reflection,
 * logs each name and value, and appends one "name[value]" line for each boxed primitive or String,
 * and the array length for byte arrays.
 */
package r2d2.autodb;

import com.jaldezo.monitor.util.ULog;

import java.lang.reflect.Field;

import make.r2d2.annotation.autoincrement;
import make.r2d2.annotation.primary;

public class AutoDbBeanDemo {
	public static final int db_version = 1;
	@autoincrement
	@primary
	public int _id;

	
	@Override
	public String toString() {
		StringBuffer sBuf = new StringBuffer();
		// getFields includes static fields, so db_version is listed beside _id; the order of the
		// returned array is unspecified.
		Field[] fArr = getClass().getFields();
		try {
			for (Field f : fArr) {
				if(!f.isAccessible())
					f.setAccessible(true);
				String fieldName = f.getName();
				// get on the static db_version ignores the instance and yields 1, so a fresh
				// object prints lines such as "db_version[1]" and "_id[0]".
				Object objValue = f.get(this);
				ULog.d(AutoDbBeanDemo.class.getName(), "name:"+fieldName + " "+objValue);
				
				// Null values and types outside these branches are logged but append nothing.
				if(objValue instanceof Byte){
					sBuf.append(fieldName+"["+(Byte)objValue+"]"+"\n");
				}
				else if(objValue instanceof Short){
					sBuf.append(fieldName+"["+(Short)objValue+"]"+"\n");
				}
				else if(objValue instanceof Integer){
					sBuf.append(fieldName+"["+(Integer)objValue+"]"+"\n");
				}
				else if(objValue instanceof Long){
					sBuf.append(fieldName+"["+(Long)objValue+"]"+"\n");
				}
				else if(objValue instanceof String){
					sBuf.append(fieldName+"["+(String)objValue+"]"+"\n");
				}
				else if(objValue instanceof byte[]){
					sBuf.append(fieldName+"[]["+((byte[])objValue).length+"]"+"\n");
				}
				else if(objValue instanceof Boolean){
					sBuf.append(fieldName+"["+(Boolean)objValue +"]"+"\n");
				}
				else if(objValue instanceof Float){
					sBuf.append(fieldName+"["+(Float)objValue+"]"+"\n");
				}
				else if(objValue instanceof Double){
					sBuf.append(fieldName+"["+(Double)objValue+"]"+"\n");
				}
					
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return sBuf.toString();
		
		
	}

}
