/*
 * Holds a shared constant; VAR_PREFIX is a single underscore.
 */
package com.evdalor.firestorm.codegen.common;

public class CodeGenConst {
    public static final String VAR_PREFIX = "_";
}
