package com.evdalor.common.xmlparser;

/**
 * A problem building or writing an XML document, as declared by the code generators' XML writers.
 */
public class XmlParserException extends Exception {
}
