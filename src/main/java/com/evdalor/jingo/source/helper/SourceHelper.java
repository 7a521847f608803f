package com.evdalor.jingo.source.helper;

import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;

/**
 * Small helpers for building generated source text.
 */
public class SourceHelper {

    /**
     * Returns the name with its first character in upper case.
     */
    public static String capitalize(String name) {
        if (name == null || name.length() == 0) {
            return name;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Returns the name with its first character in lower case.
     */
    public static String decapitalize(String name) {
        if (name == null || name.length() == 0) {
            return name;
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Returns a call of the method on a variable, passing its parameters by name:
     * {@code var.name(a, b)}, without a semicolon.
     */
    public static String constructDelegateCall(String var, JMethod m) {
        StringBuilder buf = new StringBuilder();
        buf.append(var).append('.').append(m.getName()).append('(');
        JParameter[] params = m.getParameterList();
        for (int i = 0; i < params.length; i++) {
            buf.append(i > 0 ? ", " : "").append(params[i].getName());
        }
        return buf.append(')').toString();
    }
}
