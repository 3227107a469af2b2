package com.valrivio.library.sqliteorm.internal.valuetypehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valrivio.library.sqliteorm.ValueTypeHandler;

import java.lang.reflect.Field;

/**
 * Assists with setting/returning of a Cursor value to its Java equivalent type, and vice versa
 */
public class BooleanValueTypeHandler implements ValueTypeHandler {

    /**
     * Only a stored 1 reads back as true. Any other integer, such as 0 or 2, reads as false.
     */
    @Override
    public Object getValue(Context context, Field field, Cursor cursor, int columnIndex) {
        return cursor.getInt(columnIndex) == 1;
    }

    /**
     * Stored as 1 or 0. A null value fails when unboxed.
     */
    @Override
    public void putValue(ContentValues values, String columnName, Object data) {
        values.put(columnName, ((Boolean) data ? 1 : 0));
    }
}
