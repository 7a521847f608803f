/*
 * Writes <Dao>.jsp, the index page for one DAO and the file GenNavJsp links to. It holds a heading
 * and one link per finder to that finder's form page <Dao><Finder>.jsp, and it is merged through
 * TemplateHelper like the other generated pages.
 */
package com.evdalor.firestorm.codegen.j2ee.plainjsp;

import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class GenEntityJsp {

    public static void generate(File dir, TableDao dao, J2eeProviderOptions options) throws IOException {
        String daoName = SourceHelper.capitalize( dao.getJavaName() );

        if (!dir.exists()) dir.mkdirs();
        File file = new File( dir, daoName+".jsp" );

        StringWriter s = new StringWriter();
        PrintWriter w = new PrintWriter( s );

        w.println( "<h1>" + dao.getJavaName() + " DAO</h1>" );
        TableDaoFinder[] finder = dao.getFinderList();
        for (int i=0; i<finder.length; i++) {
            // Reusing the controller's isSupported test limits the list to finders the action map
            // registers; when none qualify, the page holds only the heading.
            if ( !GenControllerServlet.isSupported(finder[i], options) ) continue;
            w.println( "<a href=\"" + daoName+SourceHelper.capitalize(finder[i].getName())+".jsp" + "\">" +
                       SourceHelper.capitalize(finder[i].getName()) +
                       "</a>" +
                       "<br>" );
        }

        w.close();

        String page = TemplateHelper.mergeTemplate( s.toString() );
        TemplateHelper.writeFile( file, page );
    }
}
