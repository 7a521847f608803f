/*
 * Base for generators whose createDocument method builds a JDOM Document.
 */
package com.evdalor.firestorm.codegen.common;

import org.jdom.Document;

public abstract class BaseXmlGenerator  {
    public abstract Document createDocument();
}
