package com.evdalor.firestorm.codegen.j2ee.struts;

import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.firestorm.project.dom.ViewDao;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Generates Jsp to display navigation options for a particular entity.
 *
 */
public class GenEntityJsp
{
  /**
   * Generate file in the specified output directory.
   *
   * @param dir Output directory
   * @param dao Entity details
   * @param options the J2EE options: finders of query type 0 are only generated under DAO strategy 1
   * @throws java.io.IOException if file could not be written
   */
  public static void generate( File dir, TableDao dao, J2eeProviderOptions options )
    throws IOException
  {
    String daoName = SourceHelper.capitalize( dao.getJavaName() );

    if( !dir.exists() )
    {
      dir.mkdirs();
    }
    File file = new File( dir, daoName + ".jsp" );

    PrintWriter w = new PrintWriter( new FileWriter( file ) );

    w.println( "<div class=\"section\">" );
    // Views get no Create link, only their finders.
    if( !( dao instanceof ViewDao ) )
    {
      w.println( "<div class=\"sectionTitle\">Create</div>" );
      w.println( "<div class=\"navLink\">" );
      w.println( "<small>" );

      w.println(
          "<a href=\"" + SourceHelper.capitalize( dao.getJavaName() ) + "Insert.do\">" +
          "Create new " + SourceHelper.capitalize( dao.getJavaName() ) +
          "</a><br>" );

      w.println( "</small>" );
      w.println( "</div>" );
    }

    w.println( "<div class=\"sectionTitle\">Finders</div>" );
    TableDaoFinder[] finder = dao.getFinderList();
    for( int i=0; i<finder.length; i++ )
    {
      // Finders of query type 0 are listed only under the DAO_JDBC strategy; all other finders are
      // always listed.
      if( finder[i].getQueryType() == 0 && options.getDaoStrategy() != J2eeProviderOptions.DAO_JDBC ) continue;
      w.println( "<div class=\"navLink\">" );
      w.println( "<small>" );
      // The target follows the naming GenEntityFinderJsp uses: capitalized entity plus capitalized
      // finder, e.g. CustomerFindByName.do.
      w.println(
          "<a href=\"" + daoName + SourceHelper.capitalize( finder[i].getName() ) + ".do\">" +
          SourceHelper.capitalize( finder[i].getName() ) + "</a>" +
          "<br>" );
      w.println( "</small>" );
      w.println( "</div>" );
    }

    w.println( "</div>" );

    w.close();
  }

}
