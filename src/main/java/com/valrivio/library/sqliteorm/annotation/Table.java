package com.valrivio.library.sqliteorm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allows you to map a {@link android.database.sqlite.SQLiteDatabase} table to a {@link com.valrivio.library.sqliteorm.DatabaseEntity}
 * <p/>
 * e.g.
 * <p/>
 * @Table(name="mytable") public class MyEntity extends DatabaseEntity {
 * <p/>
 * e.g.2
 * public class MyEntity extends DatabaseEntity {
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface Table {
    // Retained at runtime for reflective lookup and allowed only on types. An empty name means
    // unset, as with Column.
    String name() default "";
}
