package com.evdalor.firestorm.project.dom;

/**
 * A parameter of a finder, a custom SQL DAO or a stored procedure.
 * The direction is 1 (IN), 2 (OUT) or 3 (IN OUT).
 */
public class SqlParameter extends SqlColumn {

    private int direction = 1;
    private CustomDaoResultSet refcursor;

    /**
     * Creates an IN parameter.
     */
    public SqlParameter() {
    }

    /**
     * Creates an IN parameter that copies the names, types and size of a column.
     * @param col the column to copy
     */
    public SqlParameter(SqlColumn col) {
        setJavaName(col.getJavaName());
        setJavaType(col.getJavaType());
        setJdbcType(col.getJdbcType());
        setSqlName(col.getSqlName());
        setPrecision(col.getPrecision());
        setScale(col.getScale());
        setNullable(col.isNullable());
    }

    /**
     * @return 1 for IN, 2 for OUT, 3 for IN OUT
     */
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * @return true for a REF CURSOR out parameter
     */
    public boolean isRefcursor() {
        return refcursor != null;
    }

    /**
     * @return the shape of the cursor's rows, or null when this is no REF CURSOR
     */
    public CustomDaoResultSet getRefcursor() {
        return refcursor;
    }

    public void setRefcursor(CustomDaoResultSet refcursor) {
        this.refcursor = refcursor;
    }
}
