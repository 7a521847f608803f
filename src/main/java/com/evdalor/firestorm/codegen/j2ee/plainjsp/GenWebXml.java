/*
 * Writes the deployment descriptor with JDOM. It holds a servlet 2.2 DOCTYPE, one servlet entry
 * for the generated WebController with its mapping to /action, and a container-managed DataSource
 * reference when the resource-manager option is set.
 */
package com.evdalor.firestorm.codegen.j2ee.plainjsp;

import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.Project;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class GenWebXml{

    public static void generate( Project project,
                                 File webXml,
                                 J2eeProviderOptions options
                               ) throws IOException {
        Element root = new Element( "web-app" );
        Document doc = new Document( root,
                                     new DocType( "web-app",
                                                  "-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN",
                                                  "http://java.sun.com/j2ee/dtds/web-app_2_2.dtd" ) );

        Element servlet = new Element( "servlet" );
        // The name "Action" only links this servlet entry to the servlet-mapping below, so both
        // must use the same text.
        servlet.addContent( new Element("servlet-name").setText( "Action" ) );
        servlet.addContent( new Element("servlet-class").setText( options.getRootPackageName() + ".servlet.WebController" ) );
        doc.getRootElement().addContent( servlet );

        Element servletMapping = new Element( "servlet-mapping" );
        servletMapping.addContent( new Element("servlet-name").setText( "Action" ) );
        // /action is the URL that the generated finder forms reach through their relative
        // "action?action=..." target.
        servletMapping.addContent( new Element("url-pattern").setText( "/action" ) );
        doc.getRootElement().addContent( servletMapping );

        // The res-ref-name comes from options.getDatasourceName(), and res-auth is set to
        // Container, so the server supplies the connection credentials.
        if ( options.isJ2eeResourceManager() ) {
            Element resourceRef = new Element( "resource-ref" );
            resourceRef.addContent( new Element("description").setText( "DB Connection" ) );
            resourceRef.addContent( new Element("res-ref-name").setText( options.getDatasourceName() ) );
            resourceRef.addContent( new Element("res-type").setText( "javax.sql.DataSource" ) );
            resourceRef.addContent( new Element("res-auth").setText( "Container" ) );
            doc.getRootElement().addContent( resourceRef );
        }

        XMLOutputter xo = new XMLOutputter();
        // The pretty format adds indentation and line breaks, and the stream is closed once the
        // document has been written.
        xo.setFormat( Format.getPrettyFormat() );
        FileOutputStream os = new FileOutputStream( webXml );
        xo.output( doc, os );
        os.close();
    }
}
