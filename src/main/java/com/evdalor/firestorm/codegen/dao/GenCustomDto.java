/*
 * Builds a serializable DTO class, named after the custom DAO, that holds one row of its result
 * set. It creates the class with a no-argument constructor, then adds fields and accessors for
 * each result-set column and a toString over the same columns.
 */
package com.evdalor.firestorm.codegen.dao;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.project.dom.CustomDao;
import com.evdalor.firestorm.project.dom.SqlColumn;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.factory.SourceFactory;

/**
 * Generates DTO that represents the contents of a result set 
 * returned from a SQL query. 
 */
public class GenCustomDto
{
    public static JClass generate( CustomDao dao, CommonOptions options )
    {
        String dtoName = DaoNaming.getDtoName(dao);
        JClass c = SourceFactory.createClass( options.getDtoPackageName(), dtoName );
        c.addImport( "java.io.Serializable");
        c.addImport( "java.math.BigDecimal" );
        c.addImport( "java.util.Date" );
        c.addImplements( "Serializable" );
        c.createConstructor();        

        SqlColumn[] col = dao.getResultSet().getColumnList();
        // Runs before the toString is built, so that method's output refers to the fields and
        // flags created here.
        DaoCodeGenHelper.generateDtoFields( c, col, options );
        DaoCodeGenHelper.createToStringMethod( c, col );

        return c;
    }
}

// vim:expandtab:tabstop=4:shiftwidth=4:softtabstop=4
