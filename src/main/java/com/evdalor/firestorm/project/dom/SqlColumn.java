package com.evdalor.firestorm.project.dom;

/**
 * A DAO field that maps to an SQL column (of a table, a view or a result set).
 */
public class SqlColumn extends DaoField {

    private String sqlName;
    private int precision;
    private int scale;
    private boolean nullable = true;

    /**
     * @return the SQL column name
     */
    public String getSqlName() {
        return sqlName;
    }

    public void setSqlName(String sqlName) {
        this.sqlName = sqlName;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }
}
