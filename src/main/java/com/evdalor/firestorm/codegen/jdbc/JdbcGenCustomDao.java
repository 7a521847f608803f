/*
 * Generates the Java source of a custom-SQL DAO, either as an interface or, when impl is true, as
 * an implementation class whose methods run the DAO's SQL over JDBC. generate creates the class
 * shell and then adds executeDynamicSQL, an execute method that forwards to it with the SQL
 * constant, and, for type 1 DAOs, a dynamic WHERE finder. Each of these adders creates the method
 * signature in both modes and returns before writing a body when impl is false. The protected
 * write helpers emit shared fragments: variable declarations, connection lookup, SQL assembly and
 * the finally block that releases resources.
 */
package com.evdalor.firestorm.codegen.jdbc;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.Product;
import com.evdalor.firestorm.api.InvalidMappingException;
import com.evdalor.firestorm.api.JdbcTypeHandler;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.database.DbTypeNotSupportedException;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.project.dom.CustomDao;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.SqlColumn;
import com.evdalor.firestorm.project.dom.SqlParameter;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JdbcGenCustomDao
{

  //********************************************************************************
  //****** PROTECTED CONSTANTS *****************************************************
  //********************************************************************************

  protected static final String IS_CONN_VAR = "isConnSupplied";
  /**
   * Method names of the dynamic finder; createDynamicSqlFinder picks DYNAMIC_SQL_SELECT when
   * select is true and DYNAMIC_SQL_WHERE otherwise.
   */
  protected static final String DYNAMIC_SQL_SELECT = "findByDynamicSelect";
  protected static final String DYNAMIC_SQL_WHERE = "findByDynamicWhere";
  /**
   * Names of local variables in generated method bodies. writeGetConnection and the declarations
   * in createExecuteDynamicSqlMethod spell some of these names out literally, so a change here
   * must be matched there.
   */
  protected static final String CONN = "conn";
  protected static final String RS = "rs";
  protected static final String STMT = "stmt";


  /**
   * Builds one DAO type, with impl choosing implementation or interface, and returns the JClass
   * without writing it out here.
   */
  public static JClass generate ( DbVendorPlugin dbPlugin, Project project, J2seProviderOptions options, CustomDao dao, boolean impl )
    throws DbTypeNotSupportedException, InvalidMappingException, IOException, CodeGenException
  {
    String daoName = DaoNaming.getDaoName(dao);
    JClass c;
    if ( impl )
    {
      // The implementation is named <daoName>Impl in the impl package, extends the generated DAO
      // base class and implements the interface of the same DAO name, which the wildcard import of
      // the DAO package brings in.
      c = SourceFactory.createClass( options.getDaoImplPackageName()+"."+daoName+"Impl" );
      c.setSuperClass( DaoNaming.getDaoBaseClassName() );
      c.addImport( options.getDaoPackageName()+".*" );
      c.addImport( options.getDtoPackageName()+".*" );
      c.addImplements( daoName );
      // Every generated method reads userConn: a non-null value is used as the connection and is
      // never closed by the DAO.
      JAttribute attr = c.createAttribute("java.sql.Connection","userConn");
      attr.setProtected();
      attr.setJavaDoc("The factory class for this DAO has two versions of the create() method - one that\n" +
                     "takes no arguments and one that takes a Connection argument. If the Connection version\n" +
                     "is chosen then the connection will be stored in this attribute and will be used by all\n" +
                     "calls to this DAO, otherwise a new Connection will be allocated for each operation.");
      c.createConstructor();
      c.createConstructor( new JAttribute [] { attr } );
      if ( options.getLogging() == CommonOptions.LOGGING_LOG4J )
      {
        DaoCodeGenHelper.configureLog4j( c, dao );
      }
      c.addImport( "java.sql.Connection" );
      c.addImport( "java.sql.PreparedStatement" );
      c.addImport( "java.sql.ResultSet" );
      c.addImport( "java.sql.SQLException" );
      c.addImport( "java.sql.Time" );
      c.addImport( "java.sql.Timestamp" );
      c.addImport( "java.util.List" );
      c.addImport( "java.util.ArrayList" );
    }
    else
    {
      // The interface is placed in the root package followed by ".dao".
      c = SourceFactory.createClass( options.getRootPackageName()+".dao", daoName );
      c.setInterface( true );
    }

    LogHelper.getDefaultLogger().info("Generating "+c.getClassName());
    c.addImport( "java.math.*" );
    c.addImport( "java.util.Date" );
    c.addImport( options.getRootPackageName()+".exceptions.*" );

    if ( impl )
    {
      String sql = dao.getSql();
      List fieldList = new ArrayList();
      // parseSqlQueryParams returns the SQL rewritten for JDBC and fills fieldList with the
      // parameter names it finds; only the rewritten text is used here, while
      // createExecuteDynamicSqlMethod repeats the parse to get the names in binding order.
      String jdbcSql = JdbcCodeGenHelper.parseSqlQueryParams(sql, fieldList);
      JAttribute attr = c.createAttribute( "String", "SQL" );
      attr.setPublic();
      attr.setStatic(true);
      attr.setFinal(true);
      // The rewritten SQL is embedded verbatim between double quotes and becomes the public
      // constant that execute passes to executeDynamicSQL.
      attr.setInitialValue("\""+jdbcSql+"\"");
      attr.setJavaDoc("This is the SQL statement defined for this Custom SQL "+Product.DAO_TERM);
    }

    createExecuteDynamicSqlMethod( options, dbPlugin, dao, c, impl );
    createExecuteMethod( options, dbPlugin, dao, c, impl );

    // Only DAOs of type 1 get the finder; select is passed as false, so the caller's fragment is
    // merged into the WHERE clause of SQL.
    if ( dao.getType() == 1 )
    {
      createDynamicSqlFinder( dbPlugin, c, dao, options, impl, false ); // where clause dynamic sql
    }

    return c;
  }



  /**
   * Adds the DAO's execute method, whose signature comes from createCustomDaoExecuteMethod. In the
   * implementation its one-line body forwards to executeDynamicSQL with SQL followed by every
   * parameter in declaration order: for parameters id and name it is return executeDynamicSQL(
   * SQL, id, name );. executeDynamicSQL takes the same list with sql prepended, so the arguments
   * line up.
   */
  protected static void createExecuteMethod( CommonOptions options, DbVendorPlugin dbPlugin, CustomDao dao, JClass c, boolean impl )
    throws IOException
  {
    JMethod m = DaoCodeGenHelper.createCustomDaoExecuteMethod( c, dao, options );
    if ( ! impl ) return;

    StringBuffer buf = new StringBuffer();
    buf.append("return executeDynamicSQL( SQL");
    JParameter [] param = m.getParameterList();
    for ( int i=0; i<param.length; i++ )
    {
      buf.append(", ");
      buf.append(param[i].getName());
    }
    buf.append(" );");
    CodeWriter w = m.getCodeWriter();
    w.writeStatement( buf.toString() );
    w.close();
  }


  /**
   * Adds executeDynamicSQL, the method that actually runs the statement. Its signature is the
   * execute signature renamed and with sql inserted first, so the interface declares it too before
   * the impl check. The body gets a connection, binds the DAO parameters in the order they appear
   * in the DAO's SQL, runs the statement, maps the result and then closes resources.
   */
  protected static void createExecuteDynamicSqlMethod( CommonOptions options, DbVendorPlugin dbPlugin, CustomDao dao, JClass c, boolean impl )
    throws DbTypeNotSupportedException, InvalidMappingException
  {
    String dtoName = DaoNaming.getDtoName( dao );
    String daoException = DaoNaming.getDaoExceptionName( dao );

    JMethod m = DaoCodeGenHelper.createCustomDaoExecuteMethod( c, dao, options );

    m.setName( "executeDynamicSQL" );
    JParameter [] oldParam = m.getParameterList();
    // The new array is one longer: (a, b) becomes (sql, a, b), with each old parameter shifted up
    // one slot.
    JParameter [] newParam = new JParameter [ oldParam.length + 1 ];
    newParam[0] = new JParameter("String","sql");
    for ( int i=0; i<oldParam.length; i++ ) newParam[i+1] = oldParam[i];
    m.setParameterList( newParam );

    if ( ! impl ) return;

    CodeWriter w = m.getCodeWriter();

    String isConnVariable = IS_CONN_VAR;
    // This flag is fixed before the try so that the finally block knows whether the connection
    // belongs to the caller: a supplied userConn is used and left open, while a connection from
    // ResourceManager is closed afterwards.
    w.writeStatement( "final boolean "+isConnVariable+" = (userConn != null)" );
    w.writeStatement( "Connection conn = null" );
    w.writeStatement( "PreparedStatement stmt = null" );
    w.writeStatement( "ResultSet rs = null" );
    w.writeTry();
    w.writeIf( isConnVariable );
    w.writeStatement( "conn = userConn" );
    w.writeElse();
    w.writeStatement( "conn = ResourceManager.getConnection()" );
    w.closeBlock();



    String sql = dao.getSql();

    // parse the SQL statement and identify all parameter names
    List fieldList = new ArrayList();
    // Only the list of names is kept; the rewritten SQL text is already in the SQL constant that
    // execute passes in as sql.
    JdbcCodeGenHelper.parseSqlQueryParams( sql, fieldList );

    // The generated log line prints the runtime sql argument.
    DaoCodeGenHelper.generateLogging( options, w, "\"Executing \" + sql" );

    // write the line of code that executes the statement
    StringBuffer execStmt = new StringBuffer();
    execStmt.append( "stmt = conn.prepareStatement(sql);" );
    w.writeStatement( execStmt.toString() );

    // iterate through all parameters in the SQL statement and write binding code
    int paramNumber = 1;
    // JDBC parameter indexes start at 1 and follow the order of the names in fieldList.
    Iterator iter = fieldList.iterator();
    while ( iter.hasNext() )
    {
      String fieldName = (String) iter.next();   // one of the parameters in the SQL query
      SqlParameter bindParam = dao.getParameter(fieldName);
      // A name in the SQL with no matching DAO parameter stops generation with a RuntimeException
      // that names the DAO and the field.
      if ( bindParam == null )
      {
        throw new RuntimeException( "The SQL statement for the custom DAO '" + dao.getJavaName() + "' contains a field '"+fieldName+"' which is not defined in the DAO parameter list" );
      }
      JdbcTypeHandler typeHelper = dbPlugin.getJdbcTypeHandler( bindParam );
      // If the plugin returns no handler, no bind call is written for that parameter, but
      // paramNumber still advances, so later parameters keep their positions.
      if ( typeHelper != null )
      {
        typeHelper.genBindStatement( w, STMT, String.valueOf(paramNumber), null, bindParam.getJavaName(), bindParam.getPrecision(), bindParam.getScale(), false, false );
      }
      paramNumber++;
    }

    // Type 2 DAOs return the row count from executeUpdate; every other type runs a query.
    if ( dao.getType() == 2 )
    { // INSERT/UPDATE/DELETE
      w.writeStatement("return stmt.executeUpdate()");
    }
    else
    { // SELECT
      w.writeStatement("rs = stmt.executeQuery()");
      // A multi-row DAO collects one DTO per row and returns them as an array, which is empty when
      // no row matches; a single-row DAO returns the first row's DTO, or null when there is none.
      if ( dao.isMultiRow() )
      {
        w.writeStatement("List list = new ArrayList()");
        w.writeWhile( "rs.next()" );
        writeFetchDto( w, dao, dtoName, dbPlugin );
        w.writeStatement("list.add( dto )");
        w.closeBlock();
        w.writeStatement( dtoName+" ret[] = new "+dtoName+"[ list.size() ]" );
        w.writeStatement( "list.toArray( ret )" );
        w.writeStatement( "return ret" );
      }
      else
      {
        w.writeIf( "rs.next()" );
        writeFetchDto( w, dao, dtoName, dbPlugin );
        w.writeStatement( "return dto" );
        w.writeElse();
        w.writeStatement( "return null" );
        w.closeBlock();
      }
    }

    // Its output is written after the try body and before the finally block, so it belongs to the
    // same try statement.
    DaoCodeGenHelper.generateExceptionHandling( w, daoException, options );

    // The statement is always closed, and the connection only when the caller did not supply it;
    // the last closeBlock ends the finally block.
    w.writeFinally();
    w.writeStatement( "ResourceManager.close(stmt)" );
    w.writeIf( "!"+IS_CONN_VAR );
    w.writeStatement( "ResourceManager.close(conn)" );
    w.closeBlock();

    w.closeBlock();
    w.close();
  }


  /**
   * Writes code that declares a local dto of type dtoName and fills it from rs, reading columns by
   * 1-based position in the order the DAO's result set lists them: the first column is read with
   * index "1", the third with "3". The surrounding code must already declare rs, and it refers to
   * the result as dto afterwards.
   */
  protected static void writeFetchDto( CodeWriter w, CustomDao dao, String dtoName, DbVendorPlugin dbPlugin )
    throws InvalidMappingException, DbTypeNotSupportedException
  {
    w.writeStatement( dtoName + " dto = new " +dtoName +"()");
    SqlColumn [] col = dao.getResultSet().getColumnList();
    for ( int i=0; i<col.length; i++ )
    {
      JdbcTypeHandler typeHelper = dbPlugin.getJdbcTypeHandler( col[i] );
      typeHelper.genFetchStatement(w,"dto",col[i].getJavaName(),"rs",String.valueOf(i+1),col[i].getPrecision(),col[i].getScale(),col[i].isNullable() );
    }
  }






  //********************************************************************************
  //****** DYNAMIC SQL METHODS *****************************************************

  protected static void createDynamicSqlFinder( DbVendorPlugin dbPlugin, JClass c, CustomDao dao, J2seProviderOptions options, boolean impl, boolean select )
    throws DbTypeNotSupportedException, InvalidMappingException, CodeGenException
  {
    // Adds findByDynamicSelect or findByDynamicWhere with the parameters (String sql, Object[]
    // sqlParams), returning an array for multi-row DAOs and a single DTO otherwise.
    String dtoClass = DaoNaming.getDtoName(dao);

    String multiReturnType = null;
    multiReturnType = dtoClass + "[]";

    JMethod m = c.createMethod( dao.isMultiRow() ? multiReturnType : dtoClass, select ? DYNAMIC_SQL_SELECT : DYNAMIC_SQL_WHERE );
    m.setExceptionList( new String [] { DaoNaming.getDaoExceptionName( dao ) } );
    m.setJavaDoc( "Returns all rows from the "+dao.getJavaName()+" table that match the specified arbitrary SQL statement" );
    m.addParameter( new JParameter( "String", "sql" ) );
    m.addParameter( new JParameter( "Object[]", "sqlParams" ) );
    if ( ! impl ) return;

    CodeWriter w = m.getCodeWriter();

    // declare variables
    writeDeclareSqlVars(w,true,false);

    w.writeTry();

    // get connection
    writeGetConnection(w);

    // sqlVar names the variable that holds the final statement: SQL when select is true, where
    // writeDeclareSqlWithSelect declares a local SQL from the argument, or _SQL when the argument
    // is merged into the class constant SQL.
    String sqlVar = "SQL";

    // construct SQL statement
    if ( select )
    {
      writeDeclareSqlWithSelect(w);
    }
    else
    {
      writeDeclareSqlWithWhere(w);
      sqlVar = "_SQL";
    }

    w.writeNewline();
    DaoCodeGenHelper.generateLogging( options, w, "\"Executing \" + "+sqlVar );

    w.writeInlineComment("prepare statement");
    w.writeStatement( "stmt = conn.prepareStatement( "+sqlVar+" )" );
    w.writeNewline();

    w.writeInlineComment("bind parameters");
    // Each element of sqlParams is bound with setObject at i+1, so sqlParams[0] fills the first
    // placeholder; a null array binds nothing.
    w.writeFor( "int i=0", "sqlParams!=null && i<sqlParams.length", "i++" );
    w.writeStatement("stmt.setObject( i+1, sqlParams[i] )" );
    w.closeBlock();

    w.writeNewline();
    w.writeStatement("rs = stmt.executeQuery()");
    w.writeNewline();

    String dtoName = dao.getJavaName();

    if ( dao.isMultiRow() )
    {
      w.writeStatement( "List list = new ArrayList()" );
      w.writeWhile( "rs.next()" );
      writeFetchDto( w, dao, dtoName, dbPlugin );
      w.writeStatement( "list.add( dto )" );
      w.closeBlock();
      w.writeStatement( dtoName+" ret[] = new "+dtoName+"[ list.size() ]" );
      w.writeStatement( "list.toArray( ret )" );
      w.writeStatement( "return ret" );
    }
    else
    {
      w.writeIf( "rs.next()" );
      writeFetchDto( w, dao, dtoName, dbPlugin );
      w.writeStatement( "return dto" );
      w.writeElse();
      w.writeStatement( "return null" );
      w.closeBlock();
    }

    DaoCodeGenHelper.generateExceptionHandling( w, DaoNaming.getDaoExceptionName( dao ), options );

    // rs and stmt are both closed, and prefix false matches the unprefixed names declared by
    // writeDeclareSqlVars(w,true,false).
    writeFinally(w,true,true,false);
    w.close();
  }




  //********************************************************************************
  //****** HELPER METHODS **********************************************************



  protected static void writeDeclareSqlVars( CodeWriter w, boolean declareResultSet, boolean prefix )
  {
    // prefix switches every name to an underscore form, such as _conn instead of conn;
    // writeFinally takes the same flag and must get the same value.
    String isConnVar  = prefix ? "_isConnSupplied"   : IS_CONN_VAR;
    String connVar    = prefix ? "_conn"  : CONN;
    String stmtVar    = prefix ? "_stmt"  : STMT;
    String rsVar      = prefix ? "_rs"    : RS;
    w.writeInlineComment("declare variables");
    w.writeStatement( "final boolean "+isConnVar+" = (userConn != null)" );
    w.writeStatement( "Connection "+connVar+" = null" );
    w.writeStatement( "PreparedStatement "+stmtVar+" = null" );
    // Code that produces no result set can skip the rs declaration, and the matching writeFinally
    // call should then pass rs as false.
    if ( declareResultSet )
    {
      w.writeStatement( "ResultSet "+rsVar+" = null" );
    }
    w.writeNewline();
  }

  protected static void writeGetConnection( CodeWriter w )
  {
    w.writeInlineComment("get the user-specified connection or get a connection from the ResourceManager");
    // Uses the unprefixed names isConnSupplied, conn and userConn, so it fits only after
    // writeDeclareSqlVars with prefix false and inside the try.
    w.writeStatement( "conn = isConnSupplied ? userConn : ResourceManager.getConnection()" );
    w.writeNewline();
  }

  protected static void writeDeclareSqlWithSelect( CodeWriter w )
  {
    StringBuffer sqlSelect = new StringBuffer();
    // The select variant takes the caller's whole statement as it is; the local named SQL shadows
    // the class constant inside the method.
    sqlSelect.append("final String SQL = sql");
    w.writeInlineComment("construct the SQL statement");
    w.writeStatement(sqlSelect.toString());
    w.writeNewline();
  }

  protected static void writeDeclareSqlWithWhere( CodeWriter w )
  {
    w.writeInlineComment("construct the SQL statement");
    w.writeStatement( "String _SQL = SQL" );
    // Upper-casing finds WHERE whatever its case; sqlindex is the space before WHERE, so
    // sqlindex+7 is just past " WHERE ".
    w.writeStatement( "int sqlindex = SQL.toUpperCase().indexOf(\" WHERE \")" );
    w.writeIf("sqlindex >= 0");
      w.writeStatement("StringBuffer s = new StringBuffer(_SQL)");
      // both conditions in parentheses, so that an OR in either keeps the other; the existing one ends before GROUP BY, HAVING, ORDER BY or LIMIT
      w.writeStatement("java.util.regex.Matcher end = java.util.regex.Pattern.compile(\"(?i)\\\\s(GROUP\\\\s+BY|HAVING|ORDER\\\\s+BY|LIMIT)\\\\s\").matcher(SQL)");
      // The ")" goes in first, at the whitespace before the first GROUP BY, HAVING, ORDER BY or
      // LIMIT after sqlindex, or at the end of the statement; inserting it before the "(" keeps
      // sqlindex+7 valid. With SQL SELECT * FROM T WHERE a=? ORDER BY b and sql x=1, the result is
      // SELECT * FROM T WHERE (x=1) AND (a=?) ORDER BY b.
      w.writeStatement("s.insert(end.find(sqlindex) ? end.start() : SQL.length(), \")\")");
      w.writeStatement("s.insert(sqlindex+7, \"(\"+sql+\") AND (\")");
      w.writeStatement("_SQL = s.toString()");
    w.writeElse();
      // When SQL has no WHERE, the argument becomes the whole WHERE clause, appended at the end.
      w.writeStatement("_SQL = SQL + \" WHERE \" + sql");
    w.closeBlock();
    w.writeNewline();
  }

  /**
   * Writes a finally block that closes rs and stmt when their flags are set, and the connection
   * only when it was not supplied; the last closeBlock ends the finally block itself.
   */
  protected static void writeFinally( CodeWriter w, boolean rs, boolean stmt, boolean prefix )
  {
    String isConnVar  = prefix ? "_isConnSupplied"   : IS_CONN_VAR;
    String connVar    = prefix ? "_conn"  : CONN;
    String stmtVar    = prefix ? "_stmt"  : STMT;
    String rsVar      = prefix ? "_rs"    : RS;
    w.writeFinally();
    if (rs)
    {
      w.writeStatement( "ResourceManager.close("+rsVar+")" );
    }
    if (stmt)
    {
      w.writeStatement( "ResourceManager.close("+stmtVar+")" );
    }
    w.writeIf( "!"+isConnVar );
    w.writeStatement( "ResourceManager.close("+connVar+")" );
    w.closeBlock();
    w.closeBlock();
  }




}
