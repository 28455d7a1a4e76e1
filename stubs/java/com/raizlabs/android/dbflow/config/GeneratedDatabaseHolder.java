// Replacement for DBFlow 4.x (not served by any registry): stands for the class its annotation processor generates from the app's database classes.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.dranetix.nexxhome.database.AutoOpenSetting;
import com.dranetix.nexxhome.database.DeltaLocation;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.database.NexxHomeDatabase;

/**
 * Names the app's database: NexxHomeDatabase at its VERSION, its three tables, and Migration1,
 * which adds the activation columns of AutoOpenSetting to a database older than version 3.
 */
final class GeneratedDatabaseHolder {

    private GeneratedDatabaseHolder() {
    }

    static DatabaseDefinition newDatabase(Context context) {
        DatabaseDefinition database = new DatabaseDefinition(context, NexxHomeDatabase.NAME,
                NexxHomeDatabase.VERSION);
        database.addModel(AutoOpenSetting.class);
        database.addModel(LogTable.class);
        database.addModel(DeltaLocation.class);
        database.addMigration(3, new NexxHomeDatabase.Migration1(AutoOpenSetting.class));
        return database;
    }
}
