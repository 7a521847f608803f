/*
 * Generates Java source for a stored-procedure DAO: either the interface or the JDBC
 * implementation class, which `generate(boolean)` selects. Both forms declare one `execute` method
 * that takes the parameter DTO. For the implementation, `generate` writes that method's body in a
 * fixed order: declare variables, get a connection, prepare the call, bind or register each
 * parameter, execute, read OUT values back into the parameter DTO, return, handle exceptions, then
 * close resources. The helper methods all emit code that uses the variable names held in the
 * `CONN`, `STMT`, `RS` and `IS_CONN_VAR` constants, so declarations, uses and cleanup stay
 * consistent.
 */
package com.evdalor.firestorm.codegen.jdbc;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.api.InvalidMappingException;
import com.evdalor.firestorm.api.JdbcTypeHandler;
import com.evdalor.firestorm.api.database.DbTypeNotSupportedException;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.config.jdbc.JdbcTypeHelper;
import com.evdalor.firestorm.project.dom.CustomDaoResultSet;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.ProcedureDao;
import com.evdalor.firestorm.project.dom.SqlColumn;
import com.evdalor.firestorm.project.dom.SqlParameter;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

public class JdbcGenProcedureDao {
	protected Database db;
	protected ProcedureDao dao;
	protected J2seProviderOptions options;
	protected DbVendorPlugin dbPlugin;
	/**
	 * Names of local variables in the generated `execute` body. Some emitted lines write `_stmt`
	 * and `rs` literally, so these values must stay equal to those literals.
	 */
	protected static final String CONN = "_conn";
	protected static final String STMT = "_stmt";
	protected static final String RS = "rs";
	protected static final String IS_CONN_VAR = "_isConnSupplied";
	
	public JdbcGenProcedureDao( Database db, DbVendorPlugin dbPlugin, ProcedureDao dao, J2seProviderOptions options ) {
		this.db = db;
		this.dao = dao;
		this.options = options;
		this.dbPlugin = dbPlugin;
	}
	
	// ===================================================================
	
	public JClass generate( boolean impl ) throws DbTypeNotSupportedException, InvalidMappingException {
		// With `impl` set, the result is a class that extends the DAO base class and implements
		// the interface. Otherwise it is the interface, which receives only the method signature.
		JClass c = null;
		if ( impl ) {
			c = SourceFactory.createClass(
					options.getDaoImplPackageName(), DaoNaming.getDaoImplName( dao ) );
			c.addImport( options.getDaoPackageName() + ".*" );
	        c.addImport( "java.util.List" );
	        c.addImport( "java.util.ArrayList" );
			c.setSuperClass( DaoNaming.getDaoBaseClassName() );
			c.addImplements( DaoNaming.getDaoName( dao ) );
		} else {
			c = SourceFactory.createClass(
				options.getDaoPackageName(), DaoNaming.getDaoName( dao ));
			c.setInterface( true );
		}
		LogHelper.getDefaultLogger().info( "Generating " + c.getClassName());
		DaoCodeGenHelper.addRequiredImports( c, dao );
		c.addImport( options.getDtoPackageName() + ".*" );
		c.addImport( options.getExceptionPackageName() + ".*" );
		final String dtoName = DaoNaming.getDtoName( dao );

		// ------ private + protected members ------
		
		if ( impl ) {
			// The attribute is created before the second constructor because that constructor
			// takes the current attribute list, so it gets a `userConn` argument.
			JAttribute attr = c.createAttribute( "java.sql.Connection", "userConn" );
			attr.setJavaDoc( "The factory class for this DAO has two versions of the create() method - one that\n" +
                    "takes no arguments and one that takes a Connection argument. If the Connection version\n" +
                    "is chosen then the connection will be stored in this attribute and will be used by all\n" +
                    "calls to this DAO, otherwise a new Connection will be allocated for each operation." );
            attr.setProtected();
        	c.createConstructor();
            c.createConstructor( c.getAttributeList() );
        }

		// ------ methods ------
        
		final SqlParameter[] param = dao.getParameterList();

		if ( impl ) {
            c.addImport("java.sql.Connection");
            c.addImport("java.util.Collection");
            
			// Log4j setup is added only when the logging option equals `LOGGING_LOG4J`; any other
			// setting adds none.
			if ( options.getLogging() == CommonOptions.LOGGING_LOG4J ) {
				DaoCodeGenHelper.configureLog4j( c, dao );
			}
			c.addImport("java.sql.CallableStatement");
			c.addImport("java.sql.ResultSet");
			c.addImport("java.sql.SQLException");
			c.addImport("java.sql.Time");
			// The Oracle types import is added only for DAOs that have ref-cursor parameters.
			if ( dao.hasRefCursorParameters() ) {
				c.addImport("oracle.jdbc.OracleTypes");
			}
		}
		String returnType = "void";
		// Only return-type code 2 gives a DTO result. For a DTO named `FooDto`, a multi-row DAO
		// returns `FooDto[]` and a single-row DAO returns `FooDto`; every other code returns void.
		if ( dao.getReturnType() == 2 ) {
			if ( dao.isMultiRow() ) {
				returnType = dtoName + "[]";
			} else {
				returnType = dtoName;
			}
		}
        JMethod m = c.createMethod( returnType, "execute" );
    	m.addParameter( new JParameter( DaoNaming.getParamDtoName( dao ), "param" ) );
        m.setExceptionList( new String[] { DaoNaming.getDaoExceptionName( dao ) });
        if ( impl ) {
    		CodeWriter w = m.getCodeWriter();
            writeDeclareSqlVars( w, true );
            w.writeTry();
            writeGetConnection( w );       
            w.writeInlineComment( "create a CallableStatement" );
            StringBuffer buf = new StringBuffer();
            buf.append( "_stmt = " ).append( CONN ).append( ".prepareCall( \"{" );
            // The switch has only a default branch, so every DAO type takes this call path.
            switch ( dao.getType() ) {
            	default:
		            buf.append("call ");
		            // With schema names on, the name goes through the vendor plugin. It is
		            // prefixed with `package.` when a non-empty SQL package name is set.
		            if ( options.isUseSchemaName() ) {
		            	if ( dao.getSqlPackageName() == null || dao.getSqlPackageName().length() == 0 ) {
		            		buf.append( dbPlugin.getObjectName(db, dao.getSqlName() ));
		            	} else {
		            		buf.append( dbPlugin.getObjectName(db, dao.getSqlPackageName() + "." + dao.getSqlName()) );
		            	}
		            } else {
		            	buf.append( dao.getSqlName() );
		            }
		            buf.append( "(" );
		            // One placeholder is written per parameter. For three parameters this gives
		            // `{call NAME(?, ?, ?)}`; with none it gives `{call NAME()}`.
		            for ( int i=0; i<param.length; i++ ) {
		            	if ( i > 0 ) {
		            		buf.append( ", " );
		            	}
		            	buf.append( "?" );
		            }
		            buf.append( ")}\" )" );
		            w.writeStatement( buf.toString() );
		            w.writeNewline();
		            
		            // bind parameters; output parameters are registered, except ref cursors which the type handler binds
		            for ( int i=0; i<param.length; i++ ) {
		            	// By `&&`/`||` precedence, a parameter is bound through its type handler
		            	// unless its direction is 2 or 3 and it is not a ref cursor. Index `i+1`
		            	// gives the 1-based JDBC position.
		            	if ( param[i].getDirection() != 2 && param[i].getDirection() != 3 || param[i].isRefcursor() ) {
			            	try {
	                        	JdbcTypeHandler t = dbPlugin.getJdbcTypeHandler( param[i] );
		                        String paramObjectName = "param";
	                        	t.genBindStatement(
	                        			w, "_stmt", "" + (i+1),
	                        			paramObjectName, param[i].getJavaName(),
	                        			param[i].getPrecision(), param[i].getScale(), param[i].isNullable(), false );
				            } catch ( Exception e ) {
	                            throw e;
			            	}
		            	} else {
		            		// registerOutParameter
		                    w.writeStatement( "_stmt.registerOutParameter( " + (i+1) + ", java.sql.Types." + JdbcTypeHelper.getTypeName( param[i].getJdbcType() ) + ")" );
		            	}
		            }
		            
		            // Code 2 reads rows through `executeQuery`. For a multi-row DAO every row is
		            // collected into a list and copied into an array, so no rows gives an empty
		            // array. For a single-row DAO only the first row is read, and `ret` stays null
		            // when there is none.
		            if ( dao.getReturnType() == 2 ) {
			            CustomDaoResultSet rs = dao.getResultSet();
		            	w.writeStatement( "rs = _stmt.executeQuery()" );
			            if ( dao.isMultiRow() ) {
			            	w.writeStatement( "List list = new ArrayList()" );
			            	w.writeWhile( "rs.next()" );
			            	writeFetchDto( w, rs.getColumnList(), dtoName, "rs", dbPlugin, true );
			            	w.writeStatement( "list.add( dto )" );
			            	w.closeBlock();
			            	w.writeStatement( dtoName + " ret[] = new " + dtoName + "[ list.size() ]" );
			            	w.writeStatement( "list.toArray( ret )" );
			            } else {
			            	w.writeStatement( dtoName + " ret = null" );
			            	w.writeIf( "rs.next()" );
			            	
			            	writeFetchDto( w, rs.getColumnList(), dtoName, "rs", dbPlugin, true );
			            	w.writeStatement( "ret = dto" );
			            	w.closeBlock();
			            }
		            } else {
	                	// execute
		            	w.writeStatement( "_stmt.execute()" );
		            }

	            	// fetch output parameters - only for IN OUT and OUT parameters
		            for ( int i=0; i<param.length; i++ ) {
		            	// Runs after execution because OUT values can be read only once the
		            	// statement has run. Positions match the placeholder order used when
		            	// binding.
		            	if ( param[i].getDirection() == 2 ||
		            		 param[i].getDirection() == 3 ) {
			            	try {
			            		if ( param[i].isRefcursor() ) {
			            			// The generated cursor variable is named after the parameter,
			            			// so `Orders` becomes `resultSetOrders`. This keeps names
			            			// distinct when several cursors are fetched.
			            			String cursorRSName = "resultSet" + param[i].getJavaName();
		                            w.writeInlineComment("Fetch refcursor type");
		                            w.writeStatement("ResultSet " + cursorRSName + 
		                            				" = (ResultSet) " + STMT + ".getObject(" + (i+1) + ")" );
		                            w.writeWhile(cursorRSName + ".next()");
		                            String refCursorDtoName = DaoNaming.getParamDtoName( dao ) + "." + param[i].getJavaName();
		                            // Each cursor row gets a DTO from the parameter object's
		                            // `create<Name>()` factory rather than `new`. That is why
		                            // `writeFetchDto` is called with `writeCreateDto` false here.
		                            w.writeStatement(refCursorDtoName + " dto = param.create" + param[i].getJavaName() + "()");

		                            writeFetchDto( w, param[i].getRefcursor().getColumnList(),
				            				refCursorDtoName, cursorRSName, dbPlugin, false );
		                            w.writeStatement("param.get" + SourceHelper.capitalize(param[i].getJavaName()) + "List().add( dto )");
		                            w.closeBlock();
			            		} else {
		                        	JdbcTypeHandler t = dbPlugin.getJdbcTypeHandler( param[i] );
		                        	t.genFetchStatement(
		                        			w, "param", param[i].getJavaName(),
		                        			STMT, String.valueOf(i+1), param[i].getPrecision(), param[i].getScale(), false );
			            		}
				            } catch ( Exception e ) {
	                            throw e;
	               			}
		            	}
		            }
	                // The return is written inside the try, after the OUT parameters are fetched,
	                // so they are filled in before the caller gets the result.
	                if ( dao.getReturnType() == 2 ) {
	                	w.writeStatement( "return ret" );
	        		}
		            DaoCodeGenHelper.generateExceptionHandling( w, DaoNaming.getDaoExceptionName( dao ), options );
		            // The finally block closes `rs` only when the DAO defines a result set. It
		            // always closes the statement, and it closes the connection only when the
		            // connection was not supplied by the caller.
		            writeFinally( w, dao.getResultSet() != null, true );
		            w.close();
                	break;
            }
		}
		return c;
	}

    // ===================================================================
        
    protected void writeGetConnection( CodeWriter w ) {
        w.writeInlineComment( "get the user-specified connection or get a connection from the ResourceManager" );
        // A caller-supplied `userConn` is reused; otherwise each call takes a fresh connection
        // from the generated `ResourceManager`.
        w.writeStatement( CONN + " = " + IS_CONN_VAR + " ? userConn : ResourceManager.getConnection()" );
        w.writeNewline();
    }       
    protected void writeDeclareSqlVars( CodeWriter w, boolean declareResultSet ) {       
        w.writeInlineComment("declare variables");
        // The flag is captured once at the start of the body, so `writeFinally` can later tell
        // whether it owns the connection it would close.
        w.writeStatement("final boolean " + IS_CONN_VAR + " = (userConn != null)" );
        w.writeStatement("Connection " + CONN + " = null");
        w.writeStatement("CallableStatement " + STMT + " = null");
        if ( declareResultSet ) {
	        w.writeStatement("ResultSet " + RS + " = null");
        }
        w.writeNewline();        
    }
    
    protected void writeFinally( CodeWriter w, boolean rs, boolean stmt ) {        
        w.writeFinally();
        if ( rs ) {
			w.writeStatement("ResourceManager.close(" + RS + ")");
        }
        if ( stmt ) {
	        w.writeStatement("ResourceManager.close(" + STMT + ")");
        }
		// The connection is closed only when this method obtained it itself.
		w.writeIf("!" + IS_CONN_VAR);
    	w.writeStatement("ResourceManager.close(" + CONN + ")");
        w.closeBlock();
        w.closeBlock();        
    }

    // ===================================================================
      
	protected static void writeFetchDto(
			CodeWriter w, SqlColumn[] col, String dtoName, String rsName, DbVendorPlugin dbPlugin, boolean writeCreateDto ) 
			throws InvalidMappingException, DbTypeNotSupportedException {
		// The DTO variable is always named `dto`, and callers emit lines that use that name. Each
		// column is read from result-set index `i+1`, so the column array order must match the
		// column order of the query or cursor.
		if ( writeCreateDto ) {
			w.writeStatement(dtoName + " dto = new " + dtoName + "()");
		}
		for ( int i=0; i<col.length; i++ ) {
			JdbcTypeHandler typeHelper = dbPlugin.getJdbcTypeHandler( col[i] );
			typeHelper.genFetchStatement(
				w, "dto", col[i].getJavaName(), rsName, String.valueOf(i+1),
				col[i].getPrecision(), col[i].getScale(), col[i].isNullable() );
		}            	
	}
}
