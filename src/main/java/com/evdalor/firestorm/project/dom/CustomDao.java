package com.evdalor.firestorm.project.dom;

import java.util.ArrayList;
import java.util.List;

/**
 * A DAO for a custom SQL statement with :param placeholders. Type 1 is a query returning rows,
 * type 2 an INSERT, UPDATE or DELETE.
 */
public class CustomDao extends Dao {

    private String sql;
    private int type;
    private boolean multiRow;
    private final List<SqlParameter> parameters = new ArrayList<SqlParameter>();
    private CustomDaoResultSet resultSet = new CustomDaoResultSet();

    /**
     * @return the complete statement
     */
    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    /**
     * @return 1 for a query, 2 for an update
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return true when many rows are returned
     */
    public boolean isMultiRow() {
        return multiRow;
    }

    public void setMultiRow(boolean multiRow) {
        this.multiRow = multiRow;
    }

    /**
     * @return the parameters in call order
     */
    public SqlParameter[] getParameterList() {
        return parameters.toArray(new SqlParameter[parameters.size()]);
    }

    public void addParameter(SqlParameter param) {
        parameters.add(param);
    }

    /**
     * @param javaName the parameter's Java name
     * @return the parameter, or null if there is none of that name
     */
    public SqlParameter getParameter(String javaName) {
        for (SqlParameter p : parameters) {
            if (p.getJavaName().equals(javaName)) {
                return p;
            }
        }
        return null;
    }

    /**
     * @return true when a parameter is a REF CURSOR
     */
    public boolean hasRefCursorParameters() {
        for (SqlParameter p : parameters) {
            if (p.isRefcursor()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the returned columns; never null (empty when nothing is returned)
     */
    public CustomDaoResultSet getResultSet() {
        return resultSet;
    }

    public void setResultSet(CustomDaoResultSet resultSet) {
        this.resultSet = resultSet;
    }
}
