package com.evdalor.firestorm.dbvendor.types;

import com.evdalor.jingo.source.helper.SourceHelper;

/**
 * Helpers for generated JDBC code that reads DTO fields.
 */
public abstract class AbstractJdbcHelper {

    /**
     * @param objVar the variable holding the DTO or primary key, e.g. {@code dto}
     * @param field  the Java name of the field
     * @return the getter call that reads the field, e.g. {@code dto.getFirstName()}
     */
    public static String getFieldValueExpression(String objVar, String field) {
        return objVar + ".get" + SourceHelper.capitalize(field) + "()";
    }
}
