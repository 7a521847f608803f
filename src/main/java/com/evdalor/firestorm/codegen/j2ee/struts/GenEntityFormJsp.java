package com.evdalor.firestorm.codegen.j2ee.struts;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.ForeignKey;
import com.evdalor.firestorm.project.dom.ForeignKeyColumn;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Types;

/**
 * Generate a Jsp page to view, insert, edit or delete an entity instance.
 * Body content uses the &lt;bean:write&gt; element if viewing, or the
 * &lt;html:xxx&gt; elements if editing/inserting.
 *
 */
public class GenEntityFormJsp
{
  /**
   * View database record with no option to update. Entity instance
   * is stored in an EntityDto.
   */
  public static final int MODE_VIEW = 1;

  /**
   * Insert a new database record. Entity instance
   * is stored in an EntityForm.
   */
  public static final int MODE_INSERT = 2;

  /**
   * Update an existing database record. Entity instance
   * is stored in an EntityForm.
   */
  public static final int MODE_UPDATE = 3;

  /**
   * Delete an existing database record. Entity instance
   * is stored in an EntityForm.
   */
  public static final int MODE_DELETE = 4;

  /**
   * Generate a Jsp page to view, insert, edit or delete an entity instance.
   *
   * @param dir directory to write output file
   * @param db database model
   * @param dao entity to generate files for
   * @param options options for this code generation run
   * @param mode one of the MODE_ constants
   * @throws IOException if file could not be written
   */
  public static void generate(
    File dir, Database db, TableDao dao, CommonOptions options, int mode )
    throws IOException
  {
    String daoName = SourceHelper.capitalize( dao.getJavaName() );

    if( !dir.exists() )
    {
      dir.mkdirs();
    }

    StringBuffer filename = new StringBuffer();
    filename.append( daoName );
    // Insert and update share one file, e.g. CustomerEdit.jsp; delete gives CustomerDelete.jsp;
    // view and any unknown mode give CustomerView.jsp.
    switch( mode )
    {
      case MODE_INSERT:
      case MODE_UPDATE:
        filename.append( "Edit" );
        break;
      case MODE_DELETE:
        filename.append( "Delete" );
        break;
      case MODE_VIEW:
      default:
        filename.append( "View" );
        break;
    }
    File file = new File( dir, filename.toString() + ".jsp" );

    PrintWriter w = new PrintWriter( new FileWriter( file ) );

    w.println( "<%@ taglib uri=\"/WEB-INF/struts-tiles.tld\" prefix=\"tiles\" %>" );
    w.println( "<%@ taglib uri=\"/WEB-INF/struts-bean.tld\" prefix=\"bean\" %>" );
    w.println( "<%@ taglib uri=\"/WEB-INF/struts-html.tld\" prefix=\"html\" %>" );
    w.println( "<%@ taglib uri=\"/WEB-INF/struts-logic.tld\" prefix=\"logic\" %>" );

    w.println( "<h1>" + dao.getJavaName() + "</h1>");

    // Insert and update wrap the table in a form posting to Save.do. The hidden crudMethod takes
    // its value from the form bean, so the forwarding action must have set it.
    if( mode==MODE_INSERT || mode==MODE_UPDATE )
    {
      w.println( "<html:form action=\"" + daoName + "Save.do\" >" );
      w.println( "<html:hidden property=\"crudMethod\" />" );
    }
    w.println( "<table class=\"bodyTable\">" );

    TableDaoColumn[] col = dao.getColumnList();
    for( int i=0; i<col.length; i++ )
    {
      w.println( "<tr>" );
      w.println( "<td>" + col[i].getJavaName() + ":</td>" );

      // Only insert and update get input fields. View and delete print values with bean:write from
      // the bean named after the entity.
      if( mode!=MODE_VIEW && mode!=MODE_DELETE )
      {
        // CLOB columns get a 20x60 textarea; every other column gets a 30-character text field.
        if( col[i].getJdbcType() == Types.CLOB )
        {
          w.println(
            "<td><html:textarea property=\"" + col[i].getJavaName() + "\""
              + " readonly=\"" + ( mode==MODE_VIEW ) + "\""
              + " rows=\"20\" cols=\"60\" />"
              + "</td>" );
        }
        else
        {
          w.println(
            "<td><html:text property=\"" + col[i].getJavaName() + "\""
              + " readonly=\"" + ( mode==MODE_VIEW ) + "\""
              + " size=\"30\" />"
              + "</td>" );
        }
      }
      else
      {
        w.println(
          "<td><bean:write name=\""
          + dao.getJavaName()
          + "\" property=\""
          + col[i].getJavaName()
          + "\" />"
          + "</td>" );
      }
      w.println( "</tr>" );
    }

    w.println( "</table>" );

    // Insert and update only close the form opened above the table. Delete and view open their own
    // forms here.
    switch( mode )
    {
      case MODE_INSERT:
        w.println( "<html:submit/>" );
        w.println( "</html:form>" );
        break;
      case MODE_UPDATE:
        w.println( "<html:submit/>" );
        w.println( "</html:form>" );
        break;
      case MODE_DELETE:
        w.println( "<html:form action=\"" + daoName + "Save.do\" >" );
        w.println( "<html:hidden property=\"crudMethod\" value=\"delete\" />" );
        // Delete posts only crudMethod=delete and the primary-key fields that identify the record.
        writePrimaryKeyHiddenFields( dao, col, w );
        w.println( "<html:submit/>" );
        w.println( "</html:form>" );
        break;
      case MODE_VIEW:
        // display Edit and Delete buttons at the bottom of page

        w.println( "<html:form action=\"" + daoName + "FindByPrimaryKeyResults.do\" >" );
        // Edit reloads the record through FindByPrimaryKeyResults.do with crudMethod=update and
        // the key fields.
        w.println( "<input type=\"hidden\" name=\"crudMethod\" value=\"update\" />" );
        writePrimaryKeyHiddenFields( dao, col, w );
        w.println( "<input type=\"submit\" value=\"Edit\"/>" );
        w.println( "</html:form>" );

        w.println( "<hr>" );

        w.println( "<p>Delete</p>" );
        w.println( "<html:form action=\"" + daoName + "Save.do\" >" );
        w.println( "<html:hidden property=\"crudMethod\" value=\"delete\" />" );
        writePrimaryKeyHiddenFields( dao, col, w );
        w.println( "<html:submit value=\"Delete\"/>" );
        w.println( "</html:form>" );

        w.println( "<hr>" );

        // write links to related child entities

        TableDao[] child = db.getRelatedChildren( dao );
        // Child links are written only in view mode, one per related child entity.
        if( child.length > 0 )
        {
          for( int i=0; i<child.length; i++ )
          {
            writeRelatedChildLink( dao, child[i], w );
          }
        }
        break;
      default:
        break;
    }
    w.close();
  }

  /*
   * Write the hidden fields identifying the record: its primary key columns.
   */
  protected static void writePrimaryKeyHiddenFields(
    TableDao dao, TableDaoColumn[] col, PrintWriter w )
  {
    // html:hidden takes each value from the form bean property, so the bean in scope must hold the
    // key values. A composite key produces one field per column.
    for( int i=0; i<col.length; i++ )
    {
      if( dao.isPrimaryKeyColumn( col[i].getSqlName() ) )
      {
        w.println( "<html:hidden property=\"" + col[i].getJavaName() + "\" />" );
      }
    }
  }

  /*
   * Build a hyperlink to the FindByDynamicWhere action of a child entity.
   * The URL parameters for this hyperlink will be populated with an
   * appropriate constraint (equivalent to the foreign key relationship).
   */
  protected static void writeRelatedChildLink(
    TableDao parent, TableDao child, PrintWriter w )
  {
    // Points to the child's FindByDynamicWhere action. The where clause and its parameters come
    // only from the child's foreign keys; the parent is not consulted.
    StringBuffer link = new StringBuffer();
    link.append( "<a href=\"" );
    link.append( child.getJavaName() );
    link.append( "FindByDynamicWhere.do" );

    // write sql - same for all anchors
    StringBuffer sql = new StringBuffer();
    ForeignKey[] fk = child.getForeignKeyList();
    for( int i=0; i<fk.length; i++ )
    {
      ForeignKeyColumn[] fkCol = fk[i].getColumnList();
      for( int j=0; j<fkCol.length; j++ )
      {
        // Joins conditions with AND. Columns CUST_ID and REGION give "CUST_ID=? AND REGION=?",
        // encoded as "CUST_ID%3D%3F+AND+REGION%3D%3F".
        if( sql.length()>0 )
        {
          sql.append( " AND " );
        }
        sql.append( fkCol[j].getSqlName() );
        sql.append( "=?" );
      }
    }
    try
    {
      link.append( "?sql=" +
        URLEncoder.encode( sql.toString(), "UTF-8" ) );
    }
    catch( UnsupportedEncodingException ex )
    {
      // UTF-8 is a required charset - this can't happen
      ex.printStackTrace();
    }

    // write parameter values - one per foreign key column
    for( int i=0; i<fk.length; i++ )
    {
      ForeignKeyColumn[] fkCol = fk[i].getColumnList();
      for( int j=0; j<fkCol.length; j++ )
      {
        // One parameter per foreign-key column, in the same order as the '?' markers, because both
        // loops walk the same lists.
        link.append( "&" );
        link.append( fkCol[j].getSqlName() );
        link.append( "=xxxx" );
      }
    }

    link.append( "\"/>" );
    link.append( "Show related instances of " + child.getJavaName() );
    link.append( "</a>" );
  }

}
