// Replacement for DBFlow 4.x (not served by any registry): conditions joined by AND / OR.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions joined in the order added, each by AND or OR. A group made by clause() is written
 * inside parentheses.
 */
public class OperatorGroup implements SQLOperator {

    private final boolean useParentheses;

    private final List<String> separators = new ArrayList<>();

    private final List<SQLOperator> conditions = new ArrayList<>();

    OperatorGroup(boolean useParentheses) {
        this.useParentheses = useParentheses;
    }

    public static OperatorGroup clause() {
        return new OperatorGroup(true);
    }

    public OperatorGroup and(SQLOperator condition) {
        separators.add(" AND ");
        conditions.add(condition);
        return this;
    }

    /**
     * Package-private here, whereas the library's OperatorGroup.or is public.
     */
    OperatorGroup or(SQLOperator condition) {
        separators.add(" OR ");
        conditions.add(condition);
        return this;
    }

    boolean isEmpty() {
        return conditions.isEmpty();
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        if (useParentheses) {
            query.append('(');
        }
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                query.append(separators.get(i));
            }
            conditions.get(i).appendConditionToQuery(query, args);
        }
        if (useParentheses) {
            query.append(')');
        }
    }
}
