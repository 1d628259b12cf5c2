// Stand-in for the LiteOrm library (com.litesuits.orm), which is not served: only what this app calls.
package com.litesuits.orm.db;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.Collection;

/** The ORM's operations; tables are created (and missing columns added) on first use of a class. */
public interface DataBase {
    /** Insert or replace; returns the row id, or -1. */
    long save(Object entity);

    <T> int save(Collection<T> collection);

    /** Plain insert; returns the row id, or -1 when the row could not be inserted. */
    long insert(Object entity);

    <T> int insert(Collection<T> collection);

    int update(Object entity);

    int update(Object entity, ColumnsValue cvs, ConflictAlgorithm conflictAlgorithm);

    int update(WhereBuilder where, ColumnsValue cvs, ConflictAlgorithm conflictAlgorithm);

    <T> int update(Collection<T> collection);

    int delete(Object entity);

    <T> int delete(Collection<T> collection);

    int delete(WhereBuilder where);

    <T> int delete(Class<T> claxx);

    <T> int deleteAll(Class<T> claxx);

    <T> ArrayList<T> query(Class<T> claxx);

    <T> ArrayList<T> query(QueryBuilder<T> qb);

    <T> T queryById(long id, Class<T> clazz);

    <T> T queryById(String id, Class<T> clazz);

    <T> long queryCount(Class<T> claxx);

    long queryCount(QueryBuilder qb);

    boolean dropTable(String tableName);

    boolean dropTable(Class<?> claxx);

    void close();
}
