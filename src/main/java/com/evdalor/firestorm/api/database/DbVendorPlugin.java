package com.evdalor.firestorm.api.database;

import com.evdalor.firestorm.api.JdbcTypeHandler;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.ForeignKey;
import com.evdalor.firestorm.project.dom.SqlColumn;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;

import java.io.PrintWriter;

/**
 * What the code generators need to know about one database vendor: the SQL text of the DAO statements,
 * the DDL of the SQL script, its key-generation features and how columns are bound through JDBC.
 * The SQL statements are single lines that can be placed inside a Java string literal.
 */
public interface DbVendorPlugin {

    /**
     * @return {@code SELECT c1, ..., cn FROM table [alias]}, columns in column-list order, without WHERE
     * @param tableAlias alias of the table (columns are then prefixed by it), or null for none
     */
    String constructSqlSelect(Database db, TableDao dao, String tableAlias);

    /**
     * @return the INSERT of the JDBC DAO: columns in column-list order without the auto-increment columns
     * when {@link #autoIncrementNotExplicit()}, each value given by {@link #getColumnInsertUpdatePlaceholder}
     */
    String constructSqlInsert(Database db, TableDao dao);

    /**
     * @return the INSERT of the Spring DAO: one {@code ?} for each column that is not auto-increment
     */
    String constructSqlInsertForSpring(Database db, TableDao dao);

    /**
     * @return {@code UPDATE table SET c=?, ... WHERE pk=? AND ...}; auto-increment columns are in the SET
     * list only when {@link #autoIncrementUpdateable()}, the keys follow the primary-key order
     */
    String constructSqlUpdate(Database db, TableDao dao);

    /**
     * @return {@code DELETE FROM table WHERE pk=? AND ...}, keys in primary-key order
     */
    String constructSqlDelete(Database db, TableDao dao);

    /**
     * @return the value text of the column in an INSERT or UPDATE: {@code ?} when the column is bound
     */
    String getColumnInsertUpdatePlaceholder(TableDaoColumn col);

    /**
     * @param schemaName schema that qualifies the sequence, or null
     * @return a query returning one row with the next value of the column's sequence in column 1
     */
    String getSequenceExpression(String schemaName, TableDaoColumn col);

    /**
     * @return true when columns can be filled from a sequence before the INSERT
     */
    boolean supportsSequences();

    /**
     * @return true when the values of auto-increment columns are read back as JDBC generated keys
     */
    boolean supportsAutoIncrement();

    /**
     * @return true when auto-increment columns must be left out of the INSERT
     */
    boolean autoIncrementNotExplicit();

    /**
     * @return true when auto-increment columns may be set by an UPDATE
     */
    boolean autoIncrementUpdateable();

    /**
     * @return the handler that writes the bind and fetch code of the column or parameter
     * @throws DbTypeNotSupportedException when its type has no JDBC mapping
     */
    JdbcTypeHandler getJdbcTypeHandler(SqlColumn col) throws DbTypeNotSupportedException;

    /**
     * @param name a table, view or procedure name (may be {@code package.procedure})
     * @return the name qualified by the database's schema where the vendor uses one
     */
    String getObjectName(Database db, String name);

    /**
     * @return the folder under {@code templates/jdbc/} holding this vendor's {@code AbstractDAO.java}
     */
    String getDaoTemplateFolderName();

    /**
     * @return the class name of the Hibernate dialect for this vendor
     */
    String getHibernateDialect();

    /**
     * Writes the CREATE TABLE statement of the table (and of the sequences its columns draw from),
     * each ended by ';'.
     */
    void writeCreateTable(PrintWriter w, TableDao table);

    /**
     * Writes the ALTER TABLE statement that adds the foreign key of the child table, ended by ';'.
     */
    void writeCreateFk(PrintWriter w, TableDao table, ForeignKey fk);

    /**
     * @return the character that ends a stored-procedure definition in a script
     */
    char getSqlStatementTerminatingChar();
}
