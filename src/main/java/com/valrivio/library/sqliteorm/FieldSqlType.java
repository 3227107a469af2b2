package com.valrivio.library.sqliteorm;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Enum FieldSqlType has list of all supported SQL types
 */
enum FieldSqlType {
    CharType(char.class, Character.class),
    ByteType(byte.class, Byte.class),
    ByteArrayType(byte[].class, Byte[].class),
    ShortType(short.class, Short.class),
    IntegerType(int.class, Integer.class),
    LongType(long.class, Long.class),
    FloatType(float.class, Float.class),
    DoubleType(double.class, Double.class),
    BooleanType(boolean.class, Boolean.class),
    StringType(String.class),
    DatabaseEntityType,
    UnknownType;

    /**
     * Lookup map for different classes
     */
    private static final Map<FieldSqlType, Class<?>[]> sLookup = new HashMap<>();

    static {
        // DatabaseEntityType and UnknownType have no classes, so they never match in the lookup
        // loop.
        for(FieldSqlType type : EnumSet.allOf(FieldSqlType.class)) {
            sLookup.put(type, type.getClasses());
        }
    }

    /**
     * List of supported classes
     */
    private final Class<?>[] mClasses;

    /**
     * Constructor
     * @param classes   supported classes
     */
    private FieldSqlType(Class<?>... classes) {
        mClasses = classes;
    }

    /**
     * Gets a {@link FieldSqlType} object by class
     * @param clazz {@link java.lang.reflect.Field#getType()} object
     * @return      {@link FieldSqlType} object
     */
    public static FieldSqlType getFieldSqlType(Class<?> clazz) {
        // HashMap order is unspecified, so each class must be listed under only one constant, or
        // the result could vary between runs.
        Iterator<Map.Entry<FieldSqlType, Class<?>[]>> iter = sLookup.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<FieldSqlType, Class<?>[]> entry = iter.next();
            for (Class<?> cls : entry.getValue()) {
                if (cls.equals(clazz)) {
                    return entry.getKey();
                }
            }
        }

        // Only direct subclasses of DatabaseEntity match; deeper subclasses fall through to
        // UnknownType. Primitives have no superclass, hence the null check.
        if (clazz.getSuperclass() != null && clazz.getSuperclass().equals(DatabaseEntity.class)) {
            return FieldSqlType.DatabaseEntityType;
        }

        return FieldSqlType.UnknownType;
    }

    /**
     * Gets supported classes
     * @return classes
     */
    private Class<?>[] getClasses() {
        return mClasses;
    }
}
