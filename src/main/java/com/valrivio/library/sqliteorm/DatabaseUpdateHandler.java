package com.valrivio.library.sqliteorm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Custom database update handler may be called before and/or after the database migrations. See mPreUpdateHandlerName
 * and mPostUpdateHandlerName at {@link DatabaseHelper} class
 */
public interface DatabaseUpdateHandler {
    /**
     * Custom update handler method. Gets user custom database update functionality
     * @param context       application {@link Context}
     * @param db            SQLite database
     * @param oldVersion    old database version
     * @param newVersion    new database version (after update will be complete)
     */
    void update(Context context, SQLiteDatabase db, int oldVersion, int newVersion);
}
