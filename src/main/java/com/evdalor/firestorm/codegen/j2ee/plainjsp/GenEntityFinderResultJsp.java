/*
 * Writes the JSP that shows a finder's result. It reads the "result" request attribute stored by
 * the generated action and casts it to the DTO type, or to a DTO array for a multi-finder. It then
 * renders a header row of column names and one row per DTO, passing every cell through an
 * escapeHtml method declared in the page. The page is merged through TemplateHelper and written to
 * <Dao><Finder>Result.jsp, the path the action forwards to.
 */
package com.evdalor.firestorm.codegen.j2ee.plainjsp;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.dbvendor.types.AbstractJdbcHelper;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class GenEntityFinderResultJsp {

    public static void generate(File dir, TableDao dao, TableDaoFinder finder, CommonOptions options) throws IOException {
        String daoName = SourceHelper.capitalize( dao.getJavaName() );

        if (!dir.exists()) dir.mkdirs();
        File file = new File( dir, daoName+SourceHelper.capitalize(finder.getName())+"Result.jsp" );

        StringWriter s = new StringWriter();
        PrintWriter w = new PrintWriter( s );

        w.println( "<h1>" + dao.getJavaName() + " " + finder.getName() + " Results</h1>" );
        // The DTO package import lets the scriptlets below use the bare class name returned by
        // DaoNaming.getDtoName.
        w.println( "<%@ page import=\"" + options.getDtoPackageName() + ".*" + "\" %>" );

        // A JSP declaration block makes escapeHtml a member of the compiled page, so each cell's
        // expression can call it. It replaces <, >, &, the double quote and the single quote with
        // entities and copies every other character.
        w.println( "<%!" );
        w.println( "private static String escapeHtml( String s ) {" );
        w.println( "    StringBuffer buf = new StringBuffer( s.length() );" );
        w.println( "    for (int i=0; i<s.length(); i++) {" );
        w.println( "        char c = s.charAt( i );" );
        w.println( "        switch (c) {" );
        w.println( "            case '<': buf.append( \"&lt;\" ); break;" );
        w.println( "            case '>': buf.append( \"&gt;\" ); break;" );
        w.println( "            case '&': buf.append( \"&amp;\" ); break;" );
        w.println( "            case '\"': buf.append( \"&quot;\" ); break;" );
        w.println( "            case '\\'': buf.append( \"&#39;\" ); break;" );
        w.println( "            default: buf.append( c );" );
        w.println( "        }" );
        w.println( "    }" );
        w.println( "    return buf.toString();" );
        w.println( "}" );
        w.println( "%>" );

        String dtoType = DaoNaming.getDtoName( dao );
        w.println( "<%" );
        w.println( dtoType +" dto" + ( finder.isMultiFinder() ? "[]": "" ) + " = " +
                   "(" + dtoType + ( finder.isMultiFinder() ? "[]": "" ) + ")" +
                   " request.getAttribute( \"result\" );" );
        w.println( "%>" );

        w.println( "<table border=\"1\">" );

        w.println( "<tr>" );
        TableDaoColumn[] col = dao.getColumnList();
        for (int i=0; i<col.length; i++) {
            w.println( "\t<td>" + col[i].getJavaName() + "</td>" );
        }
        w.println( "</tr>" );

        // Both branches open a block, a loop or an if, and define "value". The block is left open
        // so the row markup below is emitted inside it, and the shared "}" scriptlet after the row
        // closes either one. For a single-result finder, a null result leaves only the header row.
        if (finder.isMultiFinder()) {
            w.println( "<%" );
            w.println( "for (int i=0; i<dto.length; i++)" );
            w.println( "{" );
            w.println( "\t" + dtoType+" value = dto[i];" );
            w.println( "%>" );
        } else {
            w.println( "<%" );
            w.println( "if (dto != null) {" );
            w.println( "\t" + dtoType+" value = dto;" );
            w.println( "%>" );
        }

        w.println( "<tr>" );
        for (int i=0; i<col.length; i++) {
            // getFieldValueExpression builds a Java expression that reads this column from the
            // variable "value", and String.valueOf turns primitives into text before escaping.
            w.println( "\t<td><%= escapeHtml( String.valueOf( " + AbstractJdbcHelper.getFieldValueExpression("value", col[i]) + " ) ) %></td>" );
        }
        w.println( "</tr>" );

        w.println( "<%" );
        w.println( "}" );
        w.println( "%>" );

        w.println( "</table>" );

        w.close();

        String page = TemplateHelper.mergeTemplate( s.toString() );
        TemplateHelper.writeFile( file, page );
    }
}
