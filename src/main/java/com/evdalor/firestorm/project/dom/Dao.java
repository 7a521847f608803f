package com.evdalor.firestorm.project.dom;

/**
 * A database object for which a DAO is generated.
 */
public class Dao {

    private String javaName;
    private String sqlName;

    /**
     * @return the UpperCamel class stem, e.g. Customer
     */
    public String getJavaName() {
        return javaName;
    }

    public void setJavaName(String javaName) {
        this.javaName = javaName;
    }

    /**
     * @return the SQL name of the table, view or procedure
     */
    public String getSqlName() {
        return sqlName;
    }

    public void setSqlName(String sqlName) {
        this.sqlName = sqlName;
    }
}
