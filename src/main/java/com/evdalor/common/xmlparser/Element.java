package com.evdalor.common.xmlparser;

import org.jdom.CDATA;

/**
 * An element of a document being built.
 */
public class Element {

    /** Kind of element whose text is written as a CDATA section. */
    private static final int CDATA = 1;

    final org.jdom.Element jdom;
    private final boolean cdata;

    Element(org.jdom.Element jdom, boolean cdata) {
        this.jdom = jdom;
        this.cdata = cdata;
    }

    /**
     * Appends a child element.
     *
     * @return the child
     */
    public Element createElement(String name) {
        return createElement(0, name);
    }

    /**
     * Appends a child element holding the text.
     *
     * @return the child
     */
    public Element createElement(String name, String text) {
        Element child = createElement(name);
        child.setTextContent(text);
        return child;
    }

    /**
     * Appends a child element of the given kind: kind 1 writes its text as a CDATA section,
     * any other kind as plain text.
     *
     * @return the child
     */
    public Element createElement(int kind, String name) {
        org.jdom.Element child = new org.jdom.Element(name);
        jdom.addContent(child);
        return new Element(child, kind == CDATA);
    }

    /**
     * Sets an attribute.
     */
    public void setAttribute(String name, String value) {
        jdom.setAttribute(name, value);
    }

    /**
     * Replaces the element's content by the text.
     */
    public void setTextContent(String text) {
        if (cdata) {
            jdom.setContent(new CDATA(text));
        } else {
            jdom.setText(text);
        }
    }
}
