// Stand-in for LitePal 1.x (org.litepal.android:core; only 2.x+ is served, where DataSupport became LitePalSupport): models saved in SQLite.
package org.litepal.crud;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class of models kept in the app's LitePal database ("litepal.db"). Each subclass has a table
 * named after the class (lower case) with an "id" key and one column per field (lower-cased name):
 * numbers and booleans as INTEGER/REAL, strings as TEXT, and lists of strings or numbers as a JSON
 * array in TEXT. Tables and new columns are created on first use. Static and transient fields are
 * not stored.
 */
public class DataSupport {

    private static final String DB_NAME = "litepal.db";
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> checkedTables = new HashSet<>();

    /** The row id once saved, else 0. */
    private long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    /** Inserts this object, or updates its row when it was saved or loaded before. */
    public boolean save() {
        synchronized (DataSupport.class) {
            SQLiteDatabase db = database(getClass());
            ContentValues values = toValues(this);
            if (baseObjId > 0) {
                return db.update(tableName(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)}) == 1;
            }
            long id = db.insert(tableName(getClass()), null, values);
            if (id > 0) {
                baseObjId = id;
                return true;
            }
            return false;
        }
    }

    /** Every row of the model's table, in id order. */
    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        SQLiteDatabase db = database(modelClass);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(tableName(modelClass), null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                result.add(fromCursor(modelClass, cursor));
            }
        }
        return result;
    }

    /**
     * Deletes the rows matching conditions (conditions[0] the where clause with ? placeholders,
     * the rest its arguments); no conditions delete every row. Returns the number deleted.
     */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = database(modelClass);
        String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
        String[] args = null;
        if (conditions != null && conditions.length > 1) {
            args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
        }
        return db.delete(tableName(modelClass), where == null ? "1" : where, args);
    }

    // ---------------------------------------------------------------- storage

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Finds the running Application through ActivityThread by reflection, so nothing has to be
     * initialised first, unlike LitePal, which takes its context from LitePalApplication or
     * LitePal.initialize.
     */
    private static Context appContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Application) {
                return (Application) app;
            }
        } catch (ReflectiveOperationException ignored) {
            // Falls through to the error below.
        }
        throw new IllegalStateException("LitePal: no application context");
    }

    private static SQLiteDatabase database(Class<?> modelClass) {
        synchronized (DataSupport.class) {
            if (helper == null) {
                // Name and version are fixed and onCreate and onUpgrade do nothing; tables come
                // only from ensureTable, which creates a table and adds missing columns but never
                // drops or changes one. LitePal instead reads the database name, version and
                // mapped classes from litepal.xml and rebuilds tables when the version rises.
                helper = new SQLiteOpenHelper(appContext(), DB_NAME, null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            if (checkedTables.add(modelClass)) {
                ensureTable(db, modelClass);
            }
            return db;
        }
    }

    private static void ensureTable(SQLiteDatabase db, Class<?> modelClass) {
        String table = tableName(modelClass);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase(java.util.Locale.ROOT));
            }
        }
        for (Field field : storedFields(modelClass)) {
            String column = columnName(field);
            if (!existing.contains(column)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + columnType(field.getType()));
            }
        }
    }

    private static List<Field> storedFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || columnType(field.getType()) == null || "id".equalsIgnoreCase(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String columnName(Field field) {
        return field.getName().toLowerCase(java.util.Locale.ROOT);
    }

    /** The SQLite type for a field type, or null for types not stored. */
    private static String columnType(Class<?> type) {
        // A Date or a field whose type is another model gets no column here and is skipped, unlike
        // LitePal, which stores a Date as a number and maps model-typed fields as associations
        // between tables.
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class || Collection.class.isAssignableFrom(type)) {
            return "TEXT";
        }
        return null;
    }

    private static ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : storedFields(model.getClass())) {
                String column = columnName(field);
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    if (value instanceof Float || value instanceof Double) {
                        values.put(column, ((Number) value).doubleValue());
                    } else {
                        values.put(column, ((Number) value).longValue());
                    }
                } else if (value instanceof Collection) {
                    // Holds the whole collection as JSON text in the model's own table, unlike
                    // LitePal 1.x, which keeps each generic collection field in a separate table
                    // of its own.
                    values.put(column, new JSONArray((Collection<?>) value).toString());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
        T model = newInstance(modelClass);
        try {
            for (Field field : storedFields(modelClass)) {
                int index = cursor.getColumnIndex(columnName(field));
                if (index < 0 || cursor.isNull(index)) {
                    if (!field.getType().isPrimitive()) {
                        field.set(model, null);
                    }
                    continue;
                }
                field.set(model, readValue(field, cursor, index));
            }
            if (model instanceof DataSupport) {
                ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return model;
    }

    private static Object readValue(Field field, Cursor cursor, int index) throws JSONException {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            return s.isEmpty() ? '\0' : s.charAt(0);
        } else if (Collection.class.isAssignableFrom(type)) {
            JSONArray array = new JSONArray(cursor.getString(index));
            Class<?> element = elementType(field);
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                if (array.isNull(i)) {
                    list.add(null);
                } else if (element == Integer.class) {
                    list.add(array.getInt(i));
                } else if (element == Long.class) {
                    list.add(array.getLong(i));
                } else if (element == Double.class || element == Float.class) {
                    double d = array.getDouble(i);
                    list.add(element == Float.class ? (Object) (float) d : (Object) d);
                } else if (element == Boolean.class) {
                    list.add(array.getBoolean(i));
                } else {
                    list.add(array.getString(i));
                }
            }
            return list;
        }
        return cursor.getString(index);
    }

    private static Class<?> elementType(Field field) {
        Type generic = field.getGenericType();
        if (generic instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return String.class;
    }

    /** Builds a model through its constructor with the fewest parameters, given neutral values. */
    private static <T> T newInstance(Class<T> modelClass) {
        Constructor<?> best = null;
        for (Constructor<?> constructor : modelClass.getDeclaredConstructors()) {
            if (constructor.isSynthetic()) {
                continue;
            }
            if (best == null || constructor.getParameterTypes().length < best.getParameterTypes().length) {
                best = constructor;
            }
        }
        if (best == null) {
            throw new IllegalStateException("LitePal: no constructor in " + modelClass.getName());
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = neutralValue(types[i]);
        }
        try {
            best.setAccessible(true);
            return modelClass.cast(best.newInstance(args));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("LitePal: cannot build " + modelClass.getName(), e);
        }
    }

    private static Object neutralValue(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return false;
        } else if (type == int.class || type == Integer.class) {
            return 0;
        } else if (type == long.class || type == Long.class) {
            return 0L;
        } else if (type == short.class || type == Short.class) {
            return (short) 0;
        } else if (type == float.class || type == Float.class) {
            return 0f;
        } else if (type == double.class || type == Double.class) {
            return 0d;
        } else if (type == char.class || type == Character.class) {
            return ' ';
        } else if (type == byte.class || type == Byte.class) {
            return (byte) 0;
        } else if (type == String.class) {
            return "";
        }
        return null;
    }
}
