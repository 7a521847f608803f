package com.evdalor.jingo.source.factory;

import com.evdalor.jingo.source.dom.JClass;

/**
 * Creates the classes that generators fill in.
 */
public class SourceFactory {

    /**
     * Creates a class in a package.
     */
    public static JClass createClass(String packageName, String name) {
        return new JClass(packageName, name);
    }

    /**
     * Creates a class from its fully qualified name, split at the last dot.
     */
    public static JClass createClass(String fullName) {
        int dot = fullName.lastIndexOf('.');
        return new JClass(dot < 0 ? "" : fullName.substring(0, dot), fullName.substring(dot + 1));
    }
}
