/*
 * Generates the source of the <Dao>SaveAction Struts Action. Its execute() casts the submitted
 * form to <Dao>Form, creates the DAO through its factory, copies the form into a new dto and then
 * inserts, updates or deletes according to the form's crudMethod before forwarding to "success".
 * GenStrutsConfig maps this class at /<Dao>Save and binds it to the <Dao>Form bean, which is what
 * makes the cast hold.
 */
package com.evdalor.firestorm.codegen.j2ee.struts;

import com.evdalor.firestorm.codegen.common.BaseClassGenerator;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

public class GenSaveAction extends BaseClassGenerator
{
    protected TableDao dao;
    protected J2eeProviderOptions options;
    
    public GenSaveAction( TableDao dao, J2eeProviderOptions options )
    {
        this.dao = dao;
        this.options = options;
    }

    @Override
    public JClass createClass()
    {
        JClass c = SourceFactory.createClass( options.getRootPackageName() + ".struts.actions", dao.getJavaName() + "SaveAction" );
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
        
        w.writeTry();

        // temp variables
        String daoName = dao.getJavaName();
        String formClass = dao.getJavaName() + "Form";
        // For a DAO named Customer this gives customerForm, the same variable name GenFinderAction
        // uses.
        String formVariable = SourceHelper.decapitalize(dao.getJavaName()) + "Form";

        w.writeInlineComment("cast the form to the appropriate type");
        // The cast holds only while the struts config binds this action to the form bean of type
        // <Dao>Form. GenStrutsConfig does this through the name attribute, which is set to the
        // DAO's Java name.
        w.writeStatement(formClass + " " + formVariable + " = (" + formClass + ") form" );

        w.writeNewline();

        // create the DAO
        w.writeInlineComment("create the DAO class");
        w.writeStatement(DaoNaming.getDaoName(dao) + " dao = " + DaoNaming.getDaoFactoryName(dao) + ".create();");

        // instantiate a new dto
        w.writeNewline();
        // The dto is declared with the DAO's Java name as its type and is filled field by field
        // from the form by StrutsHelper.
        w.writeStatement(daoName + " dto = new " + daoName + "()");
        StrutsHelper.writePopulateDto(dao, w, formVariable, "dto");
        
        // call the insert, update, delete
        w.writeNewline();
        // The three tests compare case-insensitively. Any other crudMethod value makes no DAO call
        // and still forwards to "success"; a null crudMethod throws inside the generated try and
        // lands in its catch.
        w.writeIf( formVariable + ".getCrudMethod().equalsIgnoreCase(\"insert\")" );
        {
            // execute the insert
            w.writeStatement( "dao.insert( dto )" );
        }
        w.writeElseIf( formVariable + ".getCrudMethod().equalsIgnoreCase(\"update\")" );
        {
            // execute the update
            w.writeStatement( "dao.update( dto.createPk(), dto )" );
        }
        w.writeElseIf( formVariable + ".getCrudMethod().equalsIgnoreCase(\"delete\")" );
        {
            // execute the delete
            w.writeStatement( "dao.delete( dto.createPk() )" );
        }
        w.closeBlock();

        // forward to the form
        w.writeStatement("return mapping.findForward( \"success\" )");

        // add some exception handling code
        w.writeCatch("Exception", "e");
        // The catch body comes from the same StrutsHelper routine that GenFinderAction uses, and
        // closeBlock then ends the catch.
        StrutsHelper.writeErrorHandling(w);
        w.closeBlock();

        // cleanup and return the generated class
        w.close();
        return c;
    }
}
