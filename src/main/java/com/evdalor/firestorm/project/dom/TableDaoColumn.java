package com.evdalor.firestorm.project.dom;

/**
 * A column of a table or view.
 */
public class TableDaoColumn extends SqlColumn {

    private static final String[] PRIMITIVES = {
        "boolean", "byte", "char", "short", "int", "long", "float", "double"
    };

    private boolean autoIncrement;
    private String defaultJavaValue;
    private String sequenceName;
    private String sqlType;

    /**
     * @return true for an identity column whose value the database assigns
     */
    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    /**
     * @return true when the Java type is a primitive type
     */
    public boolean isPrimitiveType() {
        for (int i = 0; i < PRIMITIVES.length; i++) {
            if (PRIMITIVES[i].equals(getJavaType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the Java expression that initialises the DTO field, or null
     */
    public String getDefaultJavaValue() {
        return defaultJavaValue;
    }

    public void setDefaultJavaValue(String defaultJavaValue) {
        this.defaultJavaValue = defaultJavaValue;
    }

    /**
     * @return the sequence that fills this column before an insert, or null
     */
    public String getSequenceName() {
        return sequenceName;
    }

    public void setSequenceName(String sequenceName) {
        this.sequenceName = sequenceName;
    }

    /**
     * @return the vendor's column type text, e.g. VARCHAR(80)
     */
    public String getSqlType() {
        return sqlType;
    }

    public void setSqlType(String sqlType) {
        this.sqlType = sqlType;
    }
}
