/*
 * Adapts the table-DAO generator for SQL Server by adding a `CallableStatement` import to the base
 * output and replacing the insert method body. The insert body prepares `SQL_INSERT` as a callable
 * statement and binds each non-auto-increment column from the DTO. It then executes the statement,
 * walks every result returned to copy IDENTITY values back into the DTO, and returns the DTO's
 * primary key when the table has one.
 */
package com.evdalor.firestorm.codegen.jdbc;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.api.InvalidMappingException;
import com.evdalor.firestorm.api.JavaNaming;
import com.evdalor.firestorm.api.JdbcTypeHandler;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.database.DbTypeNotSupportedException;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.helper.CodeWriter;

public class JdbcGenTableDaoForSqlServer extends JdbcGenTableDao {
	public JdbcGenTableDaoForSqlServer(
			Database db, DbVendorPlugin dbPlugin, TableDao dao, J2seProviderOptions options ) {
		super( db, dbPlugin, dao, options );
	}
	
	// ===================================================================
	
	@Override
	public JClass generate( boolean j2eeMode, boolean impl ) 
			throws CodeGenException {
		JClass c = super.generate( j2eeMode, impl );
		c.addImport( "java.sql.CallableStatement" );
		return c;
	}

	@Override
	public void writeInsertMethodBody(
			TableDao dao, JMethod method )
			throws CodeGenException {
		try {
			String dtoVar = "dto";
			CodeWriter w = method.getCodeWriter();
			// Start time is captured only when timing code is enabled.
			if ( options.isGenerateTimingCode() ) {
				w.writeStatement( "long t1 = System.currentTimeMillis()" );
			}
			writeDeclareSqlVarsForInsert(w, true);
			w.writeTry();
			writeGetConnection(w);

			TableDaoColumn[] col = dao.getColumnList();
			w.writeStatement("stmt = conn.prepareCall( SQL_INSERT )");

			// Once an auto-increment column is skipped, `suffix` stays " - 1" for every later
			// column. For columns ID (auto), NAME, AGE, NAME binds at `COLUMN_NAME - 1` and AGE at
			// `COLUMN_AGE - 1`.
			String suffix = "";
			for ( int i=0; i<col.length; i++ ) {
				if ( col[i].isAutoIncrement() && dbPlugin.autoIncrementNotExplicit() ) {
		            w.writeInlineComment("no bind statement for auto increment column '" + col[i].getSqlName() );
		            suffix = " - 1";
				} else {
	            	JdbcTypeHandler t = dbPlugin.getJdbcTypeHandler( col[i] );
	            	t.genBindStatement( w, "stmt", "COLUMN_" + JavaNaming.createConstantName(col[i].getJavaName()) + suffix,
	            			dtoVar, col[i].getJavaName(), col[i].getPrecision(), col[i].getScale(), col[i].isNullable(), false );
				}
			}
			
			DaoCodeGenHelper.generateLogging(
				options, w,
				"\"Executing \" + SQL_INSERT + \" with DTO: \" + dto" );
			w.writeStatement("stmt.execute()");
			// Seeds `rows` with the first update count, which the identity loop tests as its exit
			// condition.
			w.writeStatement("int rows = stmt.getUpdateCount()");

			DaoCodeGenHelper.generateLogging( options, w, "rows + \" rows affected\"" );
			// IDENTITY values are read back only when the table has auto-increment columns.
			col = dao.getAutoIncrementColumnList();
			if ( col.length > 0 ) {
				writeFetchIdentity( w, col, dtoVar );
			}
	
			if ( dao.hasPrimaryKey() ) {
				w.writeStatement("return dto.createPk()");
			}
			DaoCodeGenHelper.generateExceptionHandling( w, DaoNaming.getDaoExceptionName( dao ), options );
			writeFinally(w, false, true, false);
			w.close();	
		} catch ( Exception e ) {
            // Any failure is logged with its stack trace and rethrown as a `CodeGenException` that
            // carries only the message.
            LogHelper.getDefaultLogger().error("internal error", e);
            throw new CodeGenException(e.getMessage());
		}
	}
	
    // ===================================================================

    protected void writeFetchIdentity( CodeWriter w, final TableDaoColumn[] col, String dtoVar )
			throws InvalidMappingException {
		w.writeNewline();
		w.writeInlineComment("retrieve values from IDENTITY columns");

		w.writeStatement("boolean moreResults = true");
		// The loop keeps going while either a result set or an update count remains. It ends only
		// when `getMoreResults()` is false and `getUpdateCount()` is -1, which is how JDBC signals
		// that all results are consumed.
		w.writeWhile("moreResults || rows != -1");
		
		w.writeTry();
		// An `IllegalArgumentException` from `getResultSet` is logged and leaves `rs` unchanged,
		// so the loop goes on to the next result.
		w.writeStatement("rs = stmt.getResultSet()");
		w.writeCatch( "IllegalArgumentException", "e" );
		DaoCodeGenHelper.generateLoggingForException( options, w, "e" );
		w.closeBlock();
		
		w.writeIf("rs != null");
		w.writeStatement("rs.next()");
		// Every identity column is read from index "1" of the current result set's first row. A
		// column whose type is not supported gets the base class's `typeNotSupported` output
		// instead of a fetch.
		for ( int i=0; i<col.length; i++ ) {
			try {
	        	final JdbcTypeHandler t = dbPlugin.getJdbcTypeHandler( col[i] );
	        	t.genFetchStatement( 
	                    w, dtoVar, col[i].getJavaName(), "rs", "1", col[i].getPrecision(), col[i].getScale(), col[i].isNullable() );
			} catch ( DbTypeNotSupportedException e ) {
				typeNotSupported( w, e );
			}
		}
		w.closeBlock();
		w.writeStatement("moreResults = stmt.getMoreResults()");
		w.writeStatement("rows = stmt.getUpdateCount()");
		w.closeBlock();
	}    
    
    protected void writeDeclareSqlVarsForInsert( CodeWriter w, boolean declareResultSet ) {       
        w.writeInlineComment("declare variables");
        // Declares `conn`, `stmt` and `rs`, the names the insert body's emitted statements use.
        // The statement is typed `CallableStatement` because the insert uses `prepareCall`.
        w.writeStatement("final boolean isConnSupplied = (userConn != null)" );
        w.writeStatement("Connection conn = null");
        w.writeStatement("CallableStatement stmt = null");
        if ( declareResultSet ) {
	        w.writeStatement("ResultSet rs = null");
        }
        w.writeNewline();        
    }    
}
