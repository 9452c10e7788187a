/*
 * Provides SQLite access for the app's single database file: it creates and upgrades two tables,
 * inserts annotated beans by reflection, and reads query results either as string maps or as
 * beans. Callers get instances from getInstance, which reuses one helper for each Context class.
 * saveBO reads the @Table name and the @Column getters to build an insert. getList maps result
 * columns back to setters through the descriptors from BeanUtil.getMethodDescriptors. Both read
 * methods close the database they opened once their query is done.
 */
package com.gartezo.easyweb.office.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartezo.easyweb.office.bean.MethodDescriptor;
import com.gartezo.easyweb.office.dao.IBaseDao;
import com.gartezo.easyweb.office.dao.annotation.Column;
import com.gartezo.easyweb.office.dao.annotation.ColunmType;
import com.gartezo.easyweb.office.dao.annotation.Table;
import com.gartezo.easyweb.office.util.ArrayUtil;
import com.gartezo.easyweb.office.util.BeanUtil;
import com.gartezo.easyweb.office.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDao extends SQLiteOpenHelper implements IBaseDao {
	private static final String DB_NAME = "eoffice.db";
	/**
	 * Raising this version makes SQLiteOpenHelper call onUpgrade on databases created with a lower
	 * version. onCreate already builds every column, so a fresh install never runs the ALTER
	 * statements.
	 */
	private static int DB_VERSION = 2;

	/**
	 * Holds the writable database that saveBO last opened, so closeDatabase can close it. The read
	 * methods keep their database in local variables instead.
	 */
	private SQLiteDatabase database;
	/**
	 * Keyed by the Context's class, not the instance, so two activities of the same class share
	 * one helper.
	 */
	private static Map<Class<? extends Context>, BaseDao> caches = new HashMap<Class<? extends Context>, BaseDao>();

	public String CREATE_SQL_USER = "CREATE TABLE SYS_USER("
			+ "UID INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "USERCODE TEXT NOT NULL," + "USERNAME TEXT," + "PWD TEXT,"
			+ "UNIT TEXT," + "DEPARTMENT TEXT," + "TOKEN TEXT,"
			+ "LAST_LOGIN_TIME TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL"
			+ ")";

	/**
	 * Declares SEX, EMAIL and JOB directly; these are the same columns onUpgrade adds to older
	 * tables.
	 */
	public String CREATE_SQL_ADDRBOOK = "CREATE TABLE [SYS_ADDRBOOK] ("
			+ " [ID] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ " [USERCODE] TEXT  NULL,"
			+ " [USERNAME] TEXT  NULL,"
			+ " [PHONE_NUMBER] TEXT  NULL,"
			+ " [PHOTOID] INTEGER  NULL,"
			+ " [DEPTNAME] TEXT  NULL,"
			+ " [UNITNAME] TEXT  NULL,"
			+ " [SEX] VARCHAR(2)  NULL,"
			+ " [EMAIL] VARCHAR(50)  NULL,"
			+ " [JOB] VARCHAR(100)  NULL,"
			+ " [LAST_UPDATE] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL "
			+ ")";

	/**
	 * Passes the application context to the helper, so the helper keeps no reference to the given
	 * component. The constructor also registers the helper in caches, which is how getInstance
	 * finds it on later calls.
	 */
	private BaseDao(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
		caches.put(context.getClass(), this);
	}

	/**
	 * Returns the cached helper for this Context class, or builds a new one; the constructor does
	 * the caching.
	 */
	public static BaseDao getInstance(Context context) {
		BaseDao dao = caches.get(context.getClass());
		return dao != null ? dao : new BaseDao(context);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d("数据库创建....");
		db.execSQL(CREATE_SQL_USER);
		LogUtil.d("SYS_USER 创建完毕");
		db.execSQL(CREATE_SQL_ADDRBOOK);
		LogUtil.d("SYS_ADDRBOOK 创建完毕");
		LogUtil.d("数据库完毕");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.d("数据库更新....");
		// Switches on the DB_VERSION constant, not on oldVersion or newVersion. At version 2 it
		// adds SEX, EMAIL and JOB to SYS_ADDRBOOK.
		switch (DB_VERSION) {
		case 2:
			db.execSQL("ALTER TABLE [SYS_ADDRBOOK] ADD COLUMN [SEX] VARCHAR(2)");
			db.execSQL("ALTER TABLE [SYS_ADDRBOOK] ADD COLUMN [EMAIL] VARCHAR(50)");
			db.execSQL("ALTER TABLE [SYS_ADDRBOOK] ADD COLUMN [JOB] VARCHAR(100)");
			break;
		default:
			break;
		}
	}

	public synchronized long saveBO(Object bo) {
		long rowId = -1;
		Class<?> clazz = bo.getClass();
		if (clazz.isAnnotationPresent(Table.class)) {
			Table table = clazz.getAnnotation(Table.class);
			String tableName = table.name();
			ContentValues values = new ContentValues();
			Method[] methods = clazz.getDeclaredMethods();

			for (Method m : methods) {
				if (m.isAnnotationPresent(Column.class)) {
					Column column = m.getAnnotation(Column.class);
					ColunmType type = column.type();
					String fieldName = column.name();
					Object fieldValue = null;
					try {
						fieldValue = m.invoke(bo);
						// A null getter result is stored as SQL NULL and skips the type conversion
						// below.
						if (fieldValue == null) {
							values.putNull(fieldName);
							continue;
						}
						// Each value is cast to the Java type that matches the declared
						// ColunmType. For example, BIGINT needs a Long and FLOAT needs a Float;
						// TEXT accepts any object through toString.
						if (type == ColunmType.TEXT)
							values.put(fieldName, fieldValue.toString());
						else if (type == ColunmType.INTEGER)
							values.put(fieldName, (Integer) fieldValue);
						else if (type == ColunmType.BIGINT)
							values.put(fieldName, (Long) fieldValue);
						else if (type == ColunmType.BLOB)
							values.put(fieldName, (byte[]) fieldValue);
						else if (type == ColunmType.FLOAT)
							values.put(fieldName, (Float) fieldValue);
						else if (type == ColunmType.DOUBLE)
							values.put(fieldName, (Double) fieldValue);
						else if (type == ColunmType.TIMESTAMP) {
							// Dates are stored as epoch milliseconds, and getList turns them back
							// into a Date for Date-typed properties.
							Date date = (Date) fieldValue;
							values.put(fieldName, date.getTime());
						}
					} catch (InvocationTargetException e) {
						LogUtil.e(e.getMessage());
					} catch (IllegalAccessException e) {
					}

				}
			}

			// Kept in the field so that closeDatabase can close it later.
			database = getWritableDatabase();
			rowId = database.insert(tableName, null, values);
		} else {
			LogUtil.e("非标准持久实体类，无法保存！");
		}
		return rowId;
	}

	/**
	 * 取Map列表
	 * 
	 * @param sql
	 * @param args
	 * @return
	 */

	public List<Map<String, String>> getMapList(String sql, String... args) {
		// Returns one map per row, from each column name to its value read as a string, with NULL
		// columns mapped to null. A query that finds no rows gives an empty list.
		out(sql, args);
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		SQLiteDatabase database = getReadableDatabase();
		Cursor c = database.rawQuery(sql, args);
		String[] columns = null;
		try {
			while (c.moveToNext()) {
				// Column names are read once, on the first row, and reused for every later row.
				if (columns == null)
					columns = c.getColumnNames();
				Map<String, String> map = new HashMap<String, String>();
				for (String columnName : columns) {
					int idx = c.getColumnIndex(columnName);
					if (idx >= 0) {
						map.put(columnName, c.getString(idx));
					}
				}
				maps.add(map);
			}
		} finally {
			// Closes both the cursor and the database, so the next call reopens it through
			// getReadableDatabase.
			close(c, database);
		}

		return maps;
	}

	/**
	 * 获取list对象，请用bean做对象
	 * 
	 * @param sql
	 * @param clazz
	 * @param args
	 * @return
	 */
	public <T> List<T> getList(String sql, Class<T> clazz, String... args) {
		// Builds one instance of clazz per row through its no-argument constructor. It sets each
		// property whose descriptor key equals a result column name. The setter value is chosen by
		// the getter's return type: String, Integer, Float, Double, Long or Date. Properties of
		// other types, and columns with no descriptor, are left unset.
		out(sql, args);
		List<T> list = new ArrayList<T>();
		SQLiteDatabase database = getReadableDatabase();
		Cursor c = null;
		try {
			c = database.rawQuery(sql, args);
			Map<String, MethodDescriptor> descriptors = BeanUtil
					.getMethodDescriptors(clazz);
			String[] columns = null;
			while (c.moveToNext()) {
				// If instantiation, access or a setter throws, the loop stops and the rows built
				// so far are returned.
				T instance = clazz.newInstance();
				if (columns == null)
					columns = c.getColumnNames();
				for (String columnName : columns) {
					int idx = c.getColumnIndex(columnName);
					if (idx >= 0) {
						MethodDescriptor descriptor = descriptors
								.get(columnName);
						if (descriptor != null) {
							Class<?> returnType = descriptor.getReadMethod()
									.getReturnType();
							if (returnType == String.class) {
								descriptor.getWriteMethod().invoke(instance,
										c.getString(idx));
							} else if (returnType == Integer.class) {
								descriptor.getWriteMethod().invoke(instance,
										c.getInt(idx));
							} else if (returnType == Float.class) {
								descriptor.getWriteMethod().invoke(instance,
										c.getFloat(idx));
							} else if (returnType == Double.class) {
								descriptor.getWriteMethod().invoke(instance,
										c.getDouble(idx));
							} else if (returnType == Long.class) {
								descriptor.getWriteMethod().invoke(instance,
										c.getLong(idx));
							} else if (returnType == Date.class) {
								// Reads the column as epoch milliseconds, the form saveBO writes
								// for TIMESTAMP columns.
								long dateTime = c.getLong(idx);
								Date date = new Date(dateTime);
								descriptor.getWriteMethod().invoke(instance,
										date);
							}
						}
					}
				}
				list.add(instance);
			}
		} catch (InstantiationException e) {
			LogUtil.e(e.getMessage());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			LogUtil.e(e.getMessage());
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			LogUtil.e(e.getMessage());
			e.printStackTrace();
		} finally {
			// c is still null here if rawQuery threw, and close accepts that.
			close(c, database);
		}
		return list;
	}

	/**
	 * 关闭数据库
	 * 
	 * @param c
	 * @param db
	 */
	public void close(Cursor c, SQLiteDatabase db) {
		// Either argument may be null, and the database is closed only when it is still open.
		if (c != null)
			c.close();
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Closes only the database that saveBO last opened.
	 */
	public void closeDatabase() {
		if (database != null && database.isOpen())
			database.close();
	}

	private void out(String sql, String[] args) {
		LogUtil.d("SQL:" + sql);
		LogUtil.d("Parameters:" + ArrayUtil.toString(args));
	}

}
