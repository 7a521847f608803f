/*
 * Adapts the base plugin to MySQL and MariaDB by overriding its capability flags, template folder,
 * Hibernate dialect, auto-increment clause and type mapping. Each override returns a constant,
 * except getDefaultSqlType, which replaces only the timestamp, long text and binary types.
 */
package com.evdalor.firestorm.dbvendor;

import java.sql.Types;

/**
 * The MySQL and MariaDB plugin: AUTO_INCREMENT columns, no sequences. An auto-increment column is
 * kept in the INSERT, where NULL makes the database generate its value.
 */
public class MySqlPlugin extends BaseDbPlugin {

    @Override
    public boolean supportsSequences() {
        return false;
    }

    @Override
    public boolean autoIncrementNotExplicit() {
        return false;
    }

    @Override
    public String getDaoTemplateFolderName() {
        return "mysql";
    }

    @Override
    public String getHibernateDialect() {
        return "org.hibernate.dialect.MySQLDialect";
    }

    @Override
    protected String getAutoIncrementClause() {
        return " AUTO_INCREMENT";
    }

    @Override
    protected String getDefaultSqlType(int jdbcType, int precision, int scale, String columnName) {
        switch (jdbcType) {
            case Types.TIMESTAMP:
                return "DATETIME";
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                // All long character types map to LONGTEXT, whatever their precision, so no length
                // is written.
                return "LONGTEXT";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                // All binary types map to LONGBLOB, whatever their declared size; precision is not
                // used for them.
                return "LONGBLOB";
            default:
                // Other codes, such as VARCHAR or the numeric types, get the base class mapping,
                // which receives precision, scale and column name unchanged.
                return super.getDefaultSqlType(jdbcType, precision, scale, columnName);
        }
    }
}
