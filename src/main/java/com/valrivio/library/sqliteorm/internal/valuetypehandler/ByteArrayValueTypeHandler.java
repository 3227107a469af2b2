package com.valrivio.library.sqliteorm.internal.valuetypehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valrivio.library.sqliteorm.ValueTypeHandler;

import java.lang.reflect.Field;

/**
 * Assists with setting/returning of a Cursor value to its Java equivalent type, and vice versa
 */
public class ByteArrayValueTypeHandler implements ValueTypeHandler {

    /**
     * Returns the column's blob bytes as the cursor gives them.
     */
    @Override
    public Object getValue(Context context, Field field, Cursor cursor, int columnIndex) {
        return cursor.getBlob(columnIndex);
    }

    /**
     * Passed straight to ContentValues as a byte array. Data of any other type fails the cast.
     */
    @Override
    public void putValue(ContentValues values, String columnName, Object data) {
        values.put(columnName, (byte[]) data);
    }
}
