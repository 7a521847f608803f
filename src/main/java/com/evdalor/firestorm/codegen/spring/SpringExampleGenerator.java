/*
 * Generates a runnable example class for a table DAO, named after the DAO's Java name plus
 * DaoExample, in the example subpackage of the root package. main contains only commented-out
 * calls, one for each finder that is not a primary-key finder, with placeholder arguments.
 * genFinders adds a static method for each such finder. That method gets the DAO from a factory,
 * calls the finder and prints each result through display. display joins the values of all columns
 * with commas. The factory import and the factory call both follow the options' factory type, so
 * they always agree.
 */
package com.evdalor.firestorm.codegen.spring;

import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.dbvendor.types.AbstractJdbcHelper;
import com.evdalor.firestorm.project.dom.DaoField;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

public class SpringExampleGenerator
{
    public SpringExampleGenerator()
    {
    }

    public JClass generate( TableDao dao, SpringProviderOptions options )
    {
        JClass c = SourceFactory.createClass( options.getRootPackageName() + ".example",
            dao.getJavaName() + "DaoExample" );

        // add imports
        c.addImport( "java.math.*" );
        c.addImport( "java.util.Date" );
        c.addImport( "java.util.List" );
        c.addImport( options.getDaoPackageName() + "." + DaoNaming.getDaoName( dao ) );
        c.addImport( options.getDtoPackageName() + "." + DaoNaming.getDtoName( dao ) );
        c.addImport( options.getExceptionPackageName() + "." + DaoNaming.getDaoExceptionName( dao ) );
        // MULTIPLE imports the DAO's own factory class, and any other type imports the shared
        // DaoFactory. genFinders makes the same choice when it writes the create call.
        if( options.getFactoryType() == SpringProviderOptions.FactoryType.MULTIPLE )
            c.addImport( options.getRootPackageName() + ".factory." + DaoNaming.getDaoFactoryName( dao ) );
        else
            c.addImport( options.getRootPackageName() + ".factory.DaoFactory" );

        JMethod main = c.createMethod( "void", "main", new JParameter[] { new JParameter( "String[]", "arg" ) } );
        main.setStatic( true );
        main.addException( "Exception" );

        CodeWriter w = main.getCodeWriter();
        // main writes only comments, so running the generated class unedited does nothing until
        // one line is uncommented.
        w.writeInlineComment( "Uncomment one of the lines below to test the generated code" );
        w.writeNewline();

        TableDaoFinder[] finder = dao.getFinderList();
        for( int i = 0; i < finder.length; i++ )
        {
            // Primary-key finders are skipped here and in genFinders. Each commented call
            // therefore names a method that genFinders creates.
            if( finder[i].isPrimaryKeyFinder() )
                continue;

            // output commented lines to invoke finder
            StringBuffer methodCall = new StringBuffer();
            methodCall.append( finder[i].getName() );

            methodCall.append( "(" );
            DaoField[] param = finder[i].getParameterList();
            for( int j = 0; j < param.length; j++ )
            {
                if( j > 0 ) methodCall.append( ", " );

                // Placeholders: java.lang.String gets "", the six numeric primitives get 0, and
                // every other type gets null. For example, a finder findByName(java.lang.String,
                // int, Date) gives findByName("", 0, null);. A type written as plain String does
                // not match the first test and gets null.
                if( param[j].getJavaType().equals( "java.lang.String" ))
                    methodCall.append( "\"\"" );
                else if( param[j].getJavaType().equals( "int" ) ||
                    param[j].getJavaType().equals( "float" ) ||
                    param[j].getJavaType().equals( "double" ) ||
                    param[j].getJavaType().equals( "long" ) ||
                    param[j].getJavaType().equals( "short" ) ||
                    param[j].getJavaType().equals( "byte" ) )
                {
                    methodCall.append( "0" );
                }
                else
                    methodCall.append( "null" );
            }
            methodCall.append( ");" );
            w.writeInlineComment( methodCall.toString() );
        }

        w.close();

        // Adds the static finder methods that the commented calls in main refer to.
        genFinders( c, dao, options );

        JMethod methodDisplay = c.createMethod( "void", "display", new JParameter[] { new JParameter( DaoNaming.getDtoName( dao ), "dto" ) } );
        methodDisplay.setStatic( true );

        w = methodDisplay.getCodeWriter();
        w.writeStatement( "StringBuffer buf = new StringBuffer()" );

        TableDaoColumn[] col = dao.getColumnList();
        for( int i = 0; i < col.length; i++ )
        {
            // A comma goes before every value except the first, so three columns print as "a, b,
            // c".
            if( i > 0 )
                w.writeStatement( "buf.append( \", \" )" );

            // getFieldValueExpression supplies the Java expression that reads this column's value
            // from dto.
            w.writeStatement( "buf.append( " + AbstractJdbcHelper.getFieldValueExpression( "dto", col[i] ) + " )" );
        }

        w.writeStatement( "System.out.println( buf.toString() )" );

        w.close();

        return c;
    }

    /**
     * Writes one static method for each non-primary-key finder, with the finder's name and its
     * parameters. Each method runs the finder through a DAO from the factory and prints the
     * result.
     */
    protected static void genFinders( JClass c, TableDao dao, SpringProviderOptions options )
    {
        String dtoName = DaoNaming.getDtoName( dao );

        // write finders
        TableDaoFinder[] finder = dao.getFinderList();
        for( int i = 0; i < finder.length; i++ )
        {
            if( finder[i].isPrimaryKeyFinder() )
                continue;

            JMethod m = c.createMethod( "void", finder[i].getName() );
            m.setStatic( true );
            m.addException( "Exception" );

            // add method param's

            DaoField[] param = finder[i].getParameterList();
            for( int j = 0; j < param.length; j++ )
                m.addParameter( new JParameter( DaoCodeGenHelper.simplify(param[j].getJavaType()), param[j].getJavaName() ) );

            CodeWriter w = m.getCodeWriter();
            if( options.getFactoryType() == SpringProviderOptions.FactoryType.MULTIPLE )
                w.writeStatement( dao.getJavaName() + "Dao dao = " + DaoNaming.getDaoFactoryName( dao ) + ".create()" );
            else
                w.writeStatement( dao.getJavaName() + "Dao dao = DaoFactory.create" + DaoNaming.getDaoName( dao ) + "()" );

            StringBuffer call = new StringBuffer();
            call.append( "dao." );
            call.append( finder[i].getName() );
            call.append( "(" );
            for( int j = 0; j < param.length; j++ )
            {
                if( j > 0 ) call.append( ", " );
                call.append( param[j].getJavaName() );
            }
            call.append( ")" );

            StringBuffer buf = new StringBuffer();
            // A multi-row finder's result is declared as an array or a List depending on the DAO
            // return type option. A single-row finder returns one DTO.
            if( finder[i].isMultiFinder() )
            {
                // write call to finder method which returns object
                if( options.getDaoReturnType() == SpringProviderOptions.DaoReturnType.ARRAY )
                    buf.append( dtoName + " _result[] = " );
                else
                    buf.append( "List<" ).append( dtoName ).append( "> _result = " );
            }
            else
            {
                // write call to finder method which returns DTO
                buf.append( dtoName + " _result = " );
            }
            buf.append( call.toString() );
            w.writeStatement( buf.toString() );

            // Multi-row results are looped over and each element is displayed. A single result is
            // passed to display directly.
            if( finder[i].isMultiFinder() )
            {
                // write statements to display contents of DTO
                w.writeForEach( dao.getJavaName(), "dto", "_result" );
                w.writeStatement( "display(dto)" );
                w.closeBlock();
            }
            else
                w.writeStatement( "display( _result )" );
            w.close();
        }
    }
}
