package com.evdalor.common.xmlparser;

import org.jdom.DocType;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds XML documents and writes them to files (pretty-printed, UTF-8), using JDOM.
 */
public class XmlParser {

    XmlParser() {
    }

    /**
     * @param root the name of the root element
     * @return the root element of a new document that has no DOCTYPE
     */
    public Element createElement(String root) {
        return new Element(new org.jdom.Document(new org.jdom.Element(root)).getRootElement(), false);
    }

    /**
     * @param root     the name of the root element
     * @param publicId the public id of the DTD
     * @param systemId the system id (URL) of the DTD
     * @return a new document whose DOCTYPE names the DTD
     */
    public Document createDocument(String root, String publicId, String systemId) {
        return new Document(new org.jdom.Document(new org.jdom.Element(root), new DocType(root, publicId, systemId)));
    }

    /**
     * Writes the document that the element belongs to.
     */
    public void write(Element element, File file) throws IOException {
        write(element.jdom.getDocument(), file);
    }

    /**
     * Writes the document.
     */
    public void write(Document document, File file) throws IOException {
        write(document.jdom, file);
    }

    private void write(org.jdom.Document document, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            new XMLOutputter(Format.getPrettyFormat()).output(document, out);
        } finally {
            out.close();
        }
    }
}
