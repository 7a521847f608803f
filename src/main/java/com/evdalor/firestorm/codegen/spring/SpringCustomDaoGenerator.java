/*
 * Produces the Jingo source model for a custom SQL DAO, as either an interface or a Spring JDBC
 * implementation, chosen by the impl flag. generate creates the class and its imports. For the
 * implementation it also adds a SimpleJdbcTemplate built from an injected DataSource. It then adds
 * an execute method whose signature comes from the DAO's SQL parameters. For the implementation it
 * also adds mapRow, which turns each result row into a DTO. The implementation is its own row
 * mapper, which is why the generated query calls pass this. Calling generate with impl false and
 * again with true gives a matching interface and implementation pair.
 */
package com.evdalor.firestorm.codegen.spring;

import com.evdalor.firestorm.api.JdbcTypeHandler;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.codegen.jdbc.JdbcCodeGenHelper;
import com.evdalor.firestorm.project.dom.CustomDao;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.SqlColumn;
import com.evdalor.firestorm.project.dom.SqlParameter;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SpringCustomDaoGenerator
{
    //-------------------------------------------------------------------------
    //
    // Protected Constants
    //
    //-------------------------------------------------------------------------

    protected static final Logger logger = Logger.getLogger( SpringCustomDaoGenerator.class );

    //-------------------------------------------------------------------------
    //
    // Public Methods
    //
    //-------------------------------------------------------------------------

    public JClass generate( DbVendorPlugin dbProvider, Database db, CustomDao dao, boolean impl, SpringProviderOptions options )
    {
        JClass c = null;
        if( impl )
        {
            // The implementation also implements ParameterizedRowMapper of the DTO type, and the
            // mapRow method added later satisfies that interface.
            c = SourceFactory.createClass( options.getDaoImplPackageName(), DaoNaming.getDaoImplName( dao ) );
            c.addImplements( "ParameterizedRowMapper<" + DaoNaming.getDtoName( dao ) + ">" );
        }
        else
        {
            c = SourceFactory.createClass( options.getDaoPackageName(), DaoNaming.getDaoName( dao ) );
            c.setInterface( true );
        }

        // add imports
        c.addImport( options.getDaoPackageName() + "." + DaoNaming.getDaoName( dao ) );
        c.addImport( options.getDtoPackageName() + "." + DaoNaming.getDtoName( dao ) );
        c.addImport( options.getExceptionPackageName() + "." + DaoNaming.getDaoExceptionName( dao ) );
        // Adds the further imports that DaoCodeGenHelper derives for this DAO's types.
        DaoCodeGenHelper.addRequiredImports( c, dao );
        c.addImport( "java.util.List" );
        if( impl )
        {
            c.addImport( "javax.sql.DataSource" );
            c.addImport( "java.sql.ResultSet" );
            c.addImport( "java.sql.SQLException" );
            c.addImport( "org.springframework.jdbc.core.simple.SimpleJdbcTemplate" );
            c.addImport( "org.springframework.jdbc.core.simple.ParameterizedRowMapper" );
            c.addImport( "org.springframework.transaction.annotation.Transactional" );
        }

        if( impl )
        {
            // Extends the common DAO base class and implements the interface generated by the impl
            // == false call.
            c.setSuperClass( DaoNaming.getDaoBaseClassName() );
            c.addImplements( DaoNaming.getDaoName( dao ) );

            // attributes
            c.createAttribute( "SimpleJdbcTemplate", "jdbcTemplate" );
c.createAttribute( "DataSource", "dataSource" );

// DataSource setter method
JMethod m = c.createMethod(
    "void",
    "setDataSource",
    new JParameter[]
    {
        new JParameter( "DataSource", "dataSource" )
    }
);
// The setter stores the data source and builds the template from it. The template is null until
// this runs, so execute depends on setDataSource being called first. Spring does this through the
// dataSource property that SpringConfigGenerator writes for every DAO bean.
CodeWriter w = m.getCodeWriter();
w.writeStatement( "this.dataSource = dataSource" );
w.writeStatement( "jdbcTemplate = new SimpleJdbcTemplate(dataSource)" );
w.close();

        }

        // execute() method
        writeExecuteMethod( c, dbProvider, db, dao, options, impl );

        if( impl )
        {
            writeMapRowMethod( c, dbProvider, db, dao );
        }

        return c;
    }

    protected JMethod createExecuteMethod( JClass c, CustomDao dao, boolean impl )
    {
        // construct param list
        SqlParameter[] daoParam = dao.getParameterList();
        JParameter[] param = new JParameter[ daoParam.length ];
        for( int i = 0; i < param.length; i++ )
            param[i] = new JParameter( daoParam[i].getJavaType(), daoParam[i].getJavaName() );
        String dtoName = DaoNaming.getDtoName( dao );

        // create method
        JMethod m = c.createMethod(
            "void",
            "execute",
            param,
            new String[] { DaoNaming.getDaoExceptionName( dao ) }
        );

        // set return type (type 2 is an update query)
        if( dao.getType() == 2 )
        {
            if( impl )
                m.setAnnotations( new String[] { "@Transactional" } );
        }
        else
        {
            if( dao.isMultiRow() )
                m.setType( "List<" + dtoName + ">" );
            else
                m.setType( dtoName );
        }

        return m;
    }

    protected void writeExecuteMethodNoPagination( JClass c, DbVendorPlugin dbProvider, Database db, CustomDao dao, SpringProviderOptions options, boolean impl )
    {
        JMethod m = createExecuteMethod( c, dao, impl );

        if( impl )
        {
            // delegate to execute() with a null page info
            StringBuilder sb = new StringBuilder();
            sb.append( "return execute(" );
            SqlParameter[] param = dao.getParameterList();
            for( int i = 0; i < param.length; i++ )
            {
                if( i > 0 ) sb.append( "," );
                sb.append( param[i].getJavaName() );
            }
            // A separating comma is needed only when at least one real parameter precedes the page
            // argument.
            if( param.length > 0 )
                sb.append( "," );
            sb.append( "null /*pageInfo*/" );
            sb.append( ");" );

            CodeWriter w = m.getCodeWriter();
            w.writeStatement( sb.toString() );
            w.close();
        }
    }

    /**
     * Generates the implementation's execute body: a single jdbcTemplate call inside try/catch.
     * The interface gets only the signature from createExecuteMethod.
     */
    protected void writeExecuteMethod( JClass c, DbVendorPlugin dbProvider, Database db, CustomDao dao, SpringProviderOptions options, boolean impl )
    {
        String dtoName = DaoNaming.getDtoName( dao );

        JMethod m = createExecuteMethod( c, dao, impl );

        if( impl )
        {
            CodeWriter w = m.getCodeWriter();

            // The whole body sits inside the try so that any failure, including one from mapRow,
            // is rethrown as the DAO exception.
            w.writeTry();

            StringBuilder buf = new StringBuilder();

            // substitute variables in sql

            List fieldList = new ArrayList();
            String sql = dao.getSql();

            // Rewrites each $name placeholder for a method parameter into the named form :name.
            // For example, "where id = $id" with a parameter id becomes "where id = :id". The
            // backslash escapes the dollar, which is otherwise a regex anchor.
            for( JParameter p : m.getParameterList() )
            {
                String token = "\\$" + p.getName();
                System.out.println( "replacing " + token );
                sql = sql.replaceAll( token, ":" + p.getName() );
            }
            // Returns the SQL that is embedded in the generated call and fills fieldList. Its
            // entries are appended in order as the call's remaining arguments.
            sql = JdbcCodeGenHelper.parseSqlQueryParams( sql, fieldList );

            // type 2 is an update query; a single-row query returns the first row or null
            buf.append( dao.getType() == 2 ? "jdbcTemplate.update(" : dao.isMultiRow() ? "return jdbcTemplate.query(" : "List<" + dtoName + "> list = jdbcTemplate.query(" );
            buf.append( "\"" ).append( sql ).append( "\"" );
            if( dao.getType() != 2 )
                buf.append( ", this" );
            for( Object obj : fieldList )
            {
                String fieldName = (String)obj;
                buf.append( "," ).append( fieldName );
            }
            buf.append( ")" );
            w.writeStatement( buf.toString() );
            // A single-row query collects the rows into a list first. It then returns the first
            // row, or null when no row matched.
            if( dao.getType() != 2 && !dao.isMultiRow() )
                w.writeStatement( "return list.size() == 0 ? null : list.get(0)" );

            // Every exception is wrapped with the message "Query failed", so callers see only the
            // DAO exception declared on execute.
            w.writeCatch( "Exception", "e" );
            w.writeStatement( "throw new " + DaoNaming.getDaoExceptionName( dao ) + "(\"Query failed\", e)" );
            w.closeBlock();

            w.close();
        }
    }

    /**
     * Generates mapRow, which creates one DTO for each result row. Each column's JdbcTypeHandler
     * writes the statement that reads that column into the DTO field of the same Java name. JDBC
     * columns are 1-based, so the first column is read with index "1" and the third with "3".
     */
    protected void writeMapRowMethod( JClass c, DbVendorPlugin dbProvider, Database db, CustomDao dao )
    {
        String dtoName = DaoNaming.getDtoName( dao );
        JMethod m = c.createMethod(
            dtoName,
            "mapRow",
            new JParameter[]
            {
                new JParameter( "ResultSet", "rs" ),
                new JParameter( "int", "row" )
            },
            new String[] { "SQLException" }
        );
        CodeWriter w = m.getCodeWriter();

        // create DTO instance
        w.writeStatement( dtoName + " dto = new " + dtoName + "()" );

        SqlColumn[] col = dao.getResultSet().getColumnList();
        for( int i = 0; i < col.length; i++ )
        {
            try
            {
                JdbcTypeHandler helper = dbProvider.getJdbcTypeHandler( col[i] );

                helper.genFetchStatement(
                    w,
                    "dto",
                    col[i].getJavaName(),
                    "rs",
                    String.valueOf(i+1),
                    col[i].getPrecision(),
                    col[i].getScale(),
                    col[i].isNullable()
                );
            }
            catch( Exception e )
            {
                // A column whose handler fails is logged and skipped. The remaining columns are
                // still generated, and the skipped field is simply never set in the DTO.
                logger.error( "Error binding column", e );
            }
        }

        w.writeStatement( "return dto" );

        w.close();
    }
}
