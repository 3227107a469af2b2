package com.valrivio.library.sqliteorm.internal.valuetypehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valrivio.library.sqliteorm.ValueTypeHandler;

import java.lang.reflect.Field;

/**
 * Assists with setting/returning of a Cursor value to its Java equivalent type, and vice versa
 */
public class CharValueTypeHandler implements ValueTypeHandler {

    /**
     * Only the first character is kept. An empty string throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public Object getValue(Context context, Field field, Cursor cursor, int columnIndex) {
        return cursor.getString(columnIndex).toCharArray()[0];
    }

    /**
     * Stored as a one-character string.
     */
    @Override
    public void putValue(ContentValues values, String columnName, Object data) {
        values.put(columnName, Character.toString((Character) data));
    }
}
