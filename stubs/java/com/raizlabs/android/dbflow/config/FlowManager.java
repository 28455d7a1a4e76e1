// Replacement for DBFlow 4.x (not served by any registry): opens the app's one database and hands out its adapters.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Entry point of the database. init opens the database that GeneratedDatabaseHolder names; a
 * later init (a new application instance) replaces it.
 */
public final class FlowManager {

    private static volatile DatabaseDefinition database;

    private FlowManager() {
    }

    public static void init(FlowConfig flowConfig) {
        database = GeneratedDatabaseHolder.newDatabase(flowConfig.getContext());
    }

    /**
     * Takes no database class, unlike the library's getDatabase, since only one database exists
     * here.
     */
    public static DatabaseDefinition getDatabase() {
        return database;
    }

    /**
     * The adapter of a model class, the generated class named after it with "_Table".
     */
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        return database.getModelAdapter(modelClass);
    }
}
