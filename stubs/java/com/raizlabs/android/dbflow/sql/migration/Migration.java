// Replacement for DBFlow 4.x (not served by any registry): a step run when the database is upgraded.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * A database change, run in the upgrade to its version: onPreMigrate, migrate, onPostMigrate.
 */
public interface Migration {

    void onPreMigrate();

    void migrate(DatabaseWrapper database);

    void onPostMigrate();
}
