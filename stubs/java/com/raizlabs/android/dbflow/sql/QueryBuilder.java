// Replacement for DBFlow 4.x (not served by any registry): quoting of SQL names.
package com.raizlabs.android.dbflow.sql;

/**
 * Quotes table and column names with backticks.
 */
public class QueryBuilder {

    /**
     * Adds backticks around a name that has none, so "radius" and "`radius`" give the same text.
     */
    public static String quoteIfNeeded(String name) {
        if (name != null && !(name.startsWith("`") && name.endsWith("`"))) {
            return "`" + name + "`";
        }
        return name;
    }
}
