package com.evdalor.firestorm.project.dom;

import java.util.ArrayList;
import java.util.List;

/**
 * A finder method of a table DAO. Query type 1 means the SQL is a WHERE clause appended to the
 * table's SELECT; any other value (0) means the SQL is a complete statement.
 */
public class TableDaoFinder {

    private final String name;
    private String sql;
    private String orderBy;
    private int queryType = 1;
    private boolean multiFinder;
    private final List<SqlParameter> parameters = new ArrayList<SqlParameter>();

    /**
     * Creates a WHERE-clause finder without parameters.
     * @param name the method name
     */
    public TableDaoFinder(String name) {
        this.name = name;
    }

    /**
     * @return the method name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the SQL with :javaName placeholders; null or empty for all rows
     */
    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    /**
     * @return the ORDER BY column list without the keywords, or null
     */
    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * @return 1 for a WHERE clause, 0 for a complete SQL statement
     */
    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    /**
     * @return true when the finder returns many rows
     */
    public boolean isMultiFinder() {
        return multiFinder;
    }

    public void setMultiFinder(boolean multiFinder) {
        this.multiFinder = multiFinder;
    }

    /**
     * @return true for the finder by primary key, named findByPrimaryKey
     */
    public boolean isPrimaryKeyFinder() {
        return "findByPrimaryKey".equals(name);
    }

    /**
     * @return the parameters in method-signature order
     */
    public SqlParameter[] getParameterList() {
        return parameters.toArray(new SqlParameter[parameters.size()]);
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

    public void addParameter(SqlParameter param) {
        parameters.add(param);
    }
}
