package com.valrivio.library.sqliteorm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Class DatabaseHelper implements {@link SQLiteOpenHelper} custom implementation, which uses migration files to handle database
 * version updates.
 */
class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Assets folder with migration files
     */
    private static final String DATABASE_MIGRATIONS_FOLDER = "database-migrations";

    /**
     * {@link AndroidManifest} manifest parameter name for database name
     */
    private static final String DATABASE_NAME_MANIFEST_PARAM_NAME = "SQLITE_ORM_DB_NAME";

    /**
     * {@link AndroidManifest} manifest parameter name for database start version
     */
    private static final String DATABASE_VERSION_MANIFEST_PARAM_NAME = "SQLITE_ORM_DB_VERSION";

    /**
     * {@link AndroidManifest} manifest parameter name for pre-update handler class name
     */
    private static final String DATABASE_PREUPDATE_HANDLER_MANIFEST_PARAM_NAME = "SQLITE_ORM_PREUPDATE_HANDLER";

    /**
     * {@link AndroidManifest} manifest parameter name for post-update handler class name
     */
    private static final String DATABASE_POSTUPDATE_HANDLER_MANIFEST_PARAM_NAME = "SQLITE_ORM_POSTUPDATE_HANDLER";

    /**
     * Default database name, uses if you have't pointed database name at {@link AndroidManifest} file
     */
    private static final String DEFAULT_DATABASE_NAME = "data.db";

    /**
     * Default database start version, uses if you have't pointed database version at {@link AndroidManifest} file
     */
    private static final int DEFAULT_DATABASE_VERSION = 1;

    /**
     * Application {@link android.content.Context}
     */
    private final Context mContext;

    /**
     * Name of pre-update handler class. Value taken from {@link AndroidManifest} file and its can be null,
     * define it DON'T need because its uses for handle custom actions before update database using migration files lies at
     * {@value #DATABASE_MIGRATIONS_FOLDER}. Class, instance of which described by this variable must have public default
     * constructor.
     *
     * If migration handler class has short name and lies on the package side-by-side with {@link Database} and
     * {@link DatabaseEntity} subclasses, you can type class name, started with '.', like as
     * <manifest>
     *      ...
     *      <application
     *          ...
     *          <meta-data android:name="SQLITE_ORM_PREUPDATE_HANDLER" android:value=".DatabaseMigrationHandler" />
     *      </application>
     *  </manifest>
     *  You can use any classname at {@link AndroidManifest} file.
     *
     *  This class must implement {@link DatabaseUpdateHandler} interface
     */
    private final String mPreUpdateHandlerName;

    /**
     * Name of post-update handler class. Value taken from {@link AndroidManifest} file and its can be null,
     * define it DON'T need because its uses for handle custom actions after update database using migration files lies at
     * {@value #DATABASE_MIGRATIONS_FOLDER}. Class, instance of which described by this variable must have public default
     * constructor.
     *
     * If migration handler class has short name and lies on the package side-by-side with {@link Database} and
     * {@link DatabaseEntity} subclasses, you can type class name, started with '.', like as
     * <manifest>
     *      ...
     *      <application
     *          ...
     *          <meta-data android:name="SQLITE_ORM_POSTUPDATE_HANDLER" android:value=".DatabaseMigrationHandler" />
     *      </application>
     *  </manifest>
     *  You can use any classname at {@link AndroidManifest} file.
     *
     *  This class must implement {@link DatabaseUpdateHandler} interface
     */
    private final String mPostUpdateHandlerName;

    public DatabaseHelper(Context context) {
        // super() must run before any field is set, so the name and version come from static
        // helpers that take the passed context.
        super(context, getDatabaseName(context), null, getDatabaseVersion(context));

        mContext = context;
        mPreUpdateHandlerName = getPreUpdateHandlerName();
        mPostUpdateHandlerName = getPostUpdateHandlerName();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database is built from zero, so every migration file runs in order; for version
        // 3 that is 1.sql, 2.sql, then 3.sql.
        runMigration(db, 0, getDatabaseVersion(mContext));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Migrations only move forward; an equal or lower version does nothing here.
        if (newVersion > oldVersion) {
            runMigration(db, oldVersion, newVersion);
        }
    }

    /**
     * Runs database update
     * @param db            SQLite database
     * @param oldVersion    old database version. 0 shows that database doesn't exists yet
     * @param newVersion    new database version
     */
    private void runMigration(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All steps share one transaction, so a failure in any file or handler undoes every
        // earlier step, including handler writes.
        db.beginTransaction();
        // Steps start one past the old version; upgrading from 2 to 4 runs 3.sql and then 4.sql.
        int version = oldVersion + 1;

        try {
            for (; version <= newVersion; version++) {
                // Handlers see each single step (version - 1 to version), not the whole requested
                // range.
                runPreUpdateHandler(db, version - 1, version);

                // For example, "database-migrations/3.sql". If the asset is missing, open() throws
                // and the whole upgrade fails.
                final String filePath = String.format("%s/%s.sql", DATABASE_MIGRATIONS_FOLDER, version);
                BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(filePath)));
                String line;

                // Each line is sent as one statement, so a statement must fit on one line; one
                // split across lines is executed in fragments. Blank lines and lines starting with
                // "//" or "#" are skipped.
                while ((line = reader.readLine()) != null) {
                    String sqlQuery = line.trim();
                    if (sqlQuery.length() > 0 && (!sqlQuery.startsWith("//")) && (!sqlQuery.startsWith("#"))) {
                        db.execSQL(sqlQuery);
                    }
                }
                reader.close();

                runPostUpdateHandler(db, version - 1, version);
            }

            // This is reached only when every step and handler has finished without throwing.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Any failure, including SQL errors and exceptions from handlers, is rethrown with the
            // full requested range rather than the step that failed.
            throw new SQLiteOrmRuntimeException(String.format("can't upgrade database from version %s to %s (%s - %s)",
                    oldVersion,
                    newVersion,
                    e.getClass().getName(),
                    e.getMessage()));
        } finally {
            // Without setTransactionSuccessful() this ends the transaction by rolling it back.
            db.endTransaction();
        }
    }

    /**
     * Gets database name
     * @param context   application {@link Context}
     * @return          database name
     */
    private static String getDatabaseName(Context context) {
        String databaseName;
        try {
            final ApplicationInfo ai = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The default is used when the lookup throws, for example when the application has no
            // meta-data bundle at all, and when the bundle has no name entry.
            databaseName = ai.metaData.getString(DATABASE_NAME_MANIFEST_PARAM_NAME);
        } catch (Exception e) {
            databaseName = DEFAULT_DATABASE_NAME;
        }
        return databaseName != null ? databaseName : DEFAULT_DATABASE_NAME;
    }

    /**
     * Gets database version
     * @param context   application {@link Context}
     * @return          database version
     */
    private static int getDatabaseVersion(Context context) {
        int databaseVersion;
        try {
            final ApplicationInfo ai = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The default is used when the lookup throws, and when the bundle has no version entry.
            databaseVersion = ai.metaData.getInt(DATABASE_VERSION_MANIFEST_PARAM_NAME, DEFAULT_DATABASE_VERSION);
        } catch (Exception e) {
            databaseVersion = DEFAULT_DATABASE_VERSION;
        }
        return databaseVersion;
    }

    /**
     * Gets name of pre-update handler class
     * @return pre-update handler name. May be null
     * @see #mPreUpdateHandlerName
     */
    private String getPreUpdateHandlerName() {
        String preUpdateHandlerName = null;
        try {
            final ApplicationInfo ai = mContext
                    .getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // An absent key gives null, and null disables this handler.
            preUpdateHandlerName = ai.metaData.getString(DATABASE_PREUPDATE_HANDLER_MANIFEST_PARAM_NAME);
        } catch (Exception e) {
            // do nothing
        }
        return preUpdateHandlerName;
    }

    /**
     * Gets name of post-update handler class
     * @return post-update handler name. May be null
     * @see #mPostUpdateHandlerName
     */
    private String getPostUpdateHandlerName() {
        String postUpdateHandlerName = null;
        try {
            final ApplicationInfo ai = mContext
                    .getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // An absent key gives null, and null disables this handler.
            postUpdateHandlerName = ai.metaData.getString(DATABASE_POSTUPDATE_HANDLER_MANIFEST_PARAM_NAME);
        } catch (Exception e) {
            // do nothing
        }
        return postUpdateHandlerName;
    }

    /**
     * Runs pre-update handler
     * @param db                    SQLite database
     * @param currentDatabaseVersion database version when pre-update handler is running
     * @param nextDatabaseVersion   database version after the update step
     */
    private void runPreUpdateHandler(SQLiteDatabase db, int currentDatabaseVersion, int nextDatabaseVersion) {
        if (mPreUpdateHandlerName != null) {
            runUpdateHandler(db, mPreUpdateHandlerName, currentDatabaseVersion, nextDatabaseVersion);
        }
    }

    /**
     * Runs post-update handler
     * @param db                    SQLite database
     * @param currentDatabaseVersion database version before the update step
     * @param nextDatabaseVersion   database version after the update step
     */
    private void runPostUpdateHandler(SQLiteDatabase db, int currentDatabaseVersion, int nextDatabaseVersion) {
        if (mPostUpdateHandlerName != null) {
            runUpdateHandler(db, mPostUpdateHandlerName, currentDatabaseVersion, nextDatabaseVersion);
        }
    }

    /**
     * Runs database update handler
     * @param db                    SQLite database
     * @param updateHandlerName     update handler name
     * @param currentDatabaseVersion database version before handler exec
     * @param nextDatabaseVersion   database version after handler exec
     */
    private void runUpdateHandler(SQLiteDatabase db, String updateHandlerName, int currentDatabaseVersion, int nextDatabaseVersion) {
        final String updateHandlerFullQualifiedName;

        // A leading '.' is resolved against the package name; ".DatabaseMigrationHandler" in
        // package "com.example.app" becomes "com.example.app.DatabaseMigrationHandler".
        if (updateHandlerName.startsWith(".")) {
            updateHandlerFullQualifiedName = getBasePackageName() + updateHandlerName;
        } else {
            updateHandlerFullQualifiedName = updateHandlerName;
        }

        try {
            // The cast is unchecked. A class that does not implement DatabaseUpdateHandler fails
            // with a ClassCastException on assignment, and runMigration catches and wraps it.
            Class<? extends DatabaseUpdateHandler> updateHandlerClass = (Class<? extends DatabaseUpdateHandler>) Class.forName(updateHandlerFullQualifiedName);
            // A new instance is made for every call, so no handler state carries over between
            // steps or between the pre and post calls.
            DatabaseUpdateHandler updateHandler = updateHandlerClass.newInstance();

            // This runs inside the migration transaction; anything it throws rolls back the whole
            // upgrade.
            updateHandler.update(mContext, db, currentDatabaseVersion, nextDatabaseVersion);
        } catch (ClassNotFoundException e) {
            throw new SQLiteOrmRuntimeException(String.format("class %s not found",
                    updateHandlerFullQualifiedName));
        } catch (IllegalAccessException e) {
            throw new SQLiteOrmRuntimeException(String.format("can't create instance of class %s. Possibly, its doesn't have public default constructor",
                    updateHandlerFullQualifiedName));
        } catch (InstantiationException e) {
            throw new SQLiteOrmRuntimeException(String.format("can't create instance of class %s",
                    updateHandlerFullQualifiedName));
        }
    }

    /**
     * Gets base package name, may be used to create short-names for other classes
     *
     * @return  application base package name
     */
    private String getBasePackageName() {
        String packageName = "";

        try {
            // On failure this stays "", so ".Name" is left unchanged and Class.forName() then
            // throws ClassNotFoundException.
            packageName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }

        return packageName;
    }
}
