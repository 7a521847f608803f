package com.evdalor.common.xmlparser;

/**
 * Creates XML parsers.
 */
public class XmlParserFactory {

    /**
     * @return a parser that builds and writes documents with JDOM
     */
    public static XmlParser createUsingJdom() {
        return new XmlParser();
    }
}
