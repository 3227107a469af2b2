/*
 * Resolves an entity class to its table name and to its column-name-to-field map by reflection,
 * and caches each result in Database so the reflection runs only once per class. The table name is
 * the trimmed @Table name when it is non-empty, and otherwise the class's simple name. Columns
 * come from fields declared on the class itself that carry @Column; each is named by its trimmed
 * non-empty @Column name, or else by the field name.
 */
package com.valrivio.library.sqliteorm;

import com.valrivio.library.sqliteorm.annotation.Column;
import com.valrivio.library.sqliteorm.annotation.Table;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * Helper class for caching reflection results.
 */

class DatabaseEntityReflectionHelper {

    public static String getTableName(Class<? extends DatabaseEntity> databaseEntityClass) {
        String tableName = Database.getDatabaseEntityTableName(databaseEntityClass);

        // On a cache miss the name is computed and stored, so later calls return the cached
        // string.
        if (tableName == null) {
            tableName = DatabaseEntityReflectionHelper.getTableNameFromClass(databaseEntityClass);
            Database.setDatabaseEntityTableName(databaseEntityClass, tableName);
        }

        return tableName;
    }

    public static Map<String, Field> getFieldsWithNames(Class<? extends DatabaseEntity> databaseEntityClass) {
        Map<String, Field> fieldsWithNames = Database.getDatabaseEntityFields(databaseEntityClass);

        if (fieldsWithNames == null) {
            fieldsWithNames = DatabaseEntityReflectionHelper.getFieldsWithNamesFromClass(databaseEntityClass);
            Database.setDatabaseEntitiesFields(databaseEntityClass, fieldsWithNames);
        }

        return fieldsWithNames;
    }

    private static String getTableNameFromClass(Class<? extends DatabaseEntity> databaseEntityClass) {
        String tableName = "";
        if (databaseEntityClass.isAnnotationPresent(Table.class)) {
            // For example, @Table(name = " scores ") gives "scores", while a blank name falls
            // through to the simple name, e.g. "Passage" for a class Passage.
            tableName = databaseEntityClass.getAnnotation(Table.class).name().trim();
        }

        if (tableName.length() == 0) {
            tableName = databaseEntityClass.getSimpleName();
        }

        return tableName;
    }

    private static Map<String, Field> getFieldsWithNamesFromClass(Class<? extends DatabaseEntity> databaseEntityClass) {
        List<Field> fields = getAnnotatedFields(databaseEntityClass, Column.class);

        List<String> names = new ArrayList<String>();
        for (Field field : fields) {
            names.add(getColumnName(field));
        }

        // Keys are column names, so if two fields resolve to the same name the later field
        // replaces the earlier one.
        Map<String, Field> fieldsNames = new HashMap<String, Field>();
        for (int i = 0; i < fields.size(); ++i) {
            fieldsNames.put(names.get(i), fields.get(i));
        }

        return fieldsNames;
    }

    private static String getColumnName(Field field) {
        String columnName = "";
        // For fields passed in by getFieldsWithNamesFromClass this check is always true, since
        // only @Column fields reach here.
        if (field.isAnnotationPresent(Column.class)) {
            columnName = field.getAnnotation(Column.class).name().trim();
        }
        if (columnName.length() == 0) {
            columnName = field.getName();
        }

        return columnName;
    }

    private static List<Field> getAnnotatedFields(Class<? extends DatabaseEntity> databaseEntityClass,
                                                  Class<? extends Annotation> annotationClass) {
        List<Field> annotatedFields = new ArrayList<Field>();
        // getDeclaredFields returns this class's own fields, private ones included but inherited
        // ones not, so @Column fields declared in a superclass entity are not mapped.
        Field[] fields = databaseEntityClass.getDeclaredFields();
        for (Field field : fields) {
            if (fieldHasAnnotation(field, annotationClass)) {
                annotatedFields.add(field);
            }
        }
        return annotatedFields;
    }

    private static boolean fieldHasAnnotation(Field field, Class<? extends Annotation> annotationClass) {
        return field.isAnnotationPresent(annotationClass);
    }

}
