package com.evdalor.firestorm.codegen.j2ee.plainjsp;

import com.evdalor.firestorm.config.dom.FireStormConfigHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Helper class for merging templates into render pages.
 * Used by {@link WebAppGenerator} to generate pages with standard headers and footers.
 *
 */
public class TemplateHelper
{
  /**
   * Reads in a template, placing $CONTENT$ at the point where generated content should appear.
   *
   * @return template
   * @throws IOException if file could not be read
   */
  public static String loadTemplate() throws IOException
  {
    // The template is resolved against the FireStorm home directory, so
    // templates/j2ee/webapp/template.jsp must exist there.
    File templateFile = new File( FireStormConfigHelper.getFireStormHome(),
      "templates/j2ee/webapp/template.jsp" );

    BufferedReader r = new BufferedReader( new FileReader( templateFile ) );
    StringBuffer ret = new StringBuffer();
    String line = r.readLine();
    while( line != null )
    {
      // Every line gets "\n" whatever the file's own line endings were, so the result always uses
      // "\n" line breaks.
      ret.append( line + "\n" );
      line = r.readLine();
    }
    r.close();
    return ret.toString();
  }

  /**
   * Merge content into template.
   *
   * @return merged page content
   * @throws IOException if template file could not be read
   */
  public static String mergeTemplate(String content) throws IOException
  {
    String template = loadTemplate();
    // The template is reread from disk on each call. Only the first $CONTENT$ marker is replaced;
    // if there is none, the template is returned and the content is dropped.
    return replace( template, "$CONTENT$", content );
  }

  /**
   * Replace the first instance of 'find' with 'replace' in string 'src'.
   * @param src String to perform search and replace on
   * @param find String searched for
   * @param replace String to insert instead
   * @return output
   */
  public static String replace( String src, String find, String replace )
  {
    // indexOf matches literally, so '$' in the marker needs no escaping. Example:
    // replace("a$CONTENT$b", "$CONTENT$", "X") returns "aXb".
    int pos = src.indexOf( find );
    if( pos >= 0 )
    {
      return
        src.substring( 0, pos )
        + replace
        + src.substring( pos + find.length() );
    }
    else
    {
      return src;
    }
  }

  /**
   * Store string in text file.
   * @param file Target file
   * @param page Contents
   * @throws IOException if file could not be written
   */
  public static void writeFile( File file, String page ) throws IOException
  {
    // FileWriter truncates any existing file and writes in the platform default encoding.
    PrintWriter w = new PrintWriter( new FileWriter( file ) );
    w.print( page );
    w.close();
  }

}
