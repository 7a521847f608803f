/*
 * Generates the JDBC-backed DAO class for one table or view as a JClass source model and writes
 * the Java statements of its insert, update, delete, finder and dynamic-SQL methods. generate()
 * takes the class built by the superclass and adds the user connection attribute, constructors,
 * SQL text constants, column index constants and the fetch, populate and reset helpers. When impl
 * is false it adds only the maxRows accessors and, optionally, the dynamic finder signatures. Each
 * emitted method body follows one order: writeDeclareSqlVars, writeTry, writeGetConnection, the
 * statement-specific code, exception handling, then writeFinally. The emitted variable names
 * (conn, stmt, rs, index, dto, pk, isConnSupplied) are shared by all the helpers, so they must
 * agree.
 */
package com.evdalor.firestorm.codegen.jdbc;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.api.InvalidMappingException;
import com.evdalor.firestorm.api.JavaNaming;
import com.evdalor.firestorm.api.JdbcTypeHandler;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.database.DbTypeNotSupportedException;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.codegen.dao.GenTableDao;
import com.evdalor.firestorm.dbvendor.Oracle9iPlugin;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.SqlColumn;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.firestorm.project.dom.ViewDao;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class generates the DAO implementation class.
 */
public class JdbcGenTableDao extends GenTableDao {
  /** Logging */
  protected static final Logger logger = Logger.getLogger(JdbcGenTableDao.class);

  /**
   * Schema node passed in at construction; used to read the schema name and to build the SQL
   * constants through the vendor plugin.
   */
  protected Database db;

  /**
   * Vendor plugin that supplies the SQL text, sequence expressions, placeholders and a
   * JdbcTypeHandler for each column's bind and fetch code.
   */
  protected DbVendorPlugin dbPlugin;

  /**
   * Table or view being generated; the update and insert helpers read its primary-key and
   * auto-increment data through this field, not through a parameter.
   */
  protected TableDao dao;

  /**
   * Options that decide logging, timing code, dynamic versus static insert and update, table alias
   * and schema-name use.
   */
  protected J2seProviderOptions options;

  /**
   * Name of the generated method that runs a full SELECT string; writeFinderMethodBody emits calls
   * to this same name, so the two must stay equal.
   */
  protected static final String DYNAMIC_SQL_SELECT = "findByDynamicSelect";

  /**
   * Name of the generated method that appends caller text after SQL_SELECT and a WHERE keyword.
   */
  protected static final String DYNAMIC_SQL_WHERE = "findByDynamicWhere";

  /**
   * Name of the generated constant that holds the column count.
   */
  protected static final String COLUMN_COUNT = "NUMBER_OF_COLUMNS";

  /**
   * Prefix of the generated 1-based column index constants; populateDto emits fetches by these
   * names, so generate and createPopulateDto must build them the same way.
   */
  protected static final String COLUMN_PREFIX = "COLUMN_";

  /**
   * Prefix of the generated primary-key index constants, numbered from 1 in primary-key order.
   */
  protected static final String PK_COLUMN_PREFIX = "PK_COLUMN_";

  /**
   * Name of the Connection variable in generated code; writeDeclareSqlVars declares it and every
   * prepareStatement call emitted here refers to it.
   */
  protected static final String CONN = "conn";

  /**
   * Name of the PreparedStatement variable in generated code, reused for the sequence query and
   * then for the main statement.
   */
  protected static final String STMT = "stmt";

  /**
   * Name of the ResultSet variable in generated code; the sequence fetch and generated-key fetch
   * assign it.
   */
  protected static final String RS = "rs";

  /**
   * Generated flag that records whether the caller supplied a connection; it decides both where
   * the connection comes from and whether the finally block closes it.
   */
  protected static final String IS_CONN_VAR = "isConnSupplied";

  /**
   * Constructor
   * @param db The Database node that corresponds to the schema that the
   * specified TableDao represents
   * @param dbPlugin The DbVendorPlugin for the database that the specified Database belongs to
   * @param dao The TableDao node representing the table or view for which this
   * class will generate a class
   * @param options J2seProviderOptions
   */
  public JdbcGenTableDao(Database db, DbVendorPlugin dbPlugin, TableDao dao, J2seProviderOptions options) {
    // The superclass receives no plugin, so this class keeps its own references to all four
    // arguments.
    super(db, dao, options);
    this.db = db;
    this.dbPlugin = dbPlugin;
    this.dao = dao;
    this.options = options;
  }

  /**
   * generate
   *
   * @param j2eeMode boolean
   * @return JClass
   * @throws CodeGenException
   */
  @Override
  public JClass generate(boolean j2eeMode, boolean impl)
      throws CodeGenException {
    // Starts from the class the superclass builds and adds JDBC-specific members to it.
    JClass c = super.generate(j2eeMode, impl);

    // The emitted Oracle LOB code calls super.updateClob and super.updateBlob, so those must be
    // available on this base class.
    c.setSuperClass(DaoNaming.getDaoBaseClassName());

    // the connection variable used by the DAO
    if (impl) {
      // Holds a caller-supplied connection; the generated isConnSupplied test reads it, and
      // getDaoFactoryParameterString hands this name to the factory.
      JAttribute attr = c.createAttribute("java.sql.Connection", "userConn");
      attr.setJavaDoc(
              "The factory class for this DAO has two versions of the create() method - one that\n" +
              "takes no arguments and one that takes a Connection argument. If the Connection version\n" +
              "is chosen then the connection will be stored in this attribute and will be used by all\n" +
              "calls to this DAO, otherwise a new Connection will be allocated for each operation.");
      attr.setProtected();

      // the constructors
      c.createConstructor();
      // The attribute-taking constructor is built from the attributes present at this point, which
      // is before maxRows and the constants are added, so those don't become constructor
      // parameters.
      c.createConstructor(c.getAttributeList());
    }

    if (!impl) {
      // Attribute created on a throwaway class, so that only the getter and setter for maxRows
      // reach the non-implementation class and no field does.
      JClass tmp = SourceFactory.createClass("not.used");
      JAttribute maxRows = tmp.createAttribute("int", "maxRows");
      c.createAccessorMutatorMethods(maxRows);
    }

    if (impl) {
      c.addImport("java.sql.Connection");
      c.addImport("java.util.Collection");

      // Log4J setup is added only when the Log4J logging option is chosen; other logging settings
      // leave the class unchanged here.
      if (options.getLogging() == CommonOptions.LOGGING_LOG4J) {
        // configure Log4J
        DaoCodeGenHelper.configureLog4j(c, dao);
      }

      c.addImport("java.sql.PreparedStatement");
      c.addImport("java.sql.Statement");
      c.addImport("java.sql.ResultSet");
      c.addImport("java.sql.SQLException");
      c.addImport("java.sql.Time");
      c.addImport("java.util.List");
      c.addImport("java.util.Iterator");
      c.addImport("java.util.ArrayList");

      // the SELECT constant
      String tableAlias = null;
      // With the alias option on, the plugin builds SQL_SELECT with alias t0; otherwise it gets
      // null.
      if (options.isUseTableAlias())
        tableAlias = "t0";
      // The plugin's SELECT text is wrapped in double quotes to make a Java string literal;
      // finders later append WHERE or ORDER BY text to this constant.
      JAttribute sqlSelect = c.createEnumAttribute("String", "SQL_SELECT",
              '"' + dbPlugin.constructSqlSelect(db, dao, tableAlias) + '"');
      sqlSelect.setJavaDoc("All finder methods in this class use this SELECT constant to build their queries");
      sqlSelect.setStatic(false);
      sqlSelect.setProtected();

      // the maxRows attribute
      JAttribute maxRows = c.createAttribute("int", "maxRows");
      maxRows.setJavaDoc(
              "Finder methods will pass this value to the JDBC setMaxRows method");
      c.createAccessorMutatorMethods(maxRows);

      // the INSERT, UPDATE and DELETE statements
      if (!(dao instanceof ViewDao)) {
        JAttribute sqlInsert = c.createEnumAttribute("String", "SQL_INSERT",
                '"' + dbPlugin.constructSqlInsert(db, dao) + '"');
        sqlInsert.setJavaDoc("SQL INSERT statement for this table");
        sqlInsert.setStatic(false);
        sqlInsert.setProtected();

        // UPDATE and DELETE need a primary key for their WHERE clause, so tables without one get
        // only SQL_INSERT.
        if (dao.hasPrimaryKey()) {
          JAttribute sqlUpdate = c.createEnumAttribute("String", "SQL_UPDATE",
                  '"' + dbPlugin.constructSqlUpdate(db, dao) + '"');
          sqlUpdate.setJavaDoc("SQL UPDATE statement for this table");
          sqlUpdate.setStatic(false);
          sqlUpdate.setProtected();

          JAttribute sqlDelete = c.createEnumAttribute("String", "SQL_DELETE",
                  '"' + dbPlugin.constructSqlDelete(db, dao) + '"');
          sqlDelete.setJavaDoc("SQL DELETE statement for this table");
          sqlDelete.setStatic(false);
          sqlDelete.setProtected();
        }
      }

      // constants for column names
      TableDaoColumn col[] = dao.getColumnList();
      // Each column gets constant i+1, so with columns ID, NAME, PRICE the values are 1, 2, 3,
      // matching JDBC's 1-based ResultSet positions; the fetch is right only when SQL_SELECT lists
      // columns in getColumnList order.
      for (int i = 0; i < col.length; i++) {
        JAttribute attr = c.createAttribute("int", COLUMN_PREFIX + JavaNaming.createConstantName(col[i].getJavaName()));
        attr.setStatic(true);
        attr.setFinal(true);
        attr.setInitialValue(String.valueOf(i + 1));
        attr.setJavaDoc("Index of column " + col[i].getSqlName());
        attr.setProtected();
      }

      // the number-of-columns constant
      JAttribute attr = c.createAttribute("int", COLUMN_COUNT);
      attr.setStatic(true);
      attr.setFinal(true);
      attr.setInitialValue(String.valueOf(col.length));
      attr.setJavaDoc("Number of columns");
      attr.setProtected();

      // constants for primary-key column names
      if (!(dao instanceof ViewDao) && dao.hasPrimaryKey()) {
        // Numbered 1..n in primary-key list order, independent of the COLUMN_ numbering, so a key
        // column can have different values in the two constants.
        TableDaoColumn pk[] = dao.getPrimaryKeyColumnList();
        for (int i = 0; i < pk.length; i++) {
          attr = c.createAttribute("int", PK_COLUMN_PREFIX + JavaNaming.createConstantName(pk[i].getJavaName()));
          attr.setStatic(true);
          attr.setFinal(true);
          attr.setInitialValue(String.valueOf(i + 1));
          attr.setJavaDoc("Index of primary-key column " + pk[i].getSqlName());
          attr.setProtected();
        }
      }

      // getTableName() method
      JdbcCodeGenHelper.createGetTableNameMethod(c, dbPlugin, db, dao, options.isUseSchemaName());

      // fetchSingleResult() method
      createFetchSingleResult(c, dao);

      // fetchMultiResults() method
      createFetchMultiResults(c, dao);

      // populateDto() method
      createPopulateDto(c, dao);

      // reset() method
      createResetDto(c, dao);
    }

    // Dynamic finders are always emitted in the implementation but only reach the other variant
    // when the interface option is set; any failure becomes a CodeGenException carrying only the
    // message.
    if (options.isGenerateArbitrarySqlFinder() && (impl || options.isGenerateDynamicFindersOnInterface())) {
      try {
        // support for arbitrary SQL-WHERE-clause-SELECT and SQL-WHERE-expression queries
        createDynamicSqlFinder(dbPlugin, c, dao, options, impl, true);
        createDynamicSqlFinder(dbPlugin, c, dao, options, impl, false);
      } catch (Exception e) {
        throw new CodeGenException(e.getMessage());
      }
    }

    return c;
  }

  /**
   * Write the body of the INSERT method
   *
   * @param dao TableDao
   * @param method JMethod
   * @throws CodeGenException
   */
  @Override
  public void writeInsertMethodBody(TableDao dao, JMethod method)
      throws CodeGenException {
    // Emits an insert body that may fetch sequence values first, runs the INSERT, rewrites Oracle
    // LOBs, reads generated keys back into the DTO, clears its modified flags and returns its key.
    try {
      String dtoVar = "dto";

      CodeWriter w = method.getCodeWriter();
      if (options.isGenerateTimingCode())
        w.writeStatement("long t1 = System.currentTimeMillis()");

      // A ResultSet variable is declared because the sequence fetch and getGeneratedKeys both
      // assign rs.
      writeDeclareSqlVars(w, true, false);
      w.writeTry();
        writeGetConnection(w);

        TableDaoColumn col[] = dao.getColumnList();

        // fetch the sequence value
        if (dbPlugin.supportsSequences()) {
          // The sequence value is fetched into the DTO before the INSERT is prepared, so the bind
          // code below sends the new key value.
          writeFetchSequenceValue(w, col, dbPlugin, dtoVar);
        }

        // write INSERT statement
        if (options.isGenerateDynamicInsertMethod())
          writeInsertDynamic(w, col, dbPlugin, dtoVar);
        else
          writeInsertStatic(w, col, dbPlugin, dtoVar);

        // Only the affected-row count is kept; the result is not checked against any expected
        // number.
        w.writeStatement("int rows = stmt.executeUpdate()");

        // handle CLOBS with Oracle
        if (dbPlugin instanceof Oracle9iPlugin && dao.hasClobColumn()) {
          // LOB columns were left unbound in the INSERT, so their content is written afterwards
          // through a SELECT FOR UPDATE on the new row's key.
          writeUpdateOracleClob(w, dao, col, dbPlugin, dtoVar);
        }

        if (options.isGenerateTimingCode())
          w.writeStatement("long t2 = System.currentTimeMillis()");
        DaoCodeGenHelper.generateLogging(options, w, constructRowsAffectedLogMessage(options));

        // get the updated value (for auto-increment column only)
        col = dao.getAutoIncrementColumnList();
        // Key read-back runs only when the plugin supports auto-increment and the table has such
        // columns; other tables get no generated-key code.
        if (dbPlugin.supportsAutoIncrement() && col.length > 0) {
          w.writeNewline();
          w.writeInlineComment("retrieve values from auto-increment columns");
          // read the generated keys
          w.writeStatement("rs = stmt.getGeneratedKeys()");
          // The emitted check guards against a driver returning null or an empty key set, in which
          // case the DTO keeps its pre-insert values.
          w.writeIf("rs != null && rs.next()");

          // Key i+1 of the generated-key set is read into auto-increment column i, so with two
          // such columns they are read from positions 1 and 2 in list order.
          for (int i = 0; i < col.length; i++) {
            try {
              // get handler
              JdbcTypeHandler t = dbPlugin.getJdbcTypeHandler(col[i]);
              // output code
              t.genFetchStatement(w, dtoVar, col[i].getJavaName(), RS, String.valueOf(i + 1), col[i].getPrecision(), col[i].getScale(), col[i].isNullable());
            } catch (DbTypeNotSupportedException e) {
              // An unsupported column type only logs a warning; no fetch code is emitted for it.
              typeNotSupported(w, e);
            }
          }
          w.closeBlock();
        }

        // reset the isModified flag on the DTO
        w.writeStatement("reset(dto)");

        // return the PK
        if (dao.hasPrimaryKey()) {
          // Without a primary key no return statement is emitted.
          w.writeStatement("return dto.createPk()");
        }

        DaoCodeGenHelper.generateExceptionHandling(w, DaoNaming.getDaoExceptionName(dao), options);
      // Arguments select no ResultSet close, a statement close and unprefixed variable names.
      writeFinally(w,false, true, false);
      w.close();
    } catch (Exception e) {
      // Generator failures are logged with their stack trace and rethrown as CodeGenException with
      // only the message.
      LogHelper.getDefaultLogger().error("internal error", e);
      throw new CodeGenException(e.getMessage());
    }
  }

  /**
   * write the statements needed to perform an INSERT based on a dynamic SQL statement
   * @param w CodeWriter
   * @param col TableDaoColumn[]
   * @param dbPlugin DbVendorPlugin
   * @param dtoVar String
   */
  protected void writeInsertDynamic(CodeWriter w, TableDaoColumn[] col, DbVendorPlugin dbPlugin, String dtoVar) throws Exception {
    // Emitted code builds the column list and the values list at runtime from the DTO attributes
    // flagged as modified.
    w.writeStatement("StringBuffer sql = new StringBuffer()");
    w.writeStatement("StringBuffer values = new StringBuffer()");
    w.writeStatement("sql.append( \"INSERT INTO \" + getTableName() + \" (\" )");
    w.writeStatement("int modifiedCount = 0");

    for (int i = 0; i < col.length; i++) {
      // Auto-increment columns are left out when the plugin says they aren't given explicitly; the
      // bind loop below uses the same test so placeholders and bindings line up.
      if (!col[i].isAutoIncrement() || !dbPlugin.autoIncrementNotExplicit()) {
        w.writeIf(dtoVar + ".is" + SourceHelper.capitalize(col[i].getJavaName()) + "Modified()");
        // A comma goes before every column after the first modified one; with only NAME and PRICE
        // modified, sql gets "NAME, PRICE" and values gets their two placeholders joined by ", ".
        w.writeIf("modifiedCount>0");
        w.writeStatement("sql.append( \", \" )");
        w.writeStatement("values.append( \", \" )");
        w.closeBlock();
        w.writeStatement("sql.append( \"" + col[i].getSqlName() + "\" )");
        // The placeholder comes from the plugin per column rather than a fixed question mark.
        w.writeStatement("values.append( " + '"' + dbPlugin.getColumnInsertUpdatePlaceholder(col[i]) + '"' + " )");
        w.writeStatement("modifiedCount++");
        w.closeBlock();
      }
    }

    // If no attribute was modified the generated method throws IllegalStateException instead of
    // running an empty INSERT.
    w.writeIf("modifiedCount==0");
    w.writeInlineComment("nothing to insert");
    w.writeStatement("throw new IllegalStateException( \"Nothing to insert\" )");
    w.closeBlock();

    w.writeStatement("sql.append( \") VALUES (\" )");
    w.writeStatement("sql.append( values )");
    w.writeStatement("sql.append( \")\" )");

    // prepare the statement
    if (dbPlugin.supportsAutoIncrement() && dao.hasAutoIncrementColumn()) {
      // Generated keys are requested only when a later getGeneratedKeys call will read them.
      w.writeStatement(STMT + " = " + CONN + ".prepareStatement( sql.toString(), Statement.RETURN_GENERATED_KEYS )");
    } else {
      w.writeStatement(STMT + " = " + CONN + ".prepareStatement( sql.toString() )");
    }

    w.writeStatement("int index = 1");
    for (int i = 0; i < col.length; i++) {
      if (!col[i].isAutoIncrement() || !dbPlugin.autoIncrementNotExplicit()) {
        // Oracle LOB columns get no bind and don't advance index, so the binding stays aligned
        // only if their placeholder takes no parameter.
        if ((col[i].getJdbcType() == Types.CLOB || col[i].getJdbcType() == Types.BLOB) && (dbPlugin instanceof Oracle9iPlugin)) {
          w.writeInlineComment("no need to bind value for LOB column");
        } else {
          // get the attribute type handler
          JdbcTypeHandler t = dbPlugin.getJdbcTypeHandler(col[i]);
          w.writeIf(dtoVar + ".is" + SourceHelper.capitalize(col[i].getJavaName()) + "Modified()");
          // Bindings use the same modified test and column order as the SQL build, and index++
          // gives positions 1, 2, ... in that order.
          t.genBindStatement(w, STMT, "index++", dtoVar, col[i].getJavaName(), col[i].getPrecision(), col[i].getScale(), col[i].isNullable(), false);
          w.closeBlock();
        }
      }
    }

    // The log line shows the built SQL and the DTO's string form.
    DaoCodeGenHelper.generateLogging(options, w, "\"Executing \" + sql.toString() + \" with values: \" + " + dtoVar);
  }


  /**
   * write the statements needed to perform an INSERT based on a static SQL statement
   * @param w CodeWriter
   * @param col TableDaoColumn[]
   * @param dbPlugin DbVendorPlugin
   * @param dtoVar String
   */
  protected void writeInsertStatic(CodeWriter w, TableDaoColumn[] col, DbVendorPlugin dbPlugin, String dtoVar) throws Exception {
    // Same generated-key rule as the dynamic variant, but against the prebuilt SQL_INSERT.
    if (dbPlugin.supportsAutoIncrement() && dao.hasAutoIncrementColumn()) {
      w.writeStatement(STMT + " = " + CONN + ".prepareStatement( SQL_INSERT, Statement.RETURN_GENERATED_KEYS )");
    } else {
      w.writeStatement(STMT + " = " + CONN + ".prepareStatement( SQL_INSERT )");
    }

    w.writeStatement("int index = 1");
    for (int i = 0; i < col.length; i++) {
      // Auto-increment columns the plugin excludes from INSERT get only a comment in the generated
      // code and no bind.
      if (col[i].isAutoIncrement() && dbPlugin.autoIncrementNotExplicit()) {
        w.writeInlineComment("no bind statement for auto increment column '" + col[i].getSqlName());
      } else {
        // Oracle LOB columns are skipped here and written later by writeUpdateOracleClob.
        if ((col[i].getJdbcType() == Types.CLOB || col[i].getJdbcType() == Types.BLOB) &&
                (dbPlugin instanceof Oracle9iPlugin)) {
          w.writeInlineComment("no need to bind value for LOB column");
        } else {
          // get the attribute type handler
          JdbcTypeHandler t = dbPlugin.getJdbcTypeHandler(col[i]);
          // Every other column is bound in list order, so SQL_INSERT from the plugin must hold
          // placeholders for exactly these columns in this order.
          t.genBindStatement(w, STMT, "index++", dtoVar, col[i].getJavaName(), col[i].getPrecision(), col[i].getScale(), col[i].isNullable(), col[i].isAutoIncrement());
        }
      }
    }

    DaoCodeGenHelper.generateLogging(options, w, "\"Executing \" + SQL_INSERT + \" with DTO: \" + " + dtoVar);
  }


  /**
   * Update LOB columns using a 'SELECT FOR UPDATE' statement.
   */
  protected void writeUpdateOracleClob(CodeWriter w, TableDao dao,
                                       TableDaoColumn col[], DbVendorPlugin dbPlugin, String dtoVar)
          throws Exception {
    // Emits code that turns off autocommit, locks the row's LOB columns, writes the DTO values
    // into the locators, commits and restores the old autocommit setting.
    w.writeNewline();
    w.writeInlineComment("Update CLOB columns");
    // disable autocommit
    w.writeStatement("boolean oldAutoCommitValue = " + CONN + ".getAutoCommit()");
    w.writeStatement(CONN + ".setAutoCommit(" + "false)");
    // construct SQL-SELECT
    StringBuffer sql = new StringBuffer();
    // The query is built at generation time as a Java literal; LOB columns DOC and IMG with key ID
    // give "SELECT DOC, IMG FROM " + getTableName() + " WHERE ID=? FOR UPDATE".
    sql.append("\"SELECT ");
    int count = 0;
    for (int i = 0; i < col.length; i++) {
      if (col[i].getJdbcType() == Types.CLOB || col[i].getJdbcType() == Types.BLOB) {
        if (count > 0) sql.append(", ");
        sql.append(col[i].getSqlName());
        count++;
      }
    }
    sql.append(" FROM ");
    sql.append("\" + getTableName() + \"");
    sql.append(" WHERE ");
    boolean first = true;
    for (int i = 0; i < col.length; i++) {
      // Key columns are taken in column-list order; the bind loop below walks the same order so
      // each ? gets its value.
      if (dao.isPrimaryKeyColumn(col[i].getSqlName())) {
        if (!first) sql.append(" AND ");
        sql.append(col[i].getSqlName());
        sql.append("=?");
        first = false;
      }
    }
    sql.append(" FOR UPDATE\"");
    w.writeStatement("String lobSQL = " + sql.toString());
    // bind parameters
    w.writeStatement("index = 1");
    DaoCodeGenHelper.generateLogging(options, w, "lobSQL");
    w.writeStatement("PreparedStatement lobStmt = " + CONN + ".prepareStatement( lobSQL )");
    for (int i = 0; i < col.length; i++) {
      if (dao.isPrimaryKeyColumn(col[i].getSqlName())) {
        // get the attribute type handler
        JdbcTypeHandler t = dbPlugin.getJdbcTypeHandler(col[i]);
        t.genBindStatement(w, "lobStmt", "index++", dtoVar, col[i].getJavaName(), col[i].getPrecision(), col[i].getScale(), col[i].isNullable(), col[i].isAutoIncrement());
      }
    }
    w.writeStatement("ResultSet lobRs = lobStmt.executeQuery()");
    // update LOBS
    w.writeStatement("int lobIndex = 1");
    // If no row matches the key, no LOB is written but the commit still runs.
    w.writeIf("lobRs.next()");
    // lobIndex advances in the same CLOB/BLOB order as the select list, so each locator pairs with
    // its DTO attribute.
    for (int i = 0; i < col.length; i++) {
      if (col[i].getJdbcType() == Types.CLOB) {
        w.writeStatement("super.updateClob( lobRs.getClob(lobIndex++), " + dtoVar + ".get" +
                SourceHelper.capitalize(col[i].getJavaName()) + "())");
      } else if (col[i].getJdbcType() == Types.BLOB) {
        w.writeStatement("super.updateBlob( lobRs.getBlob(lobIndex++), " + dtoVar + ".get" +
                SourceHelper.capitalize(col[i].getJavaName()) + "())");
      }
    }
    w.closeBlock();
    // commit
    w.writeStatement(CONN + ".commit()");
    // reset autocommit to old value
    w.writeStatement(CONN + ".setAutoCommit(oldAutoCommitValue)");
    // Logs a fixed message after the LOB update.
    DaoCodeGenHelper.generateLogging(options, w, "\"Updated LOB\"");
  }


  /**
   * write statements necessary to fetch a value from a sequence
   */
  protected void writeFetchSequenceValue(CodeWriter w, TableDaoColumn col[], DbVendorPlugin dbPlugin, String dtoVar)
          throws DbTypeNotSupportedException, InvalidMappingException {
    // Each column with a sequence name gets its own query, fetch and close, all on the shared stmt
    // and rs variables.
    for (int i = 0; i < col.length; i++)
      if (col[i].getSequenceName() != null) {

        // The schema name is passed only when the schema-name option is set; otherwise the plugin
        // gets null.
        String schemaName = options.isUseSchemaName() ? db.getSchemaName() : null;

        w.writeStatement(STMT + " = " + CONN + ".prepareStatement( \"" +
                dbPlugin.getSequenceExpression(schemaName, col[i]) + "\" )");
        w.writeStatement(RS + " = " + STMT + ".executeQuery()");
        w.writeIf(RS + ".next()");

        // create the fetch statement
        JdbcTypeHandler t = dbPlugin.getJdbcTypeHandler(col[i]);
        // The sequence value is read from result column 1 into the DTO attribute for this column.
        t.genFetchStatement(w, dtoVar, col[i].getJavaName(), RS, "1", col[i].getPrecision(), col[i].getScale(), col[i].isNullable());

        // Closing inside the if lets stmt be reassigned to the INSERT statement right after.
        w.writeStatement(RS + ".close()");
        w.writeStatement(STMT + ".close()");
        w.closeBlock();
      }
  }

  /**
   * Write the body of the UPDATE method
   *
   * @param dao TableDao
   * @param method JMethod
   * @throws CodeGenException
   */
  @Override
  public void writeUpdateMethodBody(TableDao dao, JMethod method)
      throws CodeGenException {
    // Emits an update body that binds DTO values and key values, runs the UPDATE, rewrites Oracle
    // LOBs and clears the DTO's modified flags.
    try {
      String pkVar = "pk";
      String dtoVar = "dto";

      CodeWriter w = method.getCodeWriter();
      if (options.isGenerateTimingCode())
        w.writeStatement("long t1 = System.currentTimeMillis()");

      // No ResultSet is declared because the update path reads no query results.
      writeDeclareSqlVars(w, false, false);
      w.writeTry();
        writeGetConnection(w);

        TableDaoColumn col[] = dao.getColumnList();

        // The dynamic variant sends only modified attributes; the static one sends every updatable
        // column through SQL_UPDATE.
        if (options.isGenerateDynamicUpdateMethod())
          writeUpdateDynamicBody(w, col, pkVar, dtoVar, dbPlugin);
        else
          writeUpdateStaticBody(w, col, pkVar, dtoVar, dbPlugin);

        w.writeStatement("int rows = stmt.executeUpdate()");

        // handle CLOBS with Oracle
        if (dbPlugin instanceof Oracle9iPlugin && dao.hasClobColumn()) {
          // LOB columns are left out of the SET binding, so they are written afterwards with the
          // lock-and-write code.
          writeUpdateOracleClob(w, dao, col, dbPlugin, dtoVar);
        }

        // reset the isModified flag on the DTO
        w.writeStatement("reset(dto)");

        // t2 is emitted after the DTO reset, so the timing includes the LOB step.
        if (options.isGenerateTimingCode())
          w.writeStatement("long t2 = System.currentTimeMillis()");
        DaoCodeGenHelper.generateLogging(options, w, constructRowsAffectedLogMessage(options));

        DaoCodeGenHelper.generateExceptionHandling(w, DaoNaming.getDaoExceptionName(dao), options);
      writeFinally(w, false, true, false);
      w.close();
    } catch (Exception e) {
      LogHelper.getDefaultLogger().error("internal error", e);
      throw new CodeGenException(e.getMessage());
    }
  }

  /**
   * Write the body of the UPDATE method, using a dynamic SQL statement
   *
   * @param w CodeWriter
   * @param col TableDaoColumn[]
   * @param pkVar String
   * @param dtoVar String
   */
  public void writeUpdateDynamicBody(CodeWriter w, TableDaoColumn[] col,
                                    String pkVar, String dtoVar,
                                    DbVendorPlugin dbPlugin)
          throws DbTypeNotSupportedException, InvalidMappingException {
    // Emitted code builds a SET list from modified attributes, appends the key WHERE clause, then
    // binds SET values followed by key values.
    w.writeStatement("StringBuffer sql = new StringBuffer()");
    w.writeStatement("sql.append( \"UPDATE \" + getTableName() + \" SET \" )");
    w.writeStatement("boolean modified = false");

    for (int i = 0; i < col.length; i++) {
      // Auto-increment columns appear in SET only when the plugin allows updating them; Oracle LOB
      // columns never do.
      if (!col[i].isAutoIncrement() || dbPlugin.autoIncrementUpdateable()) {
        if ((col[i].getJdbcType() == Types.CLOB || col[i].getJdbcType() == Types.BLOB) && (dbPlugin instanceof Oracle9iPlugin)) {
          w.writeInlineComment("no need to bind value for LOB column");
        } else {
          w.writeIf(dtoVar + ".is" + SourceHelper.capitalize(col[i].getJavaName()) + "Modified()");
          // The comma goes before every SET item after the first; with NAME and PRICE modified the
          // text becomes "NAME=?, PRICE=?".
          w.writeIf("modified");
          w.writeStatement("sql.append( \", \" )");
          w.closeBlock();
          w.writeStatement("sql.append( \"" + col[i].getSqlName() + "=?\" )");
          w.writeStatement("modified=true");
          w.closeBlock();
        }
      }
    }

    // The generated method returns without preparing a statement when nothing changed; the finally
    // block still runs and closes the connection if it was allocated.
    w.writeIf("!modified");
    w.writeInlineComment("nothing to update");
    w.writeStatement("return");
    w.closeBlock();

    // where clause
    StringBuffer whereClause = new StringBuffer();
    whereClause.append(" WHERE ");
    // With key columns ID and VER the clause is " WHERE ID=? AND VER=?".
    TableDaoColumn pk[] = dao.getPrimaryKeyColumnList();
    for (int i = 0; i < pk.length; i++) {
      if (i > 0)
        whereClause.append(" AND ");
      whereClause.append(pk[i].getSqlName() + "=?");
    }

    w.writeStatement("sql.append( \"" + whereClause.toString() + "\" )");

    DaoCodeGenHelper.generateLogging(options, w, "\"Executing \" + sql.toString() + \" with values: \" + " + dtoVar);

    // prepare statement
    w.writeStatement(STMT + " = " + CONN + ".prepareStatement( sql.toString() )");

    // bind SET parameters (only for the columns that can appear in the SET clause)
    w.writeStatement("int index = 1");
    // The two continue tests mirror the conditions of the SET loop above, so each SET placeholder
    // gets exactly one binding in the same order.
    for (int i = 0; i < col.length; i++) {
      if (col[i].isAutoIncrement() && !dbPlugin.autoIncrementUpdateable()) {
        continue;
      }
      if ((col[i].getJdbcType() == Types.CLOB || col[i].getJdbcType() == Types.BLOB) && (dbPlugin instanceof Oracle9iPlugin)) {
        continue;
      }
      JdbcTypeHandler t = dbPlugin.getJdbcTypeHandler(col[i]);
      w.writeIf(dtoVar + ".is" + SourceHelper.capitalize(col[i].getJavaName()) + "Modified()");
      t.genBindStatement(w, STMT, "index++", dtoVar, col[i].getJavaName(),
                         col[i].getPrecision(), col[i].getScale(), col[i].isNullable(), false);
      w.closeBlock();
    }

    // bind WHERE parameters
    for (int i = 0; i < pk.length; i++) {
      JdbcTypeHandler t = dbPlugin.getJdbcTypeHandler(pk[i]);
      t.genBindStatement(w, STMT, "index++", pkVar, pk[i].getJavaName(),
                         pk[i].getPrecision(), pk[i].getScale(), pk[i].isNullable(), false);
    }
  }

  /**
   * Write the body of the UPDATE method, using a static SQL statement
   *
   * @param w CodeWriter
   * @param col TableDaoColumn[]
   * @param pkVar String
   * @param dtoVar String
   */
  public void writeUpdateStaticBody(CodeWriter w, TableDaoColumn[] col,
                                    String pkVar, String dtoVar,
                                    DbVendorPlugin dbPlugin)
          throws DbTypeNotSupportedException, InvalidMappingException {
    // Emits static binding against SQL_UPDATE, whose SET placeholders must cover exactly the
    // columns bound in the loop below, in order.
    DaoCodeGenHelper.generateLogging(options, w, "\"Executing \" + SQL_UPDATE + \" with DTO: \" + " + dtoVar);

    // prepare statement
    w.writeStatement(STMT + " = " + CONN + ".prepareStatement( SQL_UPDATE )");

    // bind statements
    int updateColumnCount = 0;
    // SET values are bound at runtime positions through index++, while the count of them is also
    // tracked at generation time.
    w.writeStatement("int index=1");
    for (int i = 0; i < col.length; i++) {
      if (!col[i].isAutoIncrement() || dbPlugin.autoIncrementUpdateable()) {
        if ((col[i].getJdbcType() == Types.CLOB || col[i].getJdbcType() == Types.BLOB) && (dbPlugin instanceof Oracle9iPlugin)) {
          w.writeInlineComment("no need to bind value for LOB column");
        } else {
          JdbcTypeHandler t = dbPlugin.getJdbcTypeHandler(col[i]);
          t.genBindStatement(w, STMT, "index++", dtoVar, col[i].getJavaName(),
                  col[i].getPrecision(), col[i].getScale(), col[i].isNullable(), false);
          // This count lets the key bindings be given literal positions.
          updateColumnCount++;
        }
      }
    }

    // where clause
    TableDaoColumn pk[] = dao.getPrimaryKeyColumnList();
    // Key parameters get fixed positions after the SET parameters; with 4 SET columns and 2 key
    // columns they are bound at 5 and 6.
    for (int i = 0; i < pk.length; i++) {
      JdbcTypeHandler t = dbPlugin.getJdbcTypeHandler(pk[i]);
      t.genBindStatement(w, STMT, String.valueOf(updateColumnCount + i + 1), pkVar, pk[i].getJavaName(),
                         pk[i].getPrecision(), pk[i].getScale(), pk[i].isNullable(), false);
    }
  }

  /**
   * Write the body of the DELETE method
   *
   * @param dao TableDao
   * @param method JMethod
   * @throws CodeGenException
   */
  @Override
  public void writeDeleteMethodBody(TableDao dao, JMethod method)
      throws CodeGenException {
    // Emits a delete body that binds the key values into SQL_DELETE and runs it.
    try {
      String pkVar = "pk";

      CodeWriter w = method.getCodeWriter();
      if (options.isGenerateTimingCode())
        w.writeStatement("long t1 = System.currentTimeMillis()");

      writeDeclareSqlVars(w, false, false);
      w.writeTry();
        writeGetConnection(w);

        // The log line shows SQL_DELETE and the key object's string form.
        DaoCodeGenHelper.generateLogging(options, w, "\"Executing \" + SQL_DELETE + \" with PK: \" + pk");

        // prepare the statement
        w.writeStatement(STMT + " = " + CONN + ".prepareStatement( SQL_DELETE )");

        // bind the PK parameters
        TableDaoColumn col[] = dao.getPrimaryKeyColumnList();
        // Key columns are bound at literal positions 1..n in primary-key order, so SQL_DELETE must
        // list its placeholders in that order.
        for (int i = 0; i < col.length; i++) {
          JdbcTypeHandler t = dbPlugin.getJdbcTypeHandler(col[i]);
          t.genBindStatement(w, STMT, String.valueOf(i + 1), "pk", col[i].getJavaName(),
                             col[i].getPrecision(), col[i].getScale(), col[i].isNullable(), false);
        }

        // The row count is kept for the log message; a missing row is not treated as an error.
        w.writeStatement("int rows = stmt.executeUpdate()");

        if (options.isGenerateTimingCode())
          w.writeStatement("long t2 = System.currentTimeMillis()");
        DaoCodeGenHelper.generateLogging(options, w, constructRowsAffectedLogMessage(options));

        DaoCodeGenHelper.generateExceptionHandling(w, DaoNaming.getDaoExceptionName(dao),
                                                   options);
      // Closes the statement and, unless caller-supplied, the connection.
      writeFinally(w, false, true, false);
      w.close();
    } catch (Exception e) {
      LogHelper.getDefaultLogger().error("internal error", e);
      throw new CodeGenException(e.getMessage());
    }
  }

  /**
   * Write the body of a finder method
   * @param dao TableDao
   * @param finder TableDaoFinder
   * @param method JMethod
   * @throws CodeGenException
   */
  @Override
  public void writeFinderMethodBody(TableDao dao, TableDaoFinder finder,
                                    JMethod method)
      throws CodeGenException {
    // Emits a single statement that delegates to findByDynamicSelect with a SQL expression and an
    // Object array built from the finder's parameters.
    try {
      List fieldList;
      fieldList = new ArrayList();

      // determine which method to call in the base class
      StringBuffer delegate = new StringBuffer();
      // The call starts with the delegate name; constructFinderSqlStatement then appends the SQL
      // expression as its first argument.
      delegate.append(DYNAMIC_SQL_SELECT + "( ");
      // construct WHERE clause
      constructFinderSqlStatement(delegate, finder, fieldList);

      // The choice between null and an array depends on the method's declared parameters, not on
      // how many query parameters were found.
      if (method.getParameterList().length == 0)
        delegate.append(", null");
      else 
        delegate.append(", new Object[] { ");

      // bind parameters
      SqlColumn param[] = DaoCodeGenHelper.getSqlParameters(finder, fieldList);
      // Each parameter is turned into an object expression by its type handler and joined with ",
      // ".
      for (int i = 0; i < param.length; i++) {
        if (i > 0)
          delegate.append(", ");
        JdbcTypeHandler helper = dbPlugin.getJdbcTypeHandler(param[i]);
        delegate.append(helper.getBindObjectExpression(null, param[i].getJavaName()));
      }

      if (method.getParameterList().length == 0)
        delegate.append(" )");
      else
        delegate.append(" } )");

      CodeWriter w = method.getCodeWriter();
      String delegateCall = delegate.toString();
      // remove newlines and any consecutive concat quotation marks
      delegateCall = delegateCall.replaceAll("\n", "");
      // Removes the join between two adjacent literals, so "A" + "B" becomes "AB".
      delegateCall = delegateCall.replace("\" + \"", "");
      // Multi finders return the array as is, possibly of length zero.
      if (finder.isMultiFinder()) {
        w.writeStatement("return " + delegateCall);
      } else {
        w.writeStatement(dao.getJavaName() + " ret[] = " + delegateCall);
        // Single finders return the first row or null when none matched; any further rows are
        // ignored.
        w.writeStatement("return ret.length==0 ? null : ret[0]");
      }

      w.close();
    } catch (Exception e) {
      // Generator failures are logged and rethrown as CodeGenException with only the message.
      LogHelper.getDefaultLogger().error("internal error", e);
      throw new CodeGenException(e.getMessage());
    }
  }

  /**
   * Construct a SQL query statement from a TableDaoFinder
   */
  protected void constructFinderSqlStatement(StringBuffer buf, TableDaoFinder finder, List fieldList) {
    // Blank or whitespace-only SQL counts as no SQL, so the finder falls back to plain SQL_SELECT.
    boolean hasSql = finder.getSql() != null && finder.getSql().trim().length() > 0;
    // ORDER BY is only applied to multi finders; single finders ignore it.
    boolean isOrderByClause = finder.isMultiFinder() && finder.getOrderBy() != null &&
            finder.getOrderBy().trim().length() > 0;

    // Query type 1 appends the finder text as a WHERE clause to SQL_SELECT; any other type uses
    // the text as the whole statement and ignores the order-by.
    if (hasSql) {
      // get query
      String sql = JdbcCodeGenHelper.parseSqlQueryParams(finder.getSql(), fieldList);
      // generate code
      if (finder.getQueryType() == 1) {
        // Opens a literal after SQL_SELECT; with text NAME=? and order NAME the result is
        // SQL_SELECT + " WHERE NAME=? ORDER BY NAME".
        buf.append("SQL_SELECT" + " + \" WHERE ");
        buf.append(sql);
        // The literal is closed here only when no ORDER BY will be appended to it.
        if (!isOrderByClause)
          buf.append('"');
        if (isOrderByClause) {
          if (!hasSql)
            buf.append(" + \"");
          buf.append(" ORDER BY ");
          // Quotes in the order-by text are escaped so they can't end the emitted literal early.
          buf.append(JdbcCodeGenHelper.escapeQuotes(finder.getOrderBy()));
          buf.append('"');
        }
      } else {
        // SQL clause
        buf.append('"');
        // The parsed text is wrapped as a literal and used in place of SQL_SELECT.
        buf.append(sql);
        buf.append('"');
      }

    } else {
      // Without finder text the query is the full SQL_SELECT, plus an ORDER BY for multi finders
      // that have one.
      buf.append("SQL_SELECT");
      if (isOrderByClause) {
        buf.append(" + \"");
        buf.append(" ORDER BY ");
        buf.append(JdbcCodeGenHelper.escapeQuotes(finder.getOrderBy()));
        buf.append('"');
      }
    }
  }

  /**
   * create the fetchSingleResult() method
   */
  protected void createFetchSingleResult(JClass c, TableDao dao) {
    // Emits a helper that maps one row to a new DTO, or returns null on an empty result.
    String dtoClass = DaoNaming.getDtoName(dao);
    String dtoVar = "dto";

    JMethod m = c.createMethod(dtoClass, "fetchSingleResult");
    m.addParameter(new JParameter("ResultSet", RS));
    m.addException("SQLException");
    m.setJavaDoc("Fetches a single row from the result set");
    m.setProtected();
    CodeWriter w = m.getCodeWriter();

    // Only the first row is read; later rows are left in the result set.
    w.writeIf(RS + ".next()");
    w.writeStatement(dtoClass + " " + dtoVar + " = new " + dtoClass + "()");
    w.writeStatement("populateDto( dto, rs)");
    w.writeStatement("return dto");
    w.writeElse();
    w.writeStatement("return null;");
    w.closeBlock();
    w.close();
}

  /**
   * create the fetchMultiResults() method
   */
  protected void createFetchMultiResults(JClass c, TableDao dao) {
    // Emits a helper that maps every remaining row to a DTO and returns them as an array.
    String dtoClass = DaoNaming.getDtoName(dao);
    String dtoVar = "dto";

    JMethod m = c.createMethod(dtoClass + "[]", "fetchMultiResults");
    m.addParameter(new JParameter("ResultSet", RS));
    m.addException("SQLException");
    m.setJavaDoc("Fetches multiple rows from the result set");
    m.setProtected();
    CodeWriter w = m.getCodeWriter();

    w.writeStatement("Collection resultList = new ArrayList()");
    w.writeWhile(RS + ".next()");

    w.writeStatement(dtoClass + " " + dtoVar + " = new " + dtoClass + "()");
    w.writeStatement("populateDto( dto, rs)");
    w.writeStatement("resultList.add( dto )");

    w.closeBlock();
    // An empty result gives a zero-length array, which single finders turn into null.
    w.writeStatement(dtoClass + " ret[] = new " + dtoClass + "[ resultList.size() ]");
    w.writeStatement("resultList.toArray( ret )");
    w.writeStatement("return ret");

    w.close();
  }

  /**
   * create the populateDto() method
   */
  protected void createPopulateDto(JClass c, TableDao dao) {
    // Emits the helper that copies the current row into a DTO using the COLUMN_ index constants.
    JMethod m = c.createMethod("void", "populateDto");
    m.addParameter(new JParameter(DaoNaming.getDtoName(dao), "dto"));
    m.addParameter(new JParameter("ResultSet", RS));
    m.addException("SQLException");
    m.setJavaDoc("Populates a DTO with data from a ResultSet");
    m.setProtected();
    CodeWriter w = m.getCodeWriter();

    // fetch each column of the current row into the DTO
    TableDaoColumn col[] = dao.getColumnList();
    // One fetch per column, addressed by its COLUMN_ constant name rather than a literal number.
    for (int i = 0; i < col.length; i++) {
      try {
        // get helper
        JdbcTypeHandler helper = dbPlugin.getJdbcTypeHandler(col[i]);
        // output code
        helper.genFetchStatement(w, "dto", col[i].getJavaName(), "rs", COLUMN_PREFIX + JavaNaming.createConstantName(col[i].getJavaName()), col[i].getPrecision(), col[i].getScale(), col[i].isNullable());
      } catch (Exception e) {
        // Any failure for a column, not only an unsupported type, is logged and that column gets
        // no fetch code.
        typeNotSupported(w, e);
      }
    }

    // reset the modified flag on the DTO
    if (options.isGenerateIsModifiedMethods())
      w.writeStatement("reset(dto)");

    w.close();
  }

  /**
   * create the reset() method
   */
  protected void createResetDto(JClass c, TableDao dao) {
    // Emits a helper that clears each column's modified flag on a DTO.
    JMethod m = c.createMethod("void", "reset");
    m.addParameter(new JParameter(DaoNaming.getDtoName(dao), "dto"));
    m.setJavaDoc("Resets the modified attributes in the DTO");
    m.setProtected();
    CodeWriter w = m.getCodeWriter();

    // clear the modified flag of each column
    TableDaoColumn col[] = dao.getColumnList();
    // With the isModified option off the generated reset method has an empty body, although it is
    // still called by insert and update.
    for (int i = 0; i < col.length; i++) {
      if (options.isGenerateIsModifiedMethods())
        w.writeStatement("dto.set" + SourceHelper.capitalize(col[i].getJavaName()) + "Modified( false )");
    }

    w.close();
  }

  /**
   * Log a warning that the column type is not supported
   * @param w CodeWriter
   * @param e Exception
   */
  protected static void typeNotSupported(CodeWriter w, Exception e) {
    // Only logs at info level; nothing is written to the code writer.
    LogHelper.getDefaultLogger().info("Warning! " + e.getMessage());
  }

  /**
   * Create a method that executes an arbitrary SQL WHERE clause or a SELECT statement
   * @param dbPlugin DbVendorPlugin
   * @param c JClass
   * @param dao TableDao
   * @param options J2seProviderOptions
   * @param impl boolean
   * @param select boolean
   * @throws DbTypeNotSupportedException
   * @throws InvalidMappingException
   * @throws CodeGenException
   */
  protected void createDynamicSqlFinder(DbVendorPlugin dbPlugin, JClass c,
                                                TableDao dao, J2seProviderOptions options, boolean impl,
                                                boolean select)
          throws DbTypeNotSupportedException, InvalidMappingException,
          CodeGenException {
    // Emits a finder that takes SQL text and positional parameters; the select form runs the text
    // as given, the where form appends it after SQL_SELECT.
    String dtoClass = DaoNaming.getDtoName(dao);
    String multiReturnType = null;

    multiReturnType = dtoClass + "[]";

    // The select flag picks which of the two method names this call creates.
    JMethod m = c.createMethod(multiReturnType, (select ? DYNAMIC_SQL_SELECT : DYNAMIC_SQL_WHERE));
    m.setExceptionList(new String[]{
            DaoNaming.getDaoExceptionName(dao)
    });
    m.setJavaDoc("Returns all rows from the " + dao.getSqlName() +
                 " table that match the specified arbitrary SQL statement");
    m.addParameter(new JParameter("String", "sql"));
    m.addParameter(new JParameter("Object[]", "sqlParams"));
    // Outside the implementation only the signature is created.
    if (impl) {
      CodeWriter w = m.getCodeWriter();
      writeDeclareSqlVars(w, true, false);
      w.writeTry();
        writeGetConnection(w);

        if (select)
          writeDeclareSqlWithSelect(w);
        else
          writeDeclareSqlWithWhere(w);

        w.writeNewline();
        DaoCodeGenHelper.generateLogging(options, w, "\"Executing \" + SQL");
        w.writeInlineComment("prepare statement");
        w.writeStatement(STMT + " = " + CONN + ".prepareStatement( SQL )");
        // The maxRows field limits the rows the driver returns; 0 means no limit.
        w.writeStatement("stmt.setMaxRows( maxRows )");
        w.writeNewline();
        w.writeInlineComment("bind parameters");
        // Parameters are bound with setObject at positions 1..n; a null array binds nothing.
        w.writeFor("int i=0", "sqlParams!=null && i<sqlParams.length", "i++");
        w.writeStatement("stmt.setObject( i+1, sqlParams[i] )");
        w.closeBlock();
        w.writeNewline();
        w.writeStatement(RS + " = " + STMT + ".executeQuery()");
        w.writeNewline();
        w.writeInlineComment("fetch the results");
        // Results are mapped through fetchMultiResults, so the query must return columns in
        // SQL_SELECT order for the COLUMN_ indexes to match.
        w.writeStatement("return fetchMultiResults(rs)");
        DaoCodeGenHelper.generateExceptionHandling(w, DaoNaming.getDaoExceptionName(dao), options);
      // Closes the result set, statement and, unless caller-supplied, the connection.
      writeFinally(w, true, true, false);
      w.close();
    }

  }

  /**
   * Emits a SQL variable holding the caller's full statement unchanged.
   */
  protected void writeDeclareSqlWithSelect(CodeWriter w) {
    StringBuffer sqlSelect = new StringBuffer();
    sqlSelect.append("final String SQL = sql");
    w.writeInlineComment("construct the SQL statement");
    w.writeStatement(sqlSelect.toString());
    w.writeNewline();
  }

  /**
   * Emits a SQL variable that puts the caller's text after SQL_SELECT and a WHERE keyword.
   */
  protected void writeDeclareSqlWithWhere(CodeWriter w) {
    StringBuffer sqlSelect = new StringBuffer();
    sqlSelect.append("final String SQL = SQL_SELECT");
    sqlSelect.append(" + \" WHERE \" + ");
    sqlSelect.append("sql");
    w.writeInlineComment("construct the SQL statement");
    w.writeStatement(sqlSelect.toString());
    w.writeNewline();
  }

  /**
   * Emitted code uses the stored userConn when one was supplied and otherwise asks ResourceManager
   * for a new connection.
   */
  protected void writeGetConnection(CodeWriter w) {
    w.writeInlineComment("get the user-specified connection or get a connection from the ResourceManager");
    w.writeStatement("conn = " + IS_CONN_VAR + " ? userConn : ResourceManager.getConnection()");
    w.writeNewline();
  }

  /**
   * Declares the variables all emitted bodies rely on; with prefix true each name gets a leading
   * underscore, and writeFinally must be given the same prefix flag.
   */
  protected void writeDeclareSqlVars(CodeWriter w, boolean declareResultSet, boolean prefix) {
    String isConnVar = prefix ? ("_" + IS_CONN_VAR) : IS_CONN_VAR;
    String connVar = prefix ? ("_" + CONN) : CONN;
    String stmtVar = prefix ? ("_" + STMT) : STMT;
    String rsVar = prefix ? ("_" + RS) : RS;

    w.writeInlineComment("declare variables");
    // Final because the connection choice and the finally block both depend on it and must see the
    // same value.
    w.writeStatement("final boolean " + isConnVar + " = (userConn != null)");
    w.writeStatement("Connection " + connVar + " = null");
    w.writeStatement("PreparedStatement " + stmtVar + " = null");

    if (declareResultSet)
      w.writeStatement("ResultSet " + rsVar + " = null");
    w.writeNewline();
  }

  /**
   * Ends the try opened by writeTry with a finally block that closes the requested resources and
   * leaves a caller-supplied connection open.
   */
  protected void writeFinally(CodeWriter w, boolean rs, boolean stmt, boolean prefix) {
    String isConnVar = prefix ? ("_" + IS_CONN_VAR) : IS_CONN_VAR;
    String connVar = prefix ? ("_" + CONN) : CONN;
    String stmtVar = prefix ? ("_" + STMT) : STMT;
    String rsVar = prefix ? ("_" + RS) : RS;

    w.writeFinally();

    if (rs)
      w.writeStatement("ResourceManager.close(" + rsVar + ")");

    if (stmt)
      w.writeStatement("ResourceManager.close(" + stmtVar + ")");

    // A caller-supplied connection stays open so later DAO calls can keep using it.
    w.writeIf("!" + isConnVar);
    w.writeStatement("ResourceManager.close(" + connVar + ")");
    w.closeBlock();

    // Closes the finally block itself.
    w.closeBlock();
  }

  /**
   * Get the string that should be inserted into the DAO factory to pass function argument to the DAO constructor
   * @return String
   */
  @Override
  public String getDaoFactoryParameterString() {
    // The factory passes the DAO's userConn name to the generated constructor.
    return "userConn";
  }
}
