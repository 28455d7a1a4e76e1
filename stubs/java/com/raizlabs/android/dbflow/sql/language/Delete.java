// Replacement for DBFlow 4.x (not served by any registry): DELETE queries.
package com.raizlabs.android.dbflow.sql.language;

/**
 * A DELETE query, before its table is named.
 */
public class Delete {

    Delete() {
    }

    /**
     * Deletes every row of each given table.
     */
    public static void tables(Class<?>... tables) {
        for (Class<?> table : tables) {
            new Delete().from(table).where().execute();
        }
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>("DELETE", table);
    }
}
