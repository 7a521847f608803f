/*
 * Writes one JSP per entity, named after the entity with "Result.jsp", that renders an array of
 * DTOs from the request attribute "result" as an HTML table. The file name does not depend on any
 * finder, so each call for the same entity writes to the same file. A declared escapeHtml helper
 * wraps every printed value. A header row lists the column Java names, and a scriptlet loop then
 * emits one row per DTO. Primary key cells link to the entity's FindByPrimaryKeyResults.do action
 * with the key values and crudMethod=view. BLOB and CLOB columns show fixed placeholders instead
 * of their values.
 */
package com.evdalor.firestorm.codegen.j2ee.struts;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.dbvendor.types.AbstractJdbcHelper;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Types;

/**
 * Generates a Jsp to display the result of a finder method.
 * The page declares the Struts tag libraries.
 *
 */
public class GenEntityFinderResultJsp
{
  /**
   * Generate Jsp file.
   *
   * @param dir target directory to store file
   * @param dao description of entity table
   * @param options options for this generation run
   * @throws IOException if file could not be written
   */
  public static void generate(
    File dir, TableDao dao, CommonOptions options )
    throws IOException
  {
    String daoName = SourceHelper.capitalize( dao.getJavaName() );

    // mkdirs also creates missing parent directories; if creation fails, the FileWriter below
    // throws the IOException.
    if( !dir.exists() )
    {
      dir.mkdirs();
    }
    File file = new File( dir, daoName + "Result.jsp" );

    PrintWriter w = new PrintWriter( new FileWriter( file ) );

    // Lets the scriptlets below name the DTO type without its package.
    w.println(
      "<%@ page import=\"" + options.getDtoPackageName() + ".*" + "\" %>" );
    
    w.println( "<%@ taglib uri=\"/WEB-INF/struts-tiles.tld\" prefix=\"tiles\" %>" );
    w.println( "<%@ taglib uri=\"/WEB-INF/struts-bean.tld\" prefix=\"bean\" %>" );
    w.println( "<%@ taglib uri=\"/WEB-INF/struts-html.tld\" prefix=\"html\" %>" );
    w.println( "<%@ taglib uri=\"/WEB-INF/struts-logic.tld\" prefix=\"logic\" %>" );

    // The declared method replaces the five characters < > & " and ' with entities, so "a<b" is
    // written as "a&lt;b". This keeps values as text both inside cells and inside the href
    // attribute.
    w.println( "<%!" );
    w.println( "private static String escapeHtml( String s )" );
    w.println( "{" );
    w.println( "\tStringBuffer sb = new StringBuffer( s.length() );" );
    w.println( "\tfor (int i=0; i<s.length(); i++)" );
    w.println( "\t{" );
    w.println( "\t\tchar c = s.charAt( i );" );
    w.println( "\t\tswitch( c )" );
    w.println( "\t\t{" );
    w.println( "\t\t\tcase '<': sb.append( \"&lt;\" ); break;" );
    w.println( "\t\t\tcase '>': sb.append( \"&gt;\" ); break;" );
    w.println( "\t\t\tcase '&': sb.append( \"&amp;\" ); break;" );
    w.println( "\t\t\tcase '\"': sb.append( \"&quot;\" ); break;" );
    w.println( "\t\t\tcase '\\'': sb.append( \"&#39;\" ); break;" );
    w.println( "\t\t\tdefault: sb.append( c ); break;" );
    w.println( "\t\t}" );
    w.println( "\t}" );
    w.println( "\treturn sb.toString();" );
    w.println( "}" );
    w.println( "%>" );

    String dtoType = DaoNaming.getDtoName( dao );

    w.println( "<%" );
    w.println( dtoType + " dto[] = (" + dtoType + "[]) request.getAttribute( \"result\" );" );
    w.println( "%>" );

    w.println( "<table class=\"bodyTable\" border=\"1\">" );

    w.println( "<tr>" );
    // Both the header and the data row walk the same column array in the same order, so the cells
    // line up.
    TableDaoColumn[] col = dao.getColumnList();
    for( int i=0; i<col.length; i++ )
    {
      w.println( "\t<td>" + col[i].getJavaName() + "</td>" );
    }
    w.println( "</tr>" );

    // Opens a for loop whose closing brace is written further down, so all markup in between is
    // repeated once per DTO, with value naming the current row.
    w.println( "<%" );
    w.println( "for (int i=0; i<dto.length; i++)" );
    w.println( "{" );
    w.println( "\t" + dtoType + " value = dto[i];" );
    w.println( "%>" );

    // Built once, because every primary key cell gets the same link. For key columns id and code
    // it reads "...FindByPrimaryKeyResults.do?id=<%= ... %>&code=<%= ... %>&crudMethod=view". With
    // no key columns it is never emitted.
    StringBuffer anchor = new StringBuffer();
    {
      anchor.append( "<a href=\"" +
        dao.getJavaName() + "FindByPrimaryKeyResults.do?" );

      boolean anyFound = false;
      for( int i=0; i<col.length; i++ )
      {
        if( dao.isPrimaryKeyColumn( col[i].getSqlName() ) )
        {
          // Puts '&' before each key after the first and none before the first.
          if( anyFound )
          {
            anchor.append( '&' );
          }
          anyFound = true;
          anchor.append( col[i].getJavaName() + "=" );
          anchor.append(
            "<%= escapeHtml( String.valueOf( " + AbstractJdbcHelper.getFieldValueExpression( "value", col[i] ) + " ) ) %>" );
        }
      }
      anchor.append( "&crudMethod=view" );
      anchor.append( "\">" );
    }

    w.println( "<tr>" );
    for( int i=0; i<col.length; i++ )
    {
      StringBuffer html = new StringBuffer();
      html.append( "<td>" );
      // A composite key yields one link per key cell, each with the same target.
      if( dao.isPrimaryKeyColumn( col[i].getSqlName() ) )
      {
        html.append( anchor.toString() );
      }
      if( col[i].getJdbcType() == Types.BLOB )
      {
        html.append( "[Binary]" );
      }
      else if( col[i].getJdbcType() == Types.CLOB )
      {
        html.append( "[Large Text]");
      }
      else
      {
        html.append( "<%= escapeHtml( String.valueOf( " + AbstractJdbcHelper.getFieldValueExpression( "value", col[i] ) + " ) ) %>" );
      }
      if( dao.isPrimaryKeyColumn( col[i].getSqlName() ) )
      {
        html.append( "</a>" );
      }
      html.append( "</td>" );
      w.println( html.toString() );
    }
    w.println( "</tr>" );

    // Closes the per-row loop opened above.
    w.println( "<%" );
    w.println( "}" );
    w.println( "%>" );
    w.println( "</table>" );

    w.close();
  }

}
