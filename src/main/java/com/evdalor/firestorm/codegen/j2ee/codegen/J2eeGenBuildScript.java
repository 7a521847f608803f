/*
 * Writes an Ant build.xml into the output directory with one default target, "build". That target
 * deletes and recreates classes and compiles src against a classpath of Hibernate, optional Oracle
 * JDBC, J2EE, log4j and optional Struts jars. It then jars the classes with conf as META-INF,
 * builds a WAR when a web front end was requested, and always builds an EAR. Jar locations come
 * from the configuration, falling back to paths under jars/ with a logged warning. Child elements
 * are appended in creation order, which is the order Ant runs the tasks within the target.
 */
package com.evdalor.firestorm.codegen.j2ee.codegen;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.common.xmlparser.Element;
import com.evdalor.common.xmlparser.XmlParser;
import com.evdalor.common.xmlparser.XmlParserException;
import com.evdalor.common.xmlparser.XmlParserFactory;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Project;

import java.io.File;
import java.io.IOException;

public class J2eeGenBuildScript {
    public static void generateBuildScript(FireStormConfig config, Project project, J2eeProviderOptions options, String appName, File outDir) throws IOException, XmlParserException {

        // A fallback such as jars/j2ee.jar is relative, so getAbsolutePath later resolves it
        // against the working directory at generation time; from /work it becomes
        // /work/jars/j2ee.jar.
        File j2eeJar = config.getJ2eeJar();

        if (j2eeJar == null) {
            LogHelper.getDefaultLogger().info( "Warning! Invalid J2EE jar location" );
            j2eeJar = new File( "jars/j2ee.jar" );
        }

        File hibernateJar = config.getHibernateJar();

        if (hibernateJar == null) {
            LogHelper.getDefaultLogger().info( "Warning! Invalid Hibernate jar location" );
            hibernateJar = new File( "jars/hibernate3.jar" );
        }

        File logJar = config.getLog4jJar();

        if (logJar == null) {
            LogHelper.getDefaultLogger().info( "Warning! Invalid log4j jar location" );
            logJar = new File( "jars/log4j.jar" );
        }

        // Each createElement call on a parent appends a child, so the order of the calls below
        // fixes the order of tasks and classpath entries in the file.
        XmlParser p = XmlParserFactory.createUsingJdom();

        Element root = p.createElement( "project" );
        root.setAttribute( "default", "build" );

        Element build = root.createElement( "target" );
        build.setAttribute( "name", "build" );

        // Deleting classes before mkdir and javac makes every build compile from scratch.
        Element deldir = build.createElement( "delete" );
        deldir.setAttribute( "dir", "classes" );

        Element mkdir = build.createElement( "mkdir" );
        mkdir.setAttribute( "dir", "classes" );

        Element compile = build.createElement( "javac" );
        compile.setAttribute( "destdir", "classes" );

        Element src = compile.createElement( "src" );
        src.setAttribute( "path", "src" );

        Element classpath = compile.createElement( "classpath" );

        Element path = classpath.createElement( "pathelement" );
        path.setAttribute( "location", hibernateJar.getAbsolutePath() );

        // The Oracle driver is added only when configured; unlike the other jars it has no
        // fallback path.
        File oracleJar = config.getOracleJdbcJar();

        if (oracleJar != null) {
            path = classpath.createElement( "pathelement" );
            path.setAttribute( "location", oracleJar.getAbsolutePath() );
        }

        path = classpath.createElement( "pathelement" );
        if (j2eeJar == null) {
            LogHelper.getDefaultLogger().info( "Warning! Build script referes to non-existent j2ee.jar - please fix" );
            path.setAttribute( "location", "j2ee.jar" );
        } else {
            path.setAttribute( "location", j2eeJar.getAbsolutePath() );
        }

        path = classpath.createElement( "pathelement" );
        if (logJar == null) {
            LogHelper.getDefaultLogger().info( "Warning! Build script referes to non-existent log4j.jar - please fix" );
            path.setAttribute( "location", "log4j.jar" );
        } else {
            path.setAttribute( "location", logJar.getAbsolutePath() );
        }

        if (options.isGenerateStruts()) {
            // add struts jar to path
            path = classpath.createElement( "pathelement" );
            // The project sets no basedir, so Ant resolves this relative path against the
            // directory holding build.xml, where webapp was generated.
            path.setAttribute( "location", "webapp/WEB-INF/lib/struts.jar" );
        }

        Element jar = build.createElement( "jar" );
        // The jar is named after the application; for example, appName "shop" gives shop.jar.
        // Using conf as META-INF places the ejb-jar.xml written by J2eeCodeGenModule in the jar.
        jar.setAttribute( "jarfile", appName + ".jar" );
        jar.setAttribute( "baseDir", "classes" );

        Element metainf = jar.createElement( "metainf" );
        metainf.setAttribute( "dir", "conf" );

        // if we generated a web front-end, add a WAR target
        if (options.isGenerateStruts() || options.isGeneratePlainJsp()) {
            Element war = build.createElement( "war" );
            war.setAttribute( "destfile", appName + ".war" );
            war.setAttribute( "baseDir", "webapp" );
            war.setAttribute( "webxml", "webapp/WEB-INF/web.xml" );
            // if JBoss, generate extra WEB-INF file
            if (options.getTargetPlatform().toLowerCase().startsWith( "jboss" )) {
                Element webxml = war.createElement( "webinf" );
                webxml.setAttribute( "file", "webapp/conf/jboss-web.xml" );
            }

            Element lib = war.createElement( "lib" );
            lib.setAttribute( "file", appName+".jar" );

            lib = war.createElement( "lib" );
            lib.setAttribute( "file", logJar.getAbsolutePath() );
        }

        // also, add an EAR target
        Element ear = build.createElement( "ear" );
        ear.setAttribute( "destfile", appName+".ear" );
        ear.setAttribute( "appxml", "application.xml" );

        Element files = ear.createElement( "fileset" );
        files.setAttribute( "dir", "." );
        files.setAttribute( "includes", appName+"*.jar,"+appName+"*.war" );

        // build.xml is written to the output root, next to application.xml.
        p.write( root, new File(outDir, "build.xml") );
    }
}
