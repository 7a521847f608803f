/*
 * Writes an Ant build.xml into outDir whose default target, build, creates a classes directory,
 * compiles src into it and packages classes as <appName>.jar. The XML tree is built with
 * createElement calls that nest each new element under the one it is called on, and the whole tree
 * is written in a single call at the end.
 */
package com.evdalor.firestorm.codegen.jdbc;

import com.evdalor.common.xmlparser.Element;
import com.evdalor.common.xmlparser.XmlParser;
import com.evdalor.common.xmlparser.XmlParserException;
import com.evdalor.common.xmlparser.XmlParserFactory;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Project;

import java.io.File;
import java.io.IOException;

public class JdbcGenAntScript
{


  /** generate an Ant build script */
  public static void generateBuildScript( Project project, J2seProviderOptions options, File outDir, FireStormConfig config )
    throws IOException, XmlParserException
  {
    XmlParser p = XmlParserFactory.createUsingJdom();

    Element root = p.createElement("project");
    root.setAttribute("default","build");

    Element build = root.createElement("target");
    build.setAttribute("name","build");

    Element mkdir = build.createElement("mkdir");
    mkdir.setAttribute("dir","classes");

    Element compile = build.createElement("javac");
    compile.setAttribute("srcdir","src");
    compile.setAttribute("destdir","classes");
    // Each configured jar adds its own classpath element inside javac, using an absolute path; a
    // jar that is not configured adds nothing.
    if ( config.getLog4jJar() != null )
    {
      Element cp = compile.createElement( "classpath" );
      cp.setAttribute( "path", config.getLog4jJar().getAbsolutePath() );
    }
    File oracleJar = config.getOracleJdbcJar();
    if ( oracleJar != null )
    {
      Element cp = compile.createElement( "classpath" );
      cp.setAttribute( "path", oracleJar.getAbsolutePath() );
    }

    Element jar = build.createElement("jar");
    jar.setAttribute("jarfile",options.getAppName()+".jar");
    jar.setAttribute("basedir","classes");

    p.write( root, new File(outDir,"build.xml") );
  }


}
