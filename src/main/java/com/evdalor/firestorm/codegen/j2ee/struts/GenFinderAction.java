/*
 * Generates the source of a Struts Action subclass that runs one finder of one DAO. The generated
 * execute() body is a single try block: it converts each finder parameter from its request string
 * into an underscore-prefixed local, creates the DAO through its factory, and calls the finder. A
 * primary-key finder then fills a form, stores it in the session and forwards by crudMethod; any
 * other finder stores an array of results under the request attribute "result" and forwards to
 * "success". Every write call appends to one CodeWriter, so the order of the calls below is the
 * order of the generated statements.
 */
package com.evdalor.firestorm.codegen.j2ee.struts;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.codegen.common.BaseClassGenerator;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.DaoField;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

/**
 * An action to execute a specific finder method from a DAO.
 */
public class GenFinderAction extends BaseClassGenerator
{
    /**
     * The table and the finder this action is generated for; the class name, the parameter list
     * and the finder call all come from these two.
     */
    protected TableDao dao;
    protected TableDaoFinder finder;

    protected J2eeProviderOptions options;
    
    public static final String HTTP_PARAM_PREFIX = "_";

    public GenFinderAction( TableDao dao, TableDaoFinder finder, J2eeProviderOptions options )
    {
        this.dao = dao;
        this.finder = finder;
        this.options = options;
    }

    @Override
    public JClass createClass()
    {
        // Example: a DAO named Customer with finder findByName gives the class
        // CustomerFindByNameAction in <root>.struts.actions, the same type that GenStrutsConfig
        // registers for the /CustomerFindByNameResults mapping.
        JClass c = SourceFactory.createClass( options.getRootPackageName() + ".struts.actions", dao.getJavaName() + SourceHelper.capitalize(finder.getName()) + "Action" );
        c.addImport("org.apache.struts.*");
        c.addImport("org.apache.struts.action.*");
        c.addImport("javax.servlet.http.HttpServletRequest");
        c.addImport("javax.servlet.http.HttpServletResponse");
        c.addImport("java.text.*");
        c.addImport("java.math.*");
        c.addImport(options.getDaoPackageName() + ".*");
        c.addImport(options.getDtoPackageName() + ".*");
        c.addImport(options.getFactoryPackageName() + ".*");
        c.addImport(options.getRootPackageName() + ".struts.forms.*");
        c.setSuperClass("Action");

        // create the execute() method
        JMethod m = StrutsHelper.createStrutActionExecuteMethod( c );

        // create a java code writer
        CodeWriter w = m.getCodeWriter();
        
        // Opens the try whose body runs until writeCatch below, so every generated statement up to
        // the forward runs inside it.
        w.writeTry();

        w.writeInlineComment("parse parameters");
        // For a String parameter "name", this emits a declaration of _name initialised with
        // StrutsHelper's conversion of request.getParameter("name"). The underscore prefix matches
        // the "_" passed to writeParameterList when the finder call is written.
        DaoField[] param = finder.getParameterList();
        if( param.length > 0 ) {
            for( int i=0; i<param.length; i++ )
            {
                // A type with no known conversion throws here. The generated code then gets an
                // ERROR comment in place of the declaration, the failure is logged, and the loop
                // carries on with the next parameter.
                try {
                    StringBuffer buf = new StringBuffer();
    
                    buf.append(param[i].getJavaType());
                    buf.append(" _");
                    buf.append(param[i].getJavaName());
                    buf.append(" = ");
                    buf.append(StrutsHelper.getConvertFromStringExpr(
                        param[i].getJavaType(),
                        "request.getParameter(\"" + param[i].getJavaName() + "\")",
                        param[i].getJdbcType()));
                    w.writeStatement( buf.toString() );
                }
                catch( Exception e ) {
                    // no conversion known for this type, so leave an error note in the generated code
                    w.writeInlineComment("ERROR: don't know how to parse " + param[i].getJavaName());
                    LogHelper.getDefaultLogger().error("don't know how to parse " + param[i].getJavaName(), e);
                }
            }
            // The blank separator line is written only when the finder has at least one parameter.
            w.writeNewline();
        }

        // temp variables
        String daoName = dao.getJavaName();
        // For a DAO named Customer this gives the class CustomerForm and the variable
        // customerForm.
        String formClass = dao.getJavaName() + "Form";
        String formVariable = SourceHelper.decapitalize(formClass);

        w.writeInlineComment("create the DAO class");
        w.writeStatement(DaoNaming.getDaoName(dao) + " dao = " + DaoNaming.getDaoFactoryName(dao) + ".create();");

        w.writeNewline();

        // execute the finder
        w.writeInlineComment("execute the finder");
        // A multi-row finder declares dto as an array. The argument list reuses the same parameter
        // array with the "_" prefix, so it names exactly the locals declared above, in the same
        // order.
        w.writeStatement(DaoNaming.getDtoName(dao) + " dto" + (finder.isMultiFinder()?"[]":"") + " = dao." + finder.getName() + "(" + DaoCodeGenHelper.writeParameterList( param, "_" ) + ");");

        // see if we're looking at a primary key finder
        w.writeNewline();
        // A primary-key finder yields at most one row. A null result makes the generated code
        // throw, and the generated catch block below handles that exception.
        if( finder.isPrimaryKeyFinder() )
        {
            w.writeInlineComment("check that we have found a row");
            w.writeIf("dto == null");
            w.writeStatement("throw new RuntimeException( \"Finder did not return any data\" )");
            w.closeBlock();

            // The request's crudMethod picks the forward name, and "view" is the default when it
            // is absent. GenStrutsConfig declares only "view" and "update" forwards for
            // primary-key finder mappings.
            w.writeStatement("String crudMethod = request.getParameter(\"crudMethod\")");
            w.writeIf("crudMethod == null");
            w.writeStatement("crudMethod = \"view\"");
            w.closeBlock();
            
            // populate the form data
            w.writeInlineComment("populate a struts form");
            w.writeStatement(formClass + " " + formVariable + " = new " + formClass + "()");
            w.writeStatement(formVariable + ".setCrudMethod( crudMethod )");

            // write the populating code
            StrutsHelper.writePopulateActionForm(dao, w, formVariable, "dto");

            // write the results of the search
            w.writeInlineComment("store the results");
            // The form is stored in the session under the DAO's Java name rather than in the
            // request, so it is still there on later requests in the same session.
            w.writeStatement("request.getSession().setAttribute( \"" + daoName + "\", " + formVariable + " )");
            w.writeNewline();

            // forward according to the crud method
            w.writeStatement("return mapping.findForward( crudMethod )");
        }
        else // this is a non-PK finder
        {
            // write the results of the search
            if (finder.isMultiFinder()) {
                w.writeInlineComment("store the results");
                // Multi-row results are stored as is; the single-row branch below wraps dto in a
                // one-element array. The results page therefore always gets an array, and a null
                // single result becomes an array holding null.
                w.writeStatement("request.setAttribute( \"result\", dto )");
                w.writeNewline();
            }
            else {
                w.writeInlineComment("store the results");
                w.writeStatement("request.setAttribute( \"result\", new " + DaoNaming.getDtoName(dao) + "[] { dto } )");
                w.writeNewline();
            }
            
            // forward to the results screen
            w.writeStatement("return mapping.findForward( \"success\" )");
        }

        // add some exception handling code
        w.writeCatch("Exception", "e");
        // writeCatch opened the catch clause, StrutsHelper fills its body, and closeBlock ends it.
        // w.close() must run before the class is returned.
        StrutsHelper.writeErrorHandling(w);
        w.closeBlock();

        // cleanup and return the generated class
        w.close();
        return c;
    }
}
