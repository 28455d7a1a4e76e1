// Replacement for DBFlow 4.x (not served by any registry): WHERE, ORDER BY and LIMIT, and running the query.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The rest of a query and its running. Values always go in as bound arguments; rows are loaded
 * into new models by the table's adapter.
 */
public class Where<T> {

    private final From<T> from;

    private final OperatorGroup conditions = new OperatorGroup(false);

    private IProperty orderBy;

    private boolean ascending;

    private int limit = -1;

    Where(From<T> from, SQLOperator... conditions) {
        this.from = from;
        for (SQLOperator condition : conditions) {
            this.conditions.and(condition);
        }
    }

    public Where<T> and(SQLOperator condition) {
        conditions.and(condition);
        return this;
    }

    public Where<T> or(SQLOperator condition) {
        conditions.or(condition);
        return this;
    }

    /**
     * Here a later call replaces the earlier order, whereas the library's Where keeps each orderBy
     * call as another sort term.
     */
    public Where<T> orderBy(IProperty property, boolean ascending) {
        this.orderBy = property;
        this.ascending = ascending;
        return this;
    }

    public Where<T> limit(int count) {
        this.limit = count;
        return this;
    }

    private String getQuery(List<Object> args) {
        StringBuilder query = new StringBuilder(from.getQuery());
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendConditionToQuery(query, args);
        }
        if (orderBy != null) {
            query.append(" ORDER BY ").append(orderBy.getQuery()).append(ascending ? " ASC" : " DESC");
        }
        if (limit >= 0) {
            query.append(" LIMIT ").append(limit);
        }
        return query.toString();
    }

    /**
     * Every matching row as a model, in an ArrayList.
     */
    public List<T> queryList() {
        List<Object> args = new ArrayList<>();
        String query = getQuery(args);
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            // Every value is bound as a string argument to rawQuery here, while the library writes
            // the values into the SQL text itself and passes no arguments.
            selectionArgs[i] = String.valueOf(args.get(i));
        }
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.getTable());
        List<T> models = new ArrayList<>();
        FlowCursor cursor = FlowManager.getDatabase().getWritableDatabase().rawQuery(query, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * The first matching row (LIMIT 1), or null when none matches.
     */
    public T querySingle() {
        limit(1);
        List<T> models = queryList();
        return models.isEmpty() ? null : models.get(0);
    }

    /**
     * Runs the query as a statement, e.g. a DELETE.
     */
    public void execute() {
        DatabaseStatement statement = compile(FlowManager.getDatabase().getWritableDatabase());
        try {
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * For a SELECT COUNT(*): whether the count is above 0.
     */
    public boolean hasData(DatabaseWrapper wrapper) {
        DatabaseStatement statement = compile(wrapper);
        try {
            return statement.simpleQueryForLong() > 0;
        } finally {
            statement.close();
        }
    }

    private DatabaseStatement compile(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = wrapper.compileStatement(getQuery(args));
        for (int i = 0; i < args.size(); i++) {
            Object arg = args.get(i);
            if (arg instanceof Double || arg instanceof Float) {
                statement.bindDouble(i + 1, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                statement.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                statement.bindString(i + 1, String.valueOf(arg));
            }
        }
        return statement;
    }
}
