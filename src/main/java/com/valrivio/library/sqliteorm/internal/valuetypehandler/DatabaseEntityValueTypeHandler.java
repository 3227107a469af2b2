/*
 * Stores a reference to another entity as that entity's numeric id, and rebuilds the entity from
 * the id on read. Reading looks the entity up by the field's declared type. Writing saves an
 * unsaved entity first, then stores its id.
 */
package com.valrivio.library.sqliteorm.internal.valuetypehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valrivio.library.sqliteorm.DatabaseEntity;
import com.valrivio.library.sqliteorm.ValueTypeHandler;

import java.lang.reflect.Field;

/**
 * Assists with setting/returning of a Cursor value to its Java equivalent type, and vice versa
 */
public class DatabaseEntityValueTypeHandler implements ValueTypeHandler {

    @Override
    public Object getValue(Context context, Field field, Cursor cursor, int columnIndex) {
        final long id = cursor.getLong(columnIndex);
        // A stored id equal to NOT_SAVED_ENTITY_ID gives null instead of a lookup.
        return (id != DatabaseEntity.NOT_SAVED_ENTITY_ID) ? DatabaseEntity.findById(context, (Class<? extends DatabaseEntity>) field.getType(), id) : null;
    }

    @Override
    public void putValue(ContentValues values, String columnName, Object data) {
        final DatabaseEntity dbEntity = (DatabaseEntity) data;
        // The referenced entity is saved before its id is read, so the column points at a saved
        // row.
        if (!dbEntity.isSaved()) {
            dbEntity.save();
        }
        values.put(columnName, dbEntity.getId());
    }
}
