// Replacement for DBFlow 4.x (not served by any registry): a typed column of a table.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

/**
 * A column of a model's table; eq gives the condition "`column`=?" with the value bound.
 */
public class Property<T> implements IProperty {

    private final String columnName;

    /**
     * Ignores table here; DBFlow's Property keeps it as its table.
     */
    public Property(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    public Operator<T> eq(T value) {
        return new Operator<>(getQuery(), value);
    }

    @Override
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(columnName);
    }
}
