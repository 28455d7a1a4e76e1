// Replacement for DBFlow 4.x (not served by any registry): a query with its table named.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

/**
 * A SELECT or DELETE query on the table of a model class.
 */
public class From<T> {

    private final String query;

    private final Class<T> table;

    From(String query, Class<T> table) {
        this.query = query;
        this.table = table;
    }

    Class<T> getTable() {
        return table;
    }

    /**
     * "SELECT ... FROM `table`" or "DELETE FROM `table`".
     */
    String getQuery() {
        return query + " FROM " + FlowManager.getModelAdapter(table).getTableName();
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    public List<T> queryList() {
        return where().queryList();
    }
}
