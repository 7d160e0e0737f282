/*
 * Maps annotated entity beans to SQLite by reflection. @Entity on the class names the table, each
 * declared field's @Column gives a column name, and @Id and @GeneratedValue shape the key.
 * createTable emits the schema. generator and generate move values between a bean and
 * ContentValues or a Cursor. insert, update, query and delete build literal SQL text with string
 * values quoted. generator and all four SQL builders skip fields whose value is null, so a partly
 * filled bean serves as a match template or a partial update.
 */
package com.dranotec.sdk.repository.sqlitetools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.dranotec.sdk.repository.Utils;
import com.dranotec.sdk.repository.sqlitetools.annotation.Annotation;
import com.dranotec.sdk.repository.sqlitetools.annotation.Column;
import com.dranotec.sdk.repository.sqlitetools.annotation.Entity;
import com.dranotec.sdk.repository.sqlitetools.annotation.GeneratedValue;
import com.dranotec.sdk.repository.sqlitetools.annotation.Id;

import java.lang.reflect.Field;

public class Reflections {

    public static String createTable(Class clazz) {
        try {
            StringBuilder builder = new StringBuilder();

            // The class must carry @Entity; without it, entity is null and the method ends in the
            // SQLiteException thrown below.
            Entity entity = (Entity) clazz.getAnnotation(Entity.class);
            String tableName = entity.table();
            builder.append("CREATE TABLE IF NOT EXISTS ");
            builder.append(tableName);
            builder.append("( ");
            Field[] filds = clazz.getDeclaredFields();

            for (Field filed : filds) {
                Column column = filed.getAnnotation(Column.class);
                Id id = filed.getAnnotation(Id.class);
                GeneratedValue generatedValue = filed.getAnnotation(GeneratedValue.class);
                // Each column is written as name, type, then constraints; for example, an @Id Long
                // id with IDENTITY generation and nullable true gives "id INTEGER PRIMARY KEY
                // AUTOINCREMENT ,".
                builder.append(column.name());
                String type = formatToDbType(filed.getType());
                builder.append(String.format(" %s ", type));
                if (id != null) {
                    builder.append("PRIMARY KEY ");
                }
                if (!column.nullable()) {
                    builder.append("NOT NULL");
                }
                if (generatedValue != null && generatedValue.strategy() == Annotation.GenerationType.IDENTITY) {
                    builder.append(" AUTOINCREMENT ");
                }
                // Non-key INTEGER columns, which also hold Boolean and Long fields, get DEFAULT 0,
                // so rows inserted without them read back as 0 or false.
                if (id == null) {
                    if (type.equals("INTEGER")) {
                        builder.append(" DEFAULT 0 ");
                    }
                }
                builder.append(",");
            }
            // Removes the comma after the last column before the closing parenthesis.
            builder.deleteCharAt(builder.length() - 1);

            builder.append(");");
            return builder.toString();
        } catch (Exception e) {
            // Any failure is printed and rethrown as SQLiteException, including a field without
            // @Column or a type that formatToDbType rejects.
            e.printStackTrace();
            throw new SQLiteException("gennerator create table error,check filed type");
        }
    }


    static <T> String delete(T bean) {
        try {
            StringBuilder builder = new StringBuilder();
            Class clazz = bean.getClass();
            Entity entity = (Entity) clazz.getAnnotation(Entity.class);
            String tableName = entity.table();
            builder.append(" DELETE FROM ");
            builder.append(tableName);
            builder.append("  WHERE  ");
            Field[] filds = clazz.getDeclaredFields();
            for (Field filed : filds) {
                filed.setAccessible(true);
                Column column = filed.getAnnotation(Column.class);
                Object value = filed.get(bean);
                // Null fields are left out, so only the fields that are set take part in the
                // match.
                if (value == null) continue;
                builder.append(String.format(" %s ", column.name()));
                builder.append(" = ");
                if (filed.getType() == String.class) {
                    // String values are quoted after passing through Utils.replaceSingleQuotes.
                    // Other values are written in their String.format %s form.
                    builder.append(String.format("'%s'", Utils.replaceSingleQuotes((String) value)));
                } else {
                    builder.append(String.format("%s", value));
                }
                builder.append(" AND");
            }
            // Cuts "AND" off the last condition and leaves its space; for example, block_id "b1"
            // and size 3 give DELETE FROM <table> WHERE block_id = 'b1' AND size = 3.
            builder.delete(builder.length() - 3, builder.length());
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLiteException("delete table error,check filed type");
        }
    }


    static String formatToDbType(Class clazz) {
        String type = clazz.getName();
        // Matching is by class name, so only the boxed types qualify. A primitive int field
        // reports "int" and reaches the exception, as does every type other than these four.
        if (type.equals("java.lang.Integer") || type.equals("java.lang.Boolean") || type.equals("java.lang.Long")) {
            return "INTEGER";
        } else if (type.equals("java.lang.String")) {
            return "TEXT";
        }
        throw new IllegalArgumentException("unsupport type" + clazz.getName());
    }

    public static BaseBean generate(Cursor mCursor, BaseBean bean) {
        try {
            Field[] filds = bean.getClass().getDeclaredFields();
            for (Field filed : filds) {
                filed.setAccessible(true);
                Column column = filed.getAnnotation(Column.class);
                filed.setAccessible(true);
                // Columns missing from the cursor are skipped, so a cursor with a narrower
                // projection fills only those fields and leaves the rest of bean as it was.
                if (mCursor.getColumnIndex(column.name()) < 0) continue;
                // Field types other than Boolean, Long, String and Integer match no branch and
                // keep their current value.
                if (filed.getType() == Boolean.class) {
                    // booleans are stored as INTEGER columns
                    filed.set(bean, mCursor.getInt(mCursor.getColumnIndex(column.name())) != 0);
                } else if (filed.getType() == Long.class) {
                    filed.set(bean, mCursor.getLong(mCursor.getColumnIndex(column.name())));
                } else if (filed.getType() == String.class) {
                    filed.set(bean, mCursor.getString(mCursor.getColumnIndex(column.name())));
                } else if (filed.getType() == Integer.class) {
                    filed.set(bean, mCursor.getInt(mCursor.getColumnIndex(column.name())));
                }
            }
            return bean;
        } catch (Exception e) {
            // A reflection failure, such as a field without @Column, is printed, and the method
            // returns null instead of the bean.
            e.printStackTrace();
        }
        return null;
    }

    public static <T> ContentValues generator(T bean) {
        try {
            ContentValues mValues = new ContentValues();
            Field[] filds = bean.getClass().getDeclaredFields();
            for (Field filed : filds) {
                filed.setAccessible(true);
                Column column = filed.getAnnotation(Column.class);
                Object value = filed.get(bean);
                // Null fields are left out of the ContentValues. An update therefore keeps their
                // stored values, and an insert gives them the column default.
                if (value == null) continue;
                // Only String, Integer, Long and Boolean fields are copied; fields of other types
                // are left out silently.
                if (filed.getType() == String.class) {
                    mValues.put(column.name(), (String) value);
                } else if (filed.getType() == Integer.class) {
                    mValues.put(column.name(), (Integer) value);
                } else if (filed.getType() == Long.class) {
                    mValues.put(column.name(), (Long) value);
                } else if (filed.getType() == Boolean.class) {
                    mValues.put(column.name(), (Boolean) value);
                }
            }
            return mValues;
        } catch (Exception e) {
            // Returns null on any failure. The DAOs treat a null result as nothing to write.
            e.printStackTrace();
        }
        return null;
    }

    public static String insert(BaseBean bean) {
        try {
            StringBuilder builder = new StringBuilder();
            Class clazz = bean.getClass();
            Entity entity = bean.getClass().getAnnotation(Entity.class);
            String tableName = entity.table();
            builder.append("INSERT INTO ");
            builder.append(tableName);

            builder.append("(");
            Field[] filds = clazz.getDeclaredFields();
            // This pass and the VALUES pass below walk the same field array with the same null
            // check, so the nth column name lines up with the nth value.
            for (Field filed : filds) {
                filed.setAccessible(true);
                Column column = filed.getAnnotation(Column.class);
                if (filed.get(bean) == null) continue;
                builder.append(column.name());
                builder.append(",");
            }
            // Drops the trailing comma of the column list.
            builder.deleteCharAt(builder.length() - 1);
            builder.append(")");

            builder.append("VALUES(");
            for (Field filed : filds) {
                filed.setAccessible(true);
                Object value = filed.get(bean);
                if (value == null) continue;
                if (filed.getType() == String.class) {
                    builder.append(String.format("'%s'", Utils.replaceSingleQuotes((String) value)));
                } else {
                    builder.append(String.format("%s", value));
                }
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append(")");
            // For example, a null id, name "a" and size 5 give INSERT INTO
            // <table>(name,size)VALUES('a',5).
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and rethrown as SQLiteException, so callers of
            // SQLiteDbTools.insert(BaseBean) see them.
            throw new SQLiteException("gennerator insert table error,check filed type");
        }
    }

    static String query(String tableName, BaseBean bean) {
        try {
            StringBuilder builder = new StringBuilder();
            Class clazz = bean.getClass();
            Entity entity = bean.getClass().getAnnotation(Entity.class);
            String beanTableName = entity.table();
            builder.append(" SELECT * FROM ");
            // The FROM table is the tableName argument. The WHERE clause is built from the bean's
            // non-null fields, the same way delete builds it.
            builder.append(tableName);
            builder.append("  WHERE  ");
            Field[] filds = clazz.getDeclaredFields();
            for (Field filed : filds) {
                filed.setAccessible(true);
                Column column = filed.getAnnotation(Column.class);
                Object value = filed.get(bean);
                if (value == null) continue;
                builder.append(String.format(" %s ", column.name()));
                builder.append(" = ");
                if (filed.getType() == String.class) {
                    builder.append(String.format("'%s'", Utils.replaceSingleQuotes((String) value)));
                } else {
                    builder.append(String.format("%s", value));
                }
                builder.append(" AND");
            }
            builder.delete(builder.length() - 3, builder.length());
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLiteException("query table error,check filed type");
        }
    }

    public static <T> String update(T bean, String whereClause) {
        try {
            StringBuilder builder = new StringBuilder();
            Class clazz = bean.getClass();
            Entity entity = bean.getClass().getAnnotation(Entity.class);
            String tableName = entity.table();
            builder.append("UPDATE ");
            builder.append(tableName);
            builder.append(" SET  ");
            Field[] filds = clazz.getDeclaredFields();
            for (Field filed : filds) {
                filed.setAccessible(true);
                Column column = filed.getAnnotation(Column.class);
                Object value = filed.get(bean);
                // Null fields are not written, so those columns keep their stored values.
                if (value == null) continue;
                builder.append(" ");
                builder.append(column.name());
                builder.append(" = ");
                builder.append(" ");
                if (filed.getType() == String.class) {
                    builder.append(String.format("'%s'", Utils.replaceSingleQuotes((String) value)));
                } else {
                    builder.append(String.format("%s", value));
                }
                builder.append(",");
            }
            // Drops the last comma, then appends whereClause verbatim; for example, SET  name =
            // 'a', size =  5 WHERE id = 7.
            builder.deleteCharAt(builder.length() - 1);
            builder.append(" WHERE ").append(whereClause);
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLiteException("gennerator update table error,check filed type");
        }
    }
}
