/*
 * Builds a serializable "<Name>Param" DTO holding a custom DAO's parameters. Every parameter
 * becomes a field with accessors. A ref-cursor parameter is instead held as a List field named
 * "<param>List", which starts out as a new ArrayList. For each such parameter it also adds a
 * nested row class with one field per cursor column, plus a factory method that creates instances
 * of that class.
 */
package com.evdalor.firestorm.codegen.dao;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.project.dom.CustomDao;
import com.evdalor.firestorm.project.dom.SqlColumn;
import com.evdalor.firestorm.project.dom.SqlParameter;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.factory.SourceFactory;

/**
 * Generates a DTO that represents the contents of a parameter set 
 * required to execute the SQL query. 
 */
public class GenCustomParamDto
{
    public static JClass generate( CustomDao dao, CommonOptions options )
    {
        String dtoName = DaoNaming.getParamDtoName(dao);

        JClass c = SourceFactory.createClass( options.getDtoPackageName(), dtoName );
        c.addImport( "java.io.Serializable");
        c.addImport( "java.math.BigDecimal" );
        c.addImport( "java.util.Date" );
        // Only ref-cursor parameters give List and ArrayList fields, so these imports are added
        // only when such parameters exist.
        if (dao.hasRefCursorParameters())
        {
            c.addImport("java.util.List");
            c.addImport("java.util.ArrayList");
        }

        c.addImplements( "Serializable" );
        c.createConstructor();      

        SqlParameter[] param = dao.getParameterList();
        DaoCodeGenHelper.generateDtoFields( c, param, options );  

        // nested row classes and factory methods for ref-cursor parameters
        for (int i=0; i < param.length; i++)
        {
            if ( param[i].isRefcursor() )
            {
                // The nested class takes the parameter's Java name unchanged, so a parameter
                // "rows" in DAO "report" yields the class ReportParam.rows.
                JClass refCursorClass = c.createInnerClass( param[i].getJavaName() );
                refCursorClass.addImport( "java.io.Serializable");
                refCursorClass.addImplements( "Serializable" );
                refCursorClass.createConstructor();

                SqlColumn[] col = param[i].getRefcursor().getColumnList();
                DaoCodeGenHelper.generateDtoFields(refCursorClass, col, options );

                // The name is "create" plus the uncapitalized parameter name, so "rows" gives
                // createrows(), which returns a new ReportParam.rows.
                JMethod factoryMethod = c.createMethod( 
                    dtoName + "." + param[i].getJavaName(), 
                    "create" + param[i].getJavaName() );
                factoryMethod.setImplementation( "return new " + dtoName + "." + param[i].getJavaName() + "();" );
            }
        }

        return c;
    }
}
