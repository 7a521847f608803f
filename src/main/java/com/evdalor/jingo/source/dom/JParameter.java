package com.evdalor.jingo.source.dom;

/**
 * A parameter of a generated method or constructor: a type and a name.
 */
public class JParameter {
    final String type;
    final String name;

    /**
     * Creates a parameter.
     * @param type the type, written as given
     * @param name the parameter name
     */
    public JParameter(String type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Returns the parameter name.
     */
    public String getName() {
        return name;
    }
}
