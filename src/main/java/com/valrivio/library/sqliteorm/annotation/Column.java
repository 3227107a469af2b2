package com.valrivio.library.sqliteorm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allows you to map a {@link android.database.sqlite.SQLiteDatabase} column to a property.
 * Defaults to the name of the property if not set
 * <p/>
 * e.g.
 * <p/>
 * @Column(name="first_name") private String firstName;
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface Column {
    // Retained at runtime so the mapping can read it by reflection. Only fields can carry it, and
    // an empty name means unset.
    public String name() default "";
}
