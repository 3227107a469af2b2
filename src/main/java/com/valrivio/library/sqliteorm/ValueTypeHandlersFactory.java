/*
 * Maps each FieldSqlType constant to a ValueTypeHandler class and builds a fresh handler object
 * from that class on every request. The map is filled once in a static block when the class loads
 * and is shared by all callers. The factory itself is a lazily created singleton that holds no
 * state of its own, so getHandler gives the same result through any instance.
 */
package com.valrivio.library.sqliteorm;

import com.valrivio.library.sqliteorm.internal.valuetypehandler.BooleanValueTypeHandler;
import com.valrivio.library.sqliteorm.internal.valuetypehandler.ByteArrayValueTypeHandler;
import com.valrivio.library.sqliteorm.internal.valuetypehandler.ByteValueTypeHandler;
import com.valrivio.library.sqliteorm.internal.valuetypehandler.CharValueTypeHandler;
import com.valrivio.library.sqliteorm.internal.valuetypehandler.DatabaseEntityValueTypeHandler;
import com.valrivio.library.sqliteorm.internal.valuetypehandler.DoubleValueTypeHandler;
import com.valrivio.library.sqliteorm.internal.valuetypehandler.FloatValueTypeHandler;
import com.valrivio.library.sqliteorm.internal.valuetypehandler.IntegerValueTypeHandler;
import com.valrivio.library.sqliteorm.internal.valuetypehandler.LongValueTypeHandler;
import com.valrivio.library.sqliteorm.internal.valuetypehandler.ShortValueTypeHandler;
import com.valrivio.library.sqliteorm.internal.valuetypehandler.StringValueTypeHandler;
import com.valrivio.library.sqliteorm.internal.valuetypehandler.UnknownValueTypeHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * ValueTypeHandlersFactory is factory class for create {@link ValueTypeHandler} instances
 */
final class ValueTypeHandlersFactory {
    /**
     * {@link ValueTypeHandlersFactory} instance
     */
    private static ValueTypeHandlersFactory sInstance = null;

    /**
     * Map with {@link ValueTypeHandler} implementations
     */
    private static final Map<FieldSqlType, Class<? extends ValueTypeHandler>> sImplementations;

    static {
        // Every one of the twelve FieldSqlType constants, UnknownType included, gets an entry. For
        // a constant without an entry, or a null argument, get returns null and newInstance then
        // throws a NullPointerException, which the catch in getHandler does not cover.
        sImplementations = new HashMap<>();
        sImplementations.put(FieldSqlType.CharType, CharValueTypeHandler.class);
        sImplementations.put(FieldSqlType.ByteType, ByteValueTypeHandler.class);
        sImplementations.put(FieldSqlType.ByteArrayType, ByteArrayValueTypeHandler.class);
        sImplementations.put(FieldSqlType.ShortType, ShortValueTypeHandler.class);
        sImplementations.put(FieldSqlType.IntegerType, IntegerValueTypeHandler.class);
        sImplementations.put(FieldSqlType.LongType, LongValueTypeHandler.class);
        sImplementations.put(FieldSqlType.FloatType, FloatValueTypeHandler.class);
        sImplementations.put(FieldSqlType.DoubleType, DoubleValueTypeHandler.class);
        sImplementations.put(FieldSqlType.BooleanType, BooleanValueTypeHandler.class);
        sImplementations.put(FieldSqlType.StringType, StringValueTypeHandler.class);
        sImplementations.put(FieldSqlType.DatabaseEntityType, DatabaseEntityValueTypeHandler.class);
        sImplementations.put(FieldSqlType.UnknownType, UnknownValueTypeHandler.class);
    }

    /**
     * Class constructor
     */
    private ValueTypeHandlersFactory() { }

    /**
     * Singleton pattern implementation
     * @return  {@link ValueTypeHandlersFactory} instance
     */
    public static synchronized ValueTypeHandlersFactory getInstance() {
        // The check and the assignment both run under the class lock taken by the synchronized
        // modifier, so concurrent first calls create only one instance.
        if (sInstance == null) {
            sInstance = new ValueTypeHandlersFactory();
        }
        return sInstance;
    }

    /**
     * Gets {@link ValueTypeHandler} implementation object
     * @param fieldSqlType  {@link FieldSqlType} object
     * @return              {@link ValueTypeHandler} implementation object
     */
    public ValueTypeHandler getHandler(FieldSqlType fieldSqlType) {
        ValueTypeHandler handler;

        try {
            Class<? extends ValueTypeHandler> handlerClass = sImplementations.get(fieldSqlType);
            // Class.newInstance calls the class's no-argument constructor, so each call returns a
            // new handler; handlers are neither cached nor shared between callers.
            handler = handlerClass.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            // Reflection failures end in a null return, so a caller gets null when the handler
            // class has no accessible no-argument constructor or cannot be instantiated, and must
            // check for it.
            handler = null;
        }

        return handler;
    }
}
