package com.evdalor.firestorm.api;

import com.evdalor.firestorm.api.database.DbTypeNotSupportedException;
import com.evdalor.firestorm.config.jdbc.JdbcTypeHelper;
import com.evdalor.firestorm.project.dom.SqlColumn;
import com.evdalor.firestorm.project.dom.SqlParameter;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.sql.Types;

/**
 * Writes the JDBC code that binds one column or parameter to a statement and fetches it from a
 * ResultSet or CallableStatement. The JDBC getter and setter follow the field's Java type (for
 * {@code java.util.Date}, its JDBC type); a nullable primitive uses its DTO's {@code isXNull()} and
 * {@code setXNull(..)} flag, a wrapper type null itself. An Oracle ref-cursor parameter is registered
 * as an out parameter instead of being bound.
 */
public class JdbcTypeHandler {

    private static final String[] PRIMITIVES = {"boolean", "byte", "short", "int", "long", "float", "double"};

    private static final String[] WRAPPERS = {"Boolean", "Byte", "Short", "Integer", "Long", "Float", "Double"};

    private static final String[] ACCESSORS = {"Boolean", "Byte", "Short", "Int", "Long", "Float", "Double"};

    /** the Java type, without a "java.lang." prefix */
    private final String javaType;

    private final int jdbcType;

    private final boolean refCursor;

    /** the X of the JDBC getX/setX methods */
    private final String accessor;

    /**
     * @param col the column or parameter to bind and fetch
     * @throws DbTypeNotSupportedException when its Java type has no JDBC getter and setter
     */
    public JdbcTypeHandler(SqlColumn col) throws DbTypeNotSupportedException {
        String type = col.getJavaType() == null ? "" : col.getJavaType().trim();
        javaType = type.startsWith("java.lang.") ? type.substring("java.lang.".length()) : type;
        jdbcType = col.getJdbcType();
        refCursor = col instanceof SqlParameter && ((SqlParameter) col).isRefcursor();
        accessor = findAccessor();
        if (accessor == null && !refCursor) {
            throw new DbTypeNotSupportedException("Java type '" + type + "' of " + col.getJavaName()
                                                  + " cannot be mapped to JDBC");
        }
    }

    private String findAccessor() {
        int i = indexOf(PRIMITIVES, javaType);
        if (i < 0) {
            i = indexOf(WRAPPERS, javaType);
        }
        if (i >= 0) {
            return ACCESSORS[i];
        }
        switch (javaType) {
            case "String":
                return "String";
            case "java.math.BigDecimal":
                return "BigDecimal";
            case "byte[]":
                return "Bytes";
            case "Object":
                return "Object";
            case "java.sql.Date":
                return "Date";
            case "java.sql.Time":
                return "Time";
            case "java.sql.Timestamp":
                return "Timestamp";
            case "java.util.Date":
                return jdbcType == Types.DATE ? "Date" : jdbcType == Types.TIME ? "Time" : "Timestamp";
            default:
                return null;
        }
    }

    /**
     * Writes the statements that bind the value to parameter {@code indexExpr} of {@code stmtVar}; the index
     * expression is evaluated once on every path.
     *
     * @param objVar        the DTO holding the value, read through its getter; null when {@code attr} is a variable
     * @param nullable      a primitive value is bound as NULL when the DTO's null flag is set
     * @param autoIncrement a primitive number that is 0 is bound as NULL, so that the database generates it
     * @param precision     not needed by the JDBC calls
     * @param scale         not needed by the JDBC calls
     */
    public void genBindStatement(CodeWriter w, String stmtVar, String indexExpr, String objVar, String attr,
                                 int precision, int scale, boolean nullable, boolean autoIncrement)
            throws InvalidMappingException {
        if (refCursor) {
            w.writeStatement(stmtVar + ".registerOutParameter( " + indexExpr + ", OracleTypes.CURSOR )");
            return;
        }
        String value = getValueExpression(objVar, attr);
        String set = stmtVar + ".set" + accessor + "( " + indexExpr + ", ";
        String nullTest = null;
        if (isPrimitive()) {
            if (nullable && objVar != null) {
                nullTest = objVar + ".is" + SourceHelper.capitalize(attr) + "Null()";
            } else if (autoIncrement && !"boolean".equals(javaType)) {
                nullTest = value + " == 0";
            }
        } else if (isWrapper()) {
            nullTest = value + " == null";
        } else if ("java.util.Date".equals(javaType)) {
            value = value + " == null ? null : new java.sql." + accessor + "( " + value + ".getTime() )";
        }

        if (nullTest == null) {
            w.writeStatement(set + value + " )");
        } else {
            w.writeIf(nullTest);
            w.writeStatement(stmtVar + ".setNull( " + indexExpr + ", java.sql.Types."
                             + JdbcTypeHelper.getTypeName(jdbcType) + " )");
            w.writeElse();
            w.writeStatement(set + value + " )");
            w.closeBlock();
        }
    }

    /**
     * Writes the statements that read column {@code indexExpr} of {@code rsVar} into {@code objVar}'s field
     * {@code attr}, using only getters that ResultSet and CallableStatement share.
     *
     * @param nullable  a primitive's DTO null flag is set from {@code wasNull()}
     * @param precision not needed by the JDBC calls
     * @param scale     not needed by the JDBC calls
     * @throws InvalidMappingException for a ref cursor, which is read as a ResultSet of its own
     */
    public void genFetchStatement(CodeWriter w, String objVar, String attr, String rsVar, String indexExpr,
                                  int precision, int scale, boolean nullable)
            throws InvalidMappingException {
        if (refCursor) {
            throw new InvalidMappingException("The ref cursor " + attr + " is read as a ResultSet, not into a field");
        }
        String setter = objVar + ".set" + SourceHelper.capitalize(attr);
        String get = rsVar + ".get" + accessor + "( " + indexExpr + " )";
        if (isWrapper()) {
            w.writeStatement(setter + "( " + javaType + ".valueOf( " + get + " ) )");
            w.writeIf(rsVar + ".wasNull()");
            w.writeStatement(setter + "( null )");
            w.closeBlock();
        } else {
            w.writeStatement(setter + "( " + get + " )");
            if (isPrimitive() && nullable) {
                w.writeStatement(setter + "Null( " + rsVar + ".wasNull() )");
            }
        }
    }

    /**
     * @param objVar the DTO holding the value, or null when {@code attr} is a variable
     * @return an expression of type Object for the value: primitives boxed, {@code java.util.Date} as the
     * matching {@code java.sql} type
     */
    public String getBindObjectExpression(String objVar, String attr) {
        String value = getValueExpression(objVar, attr);
        if (isPrimitive()) {
            return WRAPPERS[indexOf(PRIMITIVES, javaType)] + ".valueOf( " + value + " )";
        }
        if ("java.util.Date".equals(javaType)) {
            return "(" + value + " == null ? null : new java.sql." + accessor + "( " + value + ".getTime() ))";
        }
        return value;
    }

    private String getValueExpression(String objVar, String attr) {
        if (objVar == null) {
            return attr;
        }
        return objVar + ("boolean".equals(javaType) ? ".is" : ".get") + SourceHelper.capitalize(attr) + "()";
    }

    private boolean isPrimitive() {
        return indexOf(PRIMITIVES, javaType) >= 0;
    }

    private boolean isWrapper() {
        return indexOf(WRAPPERS, javaType) >= 0;
    }

    private static int indexOf(String[] list, String s) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }
}
