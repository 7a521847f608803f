/*
 * Builds the source model of a Struts ActionForm class for one table DAO, placed in the root
 * package's struts.forms subpackage and named after the DAO's Java name plus "Form". createClass
 * adds one property per column, keeping boolean columns boolean and turning every other type into
 * a String, adds a String crudMethod property, and then appends reset and validate methods built
 * from the same column array. The generated validate method converts each parseable string field
 * back to its Java type and records an error for each conversion that throws. The JClass model is
 * returned to the caller, which writes it out.
 */
package com.evdalor.firestorm.codegen.j2ee.struts;

import com.evdalor.firestorm.codegen.common.BaseClassGenerator;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;

//-------------------------------------------------------------------
// Struts action form class generator
//-------------------------------------------------------------------

public class GenTableForm extends BaseClassGenerator
{
    protected TableDao dao;
    protected J2eeProviderOptions options;

    public GenTableForm(TableDao dao, J2eeProviderOptions options)
    {
        this.dao = dao;
        this.options = options;
    }

    public JClass createClass()
    {
        JClass c = SourceFactory.createClass(
            options.getRootPackageName() + ".struts.forms",
            dao.getJavaName() + "Form");

        c.addImport("java.math.*");
        c.addImport("java.text.*");
        c.addImport("org.apache.struts.action.*");
        c.addImport("javax.servlet.http.HttpServletRequest");
        c.addImport(options.getDtoPackageName() + ".*");
        c.setSuperClass("ActionForm");

        // The order of this array sets the order of the generated properties, the reset statements
        // and the validate checks.
        TableDaoColumn[] column = dao.getColumnList();

        for (int i = 0; i < column.length; i++)
        {
            JAttribute attr = null;

            // The match is on the exact text "boolean", so any other type, including a boxed
            // Boolean, gets a String property that holds the raw request text.
            if (column[i].getJavaType().equals("boolean"))
            {
                attr = c.createAttribute(
                    "boolean", column[i].getJavaName());
            }
            else
            {
                attr = c.createAttribute(
                    "String", column[i].getJavaName());
            }

            c.createAccessorMutatorMethods(attr);
        }
        // crudMethod is an extra property that belongs to no column, so reset and validate never
        // touch it.
        c.createAccessorMutatorMethods(
            c.createAttribute("String", "crudMethod"));

        createResetMethod(c, column);

        createValidateMethod(c, column);

        return c;
    }

    /**
     * Creates the reset method.
     */
    protected void createResetMethod(JClass c, TableDaoColumn[] column)
    {
        // The signature matches ActionForm.reset(ActionMapping, HttpServletRequest), so the
        // generated method overrides the Struts callback.
        JMethod m = c.createMethod(
            "void",
            "reset",
            new JParameter[]
            {
                new JParameter("ActionMapping", "mapping"),
                new JParameter("HttpServletRequest", "request")
            });
        CodeWriter w = m.getCodeWriter();

        // write set code
        for (int i = 0; i < column.length; i++)
        {
            // String properties are cleared to an empty string and boolean ones to false, matching
            // the two attribute types chosen in createClass.
            if (!column[i].getJavaType().equals("boolean"))
            {
                w.writeStatement(
                    column[i].getJavaName() + " = \"\"");
            }
            else if (column[i].getJavaType().equals("boolean"))
            {
                w.writeStatement(
                    column[i].getJavaName() + " = false");
            }
        }

        w.close();
    }

    public void createValidateMethod(
        JClass c, TableDaoColumn[] column)
    {
        // The signature matches ActionForm.validate, and Struts treats an empty ActionErrors
        // result as a pass.
        JMethod m = c.createMethod(
            "ActionErrors",
            "validate",
            new JParameter[]
            {
                new JParameter("ActionMapping", "mapping"),
                new JParameter("HttpServletRequest", "request")
            });
        CodeWriter w = m.getCodeWriter();

        w.writeStatement(
            "ActionErrors _errors = new ActionErrors()");

        for (int i = 0; i < column.length; i++)
        {
            // String, boolean, byte[] and Object columns need no conversion and get no check,
            // while a column typed java.lang.Integer, for example, gets a try block.
            if (!column[i].getJavaType().equals("java.lang.String")
             && !column[i].getJavaType().equals("boolean")
             && !column[i].getJavaType().equals("byte[]")
             && !column[i].getJavaType().equals("java.lang.Object"))
            {
                w.writeInlineComment("attempt to parse " +
                    column[i].getJavaName());
                w.writeTry();

                // For a column age of type java.lang.Integer this writes "java.lang.Integer
                // _parsed_age = " followed by the conversion expression from StrutsHelper. The
                // parsed value is never used, because only whether the conversion throws matters.
                w.writeStatement(column[i].getJavaType() + " _parsed_" +
                    column[i].getJavaName() + " = " +
                    StrutsHelper.getConvertFromStringExpr(
                        column[i].getJavaType(),
                        column[i].getJavaName(),
                        column[i].getJdbcType()));

                w.writeCatch("Exception", "e");

                // A failure adds a global internal.error carrying the exception message, and the
                // generated code then goes on to the next column, so every bad field is reported
                // in one pass.
                w.writeStatement(
                    "_errors.add( ActionErrors.GLOBAL_ERROR, " +
                    "new ActionError(\"internal.error\", e.getMessage()) )");
                w.closeBlock();
            }
        }

        w.writeStatement("return _errors;");

        w.close();
    }
}
