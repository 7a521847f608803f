package com.evdalor.firestorm.dbvendor;

import com.evdalor.firestorm.project.dom.TableDaoColumn;

import java.sql.Types;

/**
 * The Oracle 9i plugin: keys from sequences, no identity columns. CLOB and BLOB columns are never bound:
 * the INSERT and UPDATE give them an empty LOB, which the generated DAO then fills through a
 * SELECT ... FOR UPDATE.
 */
public class Oracle9iPlugin extends BaseDbPlugin {

    @Override
    public String getColumnInsertUpdatePlaceholder(TableDaoColumn col) {
        if (col.getJdbcType() == Types.CLOB) {
            return "EMPTY_CLOB()";
        }
        if (col.getJdbcType() == Types.BLOB) {
            return "EMPTY_BLOB()";
        }
        return "?";
    }

    /**
     * @return {@code SELECT [schema.]sequence.NEXTVAL FROM DUAL}
     */
    @Override
    public String getSequenceExpression(String schemaName, TableDaoColumn col) {
        return "SELECT " + qualify(schemaName, col.getSequenceName()) + ".NEXTVAL FROM DUAL";
    }

    @Override
    public boolean supportsAutoIncrement() {
        return false;
    }

    @Override
    public String getDaoTemplateFolderName() {
        return "oracle";
    }

    @Override
    public String getHibernateDialect() {
        return "org.hibernate.dialect.Oracle9Dialect";
    }

    /**
     * A PL/SQL block in a script ends with '/'.
     */
    @Override
    public char getSqlStatementTerminatingChar() {
        return '/';
    }

    /**
     * Oracle 9i has no identity columns.
     */
    @Override
    protected String getAutoIncrementClause() {
        return "";
    }

    @Override
    protected String getDefaultSqlType(int jdbcType, int precision, int scale, String columnName) {
        switch (jdbcType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "NUMBER(1)";
            case Types.TINYINT:
            case Types.SMALLINT:
                return "NUMBER(5)";
            case Types.INTEGER:
                return "NUMBER(10)";
            case Types.BIGINT:
                return "NUMBER(19)";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return precision > 0 ? "NUMBER(" + precision + "," + scale + ")" : "NUMBER";
            case Types.VARCHAR:
            case Types.NVARCHAR:
                return "VARCHAR2(" + (precision > 0 ? precision : 255) + ")";
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return "CLOB";
            case Types.TIME:
                return "DATE";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "BLOB";
            default:
                return super.getDefaultSqlType(jdbcType, precision, scale, columnName);
        }
    }
}
