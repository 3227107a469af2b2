package com.valrivio.library.sqliteorm.internal.valuetypehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valrivio.library.sqliteorm.ValueTypeHandler;

import java.lang.reflect.Field;

/**
 * Assists with setting/returning of a Cursor value to its Java equivalent type, and vice versa
 */
public class ByteValueTypeHandler implements ValueTypeHandler {

    /**
     * Goes through text so that Byte.valueOf range-checks. A stored 200 throws
     * NumberFormatException instead of wrapping to -56.
     */
    @Override
    public Object getValue(Context context, Field field, Cursor cursor, int columnIndex) {
        return Byte.valueOf(String.valueOf(cursor.getInt(columnIndex)));
    }

    @Override
    public void putValue(ContentValues values, String columnName, Object data) {
        values.put(columnName, (Byte) data);
    }
}
