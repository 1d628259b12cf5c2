// Stand-in for the LiteOrm library (com.litesuits.orm), which is not served: only what this app calls.
package com.litesuits.orm.db.assit;

import com.litesuits.orm.db.TableManager;

/** Builds a SELECT on the table of one entity class. */
public class QueryBuilder<T> {
    private final Class<T> clazz;
    private final WhereBuilder<T> whereBuilder;
    private String orderBy;
    private String limit;

    public QueryBuilder(Class<T> clazz) {
        this.clazz = clazz;
        this.whereBuilder = new WhereBuilder<>(clazz);
    }

    public Class<T> getQueryClass() {
        return clazz;
    }

    public WhereBuilder<T> getWhereBuilder() {
        return whereBuilder;
    }

    public QueryBuilder<T> where(String where, Object... whereArgs) {
        whereBuilder.where(where, whereArgs);
        return this;
    }

    public QueryBuilder<T> whereAppend(String where, Object... whereArgs) {
        whereBuilder.append(null, where, whereArgs);
        return this;
    }

    public QueryBuilder<T> whereAnd(String where, Object... whereArgs) {
        whereBuilder.and(where, whereArgs);
        return this;
    }

    public QueryBuilder<T> whereOr(String where, Object... whereArgs) {
        whereBuilder.or(where, whereArgs);
        return this;
    }

    public QueryBuilder<T> whereAppendAnd() {
        whereBuilder.and();
        return this;
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        whereBuilder.equals(column, value);
        return this;
    }

    public QueryBuilder<T> whereLessThan(String column, Object value) {
        whereBuilder.lessThan(column, value);
        return this;
    }

    public QueryBuilder<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public QueryBuilder<T> appendOrderAscBy(String column) {
        return appendOrder(column + " ASC");
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        return appendOrder(column + " DESC");
    }

    private QueryBuilder<T> appendOrder(String part) {
        orderBy = orderBy == null ? part : orderBy + ", " + part;
        return this;
    }

    public QueryBuilder<T> limit(int start, int length) {
        this.limit = start + "," + length;
        return this;
    }

    public QueryBuilder<T> limit(String limit) {
        this.limit = limit;
        return this;
    }

    public SQLStatement createStatement() {
        return new SQLStatement(buildSql("*"), whereBuilder.getWhereArgs());
    }

    public SQLStatement createStatementForCount() {
        return new SQLStatement(buildSql("COUNT(*)"), whereBuilder.getWhereArgs());
    }

    /**
     * Always selects every column of the class's table. LiteOrm's QueryBuilder can also choose
     * columns and add DISTINCT, GROUP BY and HAVING.
     */
    private String buildSql(String columns) {
        StringBuilder sb = new StringBuilder("SELECT ").append(columns).append(" FROM ")
                .append(TableManager.getTableName(clazz)).append(whereBuilder.createWhereString());
        if (orderBy != null) {
            sb.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sb.append(" LIMIT ").append(limit);
        }
        return sb.toString();
    }
}
