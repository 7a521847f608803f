package com.evdalor.firestorm.dbvendor;

import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.TableDao;

import java.sql.Types;

/**
 * The Microsoft SQL Server plugin: IDENTITY columns, which are neither inserted nor updated; the JDBC
 * INSERT also returns the new identity value as a result set.
 */
public class SqlServerPlugin extends BaseDbPlugin {

    /**
     * @return the INSERT, followed by {@code SELECT SCOPE_IDENTITY()} when the table has an identity column
     */
    @Override
    public String constructSqlInsert(Database db, TableDao dao) {
        String sql = super.constructSqlInsert(db, dao);
        if (dao.hasAutoIncrementColumn()) {
            sql += "; SELECT SCOPE_IDENTITY()";
        }
        return sql;
    }

    @Override
    public boolean supportsSequences() {
        return false;
    }

    @Override
    public boolean autoIncrementUpdateable() {
        return false;
    }

    @Override
    public String getDaoTemplateFolderName() {
        return "sqlserver";
    }

    @Override
    public String getHibernateDialect() {
        return "org.hibernate.dialect.SQLServerDialect";
    }

    @Override
    protected String getAutoIncrementClause() {
        return " IDENTITY(1,1)";
    }

    @Override
    protected String getDefaultSqlType(int jdbcType, int precision, int scale, String columnName) {
        switch (jdbcType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "BIT";
            case Types.TIMESTAMP:
                return "DATETIME";
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return "VARCHAR(MAX)";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "VARBINARY(MAX)";
            default:
                return super.getDefaultSqlType(jdbcType, precision, scale, columnName);
        }
    }
}
