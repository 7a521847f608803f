/*
 * Writes Nav.jsp, a navigation fragment with a Tables section and a Views section, each holding
 * one link per DAO to its <Dao>.jsp index page.
 */
package com.evdalor.firestorm.codegen.j2ee.plainjsp;

import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class GenNavJsp {

    public static void generate(File dir, Project project) throws IOException {
        if (!dir.exists()) dir.mkdirs();
        File file = new File( dir, "Nav.jsp" );

        // Unlike the other pages, this one is written straight to the file through FileWriter,
        // which uses the platform default encoding, and it skips TemplateHelper.mergeTemplate.
        PrintWriter w = new PrintWriter( new FileWriter(file) );

        w.println( "<div class=\"navSection\">" );

        w.println( "<div class=\"navSectionHead\">Tables</div>" );
        // Every table from getTableList is listed here, including the tables without a primary key
        // that getDaoList leaves out.
        TableDao[] dao = project.getDatabase().getTableList();
        for (int i=0; i<dao.length; i++) {
            w.println( "<div class=\"navLink\">" );
            w.println( "<small>" );
            w.println( "<a href=\"" + SourceHelper.capitalize(dao[i].getJavaName())+".jsp" + "\">" +
                       SourceHelper.capitalize(dao[i].getJavaName()) +
                       "</a>" +
                       "<br>" );
            w.println( "</small>" );
            w.println( "</div>" );
        }

        w.println( "<div class=\"navSectionHead\">Views</div>" );
        TableDao[] view = project.getDatabase().getViewList();
        for (int i=0; i<view.length; i++) {
            w.println( "<div class=\"navLink\">" );
            w.println( "<small>" );
            w.println( "<a href=\"" + SourceHelper.capitalize(view[i].getJavaName())+".jsp" + "\">" +
                       SourceHelper.capitalize(view[i].getJavaName()) +
                       "</a>" +
                       "<br>" );
            w.println( "</small>" );
            w.println( "</div>" );
        }

        // Ten line breaks pad the bottom of the navigation section.
        for (int i=0; i<10; i++) w.println ( "<br>" );

        w.println( "</div>" );

        w.close();
    }
}
