/*
 * Builds the SQL text for the select, insert, update and delete statements of a table and writes
 * its DDL, working only from the table's column and key lists. Every statement builder goes
 * through a few overridable hooks: the placeholder, the identity-column rules, sequence support,
 * the identity clause and the default SQL type. A vendor subclass that changes one hook therefore
 * changes every statement that uses it. writeCreateTable writes any sequences first, then the
 * table with its primary key constraint. Foreign keys are written by a separate call,
 * writeCreateFk. The class has no fields, so each call depends only on its arguments.
 */
package com.evdalor.firestorm.dbvendor;

import com.evdalor.firestorm.api.JdbcTypeHandler;
import com.evdalor.firestorm.api.database.DbTypeNotSupportedException;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.config.jdbc.JdbcTypeHelper;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.ForeignKey;
import com.evdalor.firestorm.project.dom.ForeignKeyColumn;
import com.evdalor.firestorm.project.dom.SqlColumn;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;

import java.io.PrintWriter;
import java.sql.Types;

/**
 * The generic database plugin: standard SQL, with the DDL, identity columns and sequences of PostgreSQL.
 * The vendor plugins extend it and change only what their database does differently.
 */
public class BaseDbPlugin implements DbVendorPlugin {

    @Override
    public String constructSqlSelect(Database db, TableDao dao, String tableAlias) {
        // With alias "o" the columns come out as "o.ID, o.NAME" and " o" follows the table name;
        // with a null alias the names stay bare.
        String prefix = tableAlias == null ? "" : tableAlias + ".";
        StringBuilder sql = new StringBuilder("SELECT ");
        TableDaoColumn[] col = dao.getColumnList();
        for (int i = 0; i < col.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(prefix).append(col[i].getSqlName());
        }
        sql.append(" FROM ").append(dao.getSqlName());
        if (tableAlias != null) {
            sql.append(' ').append(tableAlias);
        }
        return sql.toString();
    }

    @Override
    public String constructSqlInsert(Database db, TableDao dao) {
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        TableDaoColumn[] col = dao.getColumnList();
        for (int i = 0; i < col.length; i++) {
            // With columns ID (auto-increment) and NAME this gives "INSERT INTO T ( NAME ) VALUES
            // ( ? )"; a subclass returning false from autoIncrementNotExplicit keeps ID with its
            // placeholder.
            if (col[i].isAutoIncrement() && autoIncrementNotExplicit()) {
                continue;
            }
            // The separator is decided by what has been written rather than by the index, so a
            // skipped first column leaves no leading comma.
            if (names.length() > 0) {
                names.append(", ");
                values.append(", ");
            }
            names.append(col[i].getSqlName());
            // The placeholder comes from the hook so a vendor can change what stands for each
            // value.
            values.append(getColumnInsertUpdatePlaceholder(col[i]));
        }
        return "INSERT INTO " + dao.getSqlName() + " ( " + names + " ) VALUES ( " + values + " )";
    }

    @Override
    public String constructSqlInsertForSpring(Database db, TableDao dao) {
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        TableDaoColumn[] col = dao.getColumnList();
        for (int i = 0; i < col.length; i++) {
            // Unlike constructSqlInsert, this skips every auto-increment column whatever
            // autoIncrementNotExplicit says, and always writes a plain "?" instead of calling the
            // placeholder hook.
            if (col[i].isAutoIncrement()) {
                continue;
            }
            if (names.length() > 0) {
                names.append(", ");
                values.append(", ");
            }
            names.append(col[i].getSqlName());
            values.append('?');
        }
        return "INSERT INTO " + dao.getSqlName() + " ( " + names + " ) VALUES ( " + values + " )";
    }

    @Override
    public String constructSqlUpdate(Database db, TableDao dao) {
        StringBuilder sql = new StringBuilder("UPDATE " + dao.getSqlName() + " SET ");
        TableDaoColumn[] col = dao.getColumnList();
        // A flag is used instead of i > 0 because skipped columns would otherwise make the
        // separator wrong.
        boolean first = true;
        for (int i = 0; i < col.length; i++) {
            // The base returns true from autoIncrementUpdateable, so identity columns appear in
            // SET here. The loop covers every column, including the primary key columns.
            if (col[i].isAutoIncrement() && !autoIncrementUpdateable()) {
                continue;
            }
            if (!first) {
                sql.append(", ");
            }
            sql.append(col[i].getSqlName()).append(" = ").append(getColumnInsertUpdatePlaceholder(col[i]));
            first = false;
        }
        // Values are bound in SET order first, then the key values of the WHERE clause in
        // primary-key order.
        return sql.append(getPrimaryKeyWhereClause(dao)).toString();
    }

    @Override
    public String constructSqlDelete(Database db, TableDao dao) {
        return "DELETE FROM " + dao.getSqlName() + getPrimaryKeyWhereClause(dao);
    }

    /**
     * @return {@code " WHERE pk1 = ? AND ..."} in primary-key order, or "" for a table without a key
     */
    private String getPrimaryKeyWhereClause(TableDao dao) {
        StringBuilder where = new StringBuilder();
        TableDaoColumn[] pk = dao.getPrimaryKeyColumnList();
        // For key columns A and B this builds " WHERE A = ? AND B = ?".
        for (int i = 0; i < pk.length; i++) {
            where.append(i == 0 ? " WHERE " : " AND ").append(pk[i].getSqlName()).append(" = ?");
        }
        return where.toString();
    }

    @Override
    public String getColumnInsertUpdatePlaceholder(TableDaoColumn col) {
        return "?";
    }

    /**
     * @return PostgreSQL's {@code SELECT nextval('[schema.]sequence')}
     */
    @Override
    public String getSequenceExpression(String schemaName, TableDaoColumn col) {
        // For schema " app " and sequence order_seq this gives "SELECT nextval('app.order_seq')".
        return "SELECT nextval('" + qualify(schemaName, col.getSequenceName()) + "')";
    }

    @Override
    public boolean supportsSequences() {
        return true;
    }

    @Override
    public boolean supportsAutoIncrement() {
        return true;
    }

    /**
     * An identity column takes no explicit NULL, so it is left out of the INSERT.
     */
    @Override
    public boolean autoIncrementNotExplicit() {
        return true;
    }

    @Override
    public boolean autoIncrementUpdateable() {
        return true;
    }

    @Override
    public JdbcTypeHandler getJdbcTypeHandler(SqlColumn col) throws DbTypeNotSupportedException {
        return new JdbcTypeHandler(col);
    }

    @Override
    public String getObjectName(Database db, String name) {
        return qualify(db.getSchemaName(), name);
    }

    /**
     * @return {@code schema.name}, or the name alone when there is no schema
     */
    protected static String qualify(String schemaName, String name) {
        // A schema of only spaces counts as no schema, and a real one is trimmed before the dot.
        if (schemaName == null || schemaName.trim().length() == 0) {
            return name;
        }
        return schemaName.trim() + "." + name;
    }

    @Override
    public String getDaoTemplateFolderName() {
        return "generic";
    }

    @Override
    public String getHibernateDialect() {
        return "org.hibernate.dialect.PostgreSQLDialect";
    }

    @Override
    public void writeCreateTable(PrintWriter w, TableDao table) {
        TableDaoColumn[] col = table.getColumnList();
        // Sequences are written before CREATE TABLE, one for each column with a non-empty sequence
        // name. Nothing is written for them when a subclass turns supportsSequences off.
        if (supportsSequences()) {
            for (int i = 0; i < col.length; i++) {
                if (col[i].getSequenceName() != null && col[i].getSequenceName().length() > 0) {
                    w.println("CREATE SEQUENCE " + col[i].getSequenceName() + ";");
                    w.println();
                }
            }
        }
        w.println("CREATE TABLE " + table.getSqlName() + " (");
        TableDaoColumn[] pk = table.getPrimaryKeyColumnList();
        for (int i = 0; i < col.length; i++) {
            w.print("    " + col[i].getSqlName() + " " + getSqlType(col[i]));
            // Each column line reads name, type, then NOT NULL, then the identity clause, in that
            // order.
            if (!col[i].isNullable()) {
                w.print(" NOT NULL");
            }
            if (col[i].isAutoIncrement()) {
                w.print(getAutoIncrementClause());
            }
            // A column line ends with a comma unless it is the last one and no key constraint
            // follows. With two columns and a key, both lines get a comma.
            w.println(i < col.length - 1 || pk.length > 0 ? "," : "");
        }
        if (pk.length > 0) {
            // The constraint is named after the table, e.g. pk_ORDERS, and lists the key columns
            // in primary-key order.
            w.println("    CONSTRAINT pk_" + table.getSqlName() + " PRIMARY KEY (" + joinNames(pk) + ")");
        }
        w.println(");");
        w.println();
    }

    @Override
    public void writeCreateFk(PrintWriter w, TableDao table, ForeignKey fk) {
        ForeignKeyColumn[] col = fk.getColumnList();
        // The name joins the table and each child column, e.g. fk_ORDERS_CUST_ID. Child and
        // referenced columns are paired by their position in the list.
        StringBuilder name = new StringBuilder("fk_" + table.getSqlName());
        StringBuilder childCols = new StringBuilder();
        StringBuilder parentCols = new StringBuilder();
        for (int i = 0; i < col.length; i++) {
            name.append('_').append(col[i].getSqlName());
            childCols.append(i > 0 ? ", " : "").append(col[i].getSqlName());
            parentCols.append(i > 0 ? ", " : "").append(col[i].getReferencedColumn());
        }
        w.println("ALTER TABLE " + table.getSqlName() + " ADD CONSTRAINT " + name
                  + " FOREIGN KEY (" + childCols + ") REFERENCES " + fk.getReferencedTable() + " (" + parentCols + ");");
        w.println();
    }

    @Override
    public char getSqlStatementTerminatingChar() {
        return ';';
    }

    /**
     * @return the text after the column's type and NULL rule that makes it an identity column
     */
    protected String getAutoIncrementClause() {
        // Subclasses override this to give their own identity syntax.
        return " GENERATED BY DEFAULT AS IDENTITY";
    }

    /**
     * @return the column's own SQL type, or else the vendor's type for its JDBC type
     */
    private String getSqlType(TableDaoColumn col) {
        // A blank sql type counts as unset, so the vendor default is used.
        if (col.getSqlType() != null && col.getSqlType().trim().length() > 0) {
            return col.getSqlType().trim();
        }
        return getDefaultSqlType(col.getJdbcType(), col.getPrecision(), col.getScale(), col.getSqlName());
    }

    /**
     * @return the SQL type this vendor uses for the JDBC type
     * @throws IllegalArgumentException when there is none
     */
    protected String getDefaultSqlType(int jdbcType, int precision, int scale, String columnName) {
        switch (jdbcType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "BOOLEAN";
            case Types.TINYINT:
            case Types.SMALLINT:
                return "SMALLINT";
            case Types.INTEGER:
                return "INTEGER";
            case Types.BIGINT:
                return "BIGINT";
            case Types.REAL:
                return "REAL";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "DOUBLE PRECISION";
            case Types.NUMERIC:
            case Types.DECIMAL:
                // Precision 10 and scale 2 give DECIMAL(10,2); a precision of 0 or less gives a
                // bare DECIMAL.
                return precision > 0 ? "DECIMAL(" + precision + "," + scale + ")" : "DECIMAL";
            case Types.CHAR:
            case Types.NCHAR:
                // A missing precision falls back to CHAR(1).
                return "CHAR(" + (precision > 0 ? precision : 1) + ")";
            case Types.VARCHAR:
            case Types.NVARCHAR:
                // A missing precision falls back to VARCHAR(255).
                return "VARCHAR(" + (precision > 0 ? precision : 255) + ")";
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return "TEXT";
            case Types.DATE:
                return "DATE";
            case Types.TIME:
                return "TIME";
            case Types.TIMESTAMP:
                return "TIMESTAMP";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "BYTEA";
            default:
                // getTypeName throws its own exception for a code that no Types constant has, so
                // in that case this message is never built.
                throw new IllegalArgumentException("No SQL type for JDBC type " + JdbcTypeHelper.getTypeName(jdbcType)
                                                   + " of column " + columnName + "; give the column a sql-type");
        }
    }

    /**
     * Joins the names with ", ", giving "" for an empty array.
     */
    private static String joinNames(TableDaoColumn[] col) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < col.length; i++) {
            buf.append(i > 0 ? ", " : "").append(col[i].getSqlName());
        }
        return buf.toString();
    }
}
