// Stand-in for the afinal library (net.tsz.afinal), which no package registry serves:
// only the members this project calls, written from its callers.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A small ORM on Android's SQLite: one table per class (its name with '_' for '.'), one typed
 * column per field, an "id" INTEGER PRIMARY KEY AUTOINCREMENT. Where-strings come from the callers.
 */
public class FinalDb {

	private final SQLiteDatabase db;
	private final Set<Class<?>> checked = new HashSet<Class<?>>();

	private FinalDb(Context context) {
		db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	/**
	 * This stub opens a new FinalDb on afinal.db on each call, while the real library keeps one
	 * instance per database name and returns it again on later calls.
	 */
	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	public void save(Object entity) {
		checkTable(entity.getClass());
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		try {
			for (Field field : columns(entity.getClass())) {
				Object value = field.get(entity);
				if (value == null) {
					continue;
				}
				names.append(values.isEmpty() ? "\"" : ", \"").append(field.getName()).append('"');
				marks.append(values.isEmpty() ? "?" : ", ?");
				values.add(value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (values.isEmpty()) {
			db.execSQL("INSERT INTO " + tableName(entity.getClass()) + " DEFAULT VALUES");
		} else {
			db.execSQL("INSERT INTO " + tableName(entity.getClass()) + " (" + names + ") VALUES (" + marks + ")",
					values.toArray());
		}
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		checkTable(clazz);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName(clazz) + where(strWhere), null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field field : allFields(clazz)) {
					int index = cursor.getColumnIndex(field.getName());
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == String.class) {
						field.set(entity, cursor.getString(index));
					} else if (type == int.class || type == Integer.class) {
						field.set(entity, cursor.getInt(index));
					} else if (type == long.class || type == Long.class) {
						field.set(entity, cursor.getLong(index));
					} else if (type == boolean.class || type == Boolean.class) {
						field.set(entity, cursor.getInt(index) != 0);
					} else if (type == double.class || type == Double.class) {
						field.set(entity, cursor.getDouble(index));
					} else if (type == float.class || type == Float.class) {
						field.set(entity, cursor.getFloat(index));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		checkTable(clazz);
		db.execSQL("DELETE FROM " + tableName(clazz) + where(strWhere));
	}

	private static String where(String strWhere) {
		return strWhere == null || strWhere.trim().length() == 0 ? "" : " WHERE " + strWhere;
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	/** The persisted fields: not static, not transient, of a type a column can hold. */
	private static List<Field> allFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && sqlType(field.getType()) != null) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = allFields(clazz);
		for (int i = fields.size() - 1; i >= 0; i--) {
			// This stub takes only a field named exactly id as the key, while the real library
			// also takes a field marked @Id or one named _id.
			if (fields.get(i).getName().equals("id")) {
				fields.remove(i);
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	private void checkTable(Class<?> clazz) {
		if (checked.contains(clazz)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz))
				.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns(clazz)) {
			sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
		}
		db.execSQL(sql.append(')').toString());
		checked.add(clazz);
	}
}
