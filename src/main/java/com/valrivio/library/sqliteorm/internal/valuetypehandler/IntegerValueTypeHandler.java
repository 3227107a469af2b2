package com.valrivio.library.sqliteorm.internal.valuetypehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valrivio.library.sqliteorm.ValueTypeHandler;

import java.lang.reflect.Field;

/**
 * Assists with setting/returning of a Cursor value to its Java equivalent type, and vice versa
 */
public class IntegerValueTypeHandler implements ValueTypeHandler {

    /**
     * Paired with putValue, which also uses Integer.
     */
    @Override
    public Object getValue(Context context, Field field, Cursor cursor, int columnIndex) {
        return cursor.getInt(columnIndex);
    }

    /**
     * Data must already be an Integer. A Long or Short fails the cast with ClassCastException.
     */
    @Override
    public void putValue(ContentValues values, String columnName, Object data) {
        values.put(columnName, (Integer) data);
    }
}
