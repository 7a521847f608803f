/*
 * Writes pages/Nav.jsp under the given directory as plain HTML text: a navigation div with a
 * "Tables" heading and one link per table, then a "Views" heading and one link per view, then ten
 * line breaks. The file is written straight to disk rather than built as a source model, and it
 * replaces any existing file.
 */
package com.evdalor.firestorm.codegen.j2ee.struts;

import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class GenNavJsp
{
    public static void generate( File dir, Project project ) throws IOException
    {
        // create the output directory
        if( !dir.exists() )
            dir.mkdirs();

        // create the output file
        File file = new File(dir, "pages/Nav.jsp");
        // The file sits in a pages subdirectory that the mkdirs above does not create, and
        // FileWriter cannot open a file whose parent directory does not exist.
        if( !file.getParentFile().exists() )
            file.getParentFile().mkdirs();

        // open the output file
        PrintWriter w = new PrintWriter( new FileWriter( file ) );

        // write the header
        w.println("<div class=\"navSection\">");

        // create the tables section
        w.println("<div class=\"navSectionHead\">Tables</div>");
        TableDao[] dao = project.getDatabase().getTableList();
        for( int i=0; i<dao.length; i++ )
        {
            w.println("<div class=\"navLink\">");
            w.println("<small>");
            // Example: the Java name "customer" produces <a href="Customer.do">Customer</a>. The
            // href and the link text are capitalised the same way.
            w.println("<a href=\"" + SourceHelper.capitalize(dao[i].getJavaName()) + ".do\">" + SourceHelper.capitalize(dao[i].getJavaName()) + "</a>" + "<br>");
            w.println("</small>");
            w.println("</div>");
        }

        // create the views section
        w.println("<div class=\"navSectionHead\">Views</div>");
        // Views get exactly the same link markup as tables.
        TableDao[] view = project.getDatabase().getViewList();
        for( int i=0; i<view.length; i++ )
        {
            w.println("<div class=\"navLink\">");
            w.println("<small>");
            w.println("<a href=\"" + SourceHelper.capitalize(view[i].getJavaName()) + ".do\">" + SourceHelper.capitalize(view[i].getJavaName()) + "</a>" + "<br>");
            w.println("</small>");
            w.println("</div>");
        }

        // pad the section with line breaks
        for( int i=0; i<10; i++ )
            w.println("<br>");

        // close the section
        w.println("</div>");

        // close the file
        w.close();
    }
}
