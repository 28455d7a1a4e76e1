// Replacement for DBFlow 4.x (not served by any registry): a condition of a WHERE clause.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * A condition: appends its SQL with "?" in place of each value and adds the values, in order, to
 * args.
 */
public interface SQLOperator {

    /**
     * The library's method takes a QueryBuilder and no list of arguments.
     */
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
