package com.evdalor.firestorm.project.dom;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of the rows that a custom SQL DAO, a procedure or a REF CURSOR returns.
 */
public class CustomDaoResultSet {

    private final List<SqlColumn> columns = new ArrayList<SqlColumn>();

    /**
     * @return the result columns in select order
     */
    public SqlColumn[] getColumnList() {
        return columns.toArray(new SqlColumn[columns.size()]);
    }

    public void addColumn(SqlColumn col) {
        columns.add(col);
    }
}
