// Stand-in for the LiteOrm library (com.litesuits.orm), which is not served: only what this app calls.
// A small working ORM on Android's SQLite: real tables from the entities' annotations, real saves,
// queries, updates and deletes, with every value bound as a parameter.
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.TableManager.EntityTable;
import com.litesuits.orm.db.TableManager.Property;
import com.litesuits.orm.db.annotation.MapCollection;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLStatement;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class LiteOrm implements DataBase {

    private final SQLiteOpenHelper helper;
    private final boolean cascade;
    private final Set<Class<?>> checkedClasses = new HashSet<>();
    private final Set<String> checkedMappings = new HashSet<>();

    protected LiteOrm(DataBaseConfig config, boolean cascade) {
        this.cascade = cascade;
        this.helper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // tables are checked on first use; missing columns are added then
            }
        };
    }

    /** An instance that keeps each entity's own columns only. */
    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        // The library returns its single-instance implementation class here; this stub returns an
        // anonymous subclass, so only the LiteOrm type can be relied on.
        return new LiteOrm(config, false) { };
    }

    /** An instance that also keeps @Mapping fields, in mapping tables. */
    public static LiteOrm newCascadeInstance(DataBaseConfig config) {
        // The library returns its cascade implementation class here; this stub returns an
        // anonymous subclass that differs only in the cascade flag.
        return new LiteOrm(config, true) { };
    }

    // ---------------------------------------------------------------- schema

    private synchronized SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private synchronized EntityTable table(Class<?> claxx) {
        EntityTable t = TableManager.getTable(claxx);
        if (!checkedClasses.contains(claxx)) {
            SQLiteDatabase db = db();
            Set<String> existing = new HashSet<>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + t.name + ")", null);
            try {
                while (c.moveToNext()) {
                    existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
                }
            } finally {
                c.close();
            }
            if (existing.isEmpty()) {
                db.execSQL(t.createSql());
            } else {
                for (Property p : t.allColumns()) {
                    if (!existing.contains(p.column.toLowerCase())) {
                        db.execSQL("ALTER TABLE " + t.name + " ADD COLUMN " + t.columnDefinition(p));
                    }
                }
            }
            checkedClasses.add(claxx);
        }
        return t;
    }

    private String mappingTable(EntityTable t, Field f) {
        String name = "mapping_" + t.name + "_" + f.getName();
        if (!checkedMappings.contains(name)) {
            db().execSQL("CREATE TABLE IF NOT EXISTS " + name + " (key1 TEXT, key2 TEXT)");
            checkedMappings.add(name);
        }
        return name;
    }

    // ---------------------------------------------------------------- values

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value as SQLite keeps it: text for strings, booleans and chars, numbers, or bytes. */
    private static Object toSql(Object o) {
        if (o == null || o instanceof Number || o instanceof byte[]) {
            return o;
        }
        if (o instanceof CharSequence || o instanceof Boolean || o instanceof Character) {
            return String.valueOf(o);
        }
        if (o instanceof Date) {
            return ((Date) o).getTime();
        }
        if (o instanceof Serializable) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bos);
                out.writeObject(o);
                out.close();
                return bos.toByteArray();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static void bind(SQLiteStatement st, int i, Object value) {
        Object o = toSql(value);
        if (o == null) {
            st.bindNull(i);
        } else if (o instanceof String) {
            st.bindString(i, (String) o);
        } else if (o instanceof Float || o instanceof Double) {
            st.bindDouble(i, ((Number) o).doubleValue());
        } else if (o instanceof Number) {
            st.bindLong(i, ((Number) o).longValue());
        } else {
            st.bindBlob(i, (byte[]) o);
        }
    }

    private static void put(ContentValues cv, String column, Object value) {
        Object o = toSql(value);
        if (o == null) {
            cv.putNull(column);
        } else if (o instanceof String) {
            cv.put(column, (String) o);
        } else if (o instanceof Float || o instanceof Double) {
            cv.put(column, ((Number) o).doubleValue());
        } else if (o instanceof Number) {
            cv.put(column, ((Number) o).longValue());
        } else {
            cv.put(column, (byte[]) o);
        }
    }

    private static void read(Cursor c, int i, Object entity, Field f) throws Exception {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(entity, null);
            }
            return;
        }
        if (t == String.class) {
            f.set(entity, c.getString(i));
        } else if (t == int.class || t == Integer.class) {
            f.set(entity, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(entity, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(entity, (byte) c.getInt(i));
        } else if (t == float.class || t == Float.class) {
            f.set(entity, c.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(entity, c.getDouble(i));
        } else if (t == boolean.class || t == Boolean.class) {
            String s = c.getString(i);
            f.set(entity, "true".equalsIgnoreCase(s) || "1".equals(s));
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            if (!s.isEmpty()) {
                f.set(entity, s.charAt(0));
            }
        } else if (t == Date.class) {
            f.set(entity, new Date(c.getLong(i)));
        } else if (t == byte[].class) {
            f.set(entity, c.getBlob(i));
        } else if (c.getType(i) == Cursor.FIELD_TYPE_BLOB) {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(i)));
            try {
                f.set(entity, in.readObject());
            } finally {
                in.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> claxx) throws Exception {
        try {
            Constructor<T> ctor = claxx.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (NoSuchMethodException e) {
            Constructor<?> ctor = claxx.getDeclaredConstructors()[0];
            ctor.setAccessible(true);
            Class<?>[] types = ctor.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i].isPrimitive()) {
                    args[i] = java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(types[i], 1), 0);
                }
            }
            return (T) ctor.newInstance(args);
        }
    }

    private static boolean isUnassigned(Object key) {
        return key == null || (key instanceof Number && ((Number) key).longValue() == 0);
    }

    private static void setKey(Property key, Object entity, long rowId) {
        try {
            Class<?> t = key.field.getType();
            if (t == int.class || t == Integer.class) {
                key.field.set(entity, (int) rowId);
            } else if (t == long.class || t == Long.class) {
                key.field.set(entity, rowId);
            } else if (t == String.class) {
                key.field.set(entity, String.valueOf(rowId));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- writes

    private long write(Object entity, int conflict) {
        EntityTable t = table(entity.getClass());
        ContentValues cv = new ContentValues();
        boolean autoKey = t.key != null && t.assign == AssignType.AUTO_INCREMENT && isUnassigned(get(t.key.field, entity));
        for (Property p : t.allColumns()) {
            if (p == t.key && autoKey) {
                continue;
            }
            put(cv, p.column, get(p.field, entity));
        }
        long rowId;
        try {
            rowId = db().insertWithOnConflict(t.name, null, cv, conflict);
        } catch (RuntimeException e) {
            rowId = -1;
        }
        if (rowId != -1) {
            if (autoKey) {
                setKey(t.key, entity, rowId);
            }
            if (cascade) {
                saveMappings(t, entity);
            }
        }
        return rowId;
    }

    @Override
    public long save(Object entity) {
        return entity == null ? -1 : write(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public <T> int save(Collection<T> collection) {
        return writeAll(collection, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public long insert(Object entity) {
        return entity == null ? -1 : write(entity, SQLiteDatabase.CONFLICT_NONE);
    }

    @Override
    public <T> int insert(Collection<T> collection) {
        return writeAll(collection, SQLiteDatabase.CONFLICT_NONE);
    }

    private <T> int writeAll(Collection<T> collection, int conflict) {
        if (collection == null || collection.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = db();
        int n = 0;
        db.beginTransaction();
        try {
            for (T entity : collection) {
                if (entity != null && write(entity, conflict) != -1) {
                    n++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return n;
    }

    private static int conflictOf(ConflictAlgorithm algorithm) {
        if (algorithm == null) {
            return SQLiteDatabase.CONFLICT_NONE;
        }
        switch (algorithm) {
            case Rollback: return SQLiteDatabase.CONFLICT_ROLLBACK;
            case Abort: return SQLiteDatabase.CONFLICT_ABORT;
            case Fail: return SQLiteDatabase.CONFLICT_FAIL;
            case Ignore: return SQLiteDatabase.CONFLICT_IGNORE;
            case Replace: return SQLiteDatabase.CONFLICT_REPLACE;
            default: return SQLiteDatabase.CONFLICT_NONE;
        }
    }

    private static String[] keyArgs(EntityTable t, Object entity) {
        if (t.key == null) {
            throw new IllegalArgumentException(t.claxx.getSimpleName() + " has no primary key");
        }
        Object k = toSql(get(t.key.field, entity));
        return new String[]{String.valueOf(k)};
    }

    @Override
    public int update(Object entity) {
        return update(entity, null, null);
    }

    @Override
    public int update(Object entity, ColumnsValue cvs, ConflictAlgorithm conflictAlgorithm) {
        EntityTable t = table(entity.getClass());
        ContentValues cv = new ContentValues();
        if (cvs == null) {
            for (Property p : t.properties.values()) {
                put(cv, p.column, get(p.field, entity));
            }
        } else {
            for (int i = 0; i < cvs.columns.length; i++) {
                Property p = t.find(cvs.columns[i]);
                Object value = cvs.hasValues() ? cvs.getValue(i) : p == null ? null : get(p.field, entity);
                put(cv, cvs.columns[i], value);
            }
        }
        try {
            int n = db().updateWithOnConflict(t.name, cv, t.key.column + "=?", keyArgs(t, entity), conflictOf(conflictAlgorithm));
            if (n > 0 && cascade && cvs == null) {
                saveMappings(t, entity);
            }
            return n;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int update(WhereBuilder where, ColumnsValue cvs, ConflictAlgorithm conflictAlgorithm) {
        EntityTable t = table(where.getTableClass());
        StringBuilder sql = new StringBuilder("UPDATE").append(conflictAlgorithm == null ? " " : conflictAlgorithm.getAlgorithm())
                .append(t.name).append(" SET ");
        for (int i = 0; i < cvs.columns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(cvs.columns[i]).append("=?");
        }
        sql.append(where.createWhereString());
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < cvs.columns.length; i++) {
            args.add(cvs.getValue(i));
        }
        Collections.addAll(args, where.getWhereArgs());
        return executeUpdateDelete(sql.toString(), args.toArray());
    }

    @Override
    public <T> int update(Collection<T> collection) {
        int n = 0;
        for (T entity : collection) {
            n += update(entity);
        }
        return n;
    }

    /** Like the library, a failing statement is logged and answers -1. */
    private int executeUpdateDelete(String sql, Object[] args) {
        try {
            SQLiteStatement st = db().compileStatement(sql);
            try {
                for (int i = 0; i < args.length; i++) {
                    bind(st, i + 1, args[i]);
                }
                return st.executeUpdateDelete();
            } finally {
                st.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int delete(Object entity) {
        EntityTable t = table(entity.getClass());
        String[] args = keyArgs(t, entity);
        if (cascade) {
            for (Field f : t.mappings) {
                db().delete(mappingTable(t, f), "key1=?", args);
            }
        }
        return db().delete(t.name, t.key.column + "=?", args);
    }

    @Override
    public <T> int delete(Collection<T> collection) {
        int n = 0;
        for (T entity : collection) {
            n += delete(entity);
        }
        return n;
    }

    @Override
    public int delete(WhereBuilder where) {
        EntityTable t = table(where.getTableClass());
        return executeUpdateDelete("DELETE FROM " + t.name + where.createWhereString(), where.getWhereArgs());
    }

    @Override
    public <T> int delete(Class<T> claxx) {
        return deleteAll(claxx);
    }

    @Override
    public <T> int deleteAll(Class<T> claxx) {
        EntityTable t = table(claxx);
        if (cascade) {
            for (Field f : t.mappings) {
                db().delete(mappingTable(t, f), null, null);
            }
        }
        return db().delete(t.name, "1", null);
    }

    @Override
    public synchronized boolean dropTable(String tableName) {
        db().execSQL("DROP TABLE IF EXISTS " + tableName);
        for (Class<?> c : new ArrayList<>(checkedClasses)) {
            if (TableManager.getTableName(c).equals(tableName)) {
                checkedClasses.remove(c);
            }
        }
        return true;
    }

    @Override
    public boolean dropTable(Class<?> claxx) {
        return dropTable(TableManager.getTableName(claxx));
    }

    // ---------------------------------------------------------------- reads

    @Override
    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<>(claxx));
    }

    @Override
    public <T> ArrayList<T> query(QueryBuilder<T> qb) {
        EntityTable t = table(qb.getQueryClass());
        SQLStatement st = qb.createStatement();
        return select(t, qb.getQueryClass(), st.sql, qb.getWhereBuilder().transToStringArray());
    }

    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> select(EntityTable t, Class<T> claxx, String sql, String[] args) {
        ArrayList<T> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = db().rawQuery(sql, args);
            String[] names = c.getColumnNames();
            while (c.moveToNext()) {
                T entity = newInstance(claxx);
                for (int i = 0; i < names.length; i++) {
                    Property p = t.find(names[i]);
                    if (p != null) {
                        read(c, i, entity, p.field);
                    }
                }
                list.add(entity);
            }
        } catch (Exception e) {
            // like the library: logged, and the rows read so far are returned
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (cascade && !t.mappings.isEmpty()) {
            for (T entity : list) {
                loadMappings(t, entity);
            }
        }
        return list;
    }

    @Override
    public <T> T queryById(long id, Class<T> clazz) {
        return queryById(String.valueOf(id), clazz);
    }

    @Override
    public <T> T queryById(String id, Class<T> clazz) {
        EntityTable t = table(clazz);
        if (t.key == null || id == null) {
            return null;
        }
        ArrayList<T> list = select(t, clazz, "SELECT * FROM " + t.name + " WHERE " + t.key.column + "=?", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <T> long queryCount(Class<T> claxx) {
        return queryCount(new QueryBuilder<>(claxx));
    }

    @Override
    public long queryCount(QueryBuilder qb) {
        table(qb.getQueryClass());
        Cursor c = null;
        try {
            c = db().rawQuery(qb.createStatementForCount().sql, qb.getWhereBuilder().transToStringArray());
            return c.moveToFirst() ? c.getLong(0) : 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public synchronized void close() {
        helper.close();
        checkedClasses.clear();
        checkedMappings.clear();
    }

    // ---------------------------------------------------------------- mappings (cascade instances)

    private void saveMappings(EntityTable t, Object entity) {
        String parentKey = keyArgs(t, entity)[0];
        for (Field f : t.mappings) {
            f.setAccessible(true);
            String map = mappingTable(t, f);
            db().delete(map, "key1=?", new String[]{parentKey});
            Object value = get(f, entity);
            Collection<?> children = value instanceof Collection ? (Collection<?>) value
                    : value == null ? Collections.emptyList() : Collections.singletonList(value);
            for (Object child : children) {
                if (child == null || save(child) == -1) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("key1", parentKey);
                cv.put("key2", keyArgs(table(child.getClass()), child)[0]);
                db().insert(map, null, cv);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadMappings(EntityTable t, Object entity) {
        String parentKey = keyArgs(t, entity)[0];
        try {
            for (Field f : t.mappings) {
                f.setAccessible(true);
                Class<?> childClass = f.getType();
                boolean many = Collection.class.isAssignableFrom(childClass);
                if (many) {
                    Type g = f.getGenericType();
                    if (!(g instanceof ParameterizedType)) {
                        continue;
                    }
                    childClass = (Class<?>) ((ParameterizedType) g).getActualTypeArguments()[0];
                }
                List<Object> children = new ArrayList<>();
                Cursor c = db().rawQuery("SELECT key2 FROM " + mappingTable(t, f) + " WHERE key1=?", new String[]{parentKey});
                try {
                    while (c.moveToNext()) {
                        Object child = queryById(c.getString(0), childClass);
                        if (child != null) {
                            children.add(child);
                        }
                    }
                } finally {
                    c.close();
                }
                if (!many) {
                    f.set(entity, children.isEmpty() ? null : children.get(0));
                    continue;
                }
                MapCollection mc = f.getAnnotation(MapCollection.class);
                Collection coll = mc != null ? (Collection) mc.value().newInstance() : new ArrayList();
                coll.addAll(children);
                f.set(entity, coll);
            }
        } catch (Exception e) {
            throw new RuntimeException("loading mappings of " + t.name + " failed", e);
        }
    }
}
