/*
 * Builds the J2EE application deployment descriptor with a JDOM-backed parser and writes it to
 * appFile. The EJB version picks the DTD. Display name and description are both set to appName,
 * and one ejb module is named appName plus ".jar". A web module is added only when plain JSP or
 * Struts output is enabled, and its names come from options.getAppName() rather than the appName
 * parameter.
 */
package com.evdalor.firestorm.codegen.j2ee.codegen;

import com.evdalor.common.xmlparser.Document;
import com.evdalor.common.xmlparser.Element;
import com.evdalor.common.xmlparser.XmlParser;
import com.evdalor.common.xmlparser.XmlParserFactory;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.Project;

import java.io.File;
import java.io.IOException;

/**
 * Generates the Application Deployment Descriptor for a J2EE application.
 */
public class GenApplicationDD {

    /**
     * Perform the code generation.
     */
    public static void generate(Project project, J2eeProviderOptions options, String appName,
            File appFile) throws IOException {

        // The same parser instance creates the document here and writes it to disk at the end, so
        // both steps use one XML implementation.
        XmlParser parser = XmlParserFactory.createUsingJdom();
        // Either branch below assigns a document, so the null never reaches the element calls.
        Document app = null;

        // create document root
        if (options.getEjbVersion() == J2eeProviderOptions.EJB_1_1) {
            // EJB 1.1 output is paired with the J2EE 1.2 application DTD.
            app = parser.createDocument("application",
                    "-//Sun Microsystems, Inc.//DTD J2EE Application 1.2//EN",
                    "http://java.sun.com/j2ee/dtds/application_1_2.dtd");
        } else {
            // Any EJB version other than 1.1 falls through to the J2EE 1.3 application DTD.
            app = parser.createDocument("application",
                    "-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN",
                    "http://java.sun.com/dtd/application_1_3.dtd");
        }

        // <display-name>
        app.getRootElement().createElement("display-name").
                setTextContent(appName);
        // <description>
        app.getRootElement().createElement("description").
                setTextContent(appName);

        // <module>
        app.getRootElement().createElement("module").
                createElement("ejb").
                setTextContent(appName + ".jar");

        // only add if plain JSP or Struts
        if (options.isGeneratePlainJsp() || options.isGenerateStruts()) {
            // The web module is its own module element, a sibling of the ejb one. For example, an
            // app name of "shop" gives web-uri "shop.war" and context-root "shop".
            Element web = app.getRootElement().createElement("module").createElement("web");
            // <web-uri>
            web.createElement("web-uri", options.getAppName() + ".war");
            // <context-root>
            web.createElement("context-root", options.getAppName());
        }

        // write the document
        parser.write(app, appFile);
    }



}
