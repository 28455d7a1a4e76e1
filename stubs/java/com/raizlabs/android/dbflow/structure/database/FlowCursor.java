// Replacement for DBFlow 4.x (not served by any registry): a cursor read by column name with defaults.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor whose getXOrDefault(column) reads give the default when the cursor has no such column
 * or the value is NULL: null for text, 0 for numbers unless another default is given.
 */
public class FlowCursor extends CursorWrapper {

    /**
     * Package-private constructor here; DBFlow's FlowCursor is built with FlowCursor.from(cursor).
     */
    FlowCursor(Cursor cursor) {
        super(cursor);
    }

    private boolean hasValue(int index) {
        return index != -1 && !isNull(index);
    }

    public String getStringOrDefault(String columnName) {
        return getStringOrDefault(columnName, null);
    }

    public String getStringOrDefault(String columnName, String defaultValue) {
        int index = getColumnIndex(columnName);
        return hasValue(index) ? getString(index) : defaultValue;
    }

    public int getIntOrDefault(String columnName, int defaultValue) {
        int index = getColumnIndex(columnName);
        return hasValue(index) ? getInt(index) : defaultValue;
    }

    public long getLongOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        return hasValue(index) ? getLong(index) : 0L;
    }

    public double getDoubleOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        return hasValue(index) ? getDouble(index) : 0.0;
    }

    /**
     * True when the value is 1, as booleans are stored.
     */
    public boolean getBoolean(int index) {
        return getInt(index) == 1;
    }
}
