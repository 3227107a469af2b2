package com.valrivio.library.sqliteorm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.lang.reflect.Field;

/**
 * ValueTypeHandler is interface to the component which can convert database values to the declared Java field and
 * java field values to {@link ContentValues}. You can create implementations for types, unsupported by the module.
 */
public interface ValueTypeHandler {
    /**
     * Gets the value for field from database cursor by column index
     * @param context           Context, can be used into handlers, for example, uses for read files from asset
     *                          directory or from another resources
     * @param field             database entity field
     * @param cursor            database cursor
     * @param columnIndex       field column index
     * @return                  field value
     */
    Object getValue(Context context, Field field, Cursor cursor, int columnIndex);

    /**
     * Puts the field value into the {@link ContentValues} object.
     * @param values    {@link ContentValues} object
     * @param columnName column name
     * @param value     field value
     */
    void putValue(ContentValues values, String columnName, Object value);
}
