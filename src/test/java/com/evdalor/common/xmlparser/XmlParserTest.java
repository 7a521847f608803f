/*
 * Checks that the JDOM-backed parser writes a document's public DOCTYPE, writes the element made
 * with createElement(1, ...) as CDATA while other text is escaped, and writes a bare root element
 * with no DOCTYPE at all. Each test writes to a file and reads it back as UTF-8 text for substring
 * checks.
 */
package com.evdalor.common.xmlparser;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class XmlParserTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the files never clash.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesDocTypeAndCdataKindText() throws Exception {
        XmlParser parser = XmlParserFactory.createUsingJdom();
        Document doc = parser.createDocument("ejb-jar", "-//Test//DTD EJB//EN", "http://example.test/ejb-jar.dtd");
        Element query = doc.getRootElement().createElement("query");
        query.createElement("method-name", "findByName");
        // The '<' in this query is expected to stay raw, inside a CDATA section, while the same
        // character in the description below must come out as &lt;.
        query.createElement(1, "ejb-ql").setTextContent("SELECT o FROM Customer o WHERE o.id < ?1");
        query.createElement("description").setTextContent("a < b");
        File file = new File(tmp.getRoot(), "ejb-jar.xml");
        parser.write(doc, file);

        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The whole XML is passed as the message, so a failing check shows what was actually
        // written.
        assertTrue(xml, xml.contains(
            "<!DOCTYPE ejb-jar PUBLIC \"-//Test//DTD EJB//EN\" \"http://example.test/ejb-jar.dtd\">"));
        assertTrue(xml, xml.contains("<method-name>findByName</method-name>"));
        assertTrue(xml, xml.contains("<ejb-ql><![CDATA[SELECT o FROM Customer o WHERE o.id < ?1]]></ejb-ql>"));
        assertTrue(xml, xml.contains("<description>a &lt; b</description>"));
    }

    @Test
    public void writesARootElementWithoutDocType() throws Exception {
        XmlParser parser = XmlParserFactory.createUsingJdom();
        Element root = parser.createElement("project");
        root.createElement("target").setAttribute("name", "build");
        File file = new File(tmp.getRoot(), "build.xml");
        parser.write(root, file);

        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The childless target is expected in self-closing form, with a space before the slash.
        assertTrue(xml, !xml.contains("DOCTYPE") && xml.contains("<project>")
            && xml.contains("<target name=\"build\" />"));
    }
}
