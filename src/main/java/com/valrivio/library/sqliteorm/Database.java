/*
 * Holds one process-wide SQLiteDatabase opened through DatabaseHelper, plus per-entity-class
 * caches of table names and column-to-field maps that DatabaseEntityReflectionHelper fills on
 * first use. Every static method is synchronized, so the shared instance and both caches are
 * guarded by the class lock.
 */
package com.valrivio.library.sqliteorm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * Entry point for obtaining database instance and working with DatabaseEntities.
 */
public final class Database {
    /**
     * Shared connection, created on the first getInstance call and replaced if its file has
     * disappeared.
     */
    private static SQLiteDatabase sDatabase = null;

    /**
     * Maps each entity class to its column-name-to-Field map; each class's map is built by
     * reflection once and then reused.
     */
    private static final Map<Class<? extends DatabaseEntity>, Map<String, Field>> sFields =
            new HashMap<Class<? extends DatabaseEntity>, Map<String, Field>>();

    /**
     * Maps each entity class to its resolved table name, filled on first lookup.
     */
    private static final Map<Class<? extends DatabaseEntity>, String> sTableNames =
            new HashMap<Class<? extends DatabaseEntity>, String>();

    protected Database() {
    }

    /**
     * Because this method is synchronized, the recursive call below re-enters the lock the thread
     * already holds.
     */
    public synchronized static SQLiteDatabase getInstance(Context context) {
        if (sDatabase == null) {
            sDatabase = new DatabaseHelper(context).getWritableDatabase();
        }
        // database file could be removed, then the instance is closed and reopened.
        if (!new File(sDatabase.getPath()).exists()) {
            sDatabase.close();
            sDatabase = null;
            // With sDatabase reset to null, the recursive call takes the first branch and opens a
            // new instance through DatabaseHelper.
            sDatabase = getInstance(context);
        }

        return sDatabase;
    }

    protected static synchronized Map<String, Field> getDatabaseEntityFields(Class<? extends DatabaseEntity> databaseEntityClass) {
        return sFields.get(databaseEntityClass);
    }

    protected static synchronized void setDatabaseEntitiesFields(Class<? extends DatabaseEntity> databaseEntityClass, Map<String, Field> fields) {
        sFields.put(databaseEntityClass, fields);
    }

    protected static synchronized String getDatabaseEntityTableName(Class<? extends DatabaseEntity> databaseEntityClass) {
        return sTableNames.get(databaseEntityClass);
    }

    protected static synchronized void setDatabaseEntityTableName(Class<? extends DatabaseEntity> databaseEntityClass, String tableName) {
        sTableNames.put(databaseEntityClass, tableName);
    }
}
