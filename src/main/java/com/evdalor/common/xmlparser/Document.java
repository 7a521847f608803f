package com.evdalor.common.xmlparser;

/**
 * An XML document made by {@link XmlParser#createDocument}.
 */
public class Document {

    final org.jdom.Document jdom;

    Document(org.jdom.Document jdom) {
        this.jdom = jdom;
    }

    /**
     * @return the root element
     */
    public Element getRootElement() {
        return new Element(jdom.getRootElement(), false);
    }
}
