/*
 * Writes ibm-ejb-jar-bnd.xmi, the bean-to-JNDI binding file, by reading the ejb-jar.xml already in
 * the conf folder of the output location, so that file must be generated first. Every child of
 * enterprise-beans gets an ejbBindings entry pointing at that bean's id attribute in ejb-jar.xml.
 * A default CMP connection factory is added when entity beans are used.
 */
package com.evdalor.firestorm.codegen.j2ee.vendor;

import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.Project;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class GenWebSphereDD implements GenVendorSpecificDD {

    public GenWebSphereDD() {
    }

    @Override
    public void generate(Project project,
                         J2eeProviderOptions options,
                         DbVendorPlugin vendor) throws IOException {
        File root = new File(options.getOutputFile(), "conf");
        Namespace xmi = Namespace.getNamespace("xmi", "http://www.omg.org/XMI");
        Element bnd = new Element("EJBJarBinding", Namespace.getNamespace("ejbbnd", "ejbbnd.xmi"));
        bnd.addNamespaceDeclaration(Namespace.getNamespace("ejb", "ejb.xmi"));
        bnd.setAttribute("version", "2.0", xmi);
        bnd.addContent(new Element("ejbJar").setAttribute("href", "META-INF/ejb-jar.xml#ejb-jar_ID"));

        // bind each bean of ejb-jar.xml (by its id) under the JNDI name the generated code looks up
        SAXBuilder builder = new SAXBuilder(false);
        // Turning off external DTD loading lets the parse succeed without fetching or finding the
        // DTD named in ejb-jar.xml's doctype.
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Element beans;
        try {
            beans = builder.build(new File(root, "ejb-jar.xml")).getRootElement().getChild("enterprise-beans");
        } catch (JDOMException e) {
            // Parse errors are rethrown as IOException carrying only the message, fitting the
            // method's declared exception.
            throw new IOException("Cannot read ejb-jar.xml: " + e.getMessage());
        }
        for (Object o : beans.getChildren()) {
            Element bean = (Element) o;
            Element binding = new Element("ejbBindings").setAttribute("jndiName", "ejb/" + bean.getChildText("ejb-name"));
            // Elements named session are typed ejb:Session, and every other child, such as entity,
            // is typed ejb:ContainerManagedEntity. The JNDI name is "ejb/" plus the ejb-name, so
            // CustomerSession binds at ejb/CustomerSession.
            binding.addContent(new Element("enterpriseBean")
                .setAttribute("type", bean.getName().equals("session") ? "ejb:Session" : "ejb:ContainerManagedEntity", xmi)
                .setAttribute("href", "META-INF/ejb-jar.xml#" + bean.getAttributeValue("id")));
            bnd.addContent(binding);
        }

        // CMP beans use the data source of the options
        if (options.isUsingEntityBeans()) {
            bnd.addContent(new Element("defaultCMPConnectionFactory")
                .setAttribute("jndiName", options.getDatasourceName())
                .setAttribute("resAuth", "Per_Connection_Factory"));
        }

        // The finally block closes the stream even when writing the document fails.
        FileOutputStream w = new FileOutputStream(new File(root, "ibm-ejb-jar-bnd.xmi"));
        try {
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(bnd), w);
        } finally {
            w.close();
        }
    }

}
