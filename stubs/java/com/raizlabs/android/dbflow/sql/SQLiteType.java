// Replacement for DBFlow 4.x (not served by any registry): SQLite column types.
package com.raizlabs.android.dbflow.sql;

/**
 * A SQLite column type, written by its name in a column definition.
 */
public enum SQLiteType {
    /**
     * Only TEXT here; the library also has INTEGER, REAL and BLOB.
     */
    TEXT
}
