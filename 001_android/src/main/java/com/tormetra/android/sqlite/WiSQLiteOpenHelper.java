/*
 * Maps plain Java objects to SQLite rows by reflection. ensureTable checks a class's table once
 * per helper instance, and every select, count, insert, update and delete calls it first, so a
 * table or a new field's column exists before it is used. columns decides which fields are stored.
 * values turns an object into ContentValues for writing, and read turns a cursor row back into a
 * new object. Insert writes a generated id back into the object, and update falls back to insert
 * when no row carries the object's id.
 */
package com.tormetra.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's one SQLite database. Each POJO class is a table named after the class (lower case);
 * its columns are the class's plain fields (numbers, booleans, texts, enums), "id" is the primary
 * key. A table is created, and gets columns added, the first time its class is used, so the
 * schema follows the POJOs. Fields of other types (objects, lists) are not stored.
 */
public class WiSQLiteOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "wipos.db";

    private final Context context;

    /**
     * Classes already checked against the database by this instance. Only ensureTable reads or
     * writes this set, and it is synchronized.
     */
    private final Set<Class<?>> knownTables = new HashSet<>();

    public WiSQLiteOpenHelper(Context context, String name) {
        // The version is fixed at 1, so schema changes come from ensureTable adding columns rather
        // than from onUpgrade.
        super(context, name, null, 1);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created on first use of their class.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static String tableName(Class<?> type) {
        // Only the simple name counts, so classes with the same simple name in different packages
        // share one table.
        return type.getSimpleName().toLowerCase();
    }

    /**
     * The stored fields of a class and its superclasses, "id" among them if the class has one.
     */
    public static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Subclass fields come first, then each superclass up to Object. An inherited field is a
        // column just like a declared one.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static, transient and synthetic fields are skipped, as is any field whose type
                // sqlType does not map.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && sqlType(field.getType()) != null
                        && !field.isSynthetic()) {
                    // Makes private fields readable and writable for values, setId and read.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Returns null for unmapped types such as Byte, char or any object type, and columns then
     * leaves those fields out. Booleans are stored as INTEGER, while BigDecimal and enums are
     * stored as TEXT.
     */
    private static String sqlType(Class<?> t) {
        if (t == long.class || t == Long.class || t == int.class || t == Integer.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class || t == byte.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        if (t == String.class || t == BigDecimal.class || t.isEnum()) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    /**
     * Creates the class's table, or adds the columns it lacks.
     */
    public synchronized String ensureTable(Class<?> type) {
        String table = tableName(type);
        if (knownTables.contains(type)) {
            return table;
        }
        SQLiteDatabase db = getWritableDatabase();
        Set<String> existing = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                existing.add(c.getString(1));
            }
        }
        if (existing.isEmpty()) {
            // The id column is created even if the class has no id field. AUTOINCREMENT keeps
            // SQLite from reusing the ids of deleted rows.
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            existing.add("id");
        }
        for (Field field : columns(type)) {
            if (!existing.contains(field.getName())) {
                // Added columns hold NULL in existing rows, and read leaves primitive fields at
                // their defaults for those rows. Columns whose field was removed stay in the
                // table.
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + field.getName() + " " + sqlType(field.getType()));
                existing.add(field.getName());
            }
        }
        knownTables.add(type);
        return table;
    }

    public <T> T select(Class<T> type, long id) {
        // Returns the single row with that id, or null.
        List<T> rows = select(type, "id = ?", null, String.valueOf(id));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public <T> List<T> select(Class<T> type) {
        // No where and no order, so this returns every row in the table's order.
        return select(type, null, null);
    }

    /**
     * Rows whose columns match the where clause, its values given as parameters.
     */
    public <T> List<T> select(Class<T> type, String where, String orderBy, String... args) {
        String table = ensureTable(type);
        List<T> result = new ArrayList<>();
        // A null column list selects all columns. The args fill the where clause's ? placeholders
        // in order.
        try (Cursor c = getReadableDatabase().query(table, null, where, args, null, null, orderBy)) {
            while (c.moveToNext()) {
                result.add(read(type, c));
            }
        }
        return result;
    }

    /**
     * As select, at most limit rows.
     */
    public <T> List<T> select(Class<T> type, String where, String orderBy, int limit, String... args) {
        String table = ensureTable(type);
        List<T> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(table, null, where, args, null, null, orderBy,
                String.valueOf(limit))) {
            while (c.moveToNext()) {
                result.add(read(type, c));
            }
        }
        return result;
    }

    public <T> T selectFirst(Class<T> type, String where, String orderBy, String... args) {
        List<T> rows = select(type, where, orderBy, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count(Class<?> type, String where, String... args) {
        String table = ensureTable(type);
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table
                + (where != null ? " WHERE " + where : ""), args)) {
            // COUNT(*) always yields one row, so the 0 is returned only if the cursor has none.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /**
     * Inserts the object; an id of 0 gets the next free id, which is written back to the object.
     */
    public long insert(Object object) {
        String table = ensureTable(object.getClass());
        ContentValues values = values(object);
        // Null when the class has no id field or its id is null. In both cases the id column is
        // left to SQLite.
        Long id = values.getAsLong("id");
        if (id != null && id == 0) {
            // Without the id column, AUTOINCREMENT assigns the next id. Any other id is inserted
            // as given.
            values.remove("id");
        }
        // Throws an SQLException if the row cannot be inserted, for example when that id already
        // exists.
        long newId = getWritableDatabase().insertOrThrow(table, null, values);
        // The object now carries the new id, for example 0 becomes 17, so a later update finds the
        // row.
        setId(object, newId);
        return newId;
    }

    /**
     * Writes the object under its id; a row that does not exist yet is inserted.
     */
    public void update(Object object) {
        String table = ensureTable(object.getClass());
        ContentValues values = values(object);
        Long id = values.getAsLong("id");
        // Short-circuits: a null or 0 id goes straight to insert. Otherwise the row is updated,
        // and only if no row had that id (update returns 0) is the object inserted, keeping its
        // id. For example, id 42 with no row 42 creates row 42.
        if (id == null || id == 0 || getWritableDatabase().update(table, values, "id = ?",
                new String[]{String.valueOf(id)}) == 0) {
            insert(object);
        }
    }

    public void delete(Class<?> type, long id) {
        getWritableDatabase().delete(ensureTable(type), "id = ?", new String[]{String.valueOf(id)});
    }

    public void delete(Class<?> type, String where, String... args) {
        // A null where deletes every row of the table.
        getWritableDatabase().delete(ensureTable(type), where, args);
    }

    private static void setId(Object object, long id) {
        for (Field field : columns(object.getClass())) {
            if (field.getName().equals("id")) {
                try {
                    // An int or Integer id takes the narrowed value. Other id types get the long,
                    // boxed by set.
                    if (field.getType() == int.class || field.getType() == Integer.class) {
                        field.set(object, (int) id);
                    } else {
                        field.set(object, id);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static ContentValues values(Object object) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(object.getClass())) {
                Object v = field.get(object);
                String name = field.getName();
                if (v == null) {
                    // A null is stored as NULL, and read then leaves a primitive field at its
                    // default.
                    values.putNull(name);
                } else if (v instanceof Boolean) {
                    // Booleans become 1 or 0 to match the INTEGER column, and read turns any
                    // non-zero value back into true.
                    values.put(name, (Boolean) v ? 1 : 0);
                } else if (v instanceof Number && !(v instanceof BigDecimal)) {
                    if (v instanceof Double || v instanceof Float) {
                        values.put(name, ((Number) v).doubleValue());
                    } else {
                        values.put(name, ((Number) v).longValue());
                    }
                } else if (v instanceof byte[]) {
                    values.put(name, (byte[]) v);
                } else if (v instanceof Enum) {
                    // Enums are stored by name(), which read feeds back into Enum.valueOf.
                    values.put(name, ((Enum<?>) v).name());
                } else {
                    values.put(name, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T read(Class<T> type, Cursor c) {
        try {
            // Each row needs a no-arg constructor of any visibility. Its absence surfaces as an
            // IllegalStateException naming the class.
            java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T object = ctor.newInstance();
            for (Field field : columns(type)) {
                int i = c.getColumnIndex(field.getName());
                // Columns missing from the cursor leave the field as the constructor set it.
                if (i < 0) {
                    continue;
                }
                Class<?> t = field.getType();
                if (c.isNull(i)) {
                    // A NULL never overwrites a primitive field, which keeps its constructor
                    // value.
                    if (!t.isPrimitive()) {
                        field.set(object, null);
                    }
                } else if (t == long.class || t == Long.class) {
                    field.set(object, c.getLong(i));
                } else if (t == int.class || t == Integer.class) {
                    field.set(object, c.getInt(i));
                } else if (t == short.class || t == Short.class) {
                    field.set(object, c.getShort(i));
                } else if (t == byte.class) {
                    field.set(object, (byte) c.getInt(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(object, c.getInt(i) != 0);
                } else if (t == double.class || t == Double.class) {
                    field.set(object, c.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    field.set(object, c.getFloat(i));
                } else if (t == BigDecimal.class) {
                    // Rebuilt from the stored text so that no digits are lost.
                    field.set(object, new BigDecimal(c.getString(i)));
                } else if (t.isEnum()) {
                    // An unknown name throws IllegalArgumentException, which is not wrapped.
                    field.set(object, Enum.valueOf((Class) t, c.getString(i)));
                } else if (t == byte[].class) {
                    field.set(object, c.getBlob(i));
                } else {
                    // Only String fields reach this branch, since columns admits no other unmapped
                    // type.
                    field.set(object, c.getString(i));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + type.getName(), e);
        }
    }
}
