package com.valrivio.library.sqliteorm.internal.valuetypehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valrivio.library.sqliteorm.ValueTypeHandler;

import java.lang.reflect.Field;

/**
 * Assists with setting/returning of a Cursor value to its Java equivalent type, and vice versa
 */
public class LongValueTypeHandler implements ValueTypeHandler {

    /**
     * Paired with putValue, which also uses Long.
     */
    @Override
    public Object getValue(Context context, Field field, Cursor cursor, int columnIndex) {
        return cursor.getLong(columnIndex);
    }

    /**
     * Data must already be a Long. An Integer fails the cast with ClassCastException, even for
     * small values.
     */
    @Override
    public void putValue(ContentValues values, String columnName, Object data) {
        values.put(columnName, (Long) data);
    }
}
