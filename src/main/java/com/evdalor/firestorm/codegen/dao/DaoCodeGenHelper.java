package com.evdalor.firestorm.codegen.dao;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.Product;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.config.dom.FireStormConfigHelper;
import com.evdalor.firestorm.project.dom.CustomDao;
import com.evdalor.firestorm.project.dom.Dao;
import com.evdalor.firestorm.project.dom.DaoField;
import com.evdalor.firestorm.project.dom.ProcedureDao;
import com.evdalor.firestorm.project.dom.SqlColumn;
import com.evdalor.firestorm.project.dom.SqlParameter;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Provides utility methods for code generation.
 * 
 */
public class DaoCodeGenHelper
{
    /**
     * Prefix that marks a named parameter in finder SQL, e.g. "ID = :id" as built by
     * createPrimaryKeyFinder.
     */
    public static final char SQL_PARAM_IDENTIFIER = ':';

    /**
     * Removes unnecessary package name from fully qualified class names.
     * 
     * @param className
     *            The fully qualified class name.
     * @return The simplified name.
     */
    public static String simplify(String className)
    {
        // Only java.* types are shortened, e.g. "java.math.BigDecimal" becomes "BigDecimal", so
        // the generated class must import them. Types from any other package stay fully qualified.
        if (className.startsWith("java."))
        {
            int pos = className.lastIndexOf('.');
            return className.substring(pos + 1);
        }
        else
        {
            return className;
        }
    }

    /**
     * Same as the four-argument form, catching Exception.
     */
    public static void generateExceptionHandling( CodeWriter w, String daoExceptionName, CommonOptions options )
    {
        generateExceptionHandling(w, daoExceptionName, options, "Exception");
    }
    
    /**
     * Emits a catch clause for exceptionClass that logs according to the options and rethrows the
     * exception wrapped in daoExceptionName. The original is passed as the cause, and its message
     * is prefixed with the class name, e.g. "Exception: " + _e.getMessage(). The caller must
     * already have opened the try block and must close the block afterwards, because this method
     * does neither.
     */
    public static void generateExceptionHandling( CodeWriter w, String daoExceptionName, 
        CommonOptions options, String exceptionClass )
    {
        String exceptionVariable = "_e";
        w.writeCatch(exceptionClass, exceptionVariable);
        // The log4j form refers to a "logger" field, which configureLog4j declares. Any other
        // logging option writes no log line, but the exception is still rethrown.
        if (options.getLogging() == CommonOptions.LOGGING_LOG4J)
        {
            w.writeStatement("logger.error( \"" + exceptionClass + ": \" + "
                + exceptionVariable + ".getMessage(), " + exceptionVariable + " )");
        }
        else if (options.getLogging() == CommonOptions.LOGGING_STDOUT)
        {
            w.writeStatement(exceptionVariable + ".printStackTrace()");
        }
        w.writeStatement("throw new " + daoExceptionName + "( \"" + exceptionClass + ": \" + "
            + exceptionVariable + ".getMessage(), " + exceptionVariable + " )");
        
    }
    
    
    /**
     * Generates a log statement based on the project options.
     * @param options The project options
     * @param w The code output writer
     * @param logExpression The log expression (e.g. string concatination) to output when run
     */
    public static void generateLogging( CommonOptions options, CodeWriter w, String logExpression)
    {
        generateLogging(options, w, logExpression, true);
    }
    
    /**
     * Generates a log statement based on the project options.
     * @param options The project options
     * @param w The code output writer
     * @param logExpression The log expression (e.g. string concatination) to output when run
     * @param debug true=log-at-debug-level, false=log-at-info-level for logger-based logging 
     */
    public static void generateLogging( CommonOptions options, CodeWriter w, String logExpression, boolean debug)
    {
        // logExpression is pasted verbatim into the generated source, so it must be a valid Java
        // expression. For log4j the statement is wrapped in an isDebugEnabled/isInfoEnabled check,
        // so the expression is not evaluated when that level is off. Logging options other than
        // stdout and log4j generate nothing.
        switch (options.getLogging())
        {
            case CommonOptions.LOGGING_STDOUT:
                w.writeStatement("System.out.println( " + logExpression + " )");
                break;
            case CommonOptions.LOGGING_LOG4J:
                if ( debug )
                {
                    w.writeIf("logger.isDebugEnabled()");
                    w.writeStatement("logger.debug( " + logExpression + ")");
                    w.closeBlock();
                }
                else
                {
                    w.writeIf("logger.isInfoEnabled()");
                    w.writeStatement("logger.info( " + logExpression + ")");
                    w.closeBlock();                    
                }
                break;
            default:
                break;
        }       
    }
    
    /**
     * Generates a log statement based on the project options, 
     * to log an exception variable.
     * @param options The project options
     * @param w The code output writer
     * @param exceptionVariable The name of the exception variable
     */
    public static void generateLoggingForException( CommonOptions options, CodeWriter w, String exceptionVariable)
    {
        // The stdout option prints the full stack trace. The log4j option passes the exception
        // object itself to logger.error. Any other option generates nothing.
        switch (options.getLogging())
        {
            case CommonOptions.LOGGING_STDOUT:
                w.writeStatement(exceptionVariable + ".printStackTrace()");
                break;
            case CommonOptions.LOGGING_LOG4J:
                w.writeStatement("logger.error( " + exceptionVariable + ")");
                break;
            default:
                break;
        }       
    }    
    
    /**
     * Builds a list of JParameter objects from a list of DaoField objects.
     * 
     * @param field
     *            An array of DaoField objects.
     */
    public static JParameter[] createParameterList(DaoField[] field)
    {
        // One parameter per field, in the same order, so generated signatures line up with
        // writeParameterList call sites.
        JParameter[] ret = new JParameter[field.length];
        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = new JParameter(simplify(field[i].getJavaType()), field[i].getJavaName());
        }
        return ret;
    }

    /**
     * Builds a list of JParameter objects from a list of DaoField objects.
     * Uses 'float' for all decimal values rather than BigDecimal.
     * 
     * @param field
     *            An array of DaoField objects.
     */
    public static JParameter[] createParameterListForCmp(DaoField[] field)
    {
        // Every java.math.* type, not only BigDecimal, is declared as float.
        // writeParameterListForCmp converts the values to match.
        JParameter[] ret = new JParameter[field.length];
        for (int i = 0; i < ret.length; i++)
        {
            String type = field[i].getJavaType();
            if (type.startsWith("java.math."))
            {
                type = "float";
            }
            ret[i] = new JParameter(simplify(type), field[i].getJavaName());
        }
        return ret;
    }

    /**
     * Builds a comma-separated list of the names of a set of DAO fields, 
     * e.g. a, b.
     * 
     * @param field An array of DaoField objects.
     * @return the parameter list (without brackets or return statement), 
     * e.g. a, b 
     */
    public static String writeParameterList(DaoField[] field)
    {
        // A null prefix means the names are written bare.
        return writeParameterList( field, null );
    }
    
    /**
     * Builds a comma-separated list of the names of a set of DAO fields, 
     * each preceded by the optional prefix.
     * 
     * @param field An array of DaoField objects.
     * @param prefix The prefix for each name, or null for none
     * @return the parameter list (without brackets or return statement), e.g. prefixA, prefixB 
     */
    public static String writeParameterList(DaoField[] field, String prefix )
    {
        // An empty array yields "". For example, fields a and b with prefix "dto." give "dto.a,
        // dto.b".
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < field.length; i++)
        {
            if (i > 0)
            {
                buf.append(", ");
            }
            if ( prefix != null )
            {
                buf.append( prefix );
            }
            buf.append(field[i].getJavaName() );
        }
        return buf.toString();
    }
    
    /**
     * Builds a list of getter methods for a set of DAO fields.
     * @param objectName The object that the getter methods should be called against
     * @param field An array of DaoField objects.
     * @return the parameter list (without brackets or return statement)
     */
    public static String writeParameterListUsingAccessors(String objectName, DaoField[] field)
    {
        // For example, objectName "dto" with fields id and name gives "dto.getId(),
        // dto.getName()". The "get" verb is used for every field type.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < field.length; i++)
        {
            if (i > 0)
            {
                buf.append(", ");
            }
            buf.append( objectName + ".get");
            buf.append(SourceHelper.capitalize(field[i].getJavaName()));
            buf.append("()");
        }
        return buf.toString();
    }    
    
    /**
     * Builds a comma-separated list of the names of a set of
     * DAO fields. Uses 'float' for all decimal 
     * values rather than BigDecimal.
     * 
     * @param field An array of DaoField objects.
     * @return the parameter list (without brackets or return statement)
     */
    public static String writeParameterListForCmp(DaoField[] field)
    {
        // java.math values get ".floatValue()" appended so they fit the float parameters produced
        // by createParameterListForCmp, e.g. "id, amount.floatValue()".
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < field.length; i++)
        {
            if (i > 0)
            {
                buf.append(", ");
            }
            buf.append(field[i].getJavaName());
            if (field[i].getJavaType().startsWith("java.math"))
            {
                buf.append(".floatValue()");
            }
        }
        return buf.toString();
    }    
    
    
    /**
     * Creates the method signature for the DAO.insert() 
     * method, but does not generate the method implementation.
     * 
     * @param c The DAO implementation class
     * @param dao The DAO
     * @param exceptionList The list of exceptions (e.g. 'DaoFactoryException')
     * @return the method (but with no implementation yet)
     */
    public static JMethod createDaoInsertMethod(
            JClass c, TableDao dao, String[] exceptionList )
    {
        // The method returns the PK class when the table has a primary key, and void otherwise.
        // Only the signature is created; the caller writes the body.
        String pkName = DaoNaming.getDaoPkName(dao);
        String dtoName = DaoNaming.getDtoName(dao);
        JMethod methodInsert = c.createMethod(dao.hasPrimaryKey() ? pkName
                : "void", "insert", new JParameter[]
        { new JParameter(dtoName, "dto") }, exceptionList);        
        methodInsert.setJavaDoc("Inserts a new row in the " + dao.getSqlName() + " table.");
        return methodInsert;
    }
    
    /**
     * Creates the method signature for the DAO.update() 
     * method, but does not generate the method implementation.
     * 
     * @param c The DAO implementation class
     * @param dao The DAO
     * @param exceptionList The list of exceptions (e.g. 'DaoFactoryException')
     * @return the method (but with no implementation yet)
     */
    public static JMethod createDaoUpdateMethod(
            JClass c, TableDao dao, String[] exceptionList )
    {
        String pkName = DaoNaming.getDaoPkName(dao);
        String dtoName = DaoNaming.getDtoName(dao);
        // The parameter order is pk then dto; generated call sites depend on this order.
        JMethod methodUpdate = c.createMethod("void", "update",
                new JParameter[]
                {
                        new JParameter(pkName , "pk" )
                ,
                        new JParameter(dtoName, "dto")                
                },
                exceptionList );
        methodUpdate.setJavaDoc("Updates a single row in the " + dao.getSqlName() + " table.");
        return methodUpdate;
    }    
    
    /**
     * Creates the method signature for the DAO.delete() 
     * method, but does not generate the method implementation.
     * 
     * @param c The DAO implementation class
     * @param dao The DAO
     * @param exceptionList The list of exceptions (e.g. 'DaoFactoryException')
     * @return the method (but with no implementation yet)
     */
    public static JMethod createDaoDeleteMethod(
            JClass c, TableDao dao, String[] exceptionList )
    {
        String pkName = DaoNaming.getDaoPkName(dao);
        JMethod methodDelete = c.createMethod("void", "delete",
                new JParameter[]
                { new JParameter(pkName, "pk") },exceptionList);
        methodDelete.setJavaDoc("Deletes a single row in the " + dao.getSqlName() + " table.");
        return methodDelete;
    }    
    
    /**
     * Creates the method signature for an entity DAO finder
     * method, but does not generate the method implementation.
     * 
     * @param c   The DAO implementation class
     * @param dao The DAO
     * @param finder The SQL DAO finder to create a method for
     * @param asArray True if a multi-row finder should return an array 
     *                rather than a Collection
     * @param exceptionList The list of exceptions (e.g. 'DaoFactoryException')
     * @return the method (but with no implementation yet)
     */    
    public static JMethod createDaoFinderMethod(JClass c, TableDao dao, 
        TableDaoFinder finder, boolean asArray, String[] exceptionList )
    {
        // A multi-row finder returns either a DTO array or a raw Collection. java.util.Collection
        // is imported only in the Collection case. A single-row finder returns one DTO.
        String dtoName = DaoNaming.getDtoName(dao);
        String multiReturnType = null;
        if (asArray)
        {
            multiReturnType = dtoName + "[]";
        }
        else
        {
            c.addImport("java.util.Collection");
            multiReturnType = "Collection";
        }
        
        JMethod m = c.createMethod(finder.isMultiFinder() ? multiReturnType
                : dtoName, finder.getName());
        m.setExceptionList(new String[]
        { DaoNaming.getDaoExceptionName(dao) });
        if (finder.getSql() != null)
        {
           m.setJavaDoc("Returns all rows from the " + dao.getSqlName() 
               + " table that match the criteria '" + finder.getSql() + "'." );
        }
        else
        {
           m.setJavaDoc("Returns all rows from the " + dao.getSqlName() 
               + " table." );            
        }
        // Method parameters follow the finder's parameter order and use simplified java.* types.
        DaoField[] param = finder.getParameterList();
        for (int j = 0; j < param.length; j++)
        {
            m.addParameter(new JParameter(simplify(param[j].getJavaType()),
                    param[j].getJavaName()));
        }
        
        return m;        
    }
    

    /**
     * Writes the implementation for a DAO method that delegates
     * to a single abstract DAO method.
     * @param dao The DAO to generate the method in
     * @param method The DAO method
     * @param options common code generation options
     * @param daoVariable The name of the DAO instance variable, e.g. 'dao'
     */
    public static void writeDaoDelegateMethodImpl( 
            Dao dao, JMethod method, String daoVariable, CommonOptions options )
    {
        // Emits a try block around a single delegate call. It is written as "return ..." unless
        // the method type is null or "void". The DAO exception catch must come before the
        // Exception catch; otherwise the second catch is unreachable and the generated code fails
        // to compile. Other exceptions are logged and rewrapped with only their message, so the
        // cause is not attached.
        String daoExceptionName = DaoNaming.getDaoExceptionName(dao);
        CodeWriter w = method.getCodeWriter();
        w.writeTry();
        if (method.getType() != null && !method.getType().equals( "void" ) )
        {
            w.writeStatement("return "    
                    + SourceHelper.constructDelegateCall( daoVariable, method ));
        }
        else
        {
            w.writeStatement(SourceHelper.constructDelegateCall( daoVariable, method ));
        }
        w.writeCatch(daoExceptionName, "daoException");
        w.writeStatement("throw daoException");
        w.writeCatch("Exception", "ex");
        DaoCodeGenHelper.generateLoggingForException( options, w, "ex" );
        w.writeStatement("throw new " + daoExceptionName + "( ex.getMessage() )");
        w.closeBlock();                
        w.close(); 
    }    
    
    
    /**
     * Creates a 'findByPrimaryKey' finder for the specified DAO. 
     * @param dao The DAO to generate a primary-key finder for
     * @return a pre-configured 'findByPrimaryKey' finder
     */
    public static TableDaoFinder createPrimaryKeyFinder( TableDao dao )
    {
        // Builds a single-row finder whose SQL is the WHERE condition over the primary-key
        // columns, with parameters added in column order. For example, columns ID and REV with
        // Java names id and rev give "ID = :id AND REV = :rev". A table with no key columns yields
        // an empty SQL string.
        TableDaoFinder finder = new TableDaoFinder( "findByPrimaryKey" );
        finder.setMultiFinder( false );
        
        StringBuffer where = new StringBuffer();
        TableDaoColumn[] col = dao.getPrimaryKeyColumnList();
        for (int i = 0; i < col.length; i++)
        {
            finder.addParameter( new SqlParameter(col[i]) );
            if (i > 0)
            {
                where.append( " AND " );
            }
            where.append(col[i].getSqlName() + " = " 
                + SQL_PARAM_IDENTIFIER + col[i].getJavaName());
        }
        finder.setSql( where.toString() );
        return finder;
    }
    
    /**
     * Returns the source file header in array form where 
     * each line is a String element in the array. This 
     * header should be included at the top of all generated 
     * source files.
     * @return the source file header
     */
    public static String[] getSourceFileHeader()
    {
        // The default header states when the file was generated, using patterns dd-MMM-yyyy and
        // HH:mm:ss in the JVM's default locale and time zone. If templates/fileheader.txt exists
        // under the configured home directory, its lines replace the default, with @date@ and
        // @time@ substituted.
        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        Date now = new Date();

        File home = FireStormConfigHelper.getFireStormHome();
        File templateDir = new File(home, "templates");
        File header = new File(templateDir, "fileheader.txt");
        
        // Date and time are taken from the same Date instance, so the two tokens always agree.
        String tokenDate = dateFormat.format(now);
        String tokenTime = timeFormat.format(now);
        
        String ret[] =
        {
            "This source file was generated by " + 
                    Product.PRODUCT_NAME + " " + Product.PRODUCT_VERSION
        ,
            "on " + tokenDate + " at " + tokenTime
        ,
            ""
        ,
            "If you purchase a full license for " + Product.PRODUCT_NAME
                + " you can customize this file header."
        ,
            ""
        ,
            "For more information please visit http://www.product-vendor.example/dao-generator"
        };
        boolean eval = false;
        if ( header.exists() && !eval )
        {
            try
            {
                List temp = new ArrayList();
                BufferedReader r = new BufferedReader( new FileReader(header) );
                String line = r.readLine();
                while ( line != null)
                {
                    line = line.replaceAll( "@date@", tokenDate );
                    line = line.replaceAll( "@time@", tokenTime );                
                    temp.add( line );
                    line = r.readLine();
                }
                // ret is replaced only after the whole file has been read. An IOException
                // therefore leaves the default header in place, and it is only logged.
                ret = new String [ temp.size() ];
                temp.toArray( ret );
            }
            catch (IOException ioe)
            {
                LogHelper.getDefaultLogger().error( "Failed to read " + header.getAbsolutePath(), ioe );
            }
        }
        
        return ret;
    }    
        
    
    /**
     * Creates the standard toString implementation.
     * @param c The class to build the method inside
     * @param col The table columns that should be output in the toString 
     */
    public static void createToStringMethod( JClass c, SqlColumn[] col )
    {
        // The generated toString produces output like "Foo: id=" + id + ", name=" + name. The
        // comma separator is written only from the second column onward.
        JMethod m = c.createMethod( "String", "toString" );
        CodeWriter w = m.getCodeWriter();
        w.writeStatement( "StringBuffer ret = new StringBuffer()" );
        w.writeStatement( "ret.append( \"" + c.getClassName() + ": \" )" );
        for (int i = 0; i < col.length; i++)
        {
            StringBuffer buf = new StringBuffer();
            buf.append( "\"" );
            if ( i > 0 )
            {
                buf.append( ", " );
            }
            buf.append( col[i].getJavaName() );
            buf.append( "=\" + " );
            // table classes hold their columns in decapitalized fields
            buf.append( col[i] instanceof TableDaoColumn ? SourceHelper.decapitalize( col[i].getJavaName() ) : col[i].getJavaName() );
            w.writeStatement( "ret.append( " + buf.toString()  + " )" );
        }
        w.writeStatement( "return ret.toString()" );  
        w.close();
    }
    
    /**
     * Configures log4j.
     * @param c The DAO impl
     * @param dao The DAO
     */
    public static void configureLog4j(JClass c, Dao dao)
    {
        // Declares a protected static final field named "logger". Every log4j statement emitted by
        // generateLogging and the exception helpers references this name.
        c.addImport("org.apache.log4j.Logger");
        JAttribute logger = c.createAttribute("Logger","logger");
        logger.setProtected();
        logger.setStatic(true);
        logger.setFinal(true);
        logger.setInitialValue("Logger.getLogger( " + c.getClassNameWithoutPackage() + ".class )");
    }
    
    /**
     * Adds the required imports for a table-backed DAO (e.g. table/sql-query).
     * @param c The DTO impl
     * @param dao The table DAO
     */
    public static void addRequiredImports(JClass c, TableDao dao)
    {
        // Collects imports from both column types and finder parameter types. addImport drops
        // primitives, java.lang types and nulls.
        TableDaoColumn[] col = dao.getColumnList();
        for (int i = 0; i < col.length; i++)
        {
            addImport(c, col[i].getJavaType());
        }       
        
        TableDaoFinder[] finder = dao.getFinderList();
        for (int i=0; i < finder.length; i++)
        {
            SqlParameter[] param = finder[i].getParameterList();
            for (int j = 0; j < param.length; j++)
            {
                addImport(c, param[j].getJavaType());
            }
        }        
    }    
    
    /**
     * Adds the required imports for a custom DAO
     * @param c The DTO impl
     * @param dao The custom DAO
     */
    public static void addRequiredImports(JClass c, CustomDao dao)
    {
        // Covers both the parameter types and the result-set column types of the custom DAO.
        SqlParameter[] param = dao.getParameterList();
        for (SqlParameter p : param)
        {
            addImport(c, p.getJavaType());          
        }
        
        SqlColumn[] col = dao.getResultSet().getColumnList();
        for (SqlColumn column : col)
        {
            addImport(c, column.getJavaType() );
        }
    }
    
    /**
     * A common method to add imports when the type is 
     * a fully qualified name.
     * @param c The class
     * @param javaType The type
     */
    public static void addImport(JClass c, String javaType )
    {
        // A null type is ignored. Only names containing a dot after the first character are
        // imported, and names starting with "java.lang." are skipped. Primitives and simple names
        // therefore never produce an import.
        if ( javaType == null )
        {
            return;
        }
        if ( javaType.indexOf( '.' ) > 0 
                && !javaType.startsWith( "java.lang." ) )
        {
            c.addImport( javaType );
        }        
    }
    
    /**
     * Adds the required imports for a procedure DAO
     */
    public static void addRequiredImports(JClass c, ProcedureDao dao)
    {      
        // A procedure may have no result set, in which case only its parameters contribute
        // imports.
        if (dao.getResultSet() != null)
        {
            SqlColumn[] col = dao.getResultSet().getColumnList();
            for (int i=0; i < col.length; i++)
            {
                addImport(c, col[i].getJavaType());
            }
        }
        SqlParameter[] param = dao.getParameterList();
        for (int j = 0; j < param.length; j++)
        {
            addImport(c, param[j].getJavaType());
        }        
    }
    
    /**
     * Creates standard accessor and mutator methods for 
     * a specified field. 
     * @param c The Class to generate the methods in
     * @param type the type of the input param for the mutator
     * @param name the name of the element
     * @param isNullable true if the field is nullable
     * @param isModifyAware true if the field is tracked for dirty changes
     */
    public static void createDtoAccessorMethods( 
        JClass c, String type, String name, boolean isNullable, boolean isModifyAware )
    {
        // The accessor is created before the mutator.
        createDtoAccessorMethod( c, type, name );
        createDtoMutatorMethod( c, type, name, isNullable, isModifyAware );
    }
    
    /**
     * Creates a standard accessor method for a specified field. 
     * @param c The Class to generate the methods in
     * @param type the type of the field
     * @param name the name of the element
     */
    public static JMethod createDtoAccessorMethod( 
        JClass c, String type, String name )
    {
        // Only the primitive "boolean" gets an "is" getter. The wrapper "Boolean" and all other
        // types get "get".
        String verb = type.equals( "boolean" ) ? "is" : "get"; 
        JMethod m = c.createMethod( type, verb + SourceHelper.capitalize( name ) );
        m.setImplementation( "return " + name + ";" );
        return m;
    }    
    
    /**
     * Creates a standard mutator method for a specified field. 
     * @param c The Class to generate the method in
     * @param type the type of the input param for the mutator
     * @param name the name of the element
     * @param isNullable true if the field is nullable
     * @param isModifyAware true if the field is tracked for dirty changes
     */
    public static JMethod createDtoMutatorMethod( 
        JClass c, String type, String name, boolean isNullable, boolean isModifyAware )
    {
        // For a nullable primitive, the setter also clears the companion <name>Null flag. For a
        // modify-aware field, it sets <name>Modified. The class must declare whichever of these
        // fields the flags require.
        JMethod m = c.createMethod( 
                  "void"
                , "set" + SourceHelper.capitalize( name ) 
                , new JParameter[]{ new JParameter( type, name ) }
            );
        CodeWriter w = m.getCodeWriter();
        w.writeStatement( "this." + name + " = " + name + ";" );
        if ( isPrimitive( type ) && isNullable )
        {
            w.writeStatement( "this." + name + "Null = false" );
        }                
        if ( isModifyAware )
        {
            w.writeStatement( "this." + name + "Modified = true" );
        }
        w.close();   
        return m;
    }
    
    /**
     * Returns true if the specified type is a Java primitive type.
     * @param javaType The type name
     * @return true if it is a primitive type
     */
    public static boolean isPrimitive( String javaType )
    {
        // Matches the eight primitive names exactly. "void", wrapper types and arrays return
        // false.
        return javaType.equals( "int" ) 
            || javaType.equals( "char" )
            || javaType.equals( "short" )
            || javaType.equals( "long" )
            || javaType.equals( "boolean" ) 
            || javaType.equals( "byte" )
            || javaType.equals( "float" )
            || javaType.equals( "double" );
    }
    
    /**
     * A custom DAO of type 1 returns one DTO, or a DTO array when multi-row, and imports the DTO
     * from the root package's "dto" subpackage. All other types return an int. Parameters follow
     * the DAO's parameter order.
     */
    public static JMethod createCustomDaoExecuteMethod( 
        JClass c, CustomDao dao, CommonOptions options )
    {
        String dtoName = DaoNaming.getDtoName(dao);
        String daoException = DaoNaming.getDaoExceptionName(dao);
        String returnType = "int";
        // type 1 returns rows as DTOs; other types return an int
        if (dao.getType() == 1)
        {
            c.addImport( options.getRootPackageName() + ".dto." + dtoName );
            if ( dao.isMultiRow() )
            {
                returnType = dtoName + "[]";
            }
            else
            {
                returnType = dtoName;
            }
        }
        JMethod m = c.createMethod( returnType, "execute" );
        m.addException( daoException );
        
        DaoField[] param = dao.getParameterList();
        for (int i=0; i < param.length; i++)
        {
            m.addParameter(new JParameter(simplify(param[i].getJavaType()),
                    param[i].getJavaName()));
        }        

        
        return m;
    }
    
    /**
     * Each column becomes an attribute with a getter and setter. Setters are generated as nullable
     * and not modify-aware.
     */
    public static void generateDtoFields( JClass c, SqlColumn field[], CommonOptions options )
    {
        for (int i=0; i < field.length; i ++)
        {
            String attrType = field[i].getJavaType();
            String attrName = field[i].getJavaName();
            String initialValue = null;
            
            if ( field[i] instanceof SqlParameter )
            {
                // A ref-cursor parameter is held as a List named <name>List and initialised to
                // "new ArrayList()". The class must import List and ArrayList.
                if ( ((SqlParameter)field[i]).isRefcursor() )
                {
                    attrType = "List";
                    attrName = attrName + "List";
                    initialValue = "new ArrayList()";
                }
            }
            JAttribute attr = c.createAttribute( attrType, attrName );
            if (initialValue!=null)
            {
                attr.setInitialValue(initialValue);
            }
            if ( options.isDeclareDtoFieldsPublic() )
            {
                attr.setPublic();
            }
        
            createDtoAccessorMethods(
                      c
                    , attrType
                    , attrName
                    , true
                    , false
                    );        
         
            // Any type without a dot, whether a primitive or a simple name such as "List", gets a
            // companion boolean <name>Null that starts as true. The generated setter for a
            // primitive clears this flag.
            if ( attrType.indexOf( '.' ) < 0 )
            {
                attr = c.createAttribute( "boolean", attrName + "Null" );
                attr.setJavaDoc(
                      "This attribute represents whether the primitive attribute "
                    + attrName 
                    + " is null." );
                attr.setInitialValue( "true" );
                if ( options.isDeclareDtoFieldsPublic() )
                {
                    attr.setPublic();
                }
                c.createAccessorMutatorMethods( attr );
            }            
        }
    }
    
    
    /**
     * Resolves each name taken from the finder SQL to the finder's declared parameter. The result
     * keeps fieldList order, including repeats. fieldList must hold Strings. An undeclared name
     * raises CodeGenException rather than returning null.
     */
    public static SqlParameter[] getSqlParameters(TableDaoFinder finder,
        List fieldList) throws CodeGenException
    {
        SqlParameter param[] = new SqlParameter[ fieldList.size() ];
        for (int i=0; i < fieldList.size(); i++ )
        {
            String fieldName = (String) fieldList.get(i);
            param[i] = finder.getParameter( fieldName );
            if ( param[i] == null )
            {
                throw new CodeGenException(
                  "Finder '" + finder.getName() 
                    + "' SQL refers to parameter '" + fieldName 
                    +"' that is not defined in the " + " parameter list");
            }
        }
        return param;        
        
    }
    
    /**
     * Generates the PK-object overload of findByPrimaryKey. When impl is false, only the signature
     * is produced. When impl is true, the body forwards to the column-wise overload from
     * createPrimaryKeyFinder, e.g. "return findByPrimaryKey( pk.getId(), pk.getRev() )". That
     * overload must take the key columns in the same order.
     */
    public static JMethod generatePkFinder( JClass c, TableDao dao, boolean impl )
    {        
        JMethod m = c.createMethod( DaoNaming.getDtoName(dao), "findByPrimaryKey" );            
        String paramName = "pk";
        m.addParameter( new JParameter( DaoNaming.getDaoPkName(dao), paramName ) );
        m.addException( DaoNaming.getDaoExceptionName(dao) );
        m.setJavaDoc("Returns the rows from the " + dao.getSqlName() 
               + " table that matches the specified primary-key value.");        
        if ( impl )
        {
            CodeWriter w = m.getCodeWriter();
            StringBuffer buf = new StringBuffer();
            buf.append( "return findByPrimaryKey( " );
            TableDaoColumn[] pkCol = dao.getPrimaryKeyColumnList();
            for (int i = 0; i < pkCol.length; i++)
            {
                if (i > 0)
                {
                    buf.append(", ");
                }
                buf.append( paramName + ".get");
                buf.append( SourceHelper.capitalize(pkCol[i].getJavaName()) );
                buf.append( "()" );
            }
            buf.append( " )" );
            w.writeStatement(buf.toString());
            w.close();
        }
      
        return m;
    }
    
}
// vim:expandtab:tabstop=4:shiftwidth=4:softtabstop=4
