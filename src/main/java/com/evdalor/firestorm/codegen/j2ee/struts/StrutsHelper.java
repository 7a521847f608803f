package com.evdalor.firestorm.codegen.j2ee.struts;

import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.sql.Types;

/**
 * Code-writing helpers shared by the Struts action and form generators: the
 * action's execute method, the conversion of form strings to each Java type
 * and back, and the error handling of an action.
 */
public class StrutsHelper
{
    /**
     * Creates the Struts <code>execute</code> method on an action class;
     * the caller writes its body.
     */
    public static JMethod createStrutActionExecuteMethod(JClass c)
    {
        return c.createMethod(
            "ActionForward",
            "execute",
            new JParameter[]
            {
                new JParameter("ActionMapping", "mapping"),
                new JParameter("ActionForm", "form"),
                new JParameter("HttpServletRequest", "request"),
                new JParameter("HttpServletResponse", "response")
            },
            new String[] { "Exception" });
    }

    /**
     * Returns an expression of exactly the given Java type that converts the
     * String expression. A blank string gives null for an object type and
     * zero (or false) for a primitive. Dates use the pattern chosen by the
     * JDBC type.
     *
     * @throws IllegalArgumentException if no conversion to the type is known
     */
    public static String getConvertFromStringExpr(
        String javaType, String stringExpr, int jdbcType)
    {
        String s = stringExpr;
        String blank = blank(s);
        String trimmed = s + ".trim()";

        if (javaType.equals("java.lang.String")
         || javaType.equals("java.lang.Object"))
        {
            return s;
        }
        if (javaType.equals("boolean"))
        {
            return "\"true\".equalsIgnoreCase( " + s + " )";
        }
        if (javaType.equals("char"))
        {
            return "(" + s + " == null || " + s + ".length() == 0) ? (char) 0 : "
                + s + ".charAt( 0 )";
        }
        if (javaType.equals("byte"))
        {
            return blank + " ? 0 : Byte.parseByte( " + trimmed + " )";
        }
        if (javaType.equals("short"))
        {
            return blank + " ? 0 : Short.parseShort( " + trimmed + " )";
        }
        if (javaType.equals("int"))
        {
            return blank + " ? 0 : Integer.parseInt( " + trimmed + " )";
        }
        if (javaType.equals("long"))
        {
            return blank + " ? 0 : Long.parseLong( " + trimmed + " )";
        }
        if (javaType.equals("float"))
        {
            return blank + " ? 0 : Float.parseFloat( " + trimmed + " )";
        }
        if (javaType.equals("double"))
        {
            return blank + " ? 0 : Double.parseDouble( " + trimmed + " )";
        }

        String value;
        if (javaType.equals("java.lang.Boolean")
         || javaType.equals("java.lang.Byte")
         || javaType.equals("java.lang.Short")
         || javaType.equals("java.lang.Integer")
         || javaType.equals("java.lang.Long")
         || javaType.equals("java.lang.Float")
         || javaType.equals("java.lang.Double"))
        {
            value = javaType.substring("java.lang.".length())
                + ".valueOf( " + trimmed + " )";
        }
        else if (javaType.equals("java.lang.Character"))
        {
            value = "Character.valueOf( " + s + ".charAt( 0 ) )";
        }
        else if (javaType.equals("java.math.BigDecimal"))
        {
            value = "new BigDecimal( " + trimmed + " )";
        }
        else if (javaType.equals("java.util.Date"))
        {
            value = "new SimpleDateFormat( \"" + getDatePattern(jdbcType)
                + "\" ).parse( " + trimmed + " )";
        }
        else if (javaType.equals("byte[]"))
        {
            value = s + ".getBytes()";
        }
        else
        {
            throw new IllegalArgumentException(
                "No conversion from a String to '" + javaType + "' is known");
        }
        return blank + " ? null : " + value;
    }

    /**
     * Writes the statements that copy the DTO's columns into the action
     * form, formatted so that {@link #getConvertFromStringExpr} reads them back.
     */
    public static void writePopulateActionForm(
        TableDao dao, CodeWriter w, String formVar, String dtoVar)
    {
        TableDaoColumn[] column = dao.getColumnList();
        for (int i = 0; i < column.length; i++)
        {
            String type = column[i].getJavaType();
            String name = SourceHelper.capitalize(column[i].getJavaName());
            String get = dtoVar + ".get" + name + "()";
            String value;

            if (type.equals("boolean"))
            {
                value = dtoVar + ".is" + name + "()";
            }
            else if (type.equals("java.lang.String"))
            {
                value = get;
            }
            else if (column[i].isPrimitiveType())
            {
                value = "String.valueOf( " + get + " )";
                if (column[i].isNullable())
                {
                    value = dtoVar + ".is" + name + "Null() ? \"\" : " + value;
                }
            }
            else if (type.equals("java.util.Date"))
            {
                value = get + " == null ? \"\" : new SimpleDateFormat( \""
                    + getDatePattern(column[i].getJdbcType())
                    + "\" ).format( " + get + " )";
            }
            else if (type.equals("byte[]"))
            {
                value = get + " == null ? \"\" : new String( " + get + " )";
            }
            else
            {
                value = get + " == null ? \"\" : " + get + ".toString()";
            }
            w.writeStatement(formVar + ".set" + name + "( " + value + " )");
        }
    }

    /**
     * Writes the statements that parse the action form's fields into the
     * DTO, which is already declared. A blank field of a nullable primitive
     * column leaves that column null.
     */
    public static void writePopulateDto(
        TableDao dao, CodeWriter w, String formVar, String dtoVar)
    {
        TableDaoColumn[] column = dao.getColumnList();
        for (int i = 0; i < column.length; i++)
        {
            String type = column[i].getJavaType();
            String name = SourceHelper.capitalize(column[i].getJavaName());
            String field = formVar + ".get" + name + "()";
            String set = dtoVar + ".set" + name + "( ";

            if (type.equals("boolean"))
            {
                w.writeStatement(set + formVar + ".is" + name + "() )");
            }
            else if (column[i].isPrimitiveType() && column[i].isNullable())
            {
                w.writeIf("!" + blank(field));
                w.writeStatement(set + getConvertFromStringExpr(
                    type, field, column[i].getJdbcType()) + " )");
                w.closeBlock();
            }
            else
            {
                w.writeStatement(set + getConvertFromStringExpr(
                    type, field, column[i].getJdbcType()) + " )");
            }
        }
    }

    /**
     * Writes the body of an action's <code>catch (Exception e)</code>: saves
     * the error for the page and returns the "failure" forward.
     */
    public static void writeErrorHandling(CodeWriter w)
    {
        w.writeStatement("ActionErrors _errors = new ActionErrors()");
        w.writeStatement(
            "_errors.add( ActionErrors.GLOBAL_ERROR, " +
            "new ActionError(\"internal.error\", e.getMessage()) )");
        w.writeStatement("saveErrors( request, _errors )");
        w.writeStatement("return mapping.findForward( \"failure\" )");
    }

    /**
     * Returns the test that a String expression is null or blank.
     */
    private static String blank(String s)
    {
        return "(" + s + " == null || " + s + ".trim().length() == 0)";
    }

    /**
     * Returns the date pattern for the JDBC type of a date column.
     */
    private static String getDatePattern(int jdbcType)
    {
        switch (jdbcType)
        {
        case Types.TIME:
            return "HH:mm:ss";
        case Types.TIMESTAMP:
            return "yyyy-MM-dd HH:mm:ss";
        default:
            return "yyyy-MM-dd";
        }
    }
}
