package com.evdalor.firestorm.codegen.j2ee.struts;

import com.evdalor.firestorm.project.dom.DaoField;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Generates a Jsp to dynamically execute a finder method.
 *
 */
public class GenEntityFinderJsp
{
  /**
   * Generate Jsp file.
   *
   * @param dir target directory to store file
   * @param dao description of entity table
   * @param finder description of finder method
   * @throws java.io.IOException if file could not be written
   */
  public static void generate(
    File dir, TableDao dao, TableDaoFinder finder )
    throws IOException
  {
    // The file name and the form action share capitalized names. Entity "customer" with finder
    // "findByName" gives CustomerFindByName.jsp, which posts to CustomerFindByNameResults.do.
    String daoName = SourceHelper.capitalize( dao.getJavaName() );
    String finderName = SourceHelper.capitalize( finder.getName() );

    if( !dir.exists() )
    {
      dir.mkdirs();
    }
    File file = new File( dir,
      daoName + SourceHelper.capitalize( finder.getName() ) + ".jsp" );

    PrintWriter w = new PrintWriter( new FileWriter( file ) );

    w.println( "<h1>" + daoName + " " + finderName  + "</h1>" );
    w.println( "<form action=\"" + daoName + finderName + "Results.do\""
      + " method=\"POST\">" );

    DaoField[] param = finder.getParameterList();
    // A finder without parameters gets only the submit button and no empty table.
    if( param.length > 0 )
    {
      w.println( "<table>" );
      for( int i=0; i<param.length; i++ )
      {
        w.println( "<tr>" );

        w.println( "<td>" + param[i].getJavaName() + "</td>");

        w.println( "<td>" );
        // Inputs are named after the parameters' Java names, so the receiving form needs
        // properties with those names.
        w.println( "<input type=\"text\" name=\""
          + param[i].getJavaName() + "\">" );
        w.println( "</td>" );

        w.println( "</tr>" );
      }
      w.println( "</table>" );
    }

    w.println( "<input type=\"submit\">" );
    w.println( "</form>" );

    w.close();
  }

}
