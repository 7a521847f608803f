/*
 * Rewrites an existing web.xml in place for the configured target platform. generate checks that
 * the file exists and that a target platform is set, then looks up that platform's config. It
 * parses the file with a resolver that maps every external entity to the local servlet 2.2 DTD
 * under the FireStorm home, appends a container-managed DataSource resource-ref when the J2EE
 * resource manager option is on, and writes the pretty-printed result back over the same file.
 * JDOM parse errors are rethrown as RuntimeException, while I/O errors propagate as IOException.
 */
package com.evdalor.firestorm.codegen.j2ee.struts;

import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.config.dom.FireStormConfigHelper;
import com.evdalor.firestorm.config.dom.J2eePlatformCatalog;
import com.evdalor.firestorm.config.dom.J2eePlatformConfig;
import com.evdalor.firestorm.project.dom.Project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

//---------------------------------------------------------------------------
// web.xml generator
//---------------------------------------------------------------------------
public class GenWebXml
{
    public static void generate(
        Project project,
        File webXml,
        J2eeProviderOptions options) throws IOException
    {
        // The file must already exist, because it is patched and never created here.
        if (!webXml.exists())
        {
            throw new RuntimeException("Could not locate "
                + webXml.getAbsolutePath());
        }

        String targetPlatform = options.getTargetPlatform();
        // This check runs before the catalog lookup, so a missing platform fails with a clear
        // message.
        if (targetPlatform == null)
        {
            throw new IllegalStateException("No target platform specified");
        }
        J2eePlatformConfig platformConfig =
            J2eePlatformCatalog.getPlugin(targetPlatform);

        try
        {
            File fsHome = FireStormConfigHelper.getFireStormHome();
            String dtdName = null;
            File webAppDtd;
            Document doc;

            switch (platformConfig.getServletVersion())
            {
            // Because default falls into case 2, every servlet version reported by the platform
            // config takes this single branch and uses the 2.2 DTD.
            default:  // fall thru
            case 2:
                dtdName = "web-app_2_2.dtd";
                webAppDtd = new File(fsHome, "templates/dtd/" + dtdName);
                if (!webAppDtd.exists())
                {
                    throw new RuntimeException("Could not locate " + dtdName);
                }

                // With validation off, the DTD serves only to resolve the document's DOCTYPE
                // reference from a local file.
                SAXBuilder domBuilder = new SAXBuilder(false);
                domBuilder.setValidation(false);
                // resolve every external entity to the local DTD
                domBuilder.setEntityResolver(new EntityResolver()
                {
                    // Both identifiers are ignored, so every entity the parser asks for is read
                    // from the same local DTD file.
                    public InputSource resolveEntity(String publicId, String systemId)
                        throws SAXException, IOException
                    {
                        return new InputSource(new FileInputStream(webAppDtd));
                    }
                });

                // The whole file is parsed into memory before the FileOutputStream below opens it,
                // and opening that stream truncates the file.
                doc = domBuilder.build(webXml);

                if (options.isJ2eeResourceManager())
                {
                    // This builds a resource-ref named by the configured datasource name, with
                    // type javax.sql.DataSource and Container authentication.
                    Element resourceRef = new Element("resource-ref");

                    resourceRef.addContent(
                        new Element("description")
                            .setText("DB Connection"));
                    resourceRef.addContent(
                        new Element("res-ref-name").
                            setText(options.getDatasourceName()));
                    resourceRef.addContent(
                        new Element("res-type").
                            setText("javax.sql.DataSource"));
                    resourceRef.addContent(
                        new Element("res-auth").
                            setText("Container"));

                    // The reference is appended as the last child of the web-app root element.
                    doc.getRootElement().addContent(resourceRef);
                }

                XMLOutputter xo = new XMLOutputter();
                xo.setFormat(Format.getPrettyFormat());
                // This overwrites the same web.xml that was just read.
                FileOutputStream os = new FileOutputStream(webXml);
                xo.output(doc, os);
                os.close();
                break;
            }
        }
        catch (JDOMException e)
        {
            throw new RuntimeException(e);
        }
    }
}
