package com.evdalor.firestorm.project.dom;

/**
 * A named, typed value of a DAO: the Java side of a column or parameter.
 */
public class DaoField {

    private String javaName;
    private String javaType;
    private int jdbcType;

    /**
     * @return the lowerCamel field or parameter name
     */
    public String getJavaName() {
        return javaName;
    }

    public void setJavaName(String javaName) {
        this.javaName = javaName;
    }

    /**
     * @return the Java type, fully qualified or primitive (e.g. java.lang.String, int)
     */
    public String getJavaType() {
        return javaType;
    }

    public void setJavaType(String javaType) {
        this.javaType = javaType;
    }

    /**
     * @return the java.sql.Types code
     */
    public int getJdbcType() {
        return jdbcType;
    }

    public void setJdbcType(int jdbcType) {
        this.jdbcType = jdbcType;
    }
}
