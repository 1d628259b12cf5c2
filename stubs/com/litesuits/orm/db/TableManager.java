// Stand-in for the LiteOrm library (com.litesuits.orm), which is not served: only what this app calls.
package com.litesuits.orm.db;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads an entity class: its table (from @Table, else the class name with '_' for '.'), its columns
 * (every non-static field that is not @Ignore'd, named by @Column or the field name) and its key
 * (@PrimaryKey, else a field named "id" or "_id").
 */
public final class TableManager {

    /** One column of an entity. */
    public static final class Property {
        public final String column;
        public final Field field;

        Property(String column, Field field) {
            this.column = column;
            this.field = field;
            field.setAccessible(true);
        }

        public String sqlType() {
            Class<?> t = field.getType();
            if (t == String.class || t == boolean.class || t == Boolean.class || t == char.class
                    || t == Character.class) {
                return "TEXT";
            }
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            }
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                    || t == Short.class || t == byte.class || t == Byte.class || t == java.util.Date.class) {
                return "INTEGER";
            }
            return "BLOB";
        }
    }

    /** The table of one entity class. */
    public static final class EntityTable {
        public final Class<?> claxx;
        public final String name;
        public Property key;
        public AssignType assign;
        /** Columns other than the key, by column name. */
        public final Map<String, Property> properties = new LinkedHashMap<>();
        /** Fields holding other entities (@Mapping). */
        public final List<Field> mappings = new ArrayList<>();

        EntityTable(Class<?> claxx) {
            this.claxx = claxx;
            this.name = getTableName(claxx);
        }

        public Property find(String column) {
            if (key != null && key.column.equalsIgnoreCase(column)) {
                return key;
            }
            Property p = properties.get(column);
            if (p == null) {
                for (Property q : properties.values()) {
                    if (q.column.equalsIgnoreCase(column)) {
                        return q;
                    }
                }
            }
            return p;
        }

        public List<Property> allColumns() {
            List<Property> all = new ArrayList<>();
            if (key != null) {
                all.add(key);
            }
            all.addAll(properties.values());
            return all;
        }

        public String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            boolean first = true;
            for (Property p : allColumns()) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(columnDefinition(p));
            }
            return sb.append(")").toString();
        }

        public String columnDefinition(Property p) {
            StringBuilder sb = new StringBuilder(p.column).append(' ').append(p.sqlType());
            if (p == key) {
                sb.append(" PRIMARY KEY");
                if (assign == AssignType.AUTO_INCREMENT) {
                    sb.append(" AUTOINCREMENT");
                }
            }
            if (p.field.isAnnotationPresent(NotNull.class)) {
                sb.append(" NOT NULL");
            }
            Default d = p.field.getAnnotation(Default.class);
            if (d != null) {
                sb.append(" DEFAULT ").append(d.value());
            }
            return sb.toString();
        }
    }

    private static final Map<Class<?>, EntityTable> TABLES = new ConcurrentHashMap<>();

    /**
     * Only static lookups live here: LiteOrm's own TableManager is also made once per database,
     * where it creates tables and adds missing columns.
     */
    private TableManager() {
    }

    public static String getTableName(Class<?> claxx) {
        Table t = claxx.getAnnotation(Table.class);
        return t != null ? t.value() : claxx.getName().replace('.', '_').replace('$', '_');
    }

    public static EntityTable getTable(Class<?> claxx) {
        EntityTable table = TABLES.get(claxx);
        if (table != null) {
            return table;
        }
        table = new EntityTable(claxx);
        for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                Column col = f.getAnnotation(Column.class);
                Property p = new Property(col != null ? col.value() : f.getName(), f);
                PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                if (pk != null) {
                    if (table.key != null) {
                        table.properties.put(table.key.column, table.key);
                    }
                    table.key = p;
                    table.assign = pk.value();
                } else if (f.isAnnotationPresent(Mapping.class)) {
                    table.mappings.add(f);
                } else if (!table.properties.containsKey(p.column)) {
                    table.properties.put(p.column, p);
                }
            }
        }
        if (table.key == null) {
            for (Property p : new ArrayList<>(table.properties.values())) {
                if (p.column.equalsIgnoreCase("id") || p.column.equalsIgnoreCase("_id")) {
                    table.properties.remove(p.column);
                    table.key = p;
                    table.assign = p.field.getType() == String.class ? AssignType.BY_MYSELF : AssignType.AUTO_INCREMENT;
                    break;
                }
            }
        }
        TABLES.put(claxx, table);
        return table;
    }
}
