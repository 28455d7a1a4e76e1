/*
 * Declares the app database's name and schema version, plus a migration that queues three new TEXT
 * columns on the AutoOpenSetting table.
 */
package com.dranetix.nexxhome.database;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

/**
 * App main database
 **/
public class NexxHomeDatabase {
    public static final String NAME = "NexxHomeDatabase";

    public static final int VERSION = 3;

    public static class Migration1 extends AlterTableMigration<AutoOpenSetting> {

        public Migration1(Class<AutoOpenSetting> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // The base setup runs first. Each addColumn only records a column, and the ALTER TABLE
            // statements run later in the migration.
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "onEnterActivationType");
            addColumn(SQLiteType.TEXT, "onExitActivationType");
            addColumn(SQLiteType.TEXT, "activationOption");
        }
    }
}
