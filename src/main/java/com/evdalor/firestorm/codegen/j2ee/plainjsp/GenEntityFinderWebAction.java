/*
 * Generates the action class for one finder, named <Dao><Finder>WebAction and placed in the
 * .servlet.actions package as a subclass of WebAction. Its execute method, which the controller
 * calls, first converts each finder parameter from its request field and creates the DAO through
 * its factory. It then runs the finder, stores the outcome under the request attribute "result"
 * and forwards to <Dao><Finder>Result.jsp, the page GenEntityFinderResultJsp writes. Any exception
 * in that sequence is wrapped in a ServletException.
 */
package com.evdalor.firestorm.codegen.j2ee.plainjsp;

import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.DaoField;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.factory.SourceWriterFactory;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.File;
import java.io.IOException;

public class GenEntityFinderWebAction {

    public static void generate( File webSrcDir, TableDao dao, TableDaoFinder finder,
                                 J2eeProviderOptions options) throws IOException {
        String fqFinderName = SourceHelper.capitalize( dao.getJavaName() ) + SourceHelper.capitalize( finder.getName() );

        // The class name has to equal the controller's map key plus WebAction, because the
        // controller refers to it as a class literal.
        JClass c = SourceFactory.createClass( options.getRootPackageName() + ".servlet.actions", fqFinderName+"WebAction" );
        c.addImport( options.getRootPackageName() + ".servlet.*" );
        c.addImport( options.getDaoPackageName() + ".*" );
        c.addImport( options.getDtoPackageName() + ".*" );
        c.addImport( options.getFactoryPackageName() + ".*" );
        c.addImport( "javax.servlet.*" );
        c.addImport( "javax.servlet.http.*" );

        c.setSuperClass( "WebAction" );

        JMethod m = c.createMethod( "void", "execute",
            new JParameter[] {
                new JParameter( "WebController", "servlet" ),
                new JParameter( "HttpServletRequest", "request" ),
                new JParameter( "HttpServletResponse", "response" )
            },
            new String[] { "ServletException" } );

        CodeWriter w = m.getCodeWriter();
        w.writeTry();

        w.writeInlineComment( "parse parameters" );
        DaoField[] param = finder.getParameterList();
        // Each parameter becomes a local with its own Java type and name; for example, an int
        // parameter "count" becomes: int count = parseInt( request, "count" ). The branches cover
        // exactly the eight types isSupported accepts, so a finder that passes isSupported never
        // reaches the final else.
        if (param.length>0) {
            for (int i=0; i<param.length; i++) {
                StringBuffer buf = new StringBuffer();
                buf.append( param[i].getJavaType() );
                buf.append( " " );
                buf.append( param[i].getJavaName() );
                buf.append( " = " );
                if (param[i].getJavaType().equals("java.lang.String")) {
                    buf.append( constructParseParameterCall("parseString", param[i].getJavaName()) );
                } else if (param[i].getJavaType().equals("java.util.Date")) {
                    buf.append( constructParseParameterCall("parseDate", param[i].getJavaName()) );
                } else if (param[i].getJavaType().equals("java.math.BigDecimal")) {
                    buf.append( constructParseParameterCall("parseBigDecimal", param[i].getJavaName()) );
                } else if (param[i].getJavaType().equals( "int" )) {
                    buf.append( constructParseParameterCall("parseInt", param[i].getJavaName()) );
                } else if (param[i].getJavaType().equals( "long" )) {
                    buf.append( constructParseParameterCall("parseLong", param[i].getJavaName()) );
                } else if (param[i].getJavaType().equals( "short" )) {
                    buf.append( constructParseParameterCall("parseShort", param[i].getJavaName()) );
                } else if (param[i].getJavaType().equals( "float" )) {
                    buf.append( constructParseParameterCall("parseFloat", param[i].getJavaName()) );
                } else if (param[i].getJavaType().equals( "double" )) {
                    buf.append( constructParseParameterCall("parseDouble", param[i].getJavaName()) );
                } else {
                    // Throwing here stops generation before writeSource runs, so no partial action
                    // class is written for this finder.
                    throw new RuntimeException( "JSP code generator does not support Java type '" + param[i].getJavaType() + "'" );
                }
                w.writeStatement( buf.toString() );
            }
            w.writeNewline();
        }

        w.writeInlineComment( "create the DAO class" );
        w.writeStatement( DaoNaming.getDaoName( dao ) + " dao = " + DaoNaming.getDaoFactoryName( dao ) + ".create();" );

        w.writeNewline();

        w.writeInlineComment( "execute the finder" );
        // The declared type is a DTO array for a multi-finder and a single DTO otherwise, matching
        // the cast in the result page. The argument list is built from the same parameter array,
        // so the locals declared above are the ones passed.
        w.writeStatement( DaoNaming.getDtoName( dao ) + " dto" +
                          ( finder.isMultiFinder() ? "[]": "" ) + " = dao." +
                          finder.getName() + "(" +
                          DaoCodeGenHelper.writeParameterList(param) + ");" );

        w.writeNewline();

        w.writeInlineComment( "store the results" );
        // "result" is the attribute name the result page reads.
        w.writeStatement( "request.setAttribute( \"result\", dto )" );

        w.writeNewline();

        w.writeInlineComment( "forward request on to the appropriate JSP page to display the results" );
        w.writeStatement( "forward( servlet, request, response, \"/" + fqFinderName+"Result.jsp" + "\"" + " )" );

        // There is a single catch, so a ServletException thrown inside is wrapped again, and the
        // controller then rethrows that wrapper unchanged.
        w.writeCatch("Exception","e");
        w.writeStatement( "throw new ServletException( \"Failed to process request\", e )" );
        w.closeBlock();
        w.close();

        SourceWriterFactory.getSourceWriter().writeSource( webSrcDir, c );
    }

    /**
     * Builds the right-hand side of a parameter declaration; parseDate with "startDate" gives:
     * parseDate( request, "startDate" ).
     */
    protected static String constructParseParameterCall( String methodName, String paramName ) {
        return methodName + "( request, \"" + paramName + "\" )";
    }
}
