// Replacement for DBFlow 4.x (not served by any registry): the open SQLite database.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The open database, as the adapters and queries use it.
 */
public class DatabaseWrapper {

    private final SQLiteDatabase database;

    /**
     * A class here; DBFlow's DatabaseWrapper is an interface, with transaction methods too.
     */
    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String query) {
        database.execSQL(query);
    }

    public DatabaseStatement compileStatement(String query) {
        return new DatabaseStatement(database.compileStatement(query));
    }

    public FlowCursor rawQuery(String query, String[] selectionArgs) {
        return new FlowCursor(database.rawQuery(query, selectionArgs));
    }
}
