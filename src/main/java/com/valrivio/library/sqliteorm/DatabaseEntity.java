/*
 * Base class for objects stored as one table row. Static finders query the table named by
 * DatabaseEntityReflectionHelper and rebuild each row into a new subclass instance through
 * reflection. An instance tracks its row through mId: save inserts while the id is
 * NOT_SAVED_ENTITY_ID and keeps the new row id, and otherwise updates that row; delete removes the
 * row and resets the id. Values move between fields and columns through the ValueTypeHandler that
 * ValueTypeHandlersFactory returns for each field's FieldSqlType. Finders need subclasses to have
 * a public constructor taking only a Context.
 */
package com.valrivio.library.sqliteorm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * Base class for objects that represented by a single row in the database table.
 */
public abstract class DatabaseEntity {
    /**
     * Sentinel for no row yet; SQLiteDatabase.insert also returns -1 on error, so an insert that
     * fails leaves the entity unsaved.
     */
    public static final long NOT_SAVED_ENTITY_ID = -1;

    /**
     * Primary-key column name used for counting, id lookups, deletes and reading back mId, so
     * every entity table needs this column.
     */
    private static final String ID_FIELD_NAME = "_id";

    private final Context mContext;

    private long mId = NOT_SAVED_ENTITY_ID;

    public DatabaseEntity(Context context) {
        mContext = context;
    }

    public static long getRowCount(Context context, Class<? extends DatabaseEntity> databaseEntityClass) {
        String tableName = DatabaseEntityReflectionHelper.getTableName(databaseEntityClass);
        // COUNT of _id counts rows with a non-null _id; the single result row is read at column 0.
        Cursor cursor = Database.getInstance(context).rawQuery(String.format("SELECT COUNT(`%s`) FROM `%s`", ID_FIELD_NAME, tableName), null);

        cursor.moveToFirst();
        long rowsCount = cursor.getLong(0);
        cursor.close();

        return rowsCount;
    }

    public static <T> T findById(Context context, Class<? extends DatabaseEntity> databaseEntityClass, long id) {
        return findFirst(context, databaseEntityClass, ID_FIELD_NAME + " = ?", new String[]{String.valueOf(id)});
    }

    public static <T> T findFirst(Context context, Class<? extends DatabaseEntity> databaseEntityClass, String selection, String[] selectionArgs) {
        return findFirst(context, databaseEntityClass, selection, selectionArgs, null);
    }

    public static <T> T findFirst(Context context, Class<? extends DatabaseEntity> databaseEntityClass, String selection, String[] selectionArgs, String groupBy) {
        return findFirst(context, databaseEntityClass, selection, selectionArgs, groupBy, null);
    }

    /**
     * All matching rows are built and only the first is kept; the result is null when nothing
     * matches.
     */
    public static <T> T findFirst(Context context, Class<? extends DatabaseEntity> databaseEntityClass, String selection, String[] selectionArgs, String groupBy, String orderBy) {
        List<T> entities = find(context, databaseEntityClass, selection, selectionArgs, groupBy, orderBy);

        return (entities.size() > 0) ? entities.get(0) : null;
    }

    public static <T> List<T> findAll(Context context, Class<? extends DatabaseEntity> databaseEntityClass) {
        return find(context, databaseEntityClass, null, null);
    }

    public static <T> List<T> find(Context context, Class<? extends DatabaseEntity> databaseEntityClass, String selection, String[] selectionArgs) {
        return find(context, databaseEntityClass, selection, selectionArgs, null);
    }

    public static <T> List<T> find(Context context, Class<? extends DatabaseEntity> databaseEntityClass, String selection, String[] selectionArgs, String groupBy) {
        return find(context, databaseEntityClass, selection, selectionArgs, groupBy, null);
    }

    public static <T> List<T> find(Context context, Class<? extends DatabaseEntity> databaseEntityClass, String selection, String[] selectionArgs, String groupBy, String orderBy) {
        return find(context, databaseEntityClass, selection, selectionArgs, groupBy, orderBy, null);
    }

    /**
     * Null selection, groupBy, orderBy and limit mean no filter, grouping, ordering or limit, so
     * findAll returns every row. The cast to T is unchecked, so the caller's T must match
     * databaseEntityClass.
     */
    public static <T> List<T> find(Context context, Class<? extends DatabaseEntity> databaseEntityClass, String selection, String[] selectionArgs, String groupBy, String orderBy, String limit) {
        List<T> entities = new ArrayList<T>();

        Cursor cursor = Database.getInstance(context).query(DatabaseEntityReflectionHelper.getTableName(databaseEntityClass), null, selection, selectionArgs,
                                                            groupBy, null, orderBy, limit);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            // Each cursor row becomes one new instance built from its column values.
            entities.add((T) constructNewInstance(context, databaseEntityClass, cursor));
        }

        cursor.close();

        return entities;
    }

    public static int delete(Context context, Class<? extends DatabaseEntity> databaseEntityClass, String whereClause, String[] whereArgs) {
        // Returns the number of rows removed, as reported by SQLiteDatabase.delete.
        return Database.getInstance(context).delete(DatabaseEntityReflectionHelper.getTableName(databaseEntityClass), whereClause, whereArgs);
    }

    public boolean isSaved() {
        return mId != NOT_SAVED_ENTITY_ID;
    }

    public long getId() {
        return mId;
    }

    public void save() {
        try {
            if (!isSaved()) {
                // insert returns the new row id, which turns later save calls into updates of that
                // row.
                mId = insertEntity();
            } else {
                updateEntity();
            }
        } catch (IllegalAccessException ignore) {
            // this should not happen because of usage of field.setAccessible
        }
    }

    public void delete() {
        if (isSaved()) {
            getDatabase().delete(getTableName(), ID_FIELD_NAME + " = ?", new String[]{String.valueOf(mId)});
            // The id is reset so a later save inserts a new row instead of updating the removed
            // one.
            mId = NOT_SAVED_ENTITY_ID;
        }
    }

    protected Context getContext() {
        return mContext;
    }

    protected SQLiteDatabase getDatabase() {
        return Database.getInstance(getContext());
    }

    protected String getTableName() {
        return DatabaseEntityReflectionHelper.getTableName(getClass());
    }

    /**
     * Builds an entity from the cursor's current row: the Context constructor is called, each
     * mapped field is set from its column, and mId is set from _id. If a reflection exception is
     * caught, the method returns whatever entity was built so far, which may be null.
     */
    private static <T> T constructNewInstance(Context context, Class<T> databaseEntityClass, Cursor cursor) {
        T entity = null;

        try {
            Constructor<T> constructor = databaseEntityClass.getConstructor(Context.class);
            entity = constructor.newInstance(context);

            Map<String, Field> fieldsWithNames = DatabaseEntityReflectionHelper.getFieldsWithNames((Class<? extends DatabaseEntity>) databaseEntityClass);

            for (Map.Entry<String, Field> entry : fieldsWithNames.entrySet()) {
                Object fieldValue = null;

                int columnIndex = cursor.getColumnIndex(entry.getKey());

                // A mapped column absent from the cursor leaves fieldValue null, and the field is
                // set to null.
                if (columnIndex != -1) {
                    FieldSqlType fieldSqlType = FieldSqlType.getFieldSqlType(entry.getValue().getType());
                    ValueTypeHandler valueTypeHandler = ValueTypeHandlersFactory.getInstance().getHandler(fieldSqlType);

                    fieldValue = valueTypeHandler.getValue(context, entry.getValue(), cursor, columnIndex);
                }

                // The field's accessible flag is saved and restored, so the Field object is left
                // as it was found.
                boolean fieldAccessible = entry.getValue().isAccessible();
                entry.getValue().setAccessible(true);
                entry.getValue().set(entity, fieldValue);
                entry.getValue().setAccessible(fieldAccessible);
            }
            ((DatabaseEntity) entity).mId = cursor.getLong(cursor.getColumnIndex(ID_FIELD_NAME));
        } catch (IllegalAccessException ignore) {
            // this should not happen because of usage of field.setAccessible
        } catch (InstantiationException ignore) {
            // this should not happen
        } catch (InvocationTargetException ignore) {
            // this should not happen
        } catch (NoSuchMethodException ignore) {
            // this should not happen
        }

        return entity;
    }

    private long insertEntity() throws IllegalAccessException {
        ContentValues values = getFieldsContentValues();
        // SQLite needs at least one column in an INSERT, so with no mapped columns an explicit
        // null _id is put and SQLite assigns the row id.
        if (values.size() == 0) {
            values.put(ID_FIELD_NAME, (String) null);
        }
        return getDatabase().insert(getTableName(), null, values);
    }

    private void updateEntity() throws IllegalAccessException {
        ContentValues values = getFieldsContentValues();
        // With no mapped columns there is nothing to write, so the update is skipped.
        if (values.size() > 0) {
            getDatabase().update(getTableName(), values, ID_FIELD_NAME + " = ?", new String[]{String.valueOf(getId())});
        }
    }

    private ContentValues getFieldsContentValues() throws IllegalAccessException {
        ContentValues values = new ContentValues();

        for (Map.Entry<String, Field> entry : DatabaseEntityReflectionHelper.getFieldsWithNames(getClass()).entrySet()) {
            boolean fieldAccessibleState = entry.getValue().isAccessible();

            entry.getValue().setAccessible(true);
            Object fieldValue = entry.getValue().get(this);
            entry.getValue().setAccessible(fieldAccessibleState);

            String key = entry.getKey();
            // Null values are stored as SQL NULL directly and skip the type handlers; other values
            // are converted by the handler for the field's declared Java type.
            if (fieldValue == null) {
                values.put(key, (String) null);
            } else {
                FieldSqlType fieldSqlType = FieldSqlType.getFieldSqlType(entry.getValue().getType());
                ValueTypeHandler valueTypeHandler = ValueTypeHandlersFactory.getInstance().getHandler(fieldSqlType);
                valueTypeHandler.putValue(values, key, fieldValue);
            }
        }

        return values;
    }

}
