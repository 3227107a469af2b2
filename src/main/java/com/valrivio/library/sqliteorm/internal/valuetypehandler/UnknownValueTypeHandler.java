package com.valrivio.library.sqliteorm.internal.valuetypehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valrivio.library.sqliteorm.ValueTypeHandler;

import java.lang.reflect.Field;

/**
 * Assists with setting/returning of a Cursor value to its Java equivalent type, and vice versa
 */
public class UnknownValueTypeHandler implements ValueTypeHandler {

    /**
     * Always returns null, so fields of unhandled types are never restored from the database.
     */
    @Override
    public Object getValue(Context context, Field field, Cursor cursor, int columnIndex) {
        return null;
    }

    /**
     * Writes the value's toString text. Null data throws NullPointerException.
     */
    @Override
    public void putValue(ContentValues values, String columnName, Object data) {
        values.put(columnName, data.toString());
    }
}
