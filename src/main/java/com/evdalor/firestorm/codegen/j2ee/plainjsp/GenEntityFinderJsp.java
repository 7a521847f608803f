/*
 * Writes the input form page for one finder, with one text field per finder parameter and a submit
 * button that posts to the controller under the finder's action key. The fragment is built in
 * memory and passed through TemplateHelper.mergeTemplate before being written to
 * <Dao><Finder>.jsp, the file name GenEntityJsp links to.
 */
package com.evdalor.firestorm.codegen.j2ee.plainjsp;

import com.evdalor.firestorm.project.dom.DaoField;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class GenEntityFinderJsp {

    public static void generate(File dir, TableDao dao, TableDaoFinder finder) throws IOException {
        String daoName    = SourceHelper.capitalize( dao.getJavaName() );
        String finderName = SourceHelper.capitalize( finder.getName() );

        if (!dir.exists()) dir.mkdirs();
        File file = new File( dir, daoName+SourceHelper.capitalize(finder.getName())+".jsp" );

        StringWriter s = new StringWriter();
        PrintWriter w = new PrintWriter( s );

        w.println( "<h1>" + daoName + " " + finderName + "</h1>" );
        // The relative URL "action" reaches the /action mapping that GenWebXml writes, and the
        // action value equals the key the controller's map registers.
        w.println( "<form action=\"action?action=" + daoName + finderName + "\"" +
                   " method=\"POST\">" );
        DaoField[] param = finder.getParameterList();
        if (param.length>0) {
            w.println( "<table>" );
            for (int i=0; i<param.length; i++) {
                w.println( "<tr>" );
                w.println( "<td>" + param[i].getJavaName() + "</td>" );
                w.println( "<td>" );
                // Each field is named after the parameter's Java name, which is the name the
                // generated action's parse calls read back from the request.
                w.println( "<input type=\"text\" name=\"" + param[i].getJavaName() + "\">" );
                w.println( "</td>" );
                w.println( "</tr>" );
            }
            w.println( "</table>" );
        }
        w.println( "<input type=\"submit\">" );
        w.println( "</form>" );

        w.close();

        String page = TemplateHelper.mergeTemplate( s.toString() );
        TemplateHelper.writeFile( file, page );
    }
}
