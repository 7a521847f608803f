package com.evdalor.firestorm.dbvendor.types;

import com.evdalor.firestorm.project.dom.DaoField;
import com.evdalor.jingo.source.helper.SourceHelper;

/**
 * Helpers for generated code that reads DTO fields.
 */
public abstract class AbstractJdbcHelper {

    /**
     * @param objVar the variable holding the DTO or primary key, e.g. {@code dto}
     * @param column the field's column
     * @return the getter call that reads the field, e.g. {@code dto.getFirstName()}, or {@code dto.isActive()} for a boolean
     */
    public static String getFieldValueExpression(String objVar, DaoField column) {
        String verb = column.getJavaType().equals("boolean") ? "is" : "get";
        return objVar + "." + verb + SourceHelper.capitalize(column.getJavaName()) + "()";
    }
}
