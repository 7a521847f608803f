/*
 * Generates the source of a WebController servlet that hands each request to one action class per
 * finder. The constructor it writes fills actionMap with one entry per supported finder. Each key
 * is the capitalized DAO name followed by the capitalized finder name, and it maps to the class
 * named by that key plus WebAction. The generated doPost looks up the request's action parameter,
 * instantiates that class and calls its execute method, and doGet forwards to doPost. getDaoList
 * and isSupported choose the DAOs and finders, and the page generators use them as well, so the
 * map keys and the form targets stay in step.
 */
package com.evdalor.firestorm.codegen.j2ee.plainjsp;

import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.SqlParameter;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GenControllerServlet {

    public static void generate(FireStormConfig config,
                                J2eeProviderOptions options,
                                File webSrcDir,
                                Database db) throws IOException {

        // The servlet goes in the .servlet subpackage, and the wildcard import of .servlet.actions
        // lets the generated code name WebAction and each XxxWebAction class without
        // qualification.
        JClass c = SourceFactory.createClass(options.getRootPackageName() + ".servlet", "WebController");
        c.addImport(options.getRootPackageName() + ".servlet.actions.*");
        c.addImport("java.util.*");
        c.addImport("javax.servlet.*");
        c.addImport("javax.servlet.http.*");

        c.setSuperClass("HttpServlet");

        // Maps action-key strings to Class objects; classes rather than instances are stored, so
        // doPost creates a fresh action for every request.
        c.createAttribute("Map", "actionMap");

        JMethod ctor = c.createConstructor();
        CodeWriter w = ctor.getCodeWriter();
        w.writeStatement("actionMap = new HashMap()");
        TableDao[] dao = getDaoList(db);
        for (int i = 0; i < dao.length; i++) {
            TableDaoFinder[] finder = dao[i].getFinderList();
            for (int j = 0; j < finder.length; j++) {
                // Finders rejected here get no map entry, so a request naming them fails with
                // "Invalid action"; GenEntityJsp filters its finder links with the same test.
                if (!isSupported(finder[j], options)) continue;
                String fqFinderName = SourceHelper.capitalize(dao[i].getJavaName()) + SourceHelper.capitalize(finder[j].getName());
                // The key string and the class literal come from the same fqFinderName, so key K
                // maps to KWebAction.class; the form written by GenEntityFinderJsp posts exactly
                // this key as its action parameter.
                w.writeStatement("actionMap.put( \"" + fqFinderName + "\", " + fqFinderName + "WebAction.class )");
            }
        }
        w.close();

        JMethod m = c.createMethod("void", "doPost",
                new JParameter[] {
                    new JParameter("HttpServletRequest", "request"),
                    new JParameter("HttpServletResponse", "response")
                },
                new String[] { "ServletException" });

        w = m.getCodeWriter();
        w.writeTry();
        w.writeInlineComment("get the action parameter");
        w.writeStatement("String action = request.getParameter( \"action\" )");
        // A missing parameter and an unknown key both throw ServletException inside the try, and
        // the first catch rethrows it unchanged, so those messages reach the container unwrapped.
        w.writeIf("action == null");
        w.writeStatement("throw new ServletException( \"Parameter 'action' is required\" )");
        w.closeBlock();
        w.writeInlineComment("create the appropriate WebAction class");
        w.writeStatement("Class webActionClass = (Class) actionMap.get( action )");
        w.writeIf("webActionClass == null");
        w.writeStatement("throw new ServletException( \"Invalid action '\" + action + \"'\" )");
        w.closeBlock();
        w.writeInlineComment("instantiate the action class and execute it");
        w.writeStatement("WebAction webAction = (WebAction) webActionClass.newInstance()");
        w.writeStatement("webAction.execute( this, request, response )");
        // The ServletException catch has to precede the Exception catch, or the generated source
        // would not compile. Anything else, such as a newInstance failure, is wrapped together
        // with its message.
        w.writeCatch("ServletException","e");
            w.writeStatement("throw e");
            w.writeCatch("Exception","e");
            w.writeStatement("throw new ServletException( \"Failed to process request:\" + e.getMessage(), e )");
        w.closeBlock();
        w.close();

        JMethod doGet = c.createMethod("void", "doGet",
                new JParameter[] {
                    new JParameter("HttpServletRequest", "request"),
                    new JParameter("HttpServletResponse", "response")
                },
                new String[] { "ServletException" });
        // GET and POST take the same path, so a plain link carrying ?action=... runs a finder just
        // as a form post does.
        doGet.setImplementation("doPost( request, response );");
        SourceWriterFactory.getSourceWriter().writeSource(webSrcDir, c);
    }

    /** The tables with a primary key, then the views: each gets its pages and finder actions. */
    public static TableDao[] getDaoList(Database db)
    {
        List list = new ArrayList();
        TableDao[] table = db.getTableList();
        for (int i = 0; i < table.length; i++)
        {
            // Tables without a primary key are dropped, while every view is appended after all
            // tables, in getViewList order.
            if (table[i].hasPrimaryKey()) list.add(table[i]);
        }
        list.addAll(Arrays.asList(db.getViewList()));
        return (TableDao[]) list.toArray(new TableDao[list.size()]);
    }

    public static boolean isSupported(TableDaoFinder finder, J2eeProviderOptions options)
    {
        // finders of query type 0 are only generated under DAO strategy 1
        boolean isSupported = finder.getQueryType() != 0 || options.getDaoStrategy() == J2eeProviderOptions.DAO_JDBC;
        // Every parameter's Java type must be one of the eight types that GenEntityFinderWebAction
        // can parse from request text, and the first other type rejects the finder. With no
        // parameters, only the query-type test decides.
        SqlParameter[] param = finder.getParameterList();
        for (int i = 0; i < param.length; i++)
        {
            if ( !param[i].getJavaType().equals("java.lang.String")
                    && !param[i].getJavaType().equals("java.util.Date")
                    && !param[i].getJavaType().equals("java.math.BigDecimal")
                    && !param[i].getJavaType().equals( "short" )
                    && !param[i].getJavaType().equals( "long" )
                    && !param[i].getJavaType().equals( "float" )
                    && !param[i].getJavaType().equals( "double" )
                    && !param[i].getJavaType().equals( "int" ))
            {
                isSupported = false;
                break;
            }
        }
        return isSupported;
    }
}
