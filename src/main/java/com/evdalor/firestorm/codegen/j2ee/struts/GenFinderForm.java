/*
 * Generates the source of a Struts ActionForm that holds a finder's search criteria, with one
 * property and its accessor pair per finder parameter plus a crudMethod property. It is named
 * <Dao><Finder>Form in <root>.struts.forms, the same type GenStrutsConfig registers as the form
 * bean for that finder.
 */
package com.evdalor.firestorm.codegen.j2ee.struts;

import com.evdalor.firestorm.codegen.common.BaseClassGenerator;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.SqlParameter;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.SourceHelper;

public class GenFinderForm extends BaseClassGenerator
{
    protected TableDao dao;
    protected TableDaoFinder finder;
    protected J2eeProviderOptions options;

    public GenFinderForm( TableDao dao, TableDaoFinder finder, J2eeProviderOptions options )
    {
        this.dao = dao;
        this.finder = finder;
        this.options = options;
    }

    @Override
    public JClass createClass()
    {
        JClass c = SourceFactory.createClass( options.getRootPackageName() + ".struts.forms", dao.getJavaName() + SourceHelper.capitalize(finder.getName()) + "Form" );
        c.addImport("java.math.*");
        c.addImport("java.text.*");
        c.addImport("org.apache.struts.action.*");
        c.addImport("javax.servlet.http.HttpServletRequest");
        c.addImport(options.getDtoPackageName() + ".*");
        c.setSuperClass("ActionForm");
        
        // add an attribute (boolean or string) and methods for each parameter
        SqlParameter[] param = finder.getParameterList();
        for( int i=0; i<param.length; i++ )
        {
            JAttribute attr = null;
            // Only a Java type of exactly "boolean" keeps its type; every other parameter type,
            // numbers and dates included, becomes a String property.
            if( param[i].getJavaType().equals("boolean") )
                attr = c.createAttribute("boolean", param[i].getJavaName() );
            else
                attr = c.createAttribute("String", param[i].getJavaName() );
            c.createAccessorMutatorMethods( attr );
        }

        // add a crudMethod parameter
        c.createAccessorMutatorMethods( c.createAttribute("String", "crudMethod") );
        return c;
    }
}
