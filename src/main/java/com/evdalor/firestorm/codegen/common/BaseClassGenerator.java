/*
 * Base for generators whose createClass method returns a JClass.
 */
package com.evdalor.firestorm.codegen.common;

import com.evdalor.jingo.source.dom.JClass;

public abstract class BaseClassGenerator {
    public abstract JClass createClass();
}
