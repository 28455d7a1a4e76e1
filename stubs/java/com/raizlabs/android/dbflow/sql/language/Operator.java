// Replacement for DBFlow 4.x (not served by any registry): the condition "column = value".
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * "`column`=?" with the value as a bound argument; a boolean binds as 1 or 0, the way the
 * adapters store it. A null value gives "`column`=NULL", which matches no row.
 */
public class Operator<T> implements SQLOperator {

    private final String column;

    private final T value;

    /**
     * The library builds an Operator from a NameAlias, then sets the value with eq.
     */
    public Operator(String column, T value) {
        this.column = column;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(column).append('=');
        if (value == null) {
            query.append("NULL");
        } else {
            query.append('?');
            args.add(value instanceof Boolean ? ((Boolean) value ? 1L : 0L) : value);
        }
    }
}
