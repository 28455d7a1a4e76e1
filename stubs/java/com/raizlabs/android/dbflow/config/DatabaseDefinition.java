// Replacement for DBFlow 4.x (not served by any registry): one SQLite database, its tables and migrations.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A database file "name.db" at the given version. A new file gets every table from the
 * adapters' creation queries; an older file gets the missing tables and then, in version order,
 * the migrations above its stored version, as SQLiteOpenHelper upgrades it.
 */
public final class DatabaseDefinition {

    private final List<Class<?>> modelClasses = new ArrayList<>();

    private final Map<Integer, List<Migration>> migrations = new HashMap<>();

    private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new HashMap<>();

    private final SQLiteOpenHelper openHelper;

    DatabaseDefinition(Context context, String name, int version) {
        openHelper = new SQLiteOpenHelper(context, name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                createTables(db);
                DatabaseWrapper wrapper = new DatabaseWrapper(db);
                for (int version = oldVersion + 1; version <= newVersion; version++) {
                    List<Migration> list = migrations.get(version);
                    if (list != null) {
                        for (Migration migration : list) {
                            migration.onPreMigrate();
                            migration.migrate(wrapper);
                            migration.onPostMigrate();
                        }
                    }
                }
            }
        };
    }

    void addModel(Class<?> modelClass) {
        modelClasses.add(modelClass);
    }

    void addMigration(int version, Migration migration) {
        migrations.computeIfAbsent(version, v -> new ArrayList<>()).add(migration);
    }

    private void createTables(SQLiteDatabase db) {
        for (Class<?> modelClass : modelClasses) {
            db.execSQL(getModelAdapter(modelClass).getCreationQuery());
        }
    }

    /**
     * The adapter of a model class: the class named after it with "_Table", made once.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        ModelAdapter<?> adapter = modelAdapters.get(modelClass);
        if (adapter == null) {
            try {
                adapter = (ModelAdapter<?>) Class.forName(modelClass.getName() + "_Table")
                        .getConstructor(DatabaseDefinition.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No table adapter for " + modelClass.getName(), e);
            }
            modelAdapters.put(modelClass, adapter);
        }
        return (ModelAdapter<T>) adapter;
    }

    public DatabaseWrapper getWritableDatabase() {
        return new DatabaseWrapper(openHelper.getWritableDatabase());
    }
}
