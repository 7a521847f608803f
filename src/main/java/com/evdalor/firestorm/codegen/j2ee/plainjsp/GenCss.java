package com.evdalor.firestorm.codegen.j2ee.plainjsp;

import com.evdalor.common.pathutil.StreamCopy;
import com.evdalor.firestorm.config.dom.FireStormConfigHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the stylesheet of the plain JSP web application: a copy of
 * templates/j2ee/webapp/styles.css from the FireStorm home.
 */
public class GenCss
{
  /**
   * Copies the stylesheet template to <code>webDir/styles.css</code>.
   *
   * @param webDir directory of the web application's pages
   * @throws IOException if the template could not be read or the copy written
   */
  public static void generate( File webDir ) throws IOException
  {
    File template = new File( FireStormConfigHelper.getFireStormHome(),
      "templates/j2ee/webapp/styles.css" );

    try ( InputStream is = new FileInputStream( template );
          OutputStream os = new FileOutputStream( new File( webDir, "styles.css" ) ) )
    {
      StreamCopy.copy( is, os, 512 );
    }
  }
}
